/*
 * Routes requests under "/" to named methods. The first path segment picks a registered
 * body-taking stub, or else a no-input GET runner. For stubs, CORS headers are added, OPTIONS
 * preflights are answered, and a body of up to Content-length bytes is parsed with Gson into the
 * stub's class before its runner runs. Results go through sendResponse as JSON null, a JPEG image
 * or pretty-printed JSON. Any exception becomes a JSON error carrying the ErrorResult code, or
 * 500. The add overloads fill the two maps that handle reads.
 */
package eu.prideno.wwwsrv.impl.json;

import com.google.gson.Gson;

import eu.prideno.common.files.StreamUtils;
import eu.prideno.common.logging.Log;
import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.BaseWebServer;
import eu.prideno.wwwsrv.ErrorResult;
import eu.prideno.wwwsrv.GenericHandler;
import eu.prideno.wwwsrv.Headers;
import eu.prideno.wwwsrv.JsonErrorFormat;
import eu.prideno.wwwsrv.MimeHeader;
import eu.prideno.wwwsrv.PathMap;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class BasicJsonApiHandler implements GenericHandler {

    private static final String CONTEXT = "/";
    private static final Gson GSON = JsonErrorFormat.gsonBuilder().setPrettyPrinting().create();

    @Override
    public String getHttpContext() {
        return CONTEXT;
    }

    BaseWebServer server;

    @Override
    public void setServer(BaseWebServer server) {
        this.server = server;
    }
    private PathMap compatiblePathMap;

    @Override
    public void setCompatibleContexts(PathMap handlerPathMap) {
        this.compatiblePathMap = handlerPathMap;
    }

    @Override
    public void handle(BaseHttpExchange he) throws IOException {
        try {

            String path = he.getRequestURI().getPath();
            if (path.startsWith("/")) {
                // CONTEXT is "/", so only the leading slash is removed. "/sum/x?y" becomes
                // "sum/x?y", and the split below yields "sum".
                path = path.substring(CONTEXT.length());
            }
            String method = path.split("[\\/\\?]", 2)[0];

            // Stub names win over GET runners with the same name. The HTTP verb is not checked, so
            // either kind answers any method. GET runners are answered without CORS headers.
            HandlerStub handler = runnersPost.get(method);

            if (handler == null) {
                BasicJsonApiGetRunner runner = runnersGet.get(method);
                if (runner == null) {
                 
                    Log.debug("Basic JSON server handler " + method + " not found. Sending 404");
                    throw new ErrorResult(404, "Method not found");
                }
                Object response = runner.run();
                sendResponse(he, response);
                return;
            }
            addCorsHeaders(he);
            if (he.getMethod().equalsIgnoreCase("OPTIONS")) {
                processPreFlightCheck(he);
                return;
            }

            // A missing or empty length leaves max at 0, so the runner gets null instead of a
            // parsed body. A non-numeric length throws NumberFormatException, which ends as a 500
            // response.
            MimeHeader contentLength = new MimeHeader(he.getRequestHeaders().get("Content-length"));
            String lengthStr = contentLength.getValue();

            int max = 0;
            if (lengthStr != null && !lengthStr.isEmpty()) {
                max = Integer.parseInt(lengthStr);
            }
            if (max > 0) {
                try (InputStream input = he.getRequestBody()) {
                    String json = StreamUtils.readToStringUpTo(input, StandardCharsets.UTF_8, max);
                    Log.info("Got json request: " + json);
                    // The raw HandlerStub type means the parsed object's type is only as right as
                    // the class registered with the runner.
                    Object response = handler.runner.run(GSON.fromJson(json, handler.clazz));
                    sendResponse(he, response);
                }

            } else {
                Object response = handler.runner.run(null);
                sendResponse(he, response);
            }

        } catch (Exception ex) {
            Log.warning("Error while processing JSON Basic Api Handler", ex);
            // An ErrorResult keeps its own code and status, and anything else becomes 500
            // "Exception". In both cases the serialized exception is the body.
            if(ex instanceof ErrorResult){
                ErrorResult er=(ErrorResult)ex;
                he.sendResponse(er.getCode(), er.getStatus(), "application/json", GSON.toJson(ex));
            }
            else{
            he.sendResponse(500, "Exception", "application/json", GSON.toJson(ex));
            }
        }

    }

    /**
     * Called before the OPTIONS check, so preflight replies also carry these headers, which allow
     * any origin.
     */
    public void addCorsHeaders(BaseHttpExchange he) {
        Headers responseHeaders = he.getResponseHeaders();

        responseHeaders.put("Access-Control-Allow-Origin", "*");

        responseHeaders.put("Access-Control-Allow-Methods", "GET, POST, PUT");

        responseHeaders.put("Access-Control-Allow-Headers", "Content-Type");
    }

    private void sendResponse(BaseHttpExchange he, Object response) throws IOException {
        if (response == null) {
            he.sendResponse(200, "OK", "application/json", "null");
            return;
        }
        // The image is encoded as JPEG in memory first so its byte length is known before sending.
        // ImageIO.write returns false when no writer fits, which is turned into an IOException and
        // a 500.
        if (response instanceof RenderedImage) {
            RenderedImage image = (RenderedImage) response;
            byte[] data;
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                if (!ImageIO.write(image, "jpeg", baos)) {
                    throw new IOException("No JPEG writer accepts the image");
                }
                data = baos.toByteArray();
            }
            try (ByteArrayInputStream bais = new ByteArrayInputStream(data)) {
                he.sendResponse(200, "OK", "image/JPEG", data.length, bais, false);
            }
            return;
        }
        he.sendResponse(200, "OK", "application/json", GSON.toJson(response));
    }

    private void processPreFlightCheck(BaseHttpExchange he) throws IOException {
        he.sendResponse(200, "OK");
    }

    /**
     * Pairs a runner with the class Gson parses the body into.
     */
    class HandlerStub<T> {

        BasicJsonApiGetPostRunner<T> runner;
        Class<T> clazz;
    }
    /**
     * Both maps are keyed by method name. Adding a name again replaces the earlier entry.
     */
    HashMap<String, HandlerStub> runnersPost = new HashMap<>();
    HashMap<String, BasicJsonApiGetRunner> runnersGet = new HashMap<>();

    /**
     * Wraps the void runner to return null, which sendResponse sends as JSON "null".
     */
    public <T> void add(String name, Class<T> clazz, BasicJsonApiPostRunner<T> runner) {
        HandlerStub<T> hs = new HandlerStub<>();
        hs.runner = (x) -> {
            runner.run(x);
            return null;
        };
        hs.clazz = clazz;
        runnersPost.put(name, hs);
    }

    public <T> void add(String name, Class<T> clazz, BasicJsonApiGetPostRunner<T> runner) {

        HandlerStub hs = new HandlerStub();
        hs.runner = runner;
        hs.clazz = clazz;
        runnersPost.put(name, hs);
    }

    public <T> void add(String name, BasicJsonApiGetRunner<T> runner) {
        runnersGet.put(name, runner);
    }

}
