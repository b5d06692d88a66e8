/*
 * Wraps the list of YstreamColumn values for one record. It offers views that drop columns whose
 * metadata is marked deleted and that sort columns by colId. Every filtered or sorted view is
 * built as a new list on each call, while getColumns returns the stored list itself. Each filter
 * reads column.getColumn(), so setColumn must have been called on every column first.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

@Public
public class YstreamColumns
        implements YstreamColumnsInterface
{
    /**
     * Shared instance backed by an immutable empty list, so every count on it is 0.
     */
    public static final YstreamColumns EMPTY = new YstreamColumns(Collections.emptyList());

    private final List<YstreamColumn> columns;

    public YstreamColumns(List<YstreamColumn> columns)
    {
        // Stores the caller's list reference; later changes to that list show through every method
        // here.
        this.columns = columns;
    }

    @Override
    public int getColumnCount()
    {
        // Builds the whole filtered list just to count it. For example, 5 columns with 2 deleted
        // gives 3.
        return getColumnsWithoutDeleted().size();
    }

    @Override
    public List<YstreamColumn> getColumns()
    {
        return columns;
    }

    @Override
    public List<YstreamColumn> getColumnsWithoutDeleted()
    {
        return columns.stream().filter(column -> !column.getColumn().isDeleted()).collect(Collectors.toList());
    }

    @Override
    public boolean hasChunkData()
    {
        return getChunkDataCount() != 0;
    }

    @Override
    public int getChunkDataCount()
    {
        // Counts columns that are both not deleted and out-of-row. For example, 3 columns where
        // one is deleted and out-of-row and one is live and out-of-row gives 1.
        return columns.stream().mapToInt(ystreamColumn -> {
            if (!ystreamColumn.getColumn().isDeleted() && ystreamColumn.isOutRow())
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }).sum();
    }

    @Override
    public List<YstreamColumn> getNatureSeqColumns()
    {
        // The sort is stable, so columns that share a colId keep their stored order.
        return columns.stream().sorted(Comparator.comparingInt(YstreamColumn::getColId)).collect(Collectors.toList());
    }

    @Override
    public List<YstreamColumn> getNatureSeqColumnsWithoutDeleted()
    {
        return getColumnsWithoutDeleted().stream().sorted(Comparator.comparingInt(YstreamColumn::getColId)).collect(Collectors.toList());
    }

    @Override
    public String toString()
    {
        return "YstreamColumns{" +
                "columns=" + columns +
                '}';
    }
}
