package eu.prideno.wwwsrv;

/**
 * Base of the classes whose {@link eu.prideno.wwwsrv.annotations.Action} methods answer requests.
 * A new instance serves each request.
 */
public abstract class BaseCodeHandler {

    BaseHttpExchange httpExchange;

    /**
     * @return The exchange of the request being answered.
     */
    public BaseHttpExchange getHttpExchange() {
        return httpExchange;
    }
}
