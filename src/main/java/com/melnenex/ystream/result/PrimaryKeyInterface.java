/*
 * Read-only accessors for a primary key's name, action, flags, index handling and column names.
 */
package com.melnenex.ystream.result;

import java.util.List;

public interface PrimaryKeyInterface {
    String getName();

    MetadataAction getAction();

    Boolean isDisable();

    List<String> getColumnNames();

    Boolean getKeepIndex();

    Boolean getDropIndex();
}
