/*
 * Contract for table metadata records: creation and update markers, character sets, column
 * metadata and extra info, flag and property groups, and a version, on top of the LCR and table
 * accessors.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.nio.charset.Charset;
import java.util.List;

@Public
public interface YstreamMetadataInterface extends YstreamLcrInterface, TableInterface {

  boolean isCreate();

  YstreamMetadataFlags getMetadataFlags();

  YstreamMetadataProperty getMetadataProperty();

  Long getYstreamMetadataVersion();

  boolean isUpdate();

  Charset getCharset();

  Charset getNationalCharset();

  List<YstreamColumnMetadata> getColumnMetadatas();

  List<MetadataAdditionalInfo> getMetadataAdditionalInfos();

}
