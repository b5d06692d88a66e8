/*
 * Mutable builder for Column. Each setter stores one value and returns this, so calls chain.
 * create() passes the current values to Column's package-private constructor, which does all the
 * validation. The editor is not reset by create(), so it can be reused, and each call builds a
 * separate Column from the values held at that moment.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;

@Public
public final class ColumnEditor {

    /**
     * Start value for int fields that need explicit setting. -1 fails Column's non-negative checks
     * for columnId, size and charLength.
     */
    private static final int UNSET_INT_VALUE = -1;

    private boolean deleted;
    private int logicPosition;
    private int columnId = UNSET_INT_VALUE;
    private int dataType;
    /**
     * Null until set; Column accepts any scale, including null.
     */
    private Integer scale;
    private Integer precision = UNSET_INT_VALUE;
    private boolean nullable;
    private String columnName;
    private String typeName;
    private int size = UNSET_INT_VALUE;
    private int charLength = UNSET_INT_VALUE;
    private String defaultValue;
    private boolean isUdt;

    /**
     * Null until set; Column stores it without a null check.
     */
    private ColumnType columnType;
    private int mysqlType;

    /**
     * Package-private; callers obtain editors through Column.editor() or Column.edit().
     */
    ColumnEditor() {
    }

    public ColumnEditor setDeleted(boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    public ColumnEditor setColumnId(int columnId) {
        this.columnId = columnId;
        return this;
    }

    public ColumnEditor setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public ColumnEditor setScale(Integer scale) {
        this.scale = scale;
        return this;
    }

    /**
     * Accepts null, which Column keeps as null. A negative value is stored here and is only
     * rejected when create() runs Column's constructor.
     */
    public ColumnEditor setPrecision(Integer precision) {
        this.precision = precision;
        return this;
    }

    public ColumnEditor setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    public ColumnEditor setColumnName(String name) {
        this.columnName = name;
        return this;
    }

    public ColumnEditor setTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    public ColumnEditor setSize(int size) {
        this.size = size;
        return this;
    }

    public ColumnEditor setCharLength(int charLength) {
        this.charLength = charLength;
        return this;
    }

    public ColumnEditor setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public ColumnEditor setLogicPosition(int logicPosition) {
        this.logicPosition = logicPosition;
        return this;
    }

    public ColumnEditor setUdt(boolean udt) {
        isUdt = udt;
        return this;
    }

    public ColumnEditor setColumnType(ColumnType columnType) {
        this.columnType = columnType;
        return this;
    }

    public ColumnEditor setMysqlType(int mysqlType) {
        this.mysqlType = mysqlType;
        return this;
    }

    /**
     * No checks happen here. A negative columnId, size, charLength or precision is caught by the
     * lambdas in Column's constructor.
     */
    public Column create() {
        return new Column(
                this.deleted,
                this.columnName,
                this.columnId,
                this.columnType,
                this.mysqlType,
                this.dataType,
                this.typeName,
                this.precision,
                this.scale,
                this.nullable,
                this.size,
                this.charLength,
                this.defaultValue,
                this.logicPosition,
                this.isUdt);
    }

    @Override
    public String toString() {
        return "ColumnEditor{" +
                "deleted=" + deleted +
                ", logicPosition=" + logicPosition +
                ", columnId=" + columnId +
                ", dataType=" + dataType +
                ", scale=" + scale +
                ", precision=" + precision +
                ", nullable=" + nullable +
                ", columnName='" + columnName + '\'' +
                ", typeName='" + typeName + '\'' +
                ", size=" + size +
                ", charLength=" + charLength +
                ", defaultValue='" + defaultValue + '\'' +
                ", isUdt=" + isUdt +
                ", columnType=" + columnType +
                ", mysqlType=" + mysqlType +
                '}';
    }
}
