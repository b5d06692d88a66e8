/*
 * Immutable set of nine boolean properties for a column, held by YstreamColumnMetadata and
 * returned by its getFlags. All values are fixed in the constructor and exposed through plain
 * getters, and toString prints each of them by field name.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public final class YstreamColumnMetadataFlags
{
    private final boolean isHidden;
    private final boolean isVirtual;
    private final boolean seqInDefault;
    private final boolean isInherited;
    private final boolean sysGenerated;
    private final boolean isAdtAttr;
    private final boolean isTypeId;
    private final boolean storeAsLob;
    private final boolean isCharacter;

    /**
     * Nine boolean parameters in a fixed order. The compiler cannot catch two swapped arguments,
     * so callers must follow this exact order.
     */
    public YstreamColumnMetadataFlags(boolean isHidden, boolean isVirtual, boolean seqInDefault, boolean isInherited, boolean sysGenerated, boolean isAdtAttr, boolean isTypeId, boolean storeAsLob, boolean isCharacter) {
        this.isHidden = isHidden;
        this.isVirtual = isVirtual;
        this.seqInDefault = seqInDefault;
        this.isInherited = isInherited;
        this.sysGenerated = sysGenerated;
        this.isAdtAttr = isAdtAttr;
        this.isTypeId = isTypeId;
        this.storeAsLob = storeAsLob;
        this.isCharacter = isCharacter;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isVirtual() {
        return isVirtual;
    }

    public boolean isSeqInDefault() {
        return seqInDefault;
    }

    public boolean isInherited() {
        return isInherited;
    }

    public boolean isSysGenerated() {
        return sysGenerated;
    }

    public boolean isAdtAttr() {
        return isAdtAttr;
    }

    public boolean isTypeId() {
        return isTypeId;
    }

    public boolean isStoreAsLob() {
        return storeAsLob;
    }

    public boolean isCharacter() {
        return isCharacter;
    }

    /**
     * Labels each value with its field name rather than its getter name, so seqInDefault and
     * sysGenerated appear without an "is" prefix.
     */
    @Override
    public String toString()
    {
        return "YstreamColumnMetadataFlags{" +
                "isHidden=" + isHidden +
                ", isVirtual=" + isVirtual +
                ", seqInDefault=" + seqInDefault +
                ", isInherited=" + isInherited +
                ", sysGenerated=" + sysGenerated +
                ", isAdtAttr=" + isAdtAttr +
                ", isTypeId=" + isTypeId +
                ", storeAsLob=" + storeAsLob +
                ", isCharacter=" + isCharacter +
                '}';
    }
}
