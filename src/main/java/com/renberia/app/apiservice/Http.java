/*
 * getString builds the URL with encoded query parameters, opens a connection, sets the method,
 * body type and headers, writes the body, checks the status and returns the body as UTF-8 text.
 * The two volatile fields let cancel() on another thread disconnect the running connection. An
 * IOException raised after a cancel is turned into CancelException, and finally clears the field
 * and disconnects on every path.
 */
package com.renberia.app.apiservice;

import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.FileIOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one request over HttpURLConnection and returns the answer's text. cancel() may come from
 * another thread, before or during the request.
 */
public class Http {
    /**
     * Set by cancel() and never cleared, so after one cancel every later getString on this
     * instance throws CancelException at once.
     */
    private volatile boolean canceled;
    /**
     * Non-null only while getString runs.
     */
    private volatile HttpURLConnection connection;

    public static class Request {
        private final String method;
        private final String url;
        /**
         * Values are sent as String.valueOf text.
         */
        private Map<String, ?> header;
        private Map<String, ?> urlParam;
        private Object body;

        public Request(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Request setHeader(Map<String, ?> header) {
            this.header = header;
            return this;
        }

        public Request setUrlParam(Map<String, ?> urlParam) {
            this.urlParam = urlParam;
            return this;
        }

        /**
         * A CharSequence is sent as text, anything else as JSON.
         */
        public Request setBody(Object body) {
            this.body = body;
            return this;
        }
    }

    /**
     * An answer outside 2xx.
     */
    public static class HttpException extends Exception {
        private final int responseCode;

        public HttpException(int responseCode, String message) {
            super(message);
            this.responseCode = responseCode;
        }

        public int getResponseCode() {
            return responseCode;
        }
    }

    public static class CancelException extends Exception {
        public CancelException() {
            super("canceled");
        }
    }

    /**
     * Disconnecting makes a blocked read or write fail, which getString reports as a cancel.
     */
    public void cancel() {
        canceled = true;
        // Read once into a local, so a concurrent finally that nulls the field cannot slip in
        // between the check and the call.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public String getString(Request request) throws CancelException, IOException, HttpException {
        StringBuilder url = new StringBuilder(request.url);
        if (request.urlParam != null) {
            char separator = request.url.contains("?") ? '&' : '?';
            for (Map.Entry<String, ?> e : request.urlParam.entrySet()) {
                // Form encoding, so a space is sent as "+".
                url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                separator = '&';
            }
        }
        // openConnection does not connect yet; the cancel check below can still stop the request
        // before anything is sent.
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Stored before the flag is read, and cancel() sets the flag before reading the field, so
        // a cancel at any moment is seen by one side or the other.
        connection = c;
        try {
            if (canceled) {
                throw new CancelException();
            }
            c.setRequestMethod(request.method);
            byte[] data = null;
            if (request.body != null) {
                // A String or other CharSequence is sent as text/plain; anything else is
                // serialized to JSON.
                boolean text = request.body instanceof CharSequence;
                data = (text ? request.body.toString() : JsonConverter.toJson(request.body)).getBytes(StandardCharsets.UTF_8);
                c.setRequestProperty("Content-Type", (text ? "text/plain" : "application/json") + "; charset=utf-8");
            }
            // Headers are set after Content-Type, so a Content-Type entry in header replaces the
            // one derived from the body.
            if (request.header != null) {
                for (Map.Entry<String, ?> e : request.header.entrySet()) {
                    c.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            if (data != null) {
                // setDoOutput must come before getOutputStream, or the stream cannot be opened for
                // writing.
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(data);
                out.close();
            }
            // This sends the request if it has not been sent yet and blocks until the status line
            // arrives.
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) {
                // For example, 404 with "Not Found" gives "HTTP 404 Not Found", and a null message
                // gives "HTTP 404".
                throw new HttpException(code, "HTTP " + code + (c.getResponseMessage() == null ? "" : " " + c.getResponseMessage()));
            }
            byte[] bytes = FileIOUtils.readBytesFromStream(c.getInputStream());
            // A cancel that came during the read without breaking it is still reported as a
            // cancel, not as a result.
            if (canceled) {
                throw new CancelException();
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Typically the read or write that failed because cancel() disconnected the
            // connection.
            if (canceled) {
                throw new CancelException();
            }
            throw e;
        } finally {
            // Cleared first, so a late cancel() finds nothing to disconnect.
            connection = null;
            c.disconnect();
        }
    }
}
