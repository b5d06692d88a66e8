/*
 * Immutable column list and character sets of one table, plus an index from column id to Column
 * that is built at construction. MetadataManager creates these through TableMetadataEditor and
 * builds a new one on each column change.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.util.YstreamUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Public
public final class TableMetadata {
    /**
     * Empty column list, UTF-8 charset and UTF-16LE national charset; Table.TABLE_UNSET uses this
     * instance.
     */
    public static final TableMetadata TABLE_METADATA_UNSET =
            new TableMetadata(
                    Collections.emptyList(),
                    StandardCharsets.UTF_8,
                    StandardCharsets.UTF_16LE);

    private final List<Column> columns;
    private final Charset charset;
    private final Charset nationalCharset;
    private final Map<Integer, Column> colIndexMap;

    public TableMetadata(final List<Column> columns, final Charset charset, final Charset nationalCharset) {
        // The list reference is stored as given, not copied, and getColumns returns that same
        // list.
        this.columns = YstreamUtil.checkNotNull(columns, "columns cannot be null");
        this.charset = YstreamUtil.checkNotNull(charset, "charset cannot be null");
        this.nationalCharset = YstreamUtil.checkNotNull(nationalCharset, "nationalCharset cannot be null");
        // Must run after columns is assigned, since the index is computed from that field.
        this.colIndexMap = calculateColIndexMap();
    }

    private Map<Integer, Column> calculateColIndexMap() {
        // Keyed by column id and including deleted columns. Two columns with the same id make
        // Collectors.toMap throw IllegalStateException, so ids must be unique within a table.
        return columns.stream()
                .collect(Collectors.toMap(Column::getColumnId, columnDescription -> columnDescription));
    }

    public static TableMetadataEditor editor() {
        return new TableMetadataEditor();
    }

    /**
     * Returns the column definitions of the table.
     * @return list of columns.
     */
    public List<Column> getColumns() {
        return columns;
    }

    public Map<Integer, Column> getColumnIndex() {
        return colIndexMap;
    }

    public Charset getCharset() {
        return charset;
    }

    public Charset getNationalCharset() {
        return nationalCharset;
    }

    /**
     * @return Whether contains a udt column.
     */
    public boolean containsUdtColumn() {
        // Returns false for an empty column list.
        return columns.stream().anyMatch(Column::isUdt);
    }

    public TableMetadataEditor edit() {
        // The editor receives the same list instance, so a TableMetadata created from it without a
        // new setColumns call shares this column list.
        return editor()
                .setColumns(getColumns())
                .setCharset(getCharset())
                .setNationalCharset(getNationalCharset());
    }

    @Override
    public String toString() {
        return "TableMetadata{" +
                "columns=" + columns +
                ", charset=" + charset +
                ", nationalCharset=" + nationalCharset +
                ", colIndexMap=" + colIndexMap +
                '}';
    }
}
