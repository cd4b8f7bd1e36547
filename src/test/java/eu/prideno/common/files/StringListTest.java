/*
 * Checks how StringList parses key=value lines, how lookups behave, and how the map rules treat
 * duplicates and empty values.
 */
package eu.prideno.common.files;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class StringListTest {

    @Test
    void keyValueLinesAndMapRules() throws Exception {
        StringList sl = new StringList();
        // CRLF and LF both end a line, and the line without = still counts, giving 4. getValue
        // returns the first match untrimmed, so a gives " 1".
        sl.loadFromStream(new ByteArrayInputStream("a = 1\r\nb=\nnot a pair\na=2\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(4, sl.count());
        assertEquals(" 1", sl.getValue("a"));
        assertNull(sl.getValue("c"));
        // Replace keeps the later a=2, Ignore drops b's empty value, and the line that is not a
        // pair adds nothing.
        Map<String, String> ignore = sl.map(StringListDuplicateAction.Replace, StringListEmptyValueAction.Ignore, true);
        assertEquals(Map.of("a", "2"), ignore);
        assertEquals("", sl.map(StringListDuplicateAction.Replace, StringListEmptyValueAction.AddEmpty, true).get("b"));
        sl.setValue("b", "x");
        assertEquals("x", sl.getValue("b"));

        StringList cookies = new StringList();
        // With "; " as the line break, a cookie header splits into its name=value pairs.
        cookies.setBreakLine("; ");
        cookies.setText("session_id_80=abc; lang=pl");
        assertEquals("abc", cookies.getValue("session_id_80"));
    }
}
