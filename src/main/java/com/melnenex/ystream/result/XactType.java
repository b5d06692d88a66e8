/*
 * Kinds of transaction control events: begin, commit, savepoint and rollback to savepoint.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public enum XactType {
    BEGIN,
    COMMIT,
    SAVEPOINT,
    ROLLBACK_TO_SAVEPOINT
}
