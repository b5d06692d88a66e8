/*
 * Immutable description of one table column: its id, types, scale and precision, nullability,
 * names, flags, sizes and default value. The public constructor sets the old name equal to the
 * current name. updateOldColumnName is the only way to make the two differ, and it returns a new
 * instance instead of changing this one.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.metadata.ColumnType;

@Public
public final class YstreamColumnMetadata
{
    private final boolean deleted;
    private final int columnId;
    private final ColumnType columnType;

    /**
     * Held apart from columnType. getMysqlType returns it, but toString does not print it.
     */
    private final int mysqlType;
    /**
     * Boxed so that a column with no scale or precision can hold null, which callers must check
     * before unboxing.
     */
    private final Integer scale;
    private final Integer precision;
    private final boolean nullable;
    /**
     * Equals columnName unless the instance came from updateOldColumnName.
     */
    private final String oldColumnName;
    private final String columnName;
    private final YstreamColumnMetadataFlags flags;
    private final int size;
    private final int charLength;
    private final String defaultValue;

    /**
     * Passes columnName twice to the private constructor, so the old and new names start out the
     * same.
     */
    public YstreamColumnMetadata(boolean deleted, int columnId, ColumnType columnType, int mysqlType, Integer scale, Integer precision, boolean nullable, String columnName, YstreamColumnMetadataFlags flags, int size, int charLength, String defaultValue)
    {
        this(deleted, columnId, columnType, mysqlType, scale, precision, nullable, columnName, columnName, flags, size, charLength, defaultValue);
    }

    /**
     * Private so that an old name differing from the current one can only come from
     * updateOldColumnName.
     */
    private YstreamColumnMetadata(boolean deleted, int columnId, ColumnType columnType, int mysqlType, Integer scale, Integer precision, boolean nullable, String oldColumnName, String columnName, YstreamColumnMetadataFlags flags, int size, int charLength, String defaultValue)
    {
        this.deleted = deleted;
        this.columnId = columnId;
        this.columnType = columnType;
        this.mysqlType = mysqlType;
        this.scale = scale;
        this.precision = precision;
        this.nullable = nullable;
        this.oldColumnName = oldColumnName;
        this.columnName = columnName;
        this.flags = flags;
        this.size = size;
        this.charLength = charLength;
        this.defaultValue = defaultValue;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public int getColumnId()
    {
        return columnId;
    }

    public ColumnType getColumnType()
    {
        return columnType;
    }

    public Integer getScale()
    {
        return scale;
    }

    public Integer getPrecision()
    {
        return precision;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public String getOldColumnName()
    {
        return oldColumnName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public YstreamColumnMetadataFlags getFlags()
    {
        return flags;
    }

    public int getSize()
    {
        return size;
    }

    public int getCharLength()
    {
        return charLength;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public int getMysqlType()
    {
        return mysqlType;
    }

    /**
     * Copies every other field and replaces only the old name. For example, renaming to "B" on
     * metadata named "A" yields oldColumnName "B" and columnName "A", and the original stays
     * unchanged.
     */
    public YstreamColumnMetadata updateOldColumnName(String oldColumnName)
    {
        return new YstreamColumnMetadata(this.deleted, this.columnId, this.columnType, this.mysqlType, this.scale, this.precision,
                this.nullable, oldColumnName, this.columnName, this.flags, this.size, this.charLength, this.defaultValue);
    }

    @Override
    public String toString()
    {
        return "YstreamColumnMetadata{" +
                "deleted=" + deleted +
                ", columnId=" + columnId +
                ", columnType=" + columnType +
                ", scale=" + scale +
                ", precision=" + precision +
                ", nullable=" + nullable +
                ", oldColumnName='" + oldColumnName + '\'' +
                ", columnName='" + columnName + '\'' +
                ", flags=" + flags +
                ", size=" + size +
                ", charLength=" + charLength +
                ", defaultValue='" + defaultValue + '\'' +
                '}';
    }
}
