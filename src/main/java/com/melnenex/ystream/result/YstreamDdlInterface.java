/*
 * Contract for a captured DDL record: its kinds, old table id, recover flag, ssn, SCN, text,
 * metadata and JSON payloads, on top of the common record and table views.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.metadata.TableId;

import java.util.List;

@Public
public interface YstreamDdlInterface
        extends YstreamLcrInterface, TableInterface
{
    DdlType getDdlType();

    ObjectType getObjectType();

    TableId getOldTableId();

    boolean isRecover();

    long getSsn();

    SystemChangeNumber getCurrentScn();

    String getDdlText();

    YstreamMetadata getYstreamMetadata();

    List<YstreamDdlJson> getJsons();
}
