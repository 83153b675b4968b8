/*
 * Turns a stream into its list of text lines.
 */
package com.torvovio.mockapp.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * Reads the stream's lines as UTF-8 and closes it.
     */
    public static List<String> read(InputStream inputStream) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            // readLine strips the line ends, so "a\nb\n" gives the two lines "a" and "b", and an
            // empty stream gives an empty list.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
