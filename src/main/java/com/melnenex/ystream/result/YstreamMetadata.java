/*
 * Carries table metadata for one change record: table id, create and update markers, character
 * sets, column metadata, extra info entries, flag and property groups, and a version. It is an LCR
 * like YstreamDml but has no position, session, transaction or SQL form, and those four accessors
 * throw YstreamUnsupportedOperationException. Callers that handle LCRs generically need getLcrType
 * to tell this type apart before calling them. All fields are final and assigned once from the
 * constructor, with no checks.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.exception.YstreamUnsupportedOperationException;
import com.melnenex.ystream.metadata.TableId;

import java.nio.charset.Charset;
import java.util.List;

@Public
public final class YstreamMetadata implements YstreamMetadataInterface {

  /**
   * Public constant 0 for a version that has not been set; the version field itself is a Long
   * taken unchecked, so it may also be null.
   */
  public static final long UNSET_YSTREAM_METADATA_VERSION = 0;

  private final int size;
  private final boolean isCreate;
  private final TableId tableId;
  private final boolean isUpdate;
  private final Charset charset;
  private final Charset nationalCharset;
  private final YstreamMetadataFlags metadataFlags;
  private final YstreamMetadataProperty metadataProperty;
  private final Long ystreamMetadataVersion;
  private final List<YstreamColumnMetadata> columnMetadatas;
  private final List<MetadataAdditionalInfo> metadataAdditionalInfos;


  public YstreamMetadata(int size, boolean isCreate, TableId tableId, boolean isUpdate,
      Charset charset, Charset nationalCharset,
      List<YstreamColumnMetadata> columnMetadatas,
      List<MetadataAdditionalInfo> metadataAdditionalInfos,
      YstreamMetadataFlags metadataFlags,
      YstreamMetadataProperty metadataProperty,
      Long ystreamMetadataVersion) {
    this.size = size;
    this.isCreate = isCreate;
    this.tableId = tableId;
    this.isUpdate = isUpdate;
    this.charset = charset;
    this.nationalCharset = nationalCharset;
    // Both lists are kept by reference, so later changes made by the caller show through
    // getColumnMetadatas and getMetadataAdditionalInfos.
    this.columnMetadatas = columnMetadatas;
    this.metadataAdditionalInfos = metadataAdditionalInfos;
    this.metadataFlags = metadataFlags;
    this.metadataProperty = metadataProperty;
    this.ystreamMetadataVersion = ystreamMetadataVersion;
  }

  @Override
  public boolean isCreate() {
    return isCreate;
  }

  @Override
  public YstreamMetadataFlags getMetadataFlags() {
    return metadataFlags;
  }

  @Override
  public YstreamMetadataProperty getMetadataProperty() {
    return metadataProperty;
  }

  @Override
  public Long getYstreamMetadataVersion() {
    return ystreamMetadataVersion;
  }

  /**
   * Asking for a position fails on every call; getSessionId and getTransactionId below behave the
   * same way.
   */
  @Override
  public Position getPosition() {
    throw new YstreamUnsupportedOperationException(
        "YstreamMetadata does not have a position");
  }

  @Override
  public int getSessionId() {
    throw new YstreamUnsupportedOperationException(
        "YstreamMetadata does not have a sessionId");
  }

  @Override
  public TableId getTableId() {
    return tableId;
  }

  @Override
  public int getTransactionId() {
    throw new YstreamUnsupportedOperationException(
        "YstreamMetadata does not have a transactionId");
  }

  @Override
  public LcrType getLcrType() {
    return LcrType.YSTREAM_METADATA;
  }

  @Override
  public int getSize() {
    return size;
  }

  /**
   * No SQL is produced for metadata; this method throws whatever the bind flag is.
   */
  @Override
  public String getStatement(boolean bind) throws YstreamSqlException {
    throw new YstreamUnsupportedOperationException(
        "YstreamMetadata#getStatement(boolean) is not implemented");
  }

  @Override
  public boolean isUpdate() {
    return isUpdate;
  }

  @Override
  public Charset getCharset() {
    return charset;
  }

  @Override
  public Charset getNationalCharset() {
    return nationalCharset;
  }

  @Override
  public List<YstreamColumnMetadata> getColumnMetadatas() {
    return columnMetadatas;
  }

  @Override
  public List<MetadataAdditionalInfo> getMetadataAdditionalInfos() {
    return metadataAdditionalInfos;
  }

  @Override
  public String toString() {
    // Unlike YstreamDml.toString, size is included here.
    return "YstreamMetadata{"
        + "size=" + size
        + ", isCreate=" + isCreate
        + ", tableId=" + tableId
        + ", isUpdate=" + isUpdate
        + ", charset=" + charset
        + ", nationalCharset=" + nationalCharset
        + ", metadataFlags=" + metadataFlags
        + ", metadataProperty=" + metadataProperty
        + ", ystreamMetadataVersion=" + ystreamMetadataVersion
        + ", columnMetadatas=" + columnMetadatas
        + ", metadataAdditionalInfos=" + metadataAdditionalInfos
        + '}';
  }
}
