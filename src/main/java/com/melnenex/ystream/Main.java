/*
 * Prints the version label from MacroDefinitionConstant to standard output, then returns.
 */
package com.melnenex.ystream;

import com.melnenex.ystream.annotate.Public;

@Public(desc = "Get version information.")
public final class Main {
    public static void main(String[] args) {
        System.out.printf("Ystream. version: %s.%n", MacroDefinitionConstant.VERSION);
    }
}
