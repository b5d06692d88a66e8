/*
 * Mutable builder for Table. Its constructor is package-private, so instances come from
 * Table.editor() or Table.edit(), and create() runs the Table constructor's null checks on
 * whatever was set.
 */
package com.melnenex.ystream.metadata;

public final class TableEditor {
    private TableId tableId;
    private TableMetadata tableMetadata;

    TableEditor() {}

    public TableEditor setTableId(final TableId tableId) {
        this.tableId = tableId;
        return this;
    }

    public TableEditor setTableMetadata(final TableMetadata tableMetadata) {
        this.tableMetadata = tableMetadata;
        return this;
    }

    public Table create() {
        return new Table(tableId, tableMetadata);
    }

    @Override
    public String toString() {
        return "TableEditor{" +
                "tableId=" + tableId +
                ", tableMetadata=" + tableMetadata +
                '}';
    }
}
