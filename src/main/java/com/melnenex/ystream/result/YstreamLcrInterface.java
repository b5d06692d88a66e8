/*
 * Common contract for change records: a type tag, a size and a SQL rendering, added to the
 * transaction, position and session accessors.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamSqlException;

@Public
public interface YstreamLcrInterface extends YstreamResult, TransactionInterface, PositionInterface,
    SessionInterface {

  LcrType getLcrType();

  int getSize();

  String getStatement(boolean bind) throws YstreamSqlException;

}
