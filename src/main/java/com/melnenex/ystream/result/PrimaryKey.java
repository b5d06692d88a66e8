/*
 * Immutable description of a primary key: its name, action, disable flag, columns and index
 * handling, exposed as metadata additional info of type PRIMARY_KEY. Instances come only from the
 * nested builder, and build copies its fields once into the final fields. Each Boolean stays null
 * if its setter is never called. The string constants are property key names and are not read by
 * the class itself.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.List;

@Public
public final class PrimaryKey implements MetadataAdditionalInfo, PrimaryKeyInterface {
    public static final String NAME = "name";
    public static final String ACTION = "action";
    public static final String DISABLE = "disable";
    public static final String COLUMN_NAME = "column_name";
    public static final String CASCADE = "cascade";
    public static final String KEEP_INDEX = "keep_index";
    public static final String DROP_INDEX = "drop_index";

    private final String name;
    private final MetadataAction action;
    private final Boolean disable;
    private final List<String> columnNames;
    private final Boolean keepIndex;
    private final Boolean dropIndex;

    /**
     * The column list is stored as the same reference, so later changes to that list show through
     * getColumnNames.
     */
    private PrimaryKey(Builder builder) {
        this.name = builder.name;
        this.action = builder.action;
        this.disable = builder.disable;
        this.columnNames = builder.columnNames;
        this.keepIndex = builder.keepIndex;
        this.dropIndex = builder.dropIndex;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public MetadataAction getAction() {
        return action;
    }

    public Boolean isDisable() {
        return disable;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Always reports PRIMARY_KEY; no builder setting changes it.
     */
    @Override
    public MetadataAdditionalInfoType getType() {
        return MetadataAdditionalInfoType.PRIMARY_KEY;
    }

    public Boolean getKeepIndex() {
        return keepIndex;
    }

    public Boolean getDropIndex() {
        return dropIndex;
    }

    @Override
    public String toString() {
        return "PrimaryKey{" +
                "name='" + name + '\'' +
                ", action=" + action +
                ", disable=" + disable +
                ", columnNames=" + columnNames +
                ", keepIndex=" + keepIndex +
                ", dropIndex=" + dropIndex +
                '}';
    }

    /**
     * Each setter overwrites one field and returns the builder for chaining, and build can be
     * called again to produce another PrimaryKey from the current values.
     */
    public static final class Builder {
        private String name;
        private MetadataAction action;
        private Boolean disable;
        private List<String> columnNames;
        private Boolean keepIndex;
        private Boolean dropIndex;

        /**
         * Private, so builder() is the only way to obtain one.
         */
        private Builder() {
        }

        public Builder setName(String val) {
            name = val;
            return this;
        }

        public Builder setAction(MetadataAction val) {
            action = val;
            return this;
        }

        public Builder setDisable(Boolean val) {
            disable = val;
            return this;
        }

        public Builder setColumnNames(List<String> val) {
            columnNames = val;
            return this;
        }

        public Builder setKeepIndex(Boolean val) {
            keepIndex = val;
            return this;
        }

        public Builder setDropIndex(Boolean val) {
            dropIndex = val;
            return this;
        }

        public PrimaryKey build() {
            return new PrimaryKey(this);
        }
    }
}
