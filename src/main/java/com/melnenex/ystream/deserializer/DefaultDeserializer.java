/*
 * Pass-through deserializer that hands each record back as the same object, ignoring the table
 * metadata, so the stream yields YstreamLcrInterface values.
 */
package com.melnenex.ystream.deserializer;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.metadata.TableMetadata;
import com.melnenex.ystream.result.YstreamLcrInterface;

/**
 * Returns the record unchanged.
 */
@Public(desc = "Default deserialization method.")
public class DefaultDeserializer implements Deserializer<YstreamLcrInterface> {

    private static final long serialVersionUID = 1L;

    @Override
    public YstreamLcrInterface deserialize(YstreamLcrInterface ystreamLcr, TableMetadata tableMetadata) throws YstreamException {
        // Identity result; tableMetadata is never read here.
        return ystreamLcr;
    }
}
