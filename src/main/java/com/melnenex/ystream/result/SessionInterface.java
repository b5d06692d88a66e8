package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

/**
 * Interface that provides a way to get session id.
 */
@Public
public interface SessionInterface {
    /**
     * Zero marks a missing session id, so a real session id is expected to be nonzero.
     */
    int SESSION_ID_UNSET = 0;

    /**
     * Get the session id.
     *
     * @return the unique identifier of session.
     */
    int getSessionId();
}
