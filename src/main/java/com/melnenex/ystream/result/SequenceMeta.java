/*
 * Immutable snapshot of a sequence's settings: object id, high-water mark, bounds, cycle and order
 * flags, cache, next value and increment, reported as metadata additional info. Values are set
 * through the nested builder, which defaults the info type to SEQ, and build copies them into
 * final fields. equals and hashCode cover every field including the type, so two snapshots match
 * only when all values agree. Any BigInteger or Boolean field whose setter was never called stays
 * null.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.metadata.ObjectId;

import java.math.BigInteger;
import java.util.Objects;

@Public
public class SequenceMeta implements MetadataAdditionalInfo {
    public static final String HWM = "hwm";
    public static final String MAX = "max";
    public static final String MIN = "min";
    public static final String OID = "oid";
    public static final String NAME = "name";
    public static final String CYCLE = "cycle";
    public static final String ORDER = "order";
    public static final String OWNER = "owner";
    public static final String NEXTVAL = "nextval";
    public static final String CACHE = "cache";
    public static final String INCREMENT = "increment";

    private final ObjectId objectId;
    private final BigInteger hwm;
    private final BigInteger max;
    private final BigInteger min;
    private final Boolean cycle;
    private final Boolean order;
    private final BigInteger cache;
    private final BigInteger nextval;
    private final BigInteger increment;
    /**
     * Taken from the builder rather than fixed, so getType reports whatever setType last supplied,
     * or SEQ by default.
     */
    private final MetadataAdditionalInfoType type;

    /**
     * Each builder field is read once here, so setting builder values after build leaves this
     * instance unchanged.
     */
    private SequenceMeta(Builder builder) {
        this.objectId = builder.objectId;
        this.hwm = builder.hwm;
        this.max = builder.max;
        this.min = builder.min;
        this.cycle = builder.cycle;
        this.order = builder.order;
        this.cache = builder.cache;
        this.nextval = builder.nextval;
        this.increment = builder.increment;
        this.type = builder.type;
    }

    @Override
    public String toString() {
        return "SequenceMeta{" +
                "objectId=" + objectId +
                ", hwm=" + hwm +
                ", max=" + max +
                ", min=" + min +
                ", cycle=" + cycle +
                ", order=" + order +
                ", cache=" + cache +
                ", nextval=" + nextval +
                ", increment=" + increment +
                ", type=" + type +
                '}';
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    @Override
    public MetadataAdditionalInfoType getType() {
        return type;
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
     * SequenceMeta. Null fields match null through Objects.equals, and type is an enum, so == is
     * enough.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SequenceMeta that = (SequenceMeta) o;

        return Objects.equals(objectId, that.objectId) &&
                Objects.equals(hwm, that.hwm) &&
                Objects.equals(max, that.max) &&
                Objects.equals(min, that.min) &&
                Objects.equals(cycle, that.cycle) &&
                Objects.equals(order, that.order) &&
                Objects.equals(cache, that.cache) &&
                Objects.equals(nextval, that.nextval) &&
                Objects.equals(increment, that.increment) &&
                type == that.type;
    }

    /**
     * Folds each field with the multiply-by-31 step, in the same order as equals, and a null field
     * adds 0. For example, an objectId hashing to 1 and a null hwm give 31 * 1 + 0 = 31 before max
     * is folded in.
     */
    @Override
    public int hashCode() {
        int result = Objects.hashCode(objectId);
        result = 31 * result + Objects.hashCode(hwm);
        result = 31 * result + Objects.hashCode(max);
        result = 31 * result + Objects.hashCode(min);
        result = 31 * result + Objects.hashCode(cycle);
        result = 31 * result + Objects.hashCode(order);
        result = 31 * result + Objects.hashCode(cache);
        result = 31 * result + Objects.hashCode(nextval);
        result = 31 * result + Objects.hashCode(increment);
        result = 31 * result + Objects.hashCode(type);
        return result;
    }

    public BigInteger getHwm() {
        return hwm;
    }

    public BigInteger getMax() {
        return max;
    }

    public BigInteger getMin() {
        return min;
    }

    public Boolean getCycle() {
        return cycle;
    }

    public Boolean getOrder() {
        return order;
    }

    public BigInteger getCache() {
        return cache;
    }

    public BigInteger getNextval() {
        return nextval;
    }

    public BigInteger getIncrement() {
        return increment;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter overwrites one field and returns the builder so calls can be chained, and build
     * may be called repeatedly.
     */
    @Internal
    public static final class Builder {
        private ObjectId objectId;
        private BigInteger hwm;
        private BigInteger max;
        private BigInteger min;
        private Boolean cycle;
        private Boolean order;
        private BigInteger cache;
        private BigInteger nextval;
        private BigInteger increment;
        private MetadataAdditionalInfoType type;

        private Builder() {
            // Default, so a caller that never calls setType still gets SEQ.
            this.type = MetadataAdditionalInfoType.SEQ;
        }

        public SequenceMeta build() {
            return new SequenceMeta(this);
        }

        public Builder setHwm(BigInteger hwm) {
            this.hwm = hwm;
            return this;
        }

        public Builder setMax(BigInteger max) {
            this.max = max;
            return this;
        }

        public Builder setMin(BigInteger min) {
            this.min = min;
            return this;
        }

        public Builder setCycle(Boolean cycle) {
            this.cycle = cycle;
            return this;
        }

        public Builder setOrder(Boolean order) {
            this.order = order;
            return this;
        }

        public Builder setCache(BigInteger cache) {
            this.cache = cache;
            return this;
        }

        public Builder setNextval(BigInteger nextval) {
            this.nextval = nextval;
            return this;
        }

        public Builder setIncrement(BigInteger increment) {
            this.increment = increment;
            return this;
        }

        /**
         * Overrides the SEQ default, and the value then feeds getType, equals and hashCode.
         */
        public Builder setType(MetadataAdditionalInfoType type) {
            this.type = type;
            return this;
        }

        public Builder setObjectId(ObjectId objectId) {
            this.objectId = objectId;
            return this;
        }
    }
}
