/*
 * Immutable identity of a table: schema, table name, numeric object id and table type, compared
 * and hashed on all four fields. Edits go through TableIdEditor, as MetadataManager does on rename
 * to change only the table name.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.util.YstreamUtil;

import java.util.Objects;

@Public(desc = "Table message.")
public final class TableId {
    /**
     * -1 marks an unset object id; TABLE_ID_UNSET pairs it with empty schema and table names and
     * TableType.NONE.
     */
    public static final long OBJECT_ID_UNSET = -1;
    public static final TableId TABLE_ID_UNSET = new TableId("", "", OBJECT_ID_UNSET, TableType.NONE);

    private final String schema;
    private final String table;
    private final long objectId;
    private final TableType tableType;

    public TableId(final String schema, final String table, final long objectId, final TableType tableType) {
        // Schema, table and type must be non-null. objectId is a primitive and is not
        // range-checked, so negative ids are accepted.
        this.schema = YstreamUtil.checkNotNull(schema, "schema cannot be null");
        this.table = YstreamUtil.checkNotNull(table, "table cannot be null");
        this.objectId = objectId;
        this.tableType = YstreamUtil.checkNotNull(tableType, "tableType cannot be null");
    }

    public static TableIdEditor editor() {
        return new TableIdEditor();
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public long getObjectId() {
        return objectId;
    }

    public TableType getTableType() {
        return tableType;
    }

    public TableIdEditor edit() {
        return editor()
                .setSchema(getSchema())
                .setTable(getTable())
                .setObjectId(getObjectId())
                .setTableType(getTableType());
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof TableId)) {
            return false;
        }

        final TableId tableId = (TableId) object;

        // Two ids with the same object id but different names are unequal, so a renamed table's
        // TableId no longer equals the old one.
        return objectId == tableId.objectId
                && Objects.equals(schema, tableId.schema)
                && Objects.equals(table, tableId.table)
                && tableType == tableId.tableType;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(schema, table, objectId, tableType);
    }

    @Override
    public String toString() {
        // For example, schema S, table T and id 42 give S.T(42), while toStringWithoutObjectId
        // gives S.T.
        return toStringWithoutObjectId() + "(" + objectId + ")";
    }

    public String toStringWithoutObjectId() {
        return schema + "." + table;
    }
}
