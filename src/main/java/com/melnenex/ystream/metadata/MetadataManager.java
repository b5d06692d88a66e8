/*
 * Keeps an in-memory catalogue of table layouts, sequence identities and per-object metadata
 * heads, each in its own HashMap keyed by the database object id, and updates it from DDL events.
 * handleLogMinerMetadata sends each DdlType to a private handler. Most handlers look up the stored
 * Table, build a replacement through the editors and write it back under the same id. Create
 * events replace the whole entry. Column logic positions count only non-deleted columns, starting
 * at zero, and the add and drop handlers extend or recompute them. For unknown ids, getTable and
 * getSequence return unset constants, while getMetadataHead returns null.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.protocol.receive.MetadataAdditionalInterface;
import com.melnenex.ystream.protocol.receive.OriginMetadataAdditionalInfo;
import com.melnenex.ystream.result.DdlType;
import com.melnenex.ystream.result.MetadataAdditionalInfo;
import com.melnenex.ystream.result.MetadataAdditionalInfoParser;
import com.melnenex.ystream.result.YstreamColumnMetadata;
import com.melnenex.ystream.result.YstreamMetadata;
import com.melnenex.ystream.result.YstreamMetadataFlags;
import com.melnenex.ystream.result.YstreamMetadataProperty;
import com.melnenex.ystream.util.YstreamUtil;
import com.yashandb.json.YasonFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Metadata manager is used to manage table/column metadata
 * received from YasDB ystream.
 * <p>
 * This class is not thread-safe.
 * Users must manually add sync protection logic if
 * using this class where thread safety need to be kept.
 */
@Internal
public final class MetadataManager {
    /**
     * metadata head info.
     */
    @Internal
    public static final class MetadataHead {
        /**
         * All five values are captured once in the constructor and only exposed through getters
         * afterwards.
         */
        private final YstreamMetadataFlags ystreamMetadataFlags;
        private final YstreamMetadataProperty ystreamMetadataProperty;
        // Please notice that this is the ystream metadata version,
        // not table/column version in YasDB.
        private final long version;
        private final long objectId;
        private final long colCount;

        public MetadataHead(final YstreamMetadataFlags flags,
                            final YstreamMetadataProperty property,
                            final long version,
                            final long objectId,
                            final long colCount) {
            this.ystreamMetadataFlags = flags;
            this.ystreamMetadataProperty = property;
            this.version = version;
            this.objectId = objectId;
            this.colCount = colCount;
        }

        public YstreamMetadataFlags getFlags() {
            return ystreamMetadataFlags;
        }

        public YstreamMetadataProperty getProperty() {
            return ystreamMetadataProperty;
        }

        public long getVersion() {
            return version;
        }

        public long getObjectId() {
            return objectId;
        }

        public long getColCount() {
            return colCount;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(MetadataManager.class);
    /**
     * Only handleCreateTable inserts new ids here; the other table handlers swap in a rebuilt
     * Table through computeIfPresent.
     */
    private final Map<Long, Table> tablesByObjectId;
    /**
     * Filled either from YstreamMetadata events through handleCreateSeq or directly from ObjectId
     * values through handleObjectMetadata; both paths share this map.
     */
    private final Map<Long, ObjectId> seqsByObjectId;
    /**
     * Heads are independent of the two maps above: dropping a table or sequence here does not
     * remove its head.
     */
    private final Map<Long, MetadataHead> metadataHeadMap;
    private final MetadataAdditionalInfoParser metadataAdditionalInfoParser;
    // Used for tagging log message
    private final Marker marker;

    public MetadataManager(final Marker marker) {
        this.metadataHeadMap = new HashMap<>();
        this.marker = marker;
        this.tablesByObjectId = new HashMap<>();
        this.seqsByObjectId = new HashMap<>();
        // The same marker is also handed to the additional-info parser.
        this.metadataAdditionalInfoParser = new MetadataAdditionalInfoParser(new YasonFactory(), marker);
    }

    /**
     * Returns the {@link Table} objected for the requested {@code objectId} or
     * {@link Table#TABLE_UNSET} if not known.
     */
    public Table getTable(final long objectId) {
        // An unknown id yields the shared Table.TABLE_UNSET instance instead of null, and the
        // debug message is formatted only when debug logging is enabled.
        return YstreamUtil.checkArgument(tablesByObjectId.get(objectId), table -> {
            if (table == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(marker, "unknown table oid: {}.", objectId);
                }

                return Table.TABLE_UNSET;
            }
            return table;
        });
    }

    public ObjectId getSequence(final long objectId) {
        // Same lookup scheme as getTable, with ObjectId.OBJ_UNSET (empty owner and name, id -1)
        // for unknown sequences.
        return YstreamUtil.checkArgument(seqsByObjectId.get(objectId), sequence -> {
            if (sequence == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(marker, "unknown sequence oid: {}.", objectId);
                }

                return ObjectId.OBJ_UNSET;
            }
            return sequence;
        });
    }

    public void handleLogMinerMetadata(YstreamMetadata ystreamMetadata, DdlType operation) {
        // SUPPLEMENTAL_LOG shares the create path, so it rebuilds the full column list and
        // overwrites any stored entry for that id. CHANGE_COLUMN, MODIFY_COLUMN and RENAME_COLUMN
        // all replace columns by id through handleModifyColumn. The database events and ALTER_SEQ
        // leave state unchanged, and any other type is only logged at debug level.
        switch (operation) {
            case SUPPLEMENTAL_LOG:
            case CREATE_TABLE:
                handleCreateTable(ystreamMetadata);
                break;
            case DROP_TABLE:
                handleDropTable(ystreamMetadata);
                break;
            case RENAME_TABLE:
                handleRenameTable(ystreamMetadata);
                break;
            case TRUNCATE_TABLE:
                handleTruncateTable(ystreamMetadata);
                break;
            case CHANGE_COLUMN:
            case MODIFY_COLUMN:
            case RENAME_COLUMN:
                handleModifyColumn(ystreamMetadata);
                break;
            case ADD_COLUMN:
                handleAddColumn(ystreamMetadata);
                break;
            case DROP_COLUMN:
                handleDropColumn(ystreamMetadata);
                break;
            case CREATE_SEQ:
                handleCreateSeq(ystreamMetadata);
                break;
            case DROP_SEQ:
                handleDropSeq(ystreamMetadata);
                break;
            case ALTER_DB:
            case CREATE_DB:
            case ALTER_SEQ:
            case DROP_DB:
                // nop
                break;
            default:
                LOG.debug(marker, "Unsupported operation: {}", operation);
                break;
        }
    }

    public void handleObjectMetadata(ObjectId objectId, DdlType operation) {
        // Handles sequence events that arrive as an ObjectId rather than a YstreamMetadata, using
        // the same map as handleCreateSeq and handleDropSeq, so either path can drop a sequence
        // the other created.
        switch (operation) {
            case CREATE_SEQ:
                seqsByObjectId.put(objectId.getObjectId(), objectId);
                break;
            case DROP_SEQ:
                ObjectId removedSeq = seqsByObjectId.remove(objectId.getObjectId());
                // Dropping an id that was never stored leaves the map unchanged and hands null to
                // checkNotNull, with the ObjectId's toString form in the message.
                YstreamUtil.checkNotNull(removedSeq, "No metadata received for seq with objectId = " + objectId);
                break;
            case ALTER_SEQ:
                break;
            default:
                LOG.debug(marker, "Unsupported operation: {}", operation);
                break;
        }
    }

    private static Column fromYstreamColumnMetadata(final YstreamColumnMetadata ystreamColumnMetadata, int logicPosition) {
        // dataType and typeName are not read from the event; they are derived from the column
        // type's Yashan type through ColumnType, as is the udt flag. Every other field is copied
        // one to one, and the logic position comes from the caller.
        return Column.editor()
                .setDeleted(ystreamColumnMetadata.isDeleted())
                .setColumnId(ystreamColumnMetadata.getColumnId())
                .setColumnType(ystreamColumnMetadata.getColumnType())
                .setMysqlType(ystreamColumnMetadata.getMysqlType())
                .setDataType(ColumnType.getSqlType(ystreamColumnMetadata.getColumnType().getYashanType()))
                .setUdt(ColumnType.isUdtType(ystreamColumnMetadata.getColumnType()))
                .setScale(ystreamColumnMetadata.getScale())
                .setPrecision(ystreamColumnMetadata.getPrecision())
                .setNullable(ystreamColumnMetadata.isNullable())
                .setColumnName(ystreamColumnMetadata.getColumnName())
                .setTypeName(ColumnType.getTypeName(ystreamColumnMetadata.getColumnType().getYashanType()))
                .setSize(ystreamColumnMetadata.getSize())
                .setCharLength(ystreamColumnMetadata.getCharLength())
                .setDefaultValue(ystreamColumnMetadata.getDefaultValue())
                .setLogicPosition(logicPosition)
                .create();
    }

    private void handleCreateTable(final YstreamMetadata ystreamMetadata) {
        final List<YstreamColumnMetadata> columnMetadatas = ystreamMetadata.getColumnMetadatas();
        final List<Column> column = new ArrayList<>(columnMetadatas.size());
        // Only non-deleted columns consume a position. For columns A, B (deleted) and C, the
        // positions are 0, ILLEGAL_LOGIC_POSITION and 1. Deleted columns stay in the list, so
        // their column ids remain in the table's index.
        int pos = 0;
        int i;
        for (YstreamColumnMetadata columnMetadata : columnMetadatas) {
            if (columnMetadata.isDeleted()) {
                i = Column.ILLEGAL_LOGIC_POSITION;
            } else {
                i = pos++;
            }

            column.add(fromYstreamColumnMetadata(columnMetadata, i));
        }

        // put replaces any earlier Table for this id, so a repeated create or supplemental-log
        // event resets the layout instead of merging into it.
        tablesByObjectId.put(ystreamMetadata.getTableId().getObjectId(),
                new Table(ystreamMetadata.getTableId(),
                        TableMetadata.editor()
                                .setColumns(column)
                                .setCharset(ystreamMetadata.getCharset())
                                .setNationalCharset(ystreamMetadata.getNationalCharset())
                                .create()));
    }

    private void handleDropTable(final YstreamMetadata ystreamMetadata) {
        final long objectId = ystreamMetadata.getTableId().getObjectId();
        final Table removedTable = tablesByObjectId.remove(objectId);
        // A drop for an unknown id leaves the map unchanged and hands null to checkNotNull, with
        // the id in the message.
        YstreamUtil.checkNotNull(removedTable, "No metadata received for table with objectId = " + objectId);
    }

    private void handleRenameTable(final YstreamMetadata ystreamMetadata) {
        final long objectId = ystreamMetadata.getTableId().getObjectId();
        final Table oldTable = YstreamUtil.checkNotNull(tablesByObjectId
                .get(objectId), "No metadata received for table with objectId = " + objectId);

        // Only the table name comes from the event. Schema, object id and table type are kept from
        // the stored TableId, and the column metadata is carried over unchanged.
        final TableId newTableId = oldTable.getTableId().edit()
                .setTable(ystreamMetadata.getTableId().getTable())
                .create();

        final Table newTable = oldTable.edit()
                .setTableId(newTableId)
                .create();

        // computeIfPresent replaces the value only while the id is still mapped; it never inserts
        // a new entry.
        tablesByObjectId.computeIfPresent(objectId, (key, value) -> newTable);
    }

    private void handleAddColumn(final YstreamMetadata ystreamMetadata) {
        final long objectId = ystreamMetadata.getTableId().getObjectId();
        final Table oldTable = YstreamUtil.checkNotNull(tablesByObjectId
                .get(objectId), "No metadata received for table with objectId = " + objectId);

        final TableMetadata oldTableMetadata = oldTable.getTableMetadata();
        final List<Column> columns = oldTableMetadata.getColumns();

        // Scans from the end for the last column with a real position, skipping trailing deleted
        // columns. With positions 0, 1 and ILLEGAL_LOGIC_POSITION, the scan stops at 1, so two
        // added live columns get 2 and 3. If the list is empty or every column is deleted, the
        // value left is ILLEGAL_LOGIC_POSITION.
        int logicPosition = Column.ILLEGAL_LOGIC_POSITION;

        for (int i = columns.size() - 1; i >= 0; i--) {
            logicPosition = columns.get(i).getLogicPosition();
            if (logicPosition != Column.ILLEGAL_LOGIC_POSITION) {
                break;
            }
        }

        final List<YstreamColumnMetadata> columnMetadatas = ystreamMetadata.getColumnMetadatas();
        final List<Column> column = new ArrayList<>(columnMetadatas.size());
        int i;
        for (YstreamColumnMetadata columnMetadata : columnMetadatas) {
            // Deleted incoming columns get no position and do not advance the counter.
            if (columnMetadata.isDeleted()) {
                i = Column.ILLEGAL_LOGIC_POSITION;
            } else {
                i = ++logicPosition;
            }

            column.add(fromYstreamColumnMetadata(columnMetadata, i));
        }

        // The new columns are appended, in event order, after the existing ones in the list taken
        // from the stored TableMetadata. The TableMetadata built below recomputes its column-id
        // index from that list.
        columns.addAll(column);

        final TableMetadata newTableMetadata = oldTableMetadata.edit()
                .setColumns(columns)
                .create();

        final Table newTable = oldTable.edit()
                .setTableMetadata(newTableMetadata)
                .create();

        tablesByObjectId.computeIfPresent(objectId, (key, value) -> newTable);
    }

    private void handleDropColumn(final YstreamMetadata ystreamMetadata) {

        // Only the column ids of the event's columns are used; every other field of the event is
        // ignored.
        final Set<Integer> columnIdsToDrop = ystreamMetadata.getColumnMetadatas().stream()
                .map(YstreamColumnMetadata::getColumnId)
                .collect(Collectors.toSet());
        final long objectId = ystreamMetadata.getTableId().getObjectId();
        final Table oldTable = YstreamUtil.checkNotNull(tablesByObjectId
                .get(objectId), "No metadata received for table with objectId = " + objectId);
        final TableMetadata oldTableMetadata = oldTable.getTableMetadata();
        final List<Column> columns = oldTableMetadata.getColumns();
        // Dropped columns stay in the list and are only flagged deleted, and ids in the event that
        // the table lacks are ignored.
        List<Column> newColumns = columns.stream()
                .map((column) -> {
                    if (columnIdsToDrop.contains(column.getColumnId())) {
                        return column.edit().setDeleted(true).create();
                    }
                    return column;
                })
                .collect(Collectors.toList());
        List<Column> refreshLogicPosition = new ArrayList<>();
        // Positions are renumbered from scratch. For A0, B1, C2 with B dropped, the result is A0,
        // B ILLEGAL_LOGIC_POSITION, C1, so positions stay dense among live columns.
        int i, pos = 0;

        for (Column o : newColumns) {
            // Rebuilds each column by hand to reset its logic position.
            ColumnEditor editor = new ColumnEditor()
                    .setDeleted(o.isDeleted())
                    .setColumnId(o.getColumnId())
                    .setColumnType(o.getColumnType())
                    .setMysqlType(o.getMysqlType())
                    .setDataType(o.getDataType())
                    .setScale(o.getScale())
                    .setPrecision(o.getPrecision())
                    .setNullable(o.isNullable())
                    .setColumnName(o.getColumnName())
                    .setTypeName(o.getTypeName())
                    .setSize(o.getSize())
                    .setCharLength(o.getCharLength())
                    .setDefaultValue(o.getDefaultValue())
                    .setUdt(o.isUdt());

            if (o.isDeleted()) {
                i = Column.ILLEGAL_LOGIC_POSITION;
            } else {
                i = pos++;
            }

            Column column = editor.setLogicPosition(i).create();

            refreshLogicPosition.add(column);
        }

        final TableMetadata newTableMetadata = oldTableMetadata.edit()
                .setColumns(refreshLogicPosition)
                .create();

        final Table newTable = oldTable.edit()
                .setTableMetadata(newTableMetadata)
                .create();

        tablesByObjectId.computeIfPresent(objectId, (key, value) -> newTable);
    }

    private void handleModifyColumn(final YstreamMetadata ystreamMetadata) {

        // Modified columns keep the logic position of the previously received columns.
        final long objectId = ystreamMetadata.getTableId().getObjectId();
        final Table oldTable = YstreamUtil.checkNotNull(tablesByObjectId
                .get(objectId), "No metadata received for table with objectId = " + objectId);

        final TableMetadata oldTableMetadata = oldTable.getTableMetadata();
        final List<Column> columns = oldTableMetadata.getColumns();
        final List<Column> column = new ArrayList<>(columns.size());

        final List<YstreamColumnMetadata> columnMetadatas = ystreamMetadata.getColumnMetadatas();
        // Keyed by column id; if the event repeats an id, the later entry wins.
        final Map<Integer, YstreamColumnMetadata> colIdMap = new HashMap<>(columnMetadatas.size());
        for (final YstreamColumnMetadata ystreamMetadatum : ystreamMetadata.getColumnMetadatas()) {
            colIdMap.put(ystreamMetadatum.getColumnId(), ystreamMetadatum);
        }

        // Walks the stored columns rather than the event's, so column order and count stay the
        // same. Matched ids are rebuilt from the event but keep their old logic position, and
        // unmatched columns are kept as they are. Event columns whose id is not in the table are
        // not added. A rebuilt column's deleted flag comes from the event.
        for (Column key : columns) {
            YstreamColumnMetadata ystreamColumnMetadata = colIdMap.get(key.getColumnId());
            if (ystreamColumnMetadata != null) {
                column.add(fromYstreamColumnMetadata(ystreamColumnMetadata, key.getLogicPosition()));
            } else {
                column.add(key);
            }
        }

        final TableMetadata newTableMetadata = oldTableMetadata.edit()
                .setColumns(column)
                .create();

        final Table newTable = oldTable.edit()
                .setTableMetadata(newTableMetadata)
                .create();

        tablesByObjectId.computeIfPresent(objectId, (key, value) -> newTable);
    }

    private void handleCreateSeq(final YstreamMetadata ystreamMetadata) {
        TableId tableId = ystreamMetadata.getTableId();
        // The schema becomes the owner and the table name the sequence name, so toString reads
        // schema.table(id).
        ObjectId objectId = new ObjectId(tableId.getSchema(), tableId.getTable(), tableId.getObjectId());

        // put overwrites any sequence already stored under the same id.
        seqsByObjectId.put(ystreamMetadata.getTableId().getObjectId(), objectId);
    }

    private void handleDropSeq(final YstreamMetadata ystreamMetadata) {
        final long objectId = ystreamMetadata.getTableId().getObjectId();
        final ObjectId removedSeq = seqsByObjectId.remove(objectId);

        YstreamUtil.checkNotNull(removedSeq, "No metadata received for seq with objectId = " + objectId);
    }

    /**
     * TRUNCATE_TABLE leaves the stored table untouched.
     */
    private void handleTruncateTable(final YstreamMetadata ystreamMetadata) {
        // do nothing here
    }

    public void putMetadataHead(final long objectId,
                                final YstreamMetadataFlags metadataFlags,
                                final YstreamMetadataProperty metadataProperty,
                                final long ystreamMetadataVersion,
                                final int colCount) {
        // put replaces any earlier head for this id, and the int colCount is widened to long.
        metadataHeadMap.put(objectId, new MetadataHead(metadataFlags,
                metadataProperty, ystreamMetadataVersion, objectId, colCount));
    }

    public MetadataHead getMetadataHead(final long objectId) {
        // Unlike getTable and getSequence, this returns null for an unknown id.
        return metadataHeadMap.get(objectId);
    }

    public void removeMetadataHead(final long objectId) {
        // Removing an id that has no head is a no-op.
        metadataHeadMap.remove(objectId);
    }

    public List<MetadataAdditionalInfo> parserAdditionalInfo(MetadataAdditionalInterface ddlPacket){
        // Parses each raw entry in packet order. Entries the parser turns into null are dropped,
        // so the result may be shorter than the input, or empty.
        List<MetadataAdditionalInfo> res = new ArrayList<>();
        List<OriginMetadataAdditionalInfo> infos = ddlPacket.getMetadataAdditionalInfo();
        for (OriginMetadataAdditionalInfo info : infos) {
            MetadataAdditionalInfo pojo = metadataAdditionalInfoParser.parser(info);
            if (pojo != null)
                res.add(pojo);
        }
        return res;
    }
}
