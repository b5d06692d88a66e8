/*
 * Stand-in for the database's JDBC driver: connection properties, of which only the driver's
 * version is asked for.
 */
package com.yashandb.conf;

public enum YasProperty {
    SOFTWARE_VERSION("ystream-stubs 1.0");

    private final String defaultValue;

    YasProperty(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
