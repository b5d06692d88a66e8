/*
 * Holds the build's version label as a constant that Main prints.
 */
package com.melnenex.ystream;

import com.melnenex.ystream.annotate.Public;

@Public
public final class MacroDefinitionConstant {
    MacroDefinitionConstant() {
    }

    public static final String VERSION = "tag:1.9.27, version:ae0ef56";
}
