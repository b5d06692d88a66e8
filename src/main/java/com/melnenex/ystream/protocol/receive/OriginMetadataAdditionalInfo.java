/*
 * Holds one additional metadata field: its type, size and version codes plus a JSON text. All four
 * are set once in the constructor and are only read afterwards. toString prints them under the
 * label MetadataAdditionalInfo, with the JSON in single quotes.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

@Internal
public final class OriginMetadataAdditionalInfo {

    private final int fieldType;

    private final int fieldSize;

    private final int fieldVersion;

    private final String json;

    public OriginMetadataAdditionalInfo(int fieldType, int fieldSize, int fieldVersion, String json) {
        this.fieldType = fieldType;
        this.fieldSize = fieldSize;
        this.fieldVersion = fieldVersion;
        this.json = json;
    }

    public int getFieldType() {
        return fieldType;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    public int getFieldVersion() {
        return fieldVersion;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        // A null json prints as the text null inside the quotes.
        return "MetadataAdditionalInfo{" +
                "fieldType=" + fieldType +
                ", fieldSize=" + fieldSize +
                ", fieldVersion=" + fieldVersion +
                ", json='" + json + '\'' +
                '}';
    }
}
