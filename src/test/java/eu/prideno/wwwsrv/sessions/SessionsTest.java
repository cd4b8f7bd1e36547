/*
 * Runs a BasicApiServer on port 18104 whose actions log in, read and forget a session, with
 * sessions held in the Redis that TestRedis sets up. The test checks that a registered session is
 * found through its cookie. It checks that RedisSessionCache gives back the same session with its
 * class, values and permissions, and that forget removes it from both paths.
 */
package eu.prideno.wwwsrv.sessions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.prideno.redis.TestRedis;
import eu.prideno.wwwsrv.BaseCodeHandler;
import eu.prideno.wwwsrv.Http;
import eu.prideno.wwwsrv.annotations.Action;
import eu.prideno.wwwsrv.impl.basicapi.BasicApiServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SessionsTest {
    static final int PORT = 18104;
    /**
     * The session cookie's name ends in the server port, as in session_id_18104. theme=dark comes
     * first so the id has to be picked out of several cookies.
     */
    static final String COOKIE = "Cookie: theme=dark; session_id_" + PORT + "=";

    public static class ShopSession extends BaseSession {
    }

    public static class Login extends BaseCodeHandler {
        @Action
        public String login() {
            ShopSession session = new ShopSession();
            session.getSessionValues().put("user", "ann");
            session.addPermission("pay");
            // register stores the session so that later requests and other RedisSessionCache
            // readers find it by getId().
            session.register();
            return session.getId();
        }

        @Action
        public String whoami() {
            BaseSession session = BaseSession.getSession(getHttpExchange());
            // Reads "USER" though "user" was stored; the expected "ann true" shows that values are
            // found regardless of case.
            return session == null ? "nobody" : session.getSessionValues().get("USER") + " " + session.hasPermission("pay");
        }

        @Action
        public void logout() {
            BaseSession.getSession(getHttpExchange()).forget();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        TestRedis.configure();
        new BasicApiServer(Login.class).startHttp(PORT);
    }

    @Test
    void registersFindsSharesAndForgetsSessions() throws Exception {
        // The action returns the id as a JSON string, so the quotes are stripped.
        String id = Http.call(PORT, "GET", "/login", null).text().replace("\"", "");
        assertEquals("\"ann true\"", Http.call(PORT, "GET", "/whoami", null, COOKIE + id).text());
        assertEquals("\"nobody\"", Http.call(PORT, "GET", "/whoami", null, COOKIE + "unknown").text());
        // A fresh cache object must read the session back from Redis as its own subclass.
        BaseSession shared = new RedisSessionCache().get(id, true);
        assertTrue(shared instanceof ShopSession);
        assertEquals("ann", shared.getSessionValues().get("user"));
        assertTrue(shared.hasPermission("pay"));
        Http.call(PORT, "GET", "/logout", null, COOKIE + id);
        assertEquals("\"nobody\"", Http.call(PORT, "GET", "/whoami", null, COOKIE + id).text());
        assertNull(new RedisSessionCache().get(id, true));
    }
}
