/*
 * Callback turning a Gson-parsed request body into a response object.
 */
package eu.prideno.wwwsrv.impl.json;

public interface BasicJsonApiGetPostRunner<T> {

    public Object run(T request) throws Exception;
}
