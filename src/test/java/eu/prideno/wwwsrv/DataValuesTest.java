/*
 * Checks that DataValues resolves lang: keys through the server's translators for the session's
 * language, and http:session: keys from the session's values, permissions and @Published getters.
 * It also checks that put overrides a computed key. The server loads its language files from the
 * classpath folder in beforeOpen, which has to run before any lookup.
 */
package eu.prideno.wwwsrv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.prideno.wwwsrv.annotations.Published;
import eu.prideno.wwwsrv.impl.jre.JreHttpExchange;
import eu.prideno.wwwsrv.impl.jre.JrePreparedWebServer;
import eu.prideno.wwwsrv.sessions.BaseSession;

import org.junit.jupiter.api.Test;

class DataValuesTest {

    public static class ShopSession extends BaseSession {
        @Published
        public String getUser() {
            return "ann";
        }
    }

    @Test
    void providesLanguageAndSessionKeys() {
        JrePreparedWebServer server = new JrePreparedWebServer("/eu/prideno/wwwsrv/impl/jre/www/") {
        };
        server.beforeOpen();
        BaseHttpExchange he = new JreHttpExchange(server, null);
        // fr has the higher q but no translator (see the second test), so the expected choice is
        // de, the base of de-AT.
        he.getRequestHeaders().put("Accept-Language", "fr;q=0.9, de-AT;q=0.8");
        ShopSession session = new ShopSession();
        session.getSessionValues().put("color", "red");
        session.addPermission("pay");
        DataValues values = new DataValues(session, he);
        assertEquals("Hallo", values.get("lang:hello"));
        assertEquals("de", values.get("lang:selected:symbol"));
        assertEquals("Deutsch", values.get("lang:selected:name"));
        // The language list holds the languages that have a translator, two here, and $$count
        // gives their number as text.
        assertEquals("2", values.get("lang:list:$$count"));
        assertEquals("en", values.get("lang:list:symbol:1"));
        // Session values are found regardless of case: Color finds the stored color.
        assertEquals("red", values.get("http:session:values:Color"));
        // A granted permission reads as "1", a missing one as null.
        assertEquals("1", values.get(DataValues.HTTP_SESSION_PERMISSION + "pay"));
        assertNull(values.get(DataValues.HTTP_SESSION_PERMISSION + "refund"));
        // user comes from the @Published getter and class from the session's simple class name.
        assertEquals("ann", values.get("http:session:user"));
        assertEquals("ShopSession", values.get("http:session:class"));
        // A put value overrides the translation only in this DataValues; a new instance built
        // after the language change translates again.
        values.put("lang:hello", "stored");
        assertEquals("stored", values.get("lang:hello"));
        session.changeLanguage("en", false);
        assertEquals("Hello", new DataValues(session, he).get("lang:hello"));
    }

    @Test
    void translatesNothingInALanguageWithoutTranslator() {
        JrePreparedWebServer server = new JrePreparedWebServer("/eu/prideno/wwwsrv/impl/jre/www/") {
        };
        server.beforeOpen();
        ShopSession session = new ShopSession();
        // fr has no language file in this folder, so the lookup gives null instead of falling back
        // to another language.
        session.changeLanguage("fr", false);
        assertNull(new DataValues(session, new JreHttpExchange(server, null)).get("lang:hello"));
    }
}
