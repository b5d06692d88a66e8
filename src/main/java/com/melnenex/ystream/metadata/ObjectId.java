/*
 * Immutable value that names a database object by owner, name and numeric object id, compared and
 * hashed on all three fields. MetadataManager stores these for sequences.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;

import java.util.Objects;

@Public
public final class ObjectId {
    /**
     * Sentinel with empty owner and name and id -1, returned by MetadataManager.getSequence for
     * unknown ids.
     */
    public static final ObjectId OBJ_UNSET = new ObjectId("", "", -1L);
    private final String name;
    private final String owner;
    private final long objectId;

    public ObjectId(final String owner, final String name, final long objectId) {
        this.name = name;
        this.owner = owner;
        this.objectId = objectId;
    }

    /**
     * @return the name of the sequence.
     */
    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public long getObjectId() {
        return objectId;
    }

    @Override
    public boolean equals(final Object o) {
        // Equal only when all three fields match; names and owners are compared with
        // Objects.equals, so nulls are tolerated.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ObjectId other = (ObjectId) o;

        return this.objectId == other.objectId
                && Objects.equals(this.name, other.name)
                && Objects.equals(this.owner, other.owner);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal objects hash alike.
        int result = Objects.hashCode(name);

        result = 31 * result + Objects.hashCode(owner);
        result = 31 * result + Long.hashCode(objectId);

        return result;
    }

    @Override
    public String toString() {
        // For example, owner S, name SEQ1 and id 42 give S.SEQ1(42).
        return owner + "." + name + "(" + objectId + ")";
    }
}
