/*
 * Immutable captured DDL event. It carries its position, session and transaction ids, the old and
 * new table ids, the DDL and object kinds, ssn, SCN, the statement text, the metadata and any JSON
 * payloads attached to it. The constructors form a chain in which each shorter form fills in
 * defaults and calls the full one. getLcrType always reports YSTREAM_DDL, and getStatement returns
 * the stored DDL text.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.metadata.TableId;

import java.util.Collections;
import java.util.List;

@Public
public final class YstreamDdl
        implements YstreamDdlInterface
{
    private final int size;
    private final Position position;
    private final int sessionId;
    private final TableId tableId;
    /**
     * Equals tableId when the shortest constructor is used.
     */
    private final TableId oldTableId;
    private final boolean isRecover;
    private final int transactionId;
    private final DdlType ddlType;
    private final ObjectType objectType;
    private final long ssn;
    private final SystemChangeNumber currentScn;
    private final String ddlText;
    private final YstreamMetadata ystreamMetadata;
    /**
     * Stored as given. It is an immutable empty list when built without JSON payloads.
     */
    private final List<YstreamDdlJson> jsons;

    /**
     * Passes tableId as both the old and the new table id.
     */
    public YstreamDdl(int size, Position position, int sessionId, TableId tableId, boolean isRecover, int transactionId, DdlType ddlType, ObjectType objectType, long ssn, SystemChangeNumber currentScn, String ddlText, YstreamMetadata ystreamMetadata)
    {
        this(size, position, sessionId, tableId, tableId, isRecover, transactionId, ddlType, objectType, ssn, currentScn, ddlText, ystreamMetadata);
    }

    public YstreamDdl(int size, Position position, int sessionId, TableId oldTableId, TableId tableId, boolean isRecover, int transactionId, DdlType ddlType, ObjectType objectType, long ssn, SystemChangeNumber currentScn, String ddlText, YstreamMetadata ystreamMetadata)
    {
        // Fills jsons with Collections.emptyList() so getJsons never returns null through this
        // path.
        this(size, position, sessionId, oldTableId, tableId, isRecover, transactionId, ddlType, objectType, ssn, currentScn, ddlText, ystreamMetadata, Collections.emptyList());

    }

    public YstreamDdl(int size, Position position, int sessionId, TableId oldTableId, TableId tableId, boolean isRecover, int transactionId, DdlType ddlType, ObjectType objectType, long ssn, SystemChangeNumber currentScn, String ddlText, YstreamMetadata ystreamMetadata, List<YstreamDdlJson> jsons)
    {
        this.size = size;
        this.position = position;
        this.sessionId = sessionId;
        this.oldTableId = oldTableId;
        this.tableId = tableId;
        this.isRecover = isRecover;
        this.transactionId = transactionId;
        this.ddlType = ddlType;
        this.objectType = objectType;
        this.ssn = ssn;
        this.currentScn = currentScn;
        this.ddlText = ddlText;
        this.ystreamMetadata = ystreamMetadata;
        this.jsons = jsons;
    }

    @Override
    public Position getPosition()
    {
        return position;
    }

    @Override
    public int getSessionId()
    {
        return sessionId;
    }

    @Override
    public TableId getOldTableId()
    {
        return oldTableId;
    }

    @Override
    public TableId getTableId()
    {
        return tableId;
    }

    @Override
    public boolean isRecover()
    {
        return isRecover;
    }

    @Override
    public int getTransactionId()
    {
        return transactionId;
    }

    @Override
    public DdlType getDdlType()
    {
        return ddlType;
    }

    @Override
    public ObjectType getObjectType()
    {
        return objectType;
    }

    @Override
    public long getSsn()
    {
        return ssn;
    }

    @Override
    public SystemChangeNumber getCurrentScn()
    {
        return currentScn;
    }

    @Override
    public String getDdlText()
    {
        return ddlText;
    }

    @Override
    public YstreamMetadata getYstreamMetadata()
    {
        return ystreamMetadata;
    }

    @Override
    public LcrType getLcrType()
    {
        return LcrType.YSTREAM_DDL;
    }

    @Override
    public int getSize()
    {
        return size;
    }

    @Override
    public String getStatement(boolean bind) throws YstreamSqlException
    {
        return getDdlText();
    }

    @Override
    public List<YstreamDdlJson> getJsons()
    {
        return jsons;
    }

    @Override
    public String toString()
    {
        // Leaves out size, oldTableId and isRecover.
        return "YstreamDdl{" +
                "position=" + position +
                ", sessionId=" + sessionId +
                ", tableId=" + tableId +
                ", transactionId=" + transactionId +
                ", ddlType=" + ddlType +
                ", objectType=" + objectType +
                ", ssn=" + ssn +
                ", currentScn=" + currentScn +
                ", ddlText='" + ddlText + '\'' +
                ", ystreamMetadata=" + ystreamMetadata +
                ", jsons=" + jsons +
                '}';
    }
}
