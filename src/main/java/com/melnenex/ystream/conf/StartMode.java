package com.melnenex.ystream.conf;

import com.melnenex.ystream.annotate.Public;

/**
 * How the stream starts: START begins normally, RECOVER resumes from the
 * configured recover position.
 */
@Public
public enum StartMode {
    /**
     * Default when no start mode is set.
     */
    START,
    /**
     * Requires a recover position at build time.
     */
    RECOVER
}
