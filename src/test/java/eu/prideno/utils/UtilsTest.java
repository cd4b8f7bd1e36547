/*
 * Checks the formatting and parsing helpers. These are currency text built from amounts in
 * hundredths, a JSON file holding a DateTime, and DateTime and Money read from database-style
 * text. A lazily computed value that is recomputed after a timeout or an invalidate is checked
 * too.
 */
package eu.prideno.utils;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {

    static class Dto {
        String name;
        DateTime created;
        Money amount;
    }

    @Test
    void currencySymbolGoesBeforeDollarAndPound() {
        // Amounts are in hundredths, so 123456 gives 1 234.56 with a space between thousands. A
        // symbol with a leading space goes after the number, while $ and £ go in front.
        assertEquals("1 234.56 zł", CashFormats.formatCurrency(123456, " zł"));
        assertEquals("$1 234.56", CashFormats.formatCurrency(123456, "$"));
        // 5 hundredths is padded to 0.05.
        assertEquals("£0.05", CashFormats.formatCurrency(5, "£"));
    }

    @Test
    void dtoWithDateTimeRoundTripsThroughAFile(@TempDir File dir) throws Exception {
        Dto dto = new Dto();
        dto.name = "kiosk";
        dto.created = new DateTime(2024, 5, 1, 10, 20, 30, 123);
        File file = new File(dir, "dto.json");
        GsonUtils.toFile(file, dto);
        // The DateTime must be written as one quoted string with milliseconds, not as an object.
        assertTrue(Files.readString(file.toPath()).contains("\"2024-05-01 10:20:30.123\""));
        Dto back = GsonUtils.fromFile(file, Dto.class);
        assertEquals("kiosk", back.name);
        assertEquals(dto.created, back.created);
        // The object form with only year, month and day must also be read, giving midnight; 29
        // February is valid because 2024 is a leap year.
        Files.writeString(file.toPath(), "{\"created\":{\"year\":2024,\"month\":2,\"day\":29}}");
        assertEquals(new DateTime("2024-02-29T00:00:00"), GsonUtils.fromFile(file, Dto.class).created);
    }

    @Test
    void dateTimeAndMoneyReadDatabaseText() {
        // Extra fraction digits are cut to milliseconds, so .123456 gives 123. An offset such as
        // +02:00 is dropped, not converted into another time.
        assertEquals(new DateTime(2024, 5, 1, 10, 20, 30, 123), new DateTime("2024-05-01 10:20:30.123456"));
        assertEquals(new DateTime(2024, 5, 1, 10, 20, 30, 0), new DateTime("2024-05-01T10:20:30+02:00"));
        assertTrue(DateTime.compare(new DateTime("2024-05-01 10:00:00"), new DateTime("2024-05-01 09:59:59.999")) > 0);
        // "12.5" is read as 1250 hundredths; adding 5 hundredths gives 1255.
        assertEquals(new Money(1250), Money.parse("12.5"));
        assertEquals("-0.05", new Money(-5).toString());
        assertEquals(new Money(1255), Money.parse("12.5").add(new Money(5)));
    }

    @Test
    void lazyValueIsComputedOnceUntilTimeoutOrInvalidate() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The timeout is 200 ms, so the 300 ms sleep below must force a third computation.
        LazyWithTimeout<Integer> lazy = new LazyWithTimeout<>(200, calls::incrementAndGet);
        assertEquals(1, lazy.get());
        assertEquals(1, lazy.get());
        lazy.invalidate();
        assertEquals(2, lazy.get());
        Thread.sleep(300);
        assertEquals(3, lazy.get());
    }
}
