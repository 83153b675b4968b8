/*
 * Converts objects to and from JSON with one shared Jackson mapper, reading from a string, a file
 * or a stream and writing to a file. Each method catches every exception, so a caller cannot tell
 * a missing file from malformed JSON: both give null, or false when writing.
 */
package com.torvovio.mockapp.core;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.File;
import java.io.InputStream;

/**
 * Reads and writes the project and layout files. Readers return null and writers false on any
 * failure; JSON fields that a class does not know are ignored.
 */
public class JsonUtils {
    /**
     * Configured once here and never changed afterwards; the Kotlin module lets Jackson build
     * Kotlin classes such as LayoutModel through their constructors.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new KotlinModule.Builder().build())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T fromString(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromFile(File file, Class<T> type) {
        try {
            return MAPPER.readValue(file, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromInputStream(InputStream inputStream, Class<T> type) {
        try {
            return MAPPER.readValue(inputStream, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Pretty printing only adds line breaks and indentation; both branches write the same fields.
     */
    public static boolean toFile(Object object, File file, boolean pretty) {
        try {
            if (pretty) {
                MAPPER.writerWithDefaultPrettyPrinter().writeValue(file, object);
            } else {
                MAPPER.writeValue(file, object);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
