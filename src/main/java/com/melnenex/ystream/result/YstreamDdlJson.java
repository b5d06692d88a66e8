/*
 * Immutable holder pairing a JSON string with two integers, a type and a version, kept in a
 * YstreamDdl's jsons list. toString shows the JSON text in quotes.
 */
package com.melnenex.ystream.result;

public class YstreamDdlJson
{
    private final int type;
    private final int version;
    private final String json;

    public YstreamDdlJson(int type, int version, String json)
    {
        this.type = type;
        this.version = version;
        this.json = json;
    }

    public int getType()
    {
        return type;
    }

    public int getVersion()
    {
        return version;
    }

    public String getJson()
    {
        return json;
    }

    @Override
    public String toString()
    {
        return "YstreamDdlJson{" +
                "type=" + type +
                ", version=" + version +
                ", json='" + json + '\'' +
                '}';
    }
}
