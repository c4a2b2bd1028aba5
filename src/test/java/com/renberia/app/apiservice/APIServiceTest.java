/*
 * Tests of the APIService singleton against a local HttpServer on a free port. The handler records
 * the latest request's headers in the volatile `got`, because it writes them on a server thread
 * and the test reads them on its own thread. It waits 200 ms, then answers /json with a JSON
 * object, /missing with 404 and any other path with plain text. call() sends a GET, waits for the
 * callback, waits a little longer, and returns the single event that was recorded.
 */
package com.renberia.app.apiservice;

import static org.junit.Assert.*;

import com.renberia.app.TestSteps;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 4: APIService requests against a small local server that records the headers it gets. */
@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {
    private final APIService api = APIService.getInstance();
    /**
     * Synchronized because callbacks may arrive off the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final APIService.APICallback<JSONObject> callback = new APIService.APICallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject result) {
            events.add("ok " + result);
        }

        @Override
        public void onError(String errorMessage, String type, String detailCode) {
            // An error is recorded as "<type> <detailCode>".
            events.add(type + " " + detailCode);
        }
    };
    private HttpServer server;
    private String url;
    private volatile Headers got;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got = ex.getRequestHeaders();
            String path = ex.getRequestURI().getPath();
            byte[] body = (path.equals("/json") ? "{\"a\":1}" : "text").getBytes();
            try {
                // The delay gives cancel() time to act before any answer exists.
                Thread.sleep(200); // leaves time to cancel
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void resultReachesCallbackOnceAndCheckAddsToken() throws Exception {
        assertEquals("ok {\"a\":1}", call("/json", false, null));
        // With needCheck false, no token header is sent.
        assertNull(got.getFirst("token"));
        assertEquals("ok {\"a\":1}", call("/json", true, Collections.singletonMap("x", "1")));
        // With needCheck true, a token header is present, here empty, next to the caller's own
        // header x=1.
        assertEquals("", got.getFirst("token"));
        assertEquals("1", got.getFirst("x"));
    }

    @Test
    public void errorsReachOnError() throws Exception {
        // A 404 status becomes type "Http" with detail "404".
        assertEquals("Http 404", call("/missing", false, null));
        // A body that is not JSON fails as type "WrapperException".
        assertTrue(call("/text", false, null).startsWith("WrapperException "));
    }

    @Test
    public void cancelSilencesCallback() throws Exception {
        // The handle that request returns goes straight to cancel, once for each needCheck value.
        api.cancel(api.request("GET", url + "/json", false, null, null, null, false, callback));
        api.cancel(api.request("GET", url + "/json", true, null, null, null, false, callback));
        // One second is well past the 200 ms answer delay, so any late callback would have landed.
        Thread.sleep(1000);
        assertTrue(events.isEmpty());
    }

    private String call(String path, boolean needCheck, Map<String, ?> header) throws Exception {
        events.clear();
        api.request("GET", url + path, needCheck, header, null, null, false, callback);
        assertTrue(TestSteps.idleUntil(() -> !events.isEmpty()));
        // The callback must fire once only, and a second delivery would have arrived within these
        // 300 ms.
        Thread.sleep(300); // a second delivery would be here by now
        assertEquals(1, events.size());
        return events.get(0);
    }
}
