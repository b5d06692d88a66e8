package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

/**
 * Plain immutable holder of four values and a JSON string; nothing here validates them.
 */
@Internal
public final class OriginMetadataAdditionalInfo {

    private final int filedType;

    private final int filedSize;

    private final int filedVersion;

    private final String json;

    public OriginMetadataAdditionalInfo(int filedType, int filedSize, int filedVersion, String json) {
        this.filedType = filedType;
        this.filedSize = filedSize;
        this.filedVersion = filedVersion;
        this.json = json;
    }

    public int getFiledType() {
        return filedType;
    }

    public int getFiledSize() {
        return filedSize;
    }

    public int getFiledVersion() {
        return filedVersion;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        // The label printed here differs from the class name.
        return "MetadataAdditionalInfo{" +
                "filedType=" + filedType +
                ", filedSize=" + filedSize +
                ", filedVersion=" + filedVersion +
                ", json='" + json + '\'' +
                '}';
    }
}
