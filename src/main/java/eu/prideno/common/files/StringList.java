package eu.prideno.common.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A list of text lines, with helpers for lines of the form {@code key=value}.
 */
public class StringList {
    private final ArrayList<String> lines = new ArrayList<>();
    private String breakLine = System.lineSeparator();

    public void add(String line) {
        lines.add(line);
    }

    public String get(int index) {
        return lines.get(index);
    }

    public void set(int index, String line) {
        lines.set(index, line);
    }

    public int count() {
        return lines.size();
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public void clear() {
        lines.clear();
    }

    public void forEach(Consumer<String> action) {
        lines.forEach(action);
    }

    /**
     * Sets the separator that {@link #setText} splits on and {@link #getText} joins with.
     */
    public void setBreakLine(String breakLine) {
        this.breakLine = breakLine;
    }

    /**
     * @return the lines joined by the break line
     */
    public String getText() {
        return String.join(breakLine, lines);
    }

    /**
     * Replaces the lines with the given text split at the break line (and at any line end when the
     * break line is a line end).
     */
    public void setText(String text) {
        lines.clear();
        if (text == null || text.isEmpty()) {
            return;
        }
        addLines(text, breakLine.equals("\n") || breakLine.equals("\r\n") ? "\r?\n" : java.util.regex.Pattern.quote(breakLine));
    }

    /**
     * Adds the text's lines split at the separator pattern, leaving out the empty one after a final break.
     */
    private void addLines(String text, String separator) {
        for (String line : text.split(separator, -1)) {
            lines.add(line);
        }
        if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
    }

    /**
     * Adds the lines of a UTF-8 stream; the stream is read to its end but not closed.
     */
    public void loadFromStream(InputStream is) throws IOException {
        addLines(new String(is.readAllBytes(), StandardCharsets.UTF_8), "\r?\n");
    }

    public void loadFromFile(String fileName) throws IOException {
        try (InputStream is = new FileInputStream(fileName)) {
            loadFromStream(is);
        }
    }

    /**
     * Writes the lines as UTF-8, one a line.
     */
    public void saveToFile(File file) throws IOException {
        Files.writeString(file.toPath(), String.join(System.lineSeparator(), lines) + System.lineSeparator(), StandardCharsets.UTF_8);
    }

    private int indexOfKey(String key) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int eq = line.indexOf('=');
            if (eq >= 0 && line.substring(0, eq).trim().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the value after the first {@code key=}, or null when no line has that key
     */
    public String getValue(String key) {
        int index = indexOfKey(key);
        if (index < 0) {
            return null;
        }
        String line = lines.get(index);
        return line.substring(line.indexOf('=') + 1);
    }

    /**
     * @return true when the key's value is {@code true}, {@code yes} or {@code 1}
     */
    public boolean getValueBoolean(String key) {
        String value = getValue(key);
        if (value == null) {
            return false;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
    }

    /**
     * Replaces the value of the key's line, or adds a line for the key.
     */
    public void setValue(String key, String value) {
        int index = indexOfKey(key);
        if (index < 0) {
            lines.add(key + "=" + value);
        } else {
            lines.set(index, key + "=" + value);
        }
    }

    /**
     * @param duplicateAction  what a repeated key does
     * @param emptyValueAction what a key with an empty value does
     * @param trim             whether keys and values are trimmed
     * @return a new mutable map of the {@code key=value} lines, in their order; other lines are skipped
     */
    public Map<String, String> map(StringListDuplicateAction duplicateAction, StringListEmptyValueAction emptyValueAction, boolean trim) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq);
            String value = line.substring(eq + 1);
            if (trim) {
                key = key.trim();
                value = value.trim();
            }
            if (value.isEmpty() && emptyValueAction == StringListEmptyValueAction.Ignore) {
                continue;
            }
            map.put(key, value);
        }
        return map;
    }
}
