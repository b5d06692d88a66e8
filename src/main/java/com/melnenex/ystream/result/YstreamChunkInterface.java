/*
 * Read-only view of a chunk record that adds DML type, column, offset, end flag, current SCN and
 * raw bytes to the LCR and table accessors it inherits.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.metadata.Column;

@Public
public interface YstreamChunkInterface extends YstreamLcrInterface, TableInterface {
    DmlType getDmlType();

    boolean isEnd();

    Column getColumn();

    long getOffset();

    SystemChangeNumber getCurrentScn();

    byte[] getBytes();
}
