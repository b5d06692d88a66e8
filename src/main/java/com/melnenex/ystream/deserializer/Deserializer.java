package com.melnenex.ystream.deserializer;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.metadata.TableMetadata;
import com.melnenex.ystream.result.YstreamLcrInterface;

import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * Extends Serializable, so implementations and their fields must be serializable.
 */
@Public(desc = "The user must implement this interface to determine the type to be returned.")
public interface Deserializer<T> extends Serializable {

    /**
     * Converts the `ystreamLCR' object to `T', which can be any type.
     *
     * @param ystreamLcr    YstreamLcr
     * @param tableMetadata tableMetadata
     * @return T
     * @throws YstreamException YstreamException
     */
    T deserialize(YstreamLcrInterface ystreamLcr, TableMetadata tableMetadata) throws YstreamException;

    /**
     * The default database character set and National character set are passed in during initialization.
     * You can fine-tune record encoding using the character set.
     *
     * @param charset         charset
     * @param nationalCharset nationalCharset
     * @throws YstreamException YstreamException
     */
    default void initCharset(Charset charset, Charset nationalCharset) throws YstreamException {
    }

    /**
     * Whether records are processed in an asynchronous manner.
     *
     * @return asynchronous.
     */
    default boolean isAsync() {
        return false;
    }

    /**
     * If it is asynchronous mode, the queue size is set during initialization.
     *
     * @return the async queue size
     */
    default int asyncQueueSize() {
        return 128;
    }
}
