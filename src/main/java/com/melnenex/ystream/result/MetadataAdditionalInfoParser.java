/*
 * Decodes the JSON text carried in an OriginMetadataAdditionalInfo into typed results. parser
 * reads the numeric field type and then passes the same input to the primary-key decoder or the
 * sequence decoder. Each decoder opens its own YasonParser over the text, reads the first event as
 * an object and copies selected keys into a builder. Both kinds of result come back through the
 * MetadataAdditionalInfo type. The YasonFactory is held for the parser's lifetime and reused by
 * every call.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.metadata.ObjectId;
import com.melnenex.ystream.protocol.receive.OriginMetadataAdditionalInfo;
import com.yashandb.json.YasonFactory;
import com.yashandb.json.YasonObject;
import com.yashandb.json.YasonParser;
import com.yashandb.json.YasonType;
import com.yashandb.json.YasonValue;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

@Internal
public final class MetadataAdditionalInfoParser {
    private static final Logger LOG = LoggerFactory.getLogger(MetadataAdditionalInfoParser.class);

    private final YasonFactory factory;
    private final Marker marker;

    public MetadataAdditionalInfoParser(YasonFactory yasonFactory, Marker marker) {
        this.factory = yasonFactory;
        this.marker = marker;
    }

    public PrimaryKey parserPrimaryKey(OriginMetadataAdditionalInfo info) {
        // try-with-resources closes the parser whether decoding returns or throws.
        try (YasonParser parser = factory.createJsonTextParser(new StringReader(info.getJson()))) {
            // Text with no first event is rejected here as a protocol error, before getObject is
            // ever reached.
            if (!parser.hasNext()) {
                throw new YstreamUnexpectedException("Protocol error. OriginMetadataAdditionalInfo parser error.");
            }
            parser.next();

            YasonObject object = parser.getObject();

            // Absent optional keys become null, not false or an empty list, and column_name is
            // read as a list of JSON values, each converted with getString. Example:
            // {"action":"drop","name":"PK_T"} yields action DROP, name PK_T, and null column
            // names, disable, drop-index and keep-index.
            return PrimaryKey.builder()
                .setAction(MetadataAction.getType(object.getString("action")))
                .setColumnNames(object.get("column_name") == null ? null
                    : ((List<YasonValue>) object.get("column_name")
                        .getValue())
                        .stream()
                        .map(YasonValue::getString)
                        .collect(Collectors.toList()))
                .setDisable(object.get("disable") == null ? null : object.getBoolean("disable"))
                .setDropIndex(object.get("drop_index") == null ? null : object.getBoolean("drop_index"))
                .setKeepIndex(object.get("keep_index") == null ? null : object.getBoolean("keep_index"))
                .setName(object.get("name") == null ? null : object.getString("name"))
                .build();
        }
    }

    public SequenceMeta parserSequenceMeta(OriginMetadataAdditionalInfo info) {
        try (YasonParser parser = factory.createJsonTextParser(new StringReader(info.getJson()))) {
            if (!parser.hasNext()) {
                throw new YstreamUnexpectedException("Protocol error. OriginMetadataAdditionalInfo parser error.");
            }
            parser.next();

            YasonObject object = parser.getObject();

            SequenceMeta.Builder builder = SequenceMeta.builder();
            // owner, name and oid are read unconditionally and form the sequence's ObjectId.
            builder.setObjectId(new ObjectId(
                object.getString("owner"),
                object.getString("name"),
                object.getLong("oid")));

            // Each of these keys is dereferenced with no absence check, so the object is expected
            // to contain it; an explicit JSON null leaves the builder field unset. Numeric limits
            // go through new BigInteger on their string form, which keeps values beyond the 64-bit
            // range and throws NumberFormatException on non-numeric text.
            if (object.get("hwm").getType() != YasonType.YASON_NULL) {
                builder.setHwm(new BigInteger(object.getString("hwm")));
            }
            if (object.get("max").getType() != YasonType.YASON_NULL) {
                builder.setMax(new BigInteger(object.getString("max")));
            }
            if (object.get("min").getType() != YasonType.YASON_NULL) {
                builder.setMin(new BigInteger(object.getString("min")));
            }
            if (object.get("cycle").getType() != YasonType.YASON_NULL) {
                // cycle and order are booleans, read directly without BigInteger.
                builder.setCycle(object.getBoolean("cycle"));
            }
            if (object.get("order").getType() != YasonType.YASON_NULL) {
                builder.setOrder(object.getBoolean("order"));
            }
            if (object.get("cache").getType() != YasonType.YASON_NULL) {
                builder.setCache(new BigInteger(object.getString("cache")));
            }
            if (object.get("nextval").getType() != YasonType.YASON_NULL) {
                builder.setNextval(new BigInteger(object.getString("nextval")));
            }
            if (object.get("increment").getType() != YasonType.YASON_NULL) {
                builder.setIncrement(new BigInteger(object.getString("increment")));
            }

            return builder.build();
        }
    }

    public MetadataAdditionalInfo parser(OriginMetadataAdditionalInfo info) {
        // An unmapped field-type code and UNKNOWN both yield null, so callers get no result rather
        // than an error.
        MetadataAdditionalInfoType type = MetadataAdditionalInfoType.getType(info.getFieldType());
        if (type == null) {
            return null;
        }
        switch (type) {
            case UNKNOWN:
                return null;
            case PRIMARY_KEY:
                return parserPrimaryKey(info);
            case SEQ:
                return parserSequenceMeta(info);
            default:
                // Hit only if a constant is added to MetadataAdditionalInfoType without a matching
                // case here.
                throw new YstreamUnexpectedException(
                    String.format("MetadataAdditionalInfoType haven't type: %s.", type));
        }
    }
}
