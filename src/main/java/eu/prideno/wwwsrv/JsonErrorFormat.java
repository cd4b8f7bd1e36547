package eu.prideno.wwwsrv;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;

/**
 * Crafts the JSON-serializable object sent for an error.
 */
public interface JsonErrorFormat {

    /**
     * @param error The error.
     * @return The object to serialize.
     */
    Object getErrorObject(Exception error);

    /**
     * Writes an exception as its message and, for an {@link ErrorResult}, its code and status: Gson
     * can't read the private fields of <code>Throwable</code> since Java 9.
     */
    JsonSerializer<Throwable> THROWABLE_SERIALIZER = (ex, type, context) -> {
        JsonObject json = new JsonObject();
        if (ex instanceof ErrorResult) {
            json.addProperty("code", ((ErrorResult) ex).getCode());
            json.addProperty("status", ((ErrorResult) ex).getStatus());
        }
        json.addProperty("message", ex.getMessage());
        return json;
    };

    /**
     * @return A Gson builder that writes exceptions with {@link #THROWABLE_SERIALIZER}.
     */
    static GsonBuilder gsonBuilder() {
        return new GsonBuilder().registerTypeHierarchyAdapter(Throwable.class, THROWABLE_SERIALIZER);
    }
}
