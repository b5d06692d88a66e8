/*
 * Holds one decoded row change and can render it as an INSERT, UPDATE or DELETE string for its
 * table. getStatement picks one of three builders by dmlType. Each builder first validates the
 * column sets it needs, then writes the schema-qualified table name through
 * YstreamUtil.nameQuotation and walks the columns. In bind mode values become ? placeholders;
 * otherwise getStringValue renders each literal. All fields are final and set once in the
 * constructor.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.exception.YstreamUnsupportedOperationException;
import com.melnenex.ystream.metadata.Column;
import com.melnenex.ystream.metadata.ColumnType;
import com.melnenex.ystream.metadata.TableId;
import com.melnenex.ystream.util.YstreamUtil;

import java.sql.Types;
import java.util.List;

@Public
public final class YstreamDml implements YstreamDmlInterface {

  /**
   * Size reported for this record through getSize; it is stored as given and not derived from the
   * columns.
   */
  private final int size;
  private final Position position;
  private final int sessionId;
  private final TableId tableId;
  private final int transactionId;
  private final DmlType dmlType;
  private final long ssn;
  private final SystemChangeNumber currentScn;
  private final YstreamColumns newValues;
  private final YstreamColumns oldValues;
  /**
   * Passed to every YstreamUtil.nameQuotation call, so schema, table and column names are all
   * quoted in the style this flag selects.
   */
  private final boolean isMysqlMode;
  /**
   * When true, an INSERT or UPDATE on a table with a UDT column returns an error text from
   * getStatement instead of throwing.
   */
  private final boolean faultTolerance;

  public YstreamDml(int size, Position position, int sessionId, TableId tableId, int transactionId,
      DmlType dmlType, long ssn, SystemChangeNumber currentScn, YstreamColumns newValues,
      YstreamColumns oldValues, boolean isMysqlMode, boolean faultTolerance) {
    this.size = size;
    this.position = position;
    this.sessionId = sessionId;
    this.tableId = tableId;
    this.transactionId = transactionId;
    this.dmlType = dmlType;
    this.ssn = ssn;
    this.currentScn = currentScn;
    // Null column sets go through YstreamUtil.orElse with YstreamColumns.EMPTY as the fallback,
    // and the getters and builders below call methods on these fields without a null check of
    // their own.
    this.newValues = YstreamUtil.orElse(newValues, YstreamColumns.EMPTY);
    this.oldValues = YstreamUtil.orElse(oldValues, YstreamColumns.EMPTY);
    this.isMysqlMode = isMysqlMode;
    this.faultTolerance = faultTolerance;
  }

  @Override
  public Position getPosition() {
    return position;
  }

  @Override
  public int getSessionId() {
    return sessionId;
  }

  @Override
  public TableId getTableId() {
    return tableId;
  }

  @Override
  public int getTransactionId() {
    return transactionId;
  }

  @Override
  public DmlType getDmlType() {
    return dmlType;
  }

  @Override
  public long getSsn() {
    return ssn;
  }

  @Override
  public SystemChangeNumber getCurrentScn() {
    return currentScn;
  }

  @Override
  public YstreamColumns getNewValues() {
    return newValues;
  }

  @Override
  public YstreamColumns getOldValues() {
    return oldValues;
  }

  @Override
  public boolean hasChunkData() {
    // Chunk information comes from the new values only; the old values are not consulted.
    return newValues.hasChunkData();
  }

  @Override
  public int getChunkDataCount() {
    return newValues.getChunkDataCount();
  }

  @Override
  public LcrType getLcrType() {
    return LcrType.YSTREAM_DML;
  }

  @Override
  public int getSize() {
    return size;
  }

  @Override
  public String getStatement(boolean bind) throws YstreamSqlException {
    // Any other constant reaches the default branch and throws YstreamUnexpectedException naming
    // the type; the bind flag is passed through unchanged to the chosen builder.
    switch (dmlType) {
      case INSERT:
        return getInsertStatement(bind);
      case UPDATE:
        return getUpdateStatement(bind);
      case DELETE:
        return getDeleteStatement(bind);
      default:
        throw new YstreamUnexpectedException(String.format("Unexpected types: %s", dmlType));
    }
  }

  private boolean containsUdtColumn() {
    // True when at least one new-value column has metadata marked as UDT; an empty set gives
    // false, and old values are not inspected.
    return newValues.getColumns().stream().map(o -> o.getColumn()).anyMatch(Column::isUdt);
  }

  private String getInsertStatement(boolean bind) throws YstreamSqlException {
    // The validator rejects a null or zero-column new-value set with
    // YstreamIllegalArgumentException before any text is built.
    YstreamUtil.checkArgument(newValues, values -> {
      if (values != null && values.getColumnCount() != 0) {
        return values;
      } else {
        throw new YstreamIllegalArgumentException("INSERT LCR without new values");
      }
    });
    // With faultTolerance set, the caller gets this error text, ending in a newline, in place of
    // SQL; otherwise YstreamUnsupportedOperationException carries the same text.
    if (containsUdtColumn()) {
      StringBuilder errorMessage = new StringBuilder();
      errorMessage.append("UDT is not supported yet: ")
          .append("in table ").append(tableId).append("\n");
      if (faultTolerance) {
        return errorMessage.toString();
      } else {
        throw new YstreamUnsupportedOperationException(errorMessage.toString());
      }
    }
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(" INSERT INTO ");
    stringBuilder.append(YstreamUtil.nameQuotation(getTableId().getSchema(), isMysqlMode))
        .append(".")
        .append(YstreamUtil.nameQuotation(getTableId().getTable(), isMysqlMode));
    stringBuilder.append("(");
    // The loop bound comes from getColumnCount while names come from getColumnsWithoutDeleted, so
    // the list must hold at least columnCount entries or get(i) throws IndexOutOfBoundsException.
    int columnCount = newValues.getColumnCount();
    List<YstreamColumn> columns = newValues.getColumnsWithoutDeleted();
    for (int i = 0; i < columnCount; i++) {
      stringBuilder.append(
          YstreamUtil.nameQuotation(columns.get(i).getColumn().getColumnName(),
              isMysqlMode));
      // Commas go only between entries, so two columns give A,B with no trailing separator.
      if (i < columnCount - 1) {
        stringBuilder.append(",");
      }
    }
    stringBuilder.append(") VALUES (");
    // Values follow the same order as the names. Example with bind true, table S.T and columns A
    // and B: " INSERT INTO S.T(A,B) VALUES (?,?)", with quoting omitted.
    for (int i = 0; i < columnCount; i++) {
      stringBuilder.append(bind ? "?" : getStringValue(columns.get(i)));

      if (i < columnCount - 1) {
        stringBuilder.append(",");
      }
    }
    stringBuilder.append(")");
    return stringBuilder.toString();
  }

  private String getUpdateStatement(boolean bind) throws YstreamSqlException {
    YstreamUtil.checkArgument(newValues, values -> {
      if (values != null && values.getColumnCount() != 0) {
        return values;
      } else {
        throw new YstreamIllegalArgumentException("UPDATE LCR without new values");
      }
    });
    // Both sets are required: new values feed the SET list and old values feed the WHERE clause.
    YstreamUtil.checkArgument(oldValues, values -> {
      if (values != null && values.getColumnCount() != 0) {
        return values;
      } else {
        throw new YstreamIllegalArgumentException("UPDATE LCR without old values");
      }
    });
    if (containsUdtColumn()) {
      StringBuilder errorMessage = new StringBuilder();
      errorMessage.append("UDT is not supported yet: ")
          .append("in table ").append(tableId).append("\n");
      if (faultTolerance) {
        return errorMessage.toString();
      } else {
        throw new YstreamUnsupportedOperationException(errorMessage.toString());
      }
    }
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(" UPDATE ");
    stringBuilder.append(YstreamUtil.nameQuotation(getTableId().getSchema(), isMysqlMode))
        .append(".")
        .append(YstreamUtil.nameQuotation(getTableId().getTable(), isMysqlMode));
    stringBuilder.append(" SET ");
    int newColumnCount = newValues.getColumnCount();
    List<YstreamColumn> newColumns = newValues.getColumnsWithoutDeleted();
    int oldColumnCount = oldValues.getColumnCount();
    List<YstreamColumn> oldColumns = oldValues.getColumnsWithoutDeleted();
    // Each new column becomes name = value, and the pairs are separated by commas.
    for (int i = 0; i < newColumnCount; i++) {
      stringBuilder.append(YstreamUtil.nameQuotation(
          newColumns.get(i).getColumn().getColumnName(), isMysqlMode));
      stringBuilder.append(" = ");
      stringBuilder.append(bind ? "?" : getStringValue(newColumns.get(i)));
      if (i < newColumnCount - 1) {
        stringBuilder.append(",");
      }
    }
    // WHERE is written before the first old column only; the check above has already thrown if the
    // old set is empty.
    for (int i = 0; i < oldColumnCount; i++) {
      if (i == 0) {
        stringBuilder.append(" WHERE ");
      }
      stringBuilder.append(YstreamUtil.nameQuotation(
          oldColumns.get(i).getColumn().getColumnName(), isMysqlMode));
      // The literal is computed even in bind mode, because a null value must turn into IS NULL
      // instead of a placeholder, so such columns add no ? to the text. Example: old A=1 and
      // C=null with bind true give " WHERE A = ? AND C IS NULL ".
      String stringValue = getStringValue(oldColumns.get(i));
      if (" NULL ".equals(stringValue)) {
        stringBuilder.append(" IS NULL ");
      } else {
        stringBuilder.append(" = ");
        stringBuilder.append(bind ? "?" : stringValue);
      }

      if (i < oldColumnCount - 1) {
        stringBuilder.append(" AND ");
      }
    }
    return stringBuilder.toString();
  }

  private String getDeleteStatement(boolean bind) throws YstreamSqlException {
    // DELETE needs only old values; the new-value set is never read here.
    YstreamUtil.checkArgument(oldValues, values -> {
      if (values != null && values.getColumnCount() != 0) {
        return values;
      } else {
        throw new YstreamIllegalArgumentException("DELETE LCR without old values");
      }
    });
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(" DELETE FROM ");
    stringBuilder.append(YstreamUtil.nameQuotation(getTableId().getSchema(), isMysqlMode))
        .append(".")
        .append(YstreamUtil.nameQuotation(getTableId().getTable(), isMysqlMode));
    int oldColumnCount = oldValues.getColumnCount();
    List<YstreamColumn> oldColumns = oldValues.getColumnsWithoutDeleted();
    // Same WHERE rules as UPDATE: null old values render as IS NULL with no placeholder, and the
    // conditions are joined with AND.
    for (int i = 0; i < oldColumnCount; i++) {
      if (i == 0) {
        stringBuilder.append(" WHERE ");
      }
      stringBuilder.append(
          YstreamUtil.nameQuotation(oldColumns.get(i).getColumn().getColumnName(), isMysqlMode));
      String stringValue = getStringValue(oldColumns.get(i));
      if (" NULL ".equals(stringValue)) {
        stringBuilder.append(" IS NULL ");
      } else {
        stringBuilder.append(" = ");
        stringBuilder.append(bind ? "?" : stringValue);
      }

      if (i < oldColumnCount - 1) {
        stringBuilder.append(" AND ");
      }
    }
    return stringBuilder.toString();
  }

  /**
   * Renders one column value as SQL literal text. A null string yields " NULL " with surrounding
   * spaces, which the WHERE builders compare against exactly; every other value is handled by
   * branching on the JDBC type code in the column metadata.
   */
  private String getStringValue(YstreamColumn column) throws YstreamSqlException {
    String stringValue = column.getString();
    if (stringValue == null) {
      return " NULL ";
    }
    int dataType = column.getColumn().getDataType();
    if (ColumnType.isCharacterType(dataType)) {
      // Character values are wrapped by YstreamUtil.singleQuotation.
      return YstreamUtil.singleQuotation(stringValue);
    } else if (ColumnType.isBlobType(dataType)) {
      // An empty BLOB string becomes the EMPTY_BLOB() call rather than an empty quoted literal.
      return stringValue.isEmpty()
          ? " EMPTY_BLOB() "
          : YstreamUtil.singleQuotation(stringValue);
    } else if (ColumnType.isClobType(dataType)) {
      // SQLXML values are written without quotes
      if (Types.SQLXML == dataType) {
        return stringValue.isEmpty()
            ? " EMPTY_CLOB() "
            : stringValue;
      } else {
        // Other CLOB types follow the BLOB rule: an empty value gives EMPTY_CLOB(), and anything
        // else is quoted.
        return stringValue.isEmpty()
            ? " EMPTY_CLOB() "
            : YstreamUtil.singleQuotation(stringValue);
      }
    } else if (ColumnType.isTimeType(dataType)) {
      // Time values are quoted like character values.
      return YstreamUtil.singleQuotation(stringValue);
    } else {
      // Any remaining type is appended as its raw string, with no quotes.
      return stringValue;
    }
  }

  @Override
  public String toString() {
    // size, isMysqlMode and faultTolerance are left out of this text.
    return "YstreamDml{"
        + "position=" + position
        + ", sessionId=" + sessionId
        + ", tableId=" + tableId
        + ", transactionId=" + transactionId
        + ", dmlType=" + dmlType
        + ", ssn=" + ssn
        + ", currentScn=" + currentScn
        + ", newValues=" + newValues
        + ", oldValues=" + oldValues
        + '}';
  }
}
