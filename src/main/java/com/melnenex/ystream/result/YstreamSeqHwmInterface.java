package com.melnenex.ystream.result;

import com.melnenex.ystream.metadata.ObjectId;

import java.math.BigInteger;

/**
 * Extra attributes of a sequence high-watermark record, on top of those common to all LCRs.
 */
public interface YstreamSeqHwmInterface extends YstreamLcrInterface {
    /**
     * Get the new high watermark.
     *
     * @return new high watermark.
     */
    BigInteger getHwm();

    /**
     * Get the ssn of the SequenceHWM DDL statement.
     *
     * @return ssn of the SequenceHWM DDL statement.
     */
    long getSsn();

    /**
     * Get the SCN when creating SequenceHWM LCR.
     *
     * @return scn when creating SequenceHWM LCR.
     */
    SystemChangeNumber getCurrentScn();

    /**
     * Get metadata of object(maybe table, view or sequence etc.).
     *
     * @return metadata of object.
     */
    ObjectId getObjectId();
}
