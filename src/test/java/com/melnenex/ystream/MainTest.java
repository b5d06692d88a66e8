/*
 * Captures standard output while Main runs with no arguments and checks it prints exactly one
 * version line. The original stream is restored in finally, even if main throws.
 */
package com.melnenex.ystream;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MainTest {
    @Test
    void printsVersionLine() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("Ystream. version: tag:1.9.27, version:ae0ef56." + System.lineSeparator(),
                new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }
}
