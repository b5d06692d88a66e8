/*
 * Deserializer that turns each record into two lines of text: the record's toString(), a newline,
 * then the table metadata's string form.
 */
package com.melnenex.ystream.deserializer;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.metadata.TableMetadata;
import com.melnenex.ystream.result.YstreamLcrInterface;

/**
 * Formats the record and its table metadata as a string.
 */
@Public(desc = "Deserialization of strings.")
public class StringDeserializer implements Deserializer<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public String deserialize(YstreamLcrInterface lcr, TableMetadata tableMetadata) throws YstreamException {
        // lcr.toString() fails on a null record, while a null tableMetadata is printed as "null"
        // by String.format.
        return String.format("ystreamLcr=%s\ntableMetadata=%s", lcr.toString(), tableMetadata);
    }
}
