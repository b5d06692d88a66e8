/*
 * Contract for a row-change record: DML type, ssn, current SystemChangeNumber, new and old column
 * sets and chunk counts, plus inherited LCR and table accessors.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public interface YstreamDmlInterface extends YstreamLcrInterface, TableInterface {

  DmlType getDmlType();

  long getSsn();

  SystemChangeNumber getCurrentScn();

  YstreamColumns getNewValues();

  YstreamColumns getOldValues();

  boolean hasChunkData();

  int getChunkDataCount();
}
