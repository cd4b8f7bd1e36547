/*
 * Starts a BasicApiServer on port 18102 whose handler's @Action methods become paths. It checks
 * JSON answers, an argument bound from a JSON body, the status of an ErrorResult, and a 404 for a
 * path named after a method instead of its action.
 */
package eu.prideno.wwwsrv.impl.basicapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.prideno.wwwsrv.BaseCodeHandler;
import eu.prideno.wwwsrv.ErrorResult;
import eu.prideno.wwwsrv.Http;
import eu.prideno.wwwsrv.annotations.Action;

import org.junit.jupiter.api.Test;

class BasicApiServerTest {

    public static class Calculator extends BaseCodeHandler {
        @Action
        public String hello() {
            return "hi " + getHttpExchange().getMethod();
        }

        /**
         * The action name replaces the method name, so /add answers and /sum gives 404.
         */
        @Action("add")
        public int sum(int[] values) {
            return values[0] + values[1];
        }

        @Action
        public void conflict() {
            throw new ErrorResult(409, "Conflict");
        }
    }

    @Test
    void answersActionsAndErrorsAsJson() throws Exception {
        new BasicApiServer(Calculator.class).startHttp(18102);
        assertEquals("\"hi GET\"", Http.call(18102, "GET", "/hello", null).text());
        // The JSON array [2, 3] is bound to the int[] parameter.
        assertEquals("5", Http.call(18102, "POST", "/add", "[2, 3]").text());
        Http conflict = Http.call(18102, "GET", "/conflict", null);
        assertEquals(409, conflict.code);
        assertTrue(conflict.text().contains("\"code\":409"), conflict.text());
        Http missing = Http.call(18102, "GET", "/sum", null);
        assertEquals(404, missing.code);
        // Even the 404 is sent as JSON.
        assertEquals("application/json", missing.headers.get("Content-Type"));
    }
}
