/*
 * Turns packets from a change stream into result objects: transaction begin and commit, table
 * metadata, DDL, row DML, LOB chunks, checkpoints and sequence high-water marks. The public parse
 * method dispatches on packet type to one private parser per kind. Parsers share mutable state, so
 * packets must be fed in stream order. A begin packet sets the commit SCN, session and transaction
 * ids used by later commit, DML and sequence results. A DML packet sets the object id, position
 * and DML type that following chunk packets reuse. Metadata and DDL packets update the metadata
 * manager's tables and metadata heads, which later DDL, DML and chunk parsing look up.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.exception.YstreamUnsupportedOperationException;
import com.melnenex.ystream.metadata.Column;
import com.melnenex.ystream.metadata.ColumnType;
import com.melnenex.ystream.metadata.MetadataManager;
import com.melnenex.ystream.metadata.ObjectId;
import com.melnenex.ystream.metadata.Table;
import com.melnenex.ystream.metadata.TableId;
import com.melnenex.ystream.metadata.TableMetadata;
import com.melnenex.ystream.metadata.TableType;
import com.melnenex.ystream.protocol.receive.BeginPacket;
import com.melnenex.ystream.protocol.receive.ChunkPacket;
import com.melnenex.ystream.protocol.receive.CkptPacket;
import com.melnenex.ystream.protocol.receive.DdlPacket;
import com.melnenex.ystream.protocol.receive.DmlPacket;
import com.melnenex.ystream.protocol.receive.EndPacket;
import com.melnenex.ystream.protocol.receive.MetadataPacket;
import com.melnenex.ystream.protocol.receive.ReceivePacket;
import com.melnenex.ystream.util.YstreamUtil;
import com.yashandb.Session;
import com.yashandb.protocol.accessor.Accessor;
import com.yashandb.protocol.accessor.AccessorFactory;
import com.yashandb.util.CharacterSet;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Used to parse YstreamResult
 */
@Internal
public final class YstreamResultParser {

    private static final Logger LOG = LoggerFactory.getLogger(YstreamResultParser.class);

    /**
     * Reclassifies DDL that arrives as UNKNOWN; matches() needs the whole text to fit, so "
     * truncate table s.t1" matches but "TRUNCATE s.t1" does not. DOTALL lets ".+" span line breaks
     * in multi-line SQL.
     */
    private static final Pattern TRUNCATE_PATTERN = Pattern.compile("\\s*TRUNCATE\\s+TABLE.+", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Session session;
    private final Charset charset;
    private final Charset nationalCharset;
    private final MetadataManager metadataManager;
    private final boolean faultTolerance;
    private final Marker marker;
    private final boolean enableSequenceNextval;

    /**
     * Commit SCN of the transaction opened by the last begin packet; it is stamped into the
     * positions of commit, DDL, DML and sequence results. It stays null until a begin packet
     * arrives.
     */
    private SystemChangeNumber currentTransactionCommitSystemChangeNumber;

    /**
     * Session id from the last begin packet; DML, commit and sequence results use it, while chunk
     * and DDL results take the session id from their own packet.
     */
    private int currentSessionId;

    private int currentTransactionId;

    /**
     * Object id of the last DML packet; parseChunk looks up its table by this id.
     */
    private long currentObjectId;

    /**
     * Position of the last DML or sequence packet; chunk results reuse it instead of carrying
     * their own.
     */
    private Position currentPosition;

    /**
     * DML type of the last DML packet; following chunks are tagged with it. Sequence packets do
     * not change it.
     */
    private DmlType currentDmlType;
    /**
     * Column id that parseSeqHwm requires as the single new value before it emits a sequence
     * result.
     */
    private static final int SEQ_COLUMN_HWM = 7;
    /**
     * Object id for which parse routes DML packets to parseSeqHwm instead of parseDml.
     */
    private static final int SYSTAB_SEQ = 9;

    /**
     * Resolves both character sets once from the session's charset names; every column and
     * metadata result then shares them. The fault tolerance and sequence flags are read once from
     * the config here.
     */
    public YstreamResultParser(final Session session,
                               final MetadataManager metadataManager,
                               final YstreamConfig<?> config,
                               final Marker marker) {
        this.session = session;
        this.charset = CharacterSet.getCharSet(session.getCharset());
        this.nationalCharset = CharacterSet.getCharSet(session.getNCharset());
        this.metadataManager = metadataManager;
        this.faultTolerance = config.getFaultTolerance();
        this.enableSequenceNextval = config.isEnableSequenceNextVal();
        this.marker = marker;
    }

    /**
     * Math.toIntExact throws ArithmeticException if a packet size exceeds the int range, as in
     * every other parser here. The three fields set first stay current until the next begin
     * packet.
     */
    private YstreamXactBegin parseBegin(final BeginPacket beginPacket) {
        currentTransactionCommitSystemChangeNumber = new SystemChangeNumber(beginPacket.getCommitScn());
        currentSessionId = beginPacket.getSessionId();
        currentTransactionId = beginPacket.getXid();

        return new YstreamXactBegin(
                Math.toIntExact(beginPacket.getPacketSize()),
                currentTransactionCommitSystemChangeNumber,
                currentSessionId,
                currentTransactionId,
                beginPacket.isBigTxn(),
                beginPacket.isEmptyTxn(),
                beginPacket.getLfn()
        );
    }

    /**
     * The position joins the commit SCN from the last begin with this packet's log location.
     * Session and transaction ids come from parser state, not from the end packet.
     */
    private YstreamXactCommit parseCommit(final EndPacket endPacket) {
        return new YstreamXactCommit(Math.toIntExact(endPacket.getPacketSize()),
                new Position(
                        currentTransactionCommitSystemChangeNumber,
                        new LogPosition(endPacket.getInstanceId(), endPacket.getGroupLsn(),
                                endPacket.getGroupOffset(), endPacket.getBatchRowId())
                ),
                currentSessionId,
                currentTransactionId
        );
    }

    /**
     * Only valid after a DML packet, since the table and position come from state that
     * parseDmlInternal set. The column is resolved by colId in that table's metadata; an unknown
     * id fails in checkNotNull with "Unknown colId: N".
     */
    private YstreamChunk parseChunk(final ChunkPacket chunkPacket) {
        final int colId = chunkPacket.getColId();
        final Table table = metadataManager.getTable(currentObjectId);
        final Column column =
                YstreamUtil.checkNotNull(table.getTableMetadata().getColumnIndex().get(colId), "Unknown colId: " + colId);

        return new YstreamChunk(
                Math.toIntExact(chunkPacket.getPacketSize()),
                currentPosition,
                chunkPacket.getSessionId(),
                table.getTableId(),
                chunkPacket.getXid(),
                currentDmlType,
                chunkPacket.isEnd(),
                column,
                chunkPacket.getOffset(),
                new SystemChangeNumber(chunkPacket.getCurrScn()),
                chunkPacket.getData()
        );
    }

    /**
     * Builds the metadata, records its head, rejects UDT columns unless fault tolerance is on,
     * then registers it with the manager. Sequences are registered as CREATE_SEQ and produce null,
     * so parse emits nothing for them. Tables are registered as CREATE_TABLE and returned.
     */
    private YstreamMetadata parseMetadata(final MetadataPacket metadataPacket) {
        final TableId tableId = new TableId(metadataPacket.getOwnerName(),
                metadataPacket.getTableName(), metadataPacket.getMetadataObjectId(), metadataPacket.getTabType());
        YstreamMetadataFlags metadataFlags = metadataPacket.getMetadataFlags();
        YstreamMetadataProperty metadataProperty = metadataPacket.getMetadataProperty();
        long ystreamMetadataVersion = metadataPacket.getYstreamMetadataVersion();
        YstreamMetadata ystreamMetadata = getYstreamMetadata(metadataPacket, tableId, metadataFlags, metadataProperty, ystreamMetadataVersion);

        List<YstreamColumnMetadata> udtColumns = findAllUdtColumn(ystreamMetadata);
        if (!udtColumns.isEmpty()) {
            // fault tolerance mode, ignore udt
            if (!faultTolerance) {
                // The message lists every UDT column in ascending column id order, as
                // findAllUdtColumn returned them.
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("UDT is not supported yet: ").append("in table ").append(tableId).append("\n");
                for (YstreamColumnMetadata columnMetadata : udtColumns) {
                    errorMessage
                            .append("columnId = ")
                            .append(columnMetadata.getColumnId())
                            .append(": ")
                            .append(columnMetadata.getColumnName())
                            .append(" is ")
                            .append(ColumnType.getTypeName(columnMetadata.getColumnType().getYashanType()))
                            .append("\n");
                }
                throw new YstreamUnsupportedOperationException(errorMessage.toString());
            }

            LOG.info(marker, "Table {} contains udt, but tolerant it.", tableId);
        }

        // Registration happens before the null return, so sequence metadata still reaches the
        // manager.
        if (metadataPacket.getTabType() == TableType.SEQ) {
            metadataManager.handleLogMinerMetadata(ystreamMetadata, DdlType.CREATE_SEQ);
        } else {
            metadataManager.handleLogMinerMetadata(ystreamMetadata, DdlType.CREATE_TABLE);
        }

        if (metadataPacket.getTabType() == TableType.SEQ) {
            return null;
        }
        return ystreamMetadata;
    }

    /**
     * Passes true as the second argument where the DDL path passes false, and no additional info.
     * Also stores the flags, property, version and column count as the head for this object id.
     * Later DDL packets without table metadata read them back in handleMetadataHead.
     */
    private YstreamMetadata getYstreamMetadata(MetadataPacket metadataPacket, TableId tableId, YstreamMetadataFlags metadataFlags, YstreamMetadataProperty metadataProperty, long ystreamMetadataVersion) {
        YstreamMetadata ystreamMetadata = new YstreamMetadata(Math.toIntExact(metadataPacket.getPacketSize()),
                true,
                tableId,
                metadataPacket.isUpdate(),
                charset,
                nationalCharset,
                metadataPacket.getColumnMetadatas(),
                Collections.emptyList(),
                metadataFlags,
                metadataProperty,
                ystreamMetadataVersion);

        metadataManager.putMetadataHead(tableId.getObjectId(), metadataFlags, metadataProperty, ystreamMetadataVersion,
                metadataPacket.getColCount());
        return ystreamMetadata;
    }

    /**
     * Sequence DDL takes its own branch. It gets no column metadata, unset table ids and no DDL
     * JSON, and it never calls handleLogMinerMetadata. Only CREATE_SEQ and DROP_SEQ update the
     * object registry; ALTER_SEQ does not. Table DDL resolves column metadata, the new table id,
     * the metadata head and the UDT check. handleTruncateAndReturnYstreamDdl then applies the
     * change to the manager and builds the result.
     */
    private YstreamDdl parseDdl(final DdlPacket ddlPacket) {
        final boolean isAlterTable = ddlPacket.isAlterTable();
        final boolean hasTableMetadata = ddlPacket.hasTableMetadata();

        long oid = ddlPacket.getObjectId();
        DdlType ddlType = ddlPacket.getCmdType();
        if (ddlType == DdlType.CREATE_SEQ || ddlType == DdlType.DROP_SEQ || ddlType == DdlType.ALTER_SEQ) {
            List<YstreamColumnMetadata> columnMetadatas = Collections.emptyList();
            YstreamMetadata ystreamMetadata = handleMetadataHead(ddlPacket, isAlterTable, hasTableMetadata, oid, TableId.TABLE_ID_UNSET, columnMetadatas);
            if (ddlType == DdlType.CREATE_SEQ || ddlType == DdlType.DROP_SEQ) {
                metadataManager.handleObjectMetadata(new ObjectId(ddlPacket.getOwnerName(), ddlPacket.getTableName(), oid), ddlType);
            }

            return new YstreamDdl(
                    Math.toIntExact(ddlPacket.getPacketSize()),
                    new Position(
                            currentTransactionCommitSystemChangeNumber,
                            new LogPosition(ddlPacket.getInstanceId(),
                                    ddlPacket.getGroupLsn(), ddlPacket.getGroupOffset(),
                                    ddlPacket.getBatchRowId()
                            )
                    ),
                    ddlPacket.getSessionId(),
                    TableId.TABLE_ID_UNSET,
                    TableId.TABLE_ID_UNSET,
                    ddlPacket.isRecover(),
                    ddlPacket.getXid(),
                    ddlType,
                    ddlPacket.getObjectType(),
                    ddlPacket.getSsn(),
                    new SystemChangeNumber(ddlPacket.getCurrScn()),
                    ddlPacket.getSqlText(),
                    ystreamMetadata
            );
        }

        // Looked up before the manager is updated, so it holds the pre-DDL state. That state
        // supplies old column names and the old table id for renames.
        final Table oldTable = metadataManager.getTable(oid);

        final List<YstreamColumnMetadata> columnMetadatas = handleColumnMetadata(ddlPacket, isAlterTable, ddlType, oldTable);
        final TableId newTableId = handleTableId(ddlPacket, hasTableMetadata, oldTable);
        
        final YstreamMetadata ystreamMetadata = handleMetadataHead(ddlPacket, isAlterTable, hasTableMetadata, oid,
                newTableId, columnMetadatas);

        handleUdt(ddlPacket, ystreamMetadata, newTableId);

        return handleTruncateAndReturnYstreamDdl(ddlPacket, oldTable, ddlType, newTableId, ystreamMetadata);
    }

    /**
     * Column metadata is kept only for ALTER TABLE packets; others get an empty list. For
     * DROP_COLUMN and RENAME_COLUMN, each column gets its pre-DDL name, found by column id in the
     * old table. For example, column id 3 named A before a rename gets updateOldColumnName("A").
     */
    private List<YstreamColumnMetadata> handleColumnMetadata(final DdlPacket ddlPacket, final boolean isAlterTable,
                                                             DdlType ddlType, final Table oldTable) {
        List<YstreamColumnMetadata> columnMetadatas = isAlterTable ? ddlPacket.getColumnMetadatas() : Collections.emptyList();
        if (ddlType == DdlType.DROP_COLUMN || ddlType == DdlType.RENAME_COLUMN) {
            final Map<Integer, Column> colIndexMap = oldTable.getTableMetadata().getColumnIndex();
            columnMetadatas = columnMetadatas.stream()
                    .map(col -> {
                        Column column = colIndexMap.get(col.getColumnId());
                        return col.updateOldColumnName(column.getColumnName());
                    })
                    .collect(Collectors.toList());
        }
        return columnMetadatas;
    }

    /**
     * With table metadata in the packet, the id is rebuilt from the packet's owner, name, metadata
     * object id and table type, so renames pick up the new name. Otherwise the old table's id is
     * kept.
     */
    private TableId handleTableId(final DdlPacket ddlPacket, final boolean hasTableMetadata,
                                  final Table oldTable) {
        final TableId newTableId;
        if (hasTableMetadata) {
            newTableId = new TableId(ddlPacket.getOwnerName(), ddlPacket.getTableName(),
                    ddlPacket.getMetadataObjectId(), ddlPacket.getTabType());
        } else {
            newTableId = oldTable.getTableId();
        }
        return newTableId;
    }

    /**
     * Flags, property and version come from the packet only for ALTER TABLE with metadata. In that
     * case they are also stored as the new head. All other packets read the stored head. Missing
     * values become the UNSET constants and version 0. The size is the metadata size, not the
     * packet size.
     */
    private YstreamMetadata handleMetadataHead(final DdlPacket ddlPacket, final boolean isAlterTable,
                                               final boolean hasTableMetadata, long oid, TableId newTableId,
                                               List<YstreamColumnMetadata> columnMetadatas) {
        final boolean hasTableMeta = isAlterTable && hasTableMetadata;
        YstreamMetadataFlags metadataFlags = null;
        YstreamMetadataProperty metadataProperty = null;
        Long ystreamMetadataVersion = null;
        DdlType cmdType = ddlPacket.getCmdType();
        // A drop reads the stored head even when the packet carries table metadata.
        if (!hasTableMeta || DdlType.DROP_TABLE == cmdType || DdlType.DROP_SEQ == cmdType) {
            MetadataManager.MetadataHead metadataHead = metadataManager.getMetadataHead(oid);
            if (null != metadataHead) {
                metadataFlags = metadataHead.getFlags();
                metadataProperty = metadataHead.getProperty();
                ystreamMetadataVersion = metadataHead.getVersion();
            }
        } else {
            metadataFlags = ddlPacket.getMetadataFlags();
            metadataProperty = ddlPacket.getMetadataProperty();
            ystreamMetadataVersion = ddlPacket.getYstreamMetadataVersion();
            metadataManager.putMetadataHead(oid, metadataFlags, metadataProperty, ystreamMetadataVersion,
                    ddlPacket.getColCount());
        }

        // if drop table or drop seq , clear metadata head
        if (DdlType.DROP_TABLE == cmdType || DdlType.DROP_SEQ == cmdType) {
            // Removal comes after the head is read, so the returned metadata still carries the
            // last flags and version of the dropped object.
            metadataManager.removeMetadataHead(oid);
        }

        final YstreamMetadata ystreamMetadata = new YstreamMetadata(
                Math.toIntExact(ddlPacket.getMetadataSize()),
                false,
                newTableId,
                hasTableMeta && ddlPacket.isUpdate(),
                charset,
                nationalCharset,
                columnMetadatas,
                metadataManager.parserAdditionalInfo(ddlPacket),
                metadataFlags != null ? metadataFlags : YstreamMetadataFlags.UNSET_YSTREAM_METADATA_FLAGS,
                metadataProperty != null ? metadataProperty : YstreamMetadataProperty.UNSET_YSTREAM_METADATA_PROPERTY,
                ystreamMetadataVersion != null ? ystreamMetadataVersion : 0L
        );
        return ystreamMetadata;
    }

    /**
     * Same UDT rule as parseMetadata, but the error message begins with the DDL's SQL text. With
     * fault tolerance on, the DDL passes and is only logged.
     */
    private void handleUdt(final DdlPacket ddlPacket, final YstreamMetadata ystreamMetadata,
                           final TableId newTableId) {
        final List<YstreamColumnMetadata> udtColumns = findAllUdtColumn(ystreamMetadata);
        if (!udtColumns.isEmpty()) {
            if (!faultTolerance) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("UDT is not supported yet: ").append(ddlPacket.getSqlText()).append("\n");
                for (YstreamColumnMetadata columnMetadata : udtColumns) {
                    errorMessage
                            .append("columnId = ")
                            .append(columnMetadata.getColumnId())
                            .append(": ")
                            .append(columnMetadata.getColumnName())
                            .append(" is ")
                            .append(ColumnType.getTypeName(columnMetadata.getColumnType().getYashanType()))
                            .append("\n");
                }
                throw new YstreamUnsupportedOperationException(errorMessage.toString());
            } else {
                LOG.info(marker, "Table {} contains UDT, but tolerant it.", newTableId);
            }
        }
    }

    /**
     * UNKNOWN commands keep the old table id and become TRUNCATE_TABLE only if the SQL text
     * matches TRUNCATE_PATTERN; otherwise they stay UNKNOWN. Known commands use the new table id.
     * The manager is updated with the final type before the result is built, so later packets see
     * the post-DDL table.
     */
    private YstreamDdl handleTruncateAndReturnYstreamDdl(final DdlPacket ddlPacket, final Table oldTable,
                                                         final DdlType ddlType, final TableId newTableId,
                                                         final YstreamMetadata ystreamMetadata) {
        // Read unconditionally, so this path needs a table registered under the DDL's object id.
        final TableId oldTableId = oldTable.getTableId();
        final DdlType result;
        final TableId tableId;

        if (ddlType == DdlType.UNKNOWN) {
            tableId = oldTableId;

            final boolean isTruncate = TRUNCATE_PATTERN.matcher(ddlPacket.getSqlText()).matches();
            result = isTruncate ? DdlType.TRUNCATE_TABLE : ddlType;
        } else {
            tableId = newTableId;
            result = ddlType;
        }
        metadataManager.handleLogMinerMetadata(ystreamMetadata, result);
        return getYstreamDdl(ddlPacket, result, tableId, ystreamMetadata, oldTableId);
    }

    /**
     * The two branches differ only in the table id pair. RENAME_TABLE carries the pre-DDL id and
     * the new id, for example S.T1 then S.T2. Every other type carries the same id twice.
     */
    private YstreamDdl getYstreamDdl(final DdlPacket ddlPacket, final DdlType result,
                                     final TableId tableId, final YstreamMetadata ystreamMetadata,
                                     final TableId oldTableId) {
        List<YstreamDdlJson> jsons = ddlPacket.getDdlJson();
        return result == DdlType.RENAME_TABLE
                ? new YstreamDdl(
                Math.toIntExact(ddlPacket.getPacketSize()),
                new Position(
                        currentTransactionCommitSystemChangeNumber,
                        new LogPosition(ddlPacket.getInstanceId(),
                                ddlPacket.getGroupLsn(), ddlPacket.getGroupOffset(),
                                ddlPacket.getBatchRowId()
                        )
                ),
                ddlPacket.getSessionId(),
                oldTableId,
                tableId,
                ddlPacket.isRecover(),
                ddlPacket.getXid(),
                result,
                ddlPacket.getObjectType(),
                ddlPacket.getSsn(),
                new SystemChangeNumber(ddlPacket.getCurrScn()),
                ddlPacket.getSqlText(),
                ystreamMetadata,
                jsons) :
                new YstreamDdl(
                        Math.toIntExact(ddlPacket.getPacketSize()),
                        new Position(
                                currentTransactionCommitSystemChangeNumber,
                                new LogPosition(ddlPacket.getInstanceId(),
                                        ddlPacket.getGroupLsn(), ddlPacket.getGroupOffset(),
                                        ddlPacket.getBatchRowId()
                                )
                        ),
                        ddlPacket.getSessionId(),
                        tableId,
                        tableId,
                        ddlPacket.isRecover(),
                        ddlPacket.getXid(),
                        result,
                        ddlPacket.getObjectType(),
                        ddlPacket.getSsn(),
                        new SystemChangeNumber(ddlPacket.getCurrScn()),
                        ddlPacket.getSqlText(),
                        ystreamMetadata,
                        jsons);
    }

    /**
     * Returns an empty list when no column is a UDT. Sorting by column id keeps error messages in
     * column order.
     */
    private static List<YstreamColumnMetadata> findAllUdtColumn(YstreamMetadata metadata) {
        return metadata.getColumnMetadatas().stream()
                .filter(columnMetadata -> ColumnType.isUdtType(columnMetadata.getColumnType()))
                .sorted(Comparator.comparingInt(YstreamColumnMetadata::getColumnId))
                .collect(Collectors.toList());
    }

    /**
     * Always returns exactly one result; a failure in parseDmlInternal propagates instead.
     */
    private List<YstreamResult> parseDml(final DmlPacket dmlPacket, boolean isMysqlMode) throws YstreamException {
        final List<YstreamResult> results = new ArrayList<>(1);
        results.add(parseDmlInternal(dmlPacket, isMysqlMode));
        return results;
    }

    /**
     * DML type, position and object id are stored before the table lookup, so chunks that follow
     * this packet pick them up. INSERT fills only the new columns from new values. DELETE puts the
     * old values in the old-column slot and leaves new columns EMPTY. UPDATE fills both. Session
     * and transaction ids come from the last begin packet.
     */
    private YstreamDml parseDmlInternal(DmlPacket dmlPacket, boolean isMysqlMode) throws YstreamException {
        final int size = Math.toIntExact(dmlPacket.getPacketSize());
        currentDmlType = dmlPacket.getDmlType();
        SystemChangeNumber currentScn = new SystemChangeNumber(dmlPacket.getCurrScn());
        currentPosition = new Position(currentTransactionCommitSystemChangeNumber,
                new LogPosition(dmlPacket.getCurrInstanceId(),
                        dmlPacket.getCurrGroupLsn(), dmlPacket.getCurrGroupOffset(),
                        dmlPacket.getCurBatchRowId()));
        currentObjectId = dmlPacket.getObjectId();

        final Table table = metadataManager.getTable(currentObjectId);
        TableMetadata tableMetadata = table.getTableMetadata();
        YstreamColumns columns;
        switch (currentDmlType) {
            case INSERT:
                columns = getYstreamColumns(dmlPacket.getNewValues(), tableMetadata);
                return new YstreamDml(
                        size,
                        currentPosition,
                        currentSessionId,
                        table.getTableId(),
                        currentTransactionId,
                        currentDmlType,
                        dmlPacket.getSsn(),
                        currentScn,
                        columns,
                        YstreamColumns.EMPTY,
                        isMysqlMode,
                        faultTolerance);
            case UPDATE:
                columns = getYstreamColumns(dmlPacket.getNewValues(), tableMetadata);
                YstreamColumns oldColumns = getYstreamColumns(dmlPacket.getOldValues(), tableMetadata);
                return new YstreamDml(
                        size,
                        currentPosition,
                        currentSessionId,
                        table.getTableId(),
                        currentTransactionId,
                        currentDmlType,
                        dmlPacket.getSsn(),
                        currentScn,
                        columns,
                        oldColumns,
                        isMysqlMode,
                        faultTolerance);
            case DELETE:
                columns = getYstreamColumns(dmlPacket.getOldValues(), tableMetadata);
                return new YstreamDml(
                        size,
                        currentPosition,
                        currentSessionId,
                        table.getTableId(),
                        currentTransactionId,
                        currentDmlType,
                        dmlPacket.getSsn(),
                        currentScn,
                        YstreamColumns.EMPTY,
                        columns,
                        isMysqlMode,
                        faultTolerance);
            // Any other DML type leaves the switch and reaches the throw below.
            default:
        }
        throw new UnsupportedOperationException("Unsupported dml type: " + currentDmlType);
    }

    /**
     * Mutates each incoming column in place: it binds the table column, a fresh accessor, both
     * charsets and the logical position, and it keeps packet order. Any column id missing from the
     * table metadata throws YstreamSqlException, naming the id and metadata. An empty array yields
     * empty columns.
     */
    private YstreamColumns getYstreamColumns(final YstreamColumn[] originColumns,
                                             TableMetadata tableMetadata) throws YstreamSqlException {

        final Map<Integer, Column> columnIndex = tableMetadata.getColumnIndex();

        final List<YstreamColumn> list = new ArrayList<>(originColumns.length);
        for (final YstreamColumn ystreamColumn : originColumns) {
            final int colId = ystreamColumn.getColId();
            final Column column = columnIndex.get(colId);
            if (column == null) {
                throw new YstreamSqlException(String.format("Column %s not found in tableMetadata %s", colId, tableMetadata));
            }
            ystreamColumn.setColumn(column);
            ystreamColumn.setAccessor(getAccessor(column));
            ystreamColumn.setCharset(charset);
            ystreamColumn.setNationalCharset(nationalCharset);
            ystreamColumn.setLogicPosition(column.getLogicPosition());
            list.add(ystreamColumn);
        }
        return new YstreamColumns(list);
    }

    /**
     * A new accessor is built from the column's type for every column of every row. A SQLException
     * from the factory is rethrown as YstreamSqlException with the same message and cause.
     */
    private Accessor getAccessor(final Column column) throws YstreamSqlException {
        try {
            return AccessorFactory.generateAccessorByDataType(column.getColumnType().getYashanType(), session);
        } catch (SQLException e) {
            throw new YstreamSqlException(e.getMessage(), e);
        }
    }

    /**
     * Maps the packet field by field and neither reads nor changes transaction state. The first
     * position is the last one sent and the second is the one the client applied.
     */
    private YstreamCheckpoint parseCheckpoint(final CkptPacket ckptPacket) {
        return new YstreamCheckpoint(
                new SystemChangeNumber(ckptPacket.getOldestTxnStartScn()),
                new SystemChangeNumber(ckptPacket.getRestartScn()),
                new SystemChangeNumber(ckptPacket.getCaptureScn()),
                new Position(new SystemChangeNumber(ckptPacket.getLastSendCommitScn()),
                        new LogPosition(ckptPacket.getLastSendInstanceId(),
                                ckptPacket.getLastSendGroupLsn(), ckptPacket.getLastSendGroupOffset(),
                                ckptPacket.getLastSendBatchRowId()
                        )
                ),
                new Position(new SystemChangeNumber(ckptPacket.getClientAppliedCommitScn()),
                        new LogPosition(ckptPacket.getClientAppliedInstanceId(), ckptPacket.getClientAppliedGroupLsn(),
                                ckptPacket.getClientAppliedGroupOffset(), ckptPacket.getClientAppliedBatchRowId()
                        )
                ),
                ckptPacket.getReceiveCkptTime(),
                ckptPacket.getSeq()
        );
    }

    /**
     * Returns zero or one result. It returns none for sequence metadata and for sequence DML that
     * parseSeqHwm skips. The casts assume each packet's type tag matches its class. An unhandled
     * type throws UnsupportedOperationException.
     */
    public List<YstreamResult> parse(ReceivePacket packet, boolean isMysqlMode) throws YstreamException {
        List<YstreamResult> results = new ArrayList<>();
        switch (packet.getType()) {
            case BeginPacketType:
                results.add(parseBegin((BeginPacket) packet));
                break;
            case EndPacketType:
                results.add(parseCommit((EndPacket) packet));
                break;
            case MetadataPacketType:
                final YstreamMetadata metadata = parseMetadata((MetadataPacket) packet);
                if (metadata != null) {
                    results.add(metadata);
                }
                break;
            case DdlPacketType:
                final YstreamDdl ddl = parseDdl((DdlPacket) packet);
                results.add(ddl);
                break;
            case DmlPacketType:
                // DML on the sequence system table never becomes a row change; it is either turned
                // into a sequence result or dropped.
                if (((DmlPacket) packet).getObjectId() == SYSTAB_SEQ) {
                    parseSeqHwm(results, (DmlPacket) packet);
                } else {
                    results.addAll(parseDml((DmlPacket) packet, isMysqlMode));
                }
                break;
            case ChunkPacketType:
                results.add(parseChunk((ChunkPacket) packet));
                break;
            case CkptPacketType:
                results.add(parseCheckpoint((CkptPacket) packet));
                break;
            default:
                throw new UnsupportedOperationException("Unsupported packet type: " + packet.getType());
        }
        return results;
    }

    /**
     * Emits nothing when sequence nextval is disabled, when the packet has anything but one new
     * value, or when that value is not in column SEQ_COLUMN_HWM. Columns are resolved before the
     * id check, so an unknown column throws even for packets that would be skipped. Like DML it
     * updates currentPosition, but not the object id or DML type.
     */
    private void parseSeqHwm(final List<YstreamResult> results, final DmlPacket packet) throws YstreamSqlException {
        if (!enableSequenceNextval) {
            return;
        }
        if (packet.getNewValues().length != 1) {
            return;
        }

        final Table table = metadataManager.getTable(packet.getObjectId());
        final TableMetadata tableMetadata = table.getTableMetadata();
        final YstreamColumns newvalue = getYstreamColumns(packet.getNewValues(), tableMetadata);
        // getYstreamColumns keeps packet order, so index 0 is the single new value.
        if (newvalue.getColumns().get(0).getColId() != SEQ_COLUMN_HWM) {
            return;
        }
        final YstreamColumns ystreamColumns = getYstreamColumns(packet.getOldValues(), tableMetadata);
        // The first old value holds the sequence's object id, which metadataManager.getSequence
        // maps to its name.
        final long seqOid = (long) ystreamColumns.getColumns().get(0).getData();
        final BigDecimal hwmObj = (BigDecimal) newvalue.getColumns().get(0).getData();
        // toBigInteger drops any fraction, so 1000.0 becomes 1000.
        final BigInteger hwm = hwmObj.toBigInteger();

        final ObjectId sequenceId = metadataManager.getSequence(seqOid);
        SystemChangeNumber currentScn = new SystemChangeNumber(packet.getCurrScn());
        currentPosition = new Position(currentTransactionCommitSystemChangeNumber,
                new LogPosition(packet.getCurrInstanceId(),
                        packet.getCurrGroupLsn(), packet.getCurrGroupOffset(),
                        packet.getCurBatchRowId()));
        results.add(new YstreamSeqHwm(Math.toIntExact(packet.getPacketSize()),
                currentPosition,
                currentSessionId,
                currentTransactionId,
                packet.getSsn(),
                currentScn,
                sequenceId,
                hwm));
    }
}
