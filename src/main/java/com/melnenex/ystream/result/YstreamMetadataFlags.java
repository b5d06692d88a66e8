/*
 * Immutable group of nine Boolean table flags carried by YstreamMetadata. Values are set once
 * through a constructor, and each getter returns its field as stored, null included.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public final class YstreamMetadataFlags {
  /**
   * Shared default instance built by the no-argument constructor.
   */
  public static final YstreamMetadataFlags UNSET_YSTREAM_METADATA_FLAGS = new YstreamMetadataFlags();

  private final Boolean isSharded;
  private final Boolean isDuplicated;
  private final Boolean isGlobalStats;
  private final Boolean isUserStats;
  private final Boolean isDstbGatherView;
  private final Boolean isNologging;
  private final Boolean isGlobalView;
  private final Boolean isLockedStats;
  private final Boolean isSpaceSet;

  public YstreamMetadataFlags() {
    // Every flag starts as null except isSpaceSet, which starts as false.
    this(null, null, null, null, null, null, null, null,
        false);
  }

  public YstreamMetadataFlags(Boolean isSharded, Boolean isDuplicated,
      Boolean isGlobalStats, Boolean isUserStats, Boolean isDstbGatherView,
      Boolean isNologging, Boolean isGlobalView, Boolean isLockedStats, Boolean isSpaceSet) {
    this.isSharded = isSharded;
    this.isDuplicated = isDuplicated;
    this.isGlobalStats = isGlobalStats;
    this.isUserStats = isUserStats;
    this.isDstbGatherView = isDstbGatherView;
    this.isNologging = isNologging;
    this.isGlobalView = isGlobalView;
    this.isLockedStats = isLockedStats;
    this.isSpaceSet = isSpaceSet;
  }


  /**
   * Getters return Boolean, not boolean; unboxing a null result into a boolean throws
   * NullPointerException.
   */
  public Boolean isSharded() {
    return isSharded;
  }

  public Boolean isDuplicated() {
    return isDuplicated;
  }

  public Boolean isGlobalStats() {
    return isGlobalStats;
  }

  public Boolean isUserStats() {
    return isUserStats;
  }

  public Boolean isDstbGatherView() {
    return isDstbGatherView;
  }

  public Boolean isNologging() {
    return isNologging;
  }

  public Boolean isGlobalView() {
    return isGlobalView;
  }

  public Boolean isLockedStats() {
    return isLockedStats;
  }

  public Boolean isSpaceSet() {
    return isSpaceSet;
  }

  @Override
  public String toString() {
    return "YstreamMetadataFlags{"
        + "isSharded=" + isSharded
        + ", isDuplicated=" + isDuplicated
        + ", isGlobalStats=" + isGlobalStats
        + ", isUserStats=" + isUserStats
        + ", isDstbGatherView=" + isDstbGatherView
        + ", isNologging=" + isNologging
        + ", isGlobalView=" + isGlobalView
        + ", isLockedStats=" + isLockedStats
        + ", isSpaceSet=" + isSpaceSet
        + '}';
  }
}
