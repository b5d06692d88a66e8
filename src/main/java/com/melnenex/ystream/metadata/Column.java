/*
 * Immutable description of one table column: name, id, several type codes, size limits,
 * nullability, default value and deletion and UDT flags. ColumnEditor.create() builds instances
 * through the package-private constructor. edit() does the reverse, turning a column back into a
 * pre-filled editor so a changed copy can be made. The constructor hands columnId, precision, size
 * and charLength to YstreamUtil.checkArgument with lambdas that throw
 * YstreamIllegalArgumentException on negative values. Equality, hashing and ordering look only at
 * columnId.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.util.YstreamUtil;

import java.util.Objects;

@Public(desc = "Column desc.")
public final class Column implements Comparable<Column> {

    /**
     * 默认逻辑顺序.
     */
    public static final int ILLEGAL_LOGIC_POSITION = -1;

    /**
     * 列删除标志.
     */
    private final boolean deleted;

    /**
     * 列的逻辑顺序.
     * @see Column#ILLEGAL_LOGIC_POSITION
     */
    private final int logicPosition;

    /**
     * Must be non-negative, and it is the only field used by equals, hashCode and compareTo.
     */
    private final int columnId;
    private final ColumnType columnType;
    private final int mysqlType;

    private final int dataType;
    /**
     * Not range-checked, unlike precision; null is stored as given.
     */
    private final Integer scale;

    /**
     * -1 means unset.
     */
    private final Integer precision;
    private final boolean nullable;

    private final String columnName;
    private final String typeName;
    /**
     * size and charLength are both checked for negative values in the constructor.
     */
    private final int size;
    private final int charLength;
    /**
     * May be null; toString then prints it as 'null' in quotes.
     */
    private final String defaultValue;

    /**
     * Stored as given, not derived from columnType or ColumnType.isUdtType.
     */
    private final boolean isUdt;

    /**
     * Package-private. Besides the four range lambdas, no argument is checked: names, types,
     * scale, defaultValue and logicPosition are stored unchanged, and logicPosition may be any
     * int.
     */
    Column(boolean deleted,
           String columnName,
           int columnId,
           ColumnType columnType,
           int mysqlType,
           int dataType,
           String typeName,
           Integer precision,
           Integer scale,
           boolean nullable,
           int size,
           int charLength,
           String defaultValue,
           int logicPosition,
           boolean isUdt) {
        this.deleted = deleted;
        this.columnName = columnName;
        // The lambda returns the id unchanged or throws. For example, columnId -1 builds the
        // message "Ystream-0101 IllegalArgument: columnId cannot be negative, columnId = -1".
        this.columnId = YstreamUtil.checkArgument(columnId, id -> {
            if (id < 0) {
                throw new YstreamIllegalArgumentException(
                        String.format("columnId cannot be negative, columnId = %d", id));
            } else {
                return id;
            }
        });
        this.columnType = columnType;
        this.mysqlType = mysqlType;
        this.dataType = dataType;
        this.typeName = typeName;
        this.precision = YstreamUtil.checkArgument(precision, p -> {
            // Null is tested first because p < 0 would unbox a null Integer and throw
            // NullPointerException.
            if (p == null) {
                return null;
            } else if (p < 0) {
                throw new YstreamIllegalArgumentException(
                        String.format("precision cannot be negative, precision = %d", p));
            } else {
                return p;
            }
        });
        this.scale = scale;
        this.nullable = nullable;
        this.size = YstreamUtil.checkArgument(size, s -> {
            if (s < 0) {
                throw new YstreamIllegalArgumentException(
                        String.format("size cannot be negative, size = %d", s));
            } else {
                return s;
            }
        });
        this.charLength = YstreamUtil.checkArgument(charLength, length -> {
            if (length < 0) {
                throw new YstreamIllegalArgumentException(
                        String.format("charLength cannot be negative, charLength = %d", length));
            } else {
                return length;
            }
        });
        this.defaultValue = defaultValue;
        this.logicPosition = logicPosition;
        this.isUdt = isUdt;
    }

    /**
     * The new editor starts with columnId, size and charLength at -1, a value the constructor's
     * lambdas reject, so these must be set before create().
     */
    public static ColumnEditor editor() {
        return new ColumnEditor();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnId() {
        return columnId;
    }

    public int getDataType() {
        return dataType;
    }

    public String getTypeName() {
        return typeName;
    }

    public Integer getPrecision() {
        return precision;
    }

    public Integer getScale() {
        return scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public int getSize() {
        return size;
    }

    public int getCharLength() {
        return charLength;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getLogicPosition() {
        return logicPosition;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public int getMysqlType() {
        return mysqlType;
    }

    public boolean isUdt() {
        return isUdt;
    }

    /**
     * Copies every field into a fresh editor. Changing that editor and calling create() yields a
     * new Column, and this one stays unchanged because all its fields are final.
     */
    public ColumnEditor edit() {
        return editor()
                .setDeleted(isDeleted())
                .setColumnName(getColumnName())
                .setColumnId(getColumnId())
                .setColumnType(getColumnType())
                .setMysqlType(getMysqlType())
                .setDataType(getDataType())
                .setTypeName(getTypeName())
                .setPrecision(getPrecision())
                .setScale(getScale())
                .setNullable(isNullable())
                .setSize(getSize())
                .setCharLength(getCharLength())
                .setDefaultValue(getDefaultValue())
                .setLogicPosition(getLogicPosition())
                .setUdt(isUdt());
    }

    /**
     * Only columnId is compared, so two columns with the same id but different names or types are
     * equal. hashCode and compareTo follow the same single key.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof Column)) return false;
        Column column = (Column) object;
        return this.columnId == column.columnId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnId);
    }

    /**
     * Ascending by columnId; Integer.compare avoids the overflow that subtracting ids could hit.
     * It returns 0 exactly when equals is true. A null argument throws NullPointerException when
     * that.columnId is read.
     */
    @Override
    public int compareTo(Column that) {
        if (this == that) return 0;
        return Integer.compare(this.columnId, that.columnId);
    }

    @Override
    public String toString() {
        return "Column{" +
                "deleted=" + deleted +
                ", logicPosition=" + logicPosition +
                ", columnId=" + columnId +
                ", columnType=" + columnType +
                ", mysqlType=" + mysqlType +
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
                '}';
    }

}
