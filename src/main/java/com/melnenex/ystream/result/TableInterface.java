/*
 * Marks a result that reports the TableId it belongs to.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.metadata.TableId;

@Public
public interface TableInterface {
    TableId getTableId();
}
