package eu.prideno.wwwsrv.impl.json;

/**
 * Runner without a request. Its return value is sent as the response.
 */
public interface BasicJsonApiGetRunner<T> {

    public T run() throws Exception;
}
