package eu.prideno.common.data;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * A local date and time to the millisecond.
 */
public class DateTime {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final LocalDateTime value;

    /**
     * Reads ISO-8601 ({@code 2024-05-01T10:20:30.123}, with or without an offset) and PostgreSQL's
     * {@code 2024-05-01 10:20:30.123456}.
     *
     * @throws DateTimeParseException when the text is neither
     */
    public DateTime(String text) {
        String iso = text.trim().replace(' ', 'T');
        LocalDateTime parsed;
        try {
            parsed = LocalDateTime.parse(iso);
        } catch (DateTimeParseException ex) {
            parsed = OffsetDateTime.parse(iso).toLocalDateTime();
        }
        this.value = parsed.truncatedTo(ChronoUnit.MILLIS);
    }

    public DateTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1_000_000));
    }

    private DateTime(LocalDateTime value) {
        this.value = value.truncatedTo(ChronoUnit.MILLIS);
    }

    public static DateTime now() {
        return new DateTime(LocalDateTime.now());
    }

    /**
     * Orders two date-times; a null one comes first.
     */
    public static int compare(DateTime a, DateTime b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.value.compareTo(b.value);
    }

    /**
     * @param iso true for ISO-8601 ({@code yyyy-MM-ddTHH:mm:ss.SSS}), false for the SQL form
     *            ({@code yyyy-MM-dd HH:mm:ss.SSS}); the constructor reads both
     */
    public String toString(boolean iso) {
        return value.format(iso ? ISO : SQL);
    }

    @Override
    public String toString() {
        return toString(false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateTime && ((DateTime) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
