/*
 * Registers lambdas as named methods on a BasicJsonApiServer at port 18101. It checks their JSON
 * results, a JSON body bound to a class, and image results sent as JPEG. It also checks errors
 * sent as JSON with their status, and the CORS preflight. The server is started once for the class
 * and shared by all its tests.
 */
package eu.prideno.wwwsrv.impl.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.prideno.wwwsrv.ErrorResult;
import eu.prideno.wwwsrv.Http;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BasicJsonApiServerTest {
    static final int PORT = 18101;
    /**
     * Filled by the log method; the test reads its first entry.
     */
    static final List<Sum> LOGGED = new ArrayList<>();

    static class Sum {
        int a;
        int b;
    }

    @BeforeAll
    static void start() throws Exception {
        BasicJsonApiServer server = new BasicJsonApiServer();
        server.addMethod("hello", () -> "hi");
        // With a body class, the request's JSON is read into a Sum before the function runs.
        server.addMethod("sum", Sum.class, s -> {
            return s.a + s.b;
        });
        // A consumer that returns nothing answers with the JSON literal null.
        server.addMethod("log", Sum.class, s -> {
            LOGGED.add(s);
        });
        // An RGB image is sent as JPEG. The ARGB one below has an alpha channel and is expected to
        // end in status 500.
        server.addMethod("image", () -> new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        server.addMethod("alpha", () -> new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
        server.addMethod("denied", () -> {
            throw new ErrorResult(403, "Forbidden");
        });
        server.addMethod("broken", () -> {
            throw new IllegalStateException("broken");
        });
        server.startHttp(PORT);
    }

    @Test
    void answersRegisteredMethods() throws Exception {
        Http hello = Http.call(PORT, "GET", "/hello", null);
        assertEquals(200, hello.code);
        assertEquals("application/json", hello.headers.get("Content-Type"));
        assertEquals("\"hi\"", hello.text());
        assertEquals("5", Http.call(PORT, "POST", "/sum", "{\"a\": 2, \"b\": 3}").text());
        // The query string doesn't affect routing, and the missing b stays 0.
        assertEquals("null", Http.call(PORT, "POST", "/log?x=1", "{\"a\": 7}").text());
        assertEquals(7, LOGGED.get(0).a);
        Http image = Http.call(PORT, "GET", "/image", null);
        assertEquals("image/JPEG", image.headers.get("Content-Type"));
        // The first two bytes, 0xFF 0xD8, are the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, image.body[0]);
        assertEquals((byte) 0xD8, image.body[1]);
    }

    @Test
    void answersErrorsAndPreflightAsJson() throws Exception {
        Http missing = Http.call(PORT, "GET", "/missing", null);
        assertEquals(404, missing.code);
        // The error JSON here has a space after each colon, unlike the compact form BasicApiServer
        // sends.
        assertTrue(missing.text().contains("\"code\": 404"), missing.text());
        assertEquals(403, Http.call(PORT, "GET", "/denied", null).code);
        Http broken = Http.call(PORT, "GET", "/broken", null);
        assertEquals(500, broken.code);
        // An unexpected exception becomes status 500 with its message in the body.
        assertTrue(broken.text().contains("\"message\": \"broken\""), broken.text());
        // OPTIONS on a registered path answers 200 with an Allow-Origin of *.
        Http preflight = Http.call(PORT, "OPTIONS", "/sum", null);
        assertEquals(200, preflight.code);
        assertEquals("*", preflight.headers.get("Access-Control-Allow-Origin"));
    }

    @Test
    void reportsAnImageWithoutJpegForm() throws Exception {
        assertEquals(500, Http.call(PORT, "GET", "/alpha", null).code);
    }
}
