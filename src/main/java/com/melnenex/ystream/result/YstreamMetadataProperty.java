/*
 * Immutable group of thirteen Boolean table properties carried by YstreamMetadata. Values are set
 * once through the constructor and returned unchanged by the is-prefixed getters, null included,
 * so each property can be true, false or null. The no-argument constructor backs the shared
 * UNSET_YSTREAM_METADATA_PROPERTY default.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public final class YstreamMetadataProperty {

  /**
   * Shared default instance built by the no-argument constructor.
   */
  public static final YstreamMetadataProperty UNSET_YSTREAM_METADATA_PROPERTY = new YstreamMetadataProperty();

  private final Boolean isParted;
  private final Boolean commitPreserve;
  private final Boolean isGtt;
  private final Boolean isSorted;
  private final Boolean rowMovement;
  private final Boolean disableTransform;
  private final Boolean isObjectTable;
  private final Boolean isImmediate;
  private final Boolean isNestedTable;
  private final Boolean disableCompact;
  private final Boolean disableBuildAc;
  private final Boolean isContainer;
  private final Boolean hasMView;

  public YstreamMetadataProperty(Boolean isParted, Boolean commitPreserve, Boolean isGtt,
      Boolean isSorted, Boolean rowMovement, Boolean disableTransform, Boolean isObjectTable,
      Boolean isImmediate, Boolean isNestedTable, Boolean disableCompact, Boolean disableBuildAc,
      Boolean isContainer, Boolean hasMView) {
    this.isParted = isParted;
    this.commitPreserve = commitPreserve;
    this.isGtt = isGtt;
    this.isSorted = isSorted;
    this.rowMovement = rowMovement;
    this.disableTransform = disableTransform;
    this.isObjectTable = isObjectTable;
    this.isImmediate = isImmediate;
    this.isNestedTable = isNestedTable;
    this.disableCompact = disableCompact;
    this.disableBuildAc = disableBuildAc;
    this.isContainer = isContainer;
    this.hasMView = hasMView;
  }

  public YstreamMetadataProperty() {
    // Every property starts as null except hasMView, which starts as false, in the same way that
    // YstreamMetadataFlags defaults only isSpaceSet.
    this(null, null, null, null, null,
        null, null, null, null, null, null,
        null, Boolean.valueOf(false));
  }

  /**
   * Returns a Boolean; unboxing a null result into a boolean throws NullPointerException, and the
   * same holds for every getter below.
   */
  public Boolean isParted() {
    return isParted;
  }

  /**
   * Getter names do not always match field names: commitPreserve is read by isCommitPreserve,
   * rowMovement by isRowMovement, hasMView by isHasMView, and the disable fields by isDisable
   * getters.
   */
  public Boolean isCommitPreserve() {
    return commitPreserve;
  }

  public Boolean isGtt() {
    return isGtt;
  }

  public Boolean isSorted() {
    return isSorted;
  }

  public Boolean isRowMovement() {
    return rowMovement;
  }

  public Boolean isDisableTransform() {
    return disableTransform;
  }

  public Boolean isObjectTable() {
    return isObjectTable;
  }

  public Boolean isImmediate() {
    return isImmediate;
  }

  public Boolean isNestedTable() {
    return isNestedTable;
  }

  public Boolean isDisableCompact() {
    return disableCompact;
  }

  public Boolean isDisableBuildAc() {
    return disableBuildAc;
  }

  public Boolean isContainer() {
    return isContainer;
  }

  public Boolean isHasMView() {
    return hasMView;
  }

  @Override
  public String toString() {
    return "YstreamMetadataProperty{"
        + "isParted=" + isParted
        + ", commitPreserve=" + commitPreserve
        + ", isGtt=" + isGtt
        + ", isSorted=" + isSorted
        + ", rowMovement=" + rowMovement
        + ", disableTransform=" + disableTransform
        + ", isObjectTable=" + isObjectTable
        + ", isImmediate=" + isImmediate
        + ", isNestedTable=" + isNestedTable
        + ", disableCompact=" + disableCompact
        + ", disableBuildAc=" + disableBuildAc
        + ", isContainer=" + isContainer
        + ", hasMView=" + hasMView
        + '}';
  }
}
