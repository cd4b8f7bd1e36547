/*
 * Builds Gson instances that write DateTime as a string and read it from a string, a JSON object
 * of date parts or null. DEFAULT_GSON is a pretty-printing instance built from these adapters. The
 * file helpers and toJson all use it, and the file helpers read and write UTF-8.
 */
package eu.prideno.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import eu.prideno.common.data.DateTime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class GsonUtils {

    /**
     * Gson fills these fields by name from a JSON object, so missing parts stay 0.
     */
    static class DateTimeAdapter {
        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;
        int millisecond;

        DateTime toDateTime() {
            return new DateTime(year, month, day, hour, minute, second, millisecond);
        }
    }

    public static final JsonSerializer<DateTime> DATETIME_SERIALIZER =
            (t, type, jsc) -> jsc.serialize(t.toString(false));

    public static final JsonDeserializer<DateTime> DATETIME_DESERIALIZER =
            (je, type, jdc) -> {
        if (je == null || je.isJsonNull()) return null;
        if (je.isJsonObject()) {
            // An object such as {"year":2000,"month":1,"day":2} is read into DateTimeAdapter and
            // converted.
            return jdc.<DateTimeAdapter>deserialize(je, DateTimeAdapter.class).toDateTime();
        }
        if (je.isJsonPrimitive()) {
            // Any primitive goes through its string form, so a JSON number is passed to DateTime
            // as text.
            return new DateTime(je.getAsString());
        }
        // Reached only for JSON arrays.
        throw new RuntimeException("DateTime format error. Expected ISO-8601 string");
    };

    /**
     * Must stay after the two adapter fields, because static fields initialize in order and
     * newGson would otherwise see them still null.
     */
    public static final Gson DEFAULT_GSON = GsonUtils.newGson(true);

    public static Gson newGson(boolean prettyOutput) {
        if (prettyOutput) {
            return newGson().setPrettyPrinting().create();
        } else {
            return newGson().create();
        }
    }

    private static GsonBuilder newGson() {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, DATETIME_SERIALIZER)
                .registerTypeAdapter(DateTime.class, DATETIME_DESERIALIZER);
    }

    public static <T> T fromFile(String fileName, Class<T> aClass) throws IOException {
        return fromFile(new File(fileName), aClass);
    }

    public static <T> T fromFile(File file, Class<T> aClass) throws IOException {
        try (
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
                BufferedReader br = new BufferedReader(reader)
        ) {
            return DEFAULT_GSON.fromJson(br, aClass);
        }
    }

    /**
     * Use this overload with a java.lang.reflect.Type for generic targets such as a list of a DTO.
     */
    public static <T> T fromFile(String fileName, Type type) throws IOException {
        return fromFile(new File(fileName), type);
    }

    public static <T> T fromFile(File file, Type type) throws IOException {
        try (
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
                BufferedReader br = new BufferedReader(reader)
        ) {
            return DEFAULT_GSON.fromJson(br, type);
        }
    }

    /**
     * FileOutputStream creates or truncates the file before writing.
     */
    public static void toFile(File file, Object object) throws IOException {
        try (
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                BufferedWriter bw = new BufferedWriter(writer)
        ) {
            DEFAULT_GSON.toJson(object, bw);
        }
    }

    public static String toJson(Object obj) {
        return DEFAULT_GSON.toJson(obj);
    }

}
