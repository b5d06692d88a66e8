/*
 * Mutable builder for TableId with a package-private constructor; TableId.edit() returns one with
 * all four fields preset from an existing id.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;

@Public
public final class TableIdEditor {
    private String schema;
    private String table;
    /**
     * If never set, objectId stays at the default 0 rather than OBJECT_ID_UNSET, and the TableId
     * constructor accepts it without a check.
     */
    private long objectId;
    private TableType tableType;

    TableIdEditor() {}

    public TableIdEditor setSchema(final String schema) {
        this.schema = schema;
        return this;
    }

    public TableIdEditor setTable(final String table) {
        this.table = table;
        return this;
    }

    public TableIdEditor setObjectId(final long objectId) {
        this.objectId = objectId;
        return this;
    }

    public TableIdEditor setTableType(final TableType tableType) {
        this.tableType = tableType;
        return this;
    }

    public TableId create() {
        // Any schema, table or type left unset goes to the TableId constructor's null checks.
        return new TableId(schema, table, objectId, tableType);
    }

    @Override
    public String toString() {
        return "TableIdEditor{" +
                "schema='" + schema + '\'' +
                ", table='" + table + '\'' +
                ", objectId=" + objectId +
                ", tableType=" + tableType +
                '}';
    }
}
