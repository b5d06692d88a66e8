/*
 * Read-only view over the columns of one record, implemented by YstreamColumns.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.List;

@Public
public interface YstreamColumnsInterface
{
    int getColumnCount();

    List<YstreamColumn> getColumns();

    List<YstreamColumn> getColumnsWithoutDeleted();

    boolean hasChunkData();

    int getChunkDataCount();

    List<YstreamColumn> getNatureSeqColumns();

    List<YstreamColumn> getNatureSeqColumnsWithoutDeleted();
}
