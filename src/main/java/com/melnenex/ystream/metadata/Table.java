/*
 * Immutable pairing of a TableId with its TableMetadata. Changes are made by calling edit(),
 * adjusting the returned TableEditor and calling create(), which yields a new Table.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.util.YstreamUtil;

@Public
public final class Table {
    /**
     * Returned by MetadataManager.getTable for unknown ids. Table does not override equals, so
     * this sentinel is recognised by identity.
     */
    public static final Table TABLE_UNSET = new Table(TableId.TABLE_ID_UNSET, TableMetadata.TABLE_METADATA_UNSET);

    /**
     * A separate instance built from the same unset id and metadata, so it is not == to
     * TABLE_UNSET.
     */
    public static final Table OBJ_UNSET = new Table(TableId.TABLE_ID_UNSET, TableMetadata.TABLE_METADATA_UNSET);

    private final TableId tableId;
    private final TableMetadata tableMetadata;

    public Table(final TableId tableId,
                 final TableMetadata tableMetadata) {
        // Both parts are checked for null.
        this.tableId = YstreamUtil.checkNotNull(tableId, "tableId cannot be null");
        this.tableMetadata = YstreamUtil.checkNotNull(tableMetadata, "tableMetadata cannot be null");
    }

    public static TableEditor editor() {
        return new TableEditor();
    }

    public TableId getTableId() {
        return tableId;
    }

    public TableMetadata getTableMetadata() {
        return tableMetadata;
    }

    public TableEditor edit() {
        // The preset editor holds this table's id and metadata references, so calling one setter
        // keeps the other part unchanged.
        return editor()
                .setTableId(getTableId())
                .setTableMetadata(getTableMetadata());
    }

    @Override
    public String toString() {
        return "Table{" +
                "tableId=" + tableId +
                ", tableMetadata=" + tableMetadata +
                '}';
    }
}
