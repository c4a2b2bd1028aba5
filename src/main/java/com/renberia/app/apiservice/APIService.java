/*
 * Runs HTTP requests on background threads and delivers each parsed JSON response to a callback at
 * most once, naming every request by a numeric business id that callers can pass to cancel. A
 * request passes through requestBegin, then an optional serial check stage on a single-thread
 * executor that adds a token header, then reallyRequest on a cached pool, where getCommonResponse
 * fetches and parses the body. Three shared collections track live ids, one per stage, and each
 * stage delivers only if it can still remove its id, which is how cancel stops callbacks that race
 * with it. Callbacks run on executor threads.
 */
package com.renberia.app.apiservice;

import android.util.Log;
import android.util.Pair;

import com.dravavio.tool.json.JsonConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class APIService {
    private static final String TAG = "APIService";
    private static final AtomicInteger ID = new AtomicInteger(0);
    /**
     * Created eagerly at class load, so every caller shares the same executors and id tracking.
     */
    private static APIService instance = new APIService() ;
    public static APIService getInstance() {
        return instance;
    }

    /**
     * Errors carry a display message, a type label and a detail code; reallyRequest shows how each
     * failure fills them.
     */
    public interface APICallback<T> {
        void onSuccess(T result);
        void onError(String errorMessage, String type, String detailCode);
    }

    /**
     * Ids of requests that have neither delivered nor been cancelled, guarded by its own monitor.
     */
    private final List<String> totalBusinessIds = new ArrayList<>();
    // 单核线程, 策略:同时只有一个节点在检查
    private final ExecutorService checkService = Executors.newSingleThreadExecutor();
    /**
     * Check tasks keyed by id; a task may continue only if it can still remove its own entry.
     */
    private final Map<String, Future> checkFutureMap = new TreeMap<>();
    private final ExecutorService requestService = Executors.newCachedThreadPool();
    /**
     * Pairs each running request's Future with its Http so cancel can both cancel the task and
     * abort the connection.
     */
    private final Map<String, Pair<Future, Http>> requestFutureMap = new TreeMap<>();

    //--------------------------------region API-------------------------------------
    public String queryUrl(final APICallback<JSONObject> callback) {
        // GET on the prefix plus /app, with no check stage, headers, params or body; the returned
        // id can be passed to cancel.
        return request("GET", getRequestURL("/app"), false, null, null, null, false, callback);
    }

    //--------------------------------endregion API-------------------------------------
    public String getRequestURL(String host) {
        return getPrefix() + host;
    }

    /**
     * Returns the business id at once while the work continues on executor threads; the callback
     * is called directly, so it must not be null.
     */
    public String request(String method, String url, boolean needCheck, Map<String, ?> header, Map<String, ?> param, Object body, boolean post, final APICallback<JSONObject> callback) {
        return requestBegin(method, url, needCheck, header, param, body, post, new APICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String errorMessage, String type, String detailCode) {
                callback.onError(errorMessage, type, detailCode);
            }
        });
    }

    private String requestBegin(final String method, final String url, final boolean needCheck, final Map<String, ?> srcHeader, final Map<String, ?> urlParam, final Object body, final boolean post, final APICallback<JSONObject> callback) {
        // Ids start at 1 and increase for the life of the process, so each call gets its own id.
        final String businessId = String.valueOf(nextID());
        synchronized (totalBusinessIds) {
            totalBusinessIds.add(businessId);
        }
        // The wrapper delivers only if the id is still registered and removes it in the same
        // locked step, so a cancelled request never calls back and a finished one calls back once.
        checkBeforeReallyRequest(businessId, method, url, needCheck, srcHeader, urlParam, body, post, new APICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (containWithRemoveBusinessId()) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String errorMessage, String type, String detailCode) {
                if (containWithRemoveBusinessId()) {
                    callback.onError(errorMessage, type, detailCode);
                }
            }

            private boolean containWithRemoveBusinessId() {
                synchronized (totalBusinessIds) {
                    if (totalBusinessIds.contains(businessId)) {
                        return totalBusinessIds.remove(businessId);
                    }
                    return false;
                }
            }
        });
        return businessId;
    }

    private void checkBeforeReallyRequest(final String businessId, final String method, final String url, boolean needCheck, final Map<String, ?> srcHeader, final Map<String, ?> urlParam, final Object body, final boolean post, final APICallback<JSONObject> callback) {
        if (needCheck) {
            synchronized (checkFutureMap) {
                // The single-thread executor runs checks one at a time in submission order.
                // Submitting and storing the future both happen under the map's lock, and the task
                // tests the map under the same lock, so it cannot look for its id before it is
                // stored.
                Future checkFuture = checkService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Copies the caller's headers into a new map, so adding the token entry
                        // leaves the caller's map unchanged.
                        Map<String, Object> header = new HashMap<>();
                        if (srcHeader != null) {
                            header.putAll(srcHeader);
                        }
                        header.put("token", "");
                        // False when cancel removed the id first, in which case the request is
                        // never sent.
                        if (containWithRemoveBusinessId()) {
                            reallyRequest(businessId, method, url, header, urlParam, body, post, new APICallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    callback.onSuccess(result);
                                }

                                @Override
                                public void onError(String errorMessage, String type, String detailCode) {
                                    callback.onError(errorMessage, type, detailCode);
                                }
                            });
                        }
                    }

                    private boolean containWithRemoveBusinessId() {
                        synchronized (checkFutureMap) {
                            if (checkFutureMap.containsKey(businessId)) {
                                checkFutureMap.remove(businessId);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                });
                checkFutureMap.put(businessId, checkFuture);
            }
        } else {
            // Without a check, the request is submitted from the caller's thread with the caller's
            // headers as given.
            reallyRequest(businessId, method, url, srcHeader, urlParam, body, post, callback);
        }
    }

    private void reallyRequest(final String businessId, final String method, final String url, final Map<String, ?> header, final Map<String, ?> param, final Object body, final boolean post, final APICallback<JSONObject> callback) {
        // A separate Http per request, so cancelling one aborts only its own call.
        final Http http = new Http();
        synchronized (requestFutureMap) {
            // Same locking as the check stage: the future is stored before the task can test for
            // it.
            Future requestFuture = requestService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = getCommonResponse(http, method, url, header, param, body, post);
                        if (containWithRemoveBusinessId()) {
                            callback.onSuccess(result);
                        }
                    } catch (Http.CancelException e) {
                        // A cancelled call only clears its entry; no callback fires.
                        e.printStackTrace();
                        containWithRemoveBusinessId();
                    } catch (WrapperException e) {
                        // Reached when the body is not valid JSON; the type label is the wrapper's
                        // simple class name and the detail its message.
                        e.printStackTrace();
                        if (containWithRemoveBusinessId()) {
                            callback.onError("未知异常", e.getClass().getSimpleName(), e.getMessage());
                        }
                    } catch (IOException e) {
                        // The type label is the concrete IOException's simple class name, e.g.
                        // SocketTimeoutException.
                        e.printStackTrace();
                        if (containWithRemoveBusinessId()) {
                            callback.onError("网络异常,请检查网络", e.getClass().getSimpleName(), e.getMessage());
                        }
                    } catch (Http.HttpException e) {
                        // Type is "Http" and the detail is the response code as a string, e.g.
                        // "404".
                        e.printStackTrace();
                        if (containWithRemoveBusinessId()) {
                            callback.onError(e.getMessage(), "Http", String.valueOf(e.getResponseCode()));
                        }
                    } catch (ServiceException e) {
                        // Type is "Service" and the detail is the service return code.
                        e.printStackTrace();
                        if (containWithRemoveBusinessId()) {
                            callback.onError(e.getMessage(), "Service", String.valueOf(e.getRetCode()));
                        }
                    }
                }

                private boolean containWithRemoveBusinessId() {
                    synchronized (requestFutureMap) {
                        if (requestFutureMap.containsKey(businessId)) {
                            requestFutureMap.remove(businessId);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            });
            requestFutureMap.put(businessId, new Pair<Future, Http>(requestFuture, http));
        }
    }

    /**
     * Removing the id first makes the requestBegin wrapper drop any result still in flight.
     * cancel(false) does not interrupt a running task: a check that has not yet tested its map
     * stops there, and a running request is aborted through Http.cancel. If cancel lands between a
     * check handing off and the request being stored, neither map holds the id, so the request
     * runs but its result is dropped. An unknown, finished or repeated id does nothing.
     */
    public void cancel(String businessId) {
        synchronized (totalBusinessIds) {
            if (totalBusinessIds.contains(businessId)) {
                totalBusinessIds.remove(businessId);
                synchronized (checkFutureMap) {
                    if (checkFutureMap.containsKey(businessId)) {
                        Future future = checkFutureMap.remove(businessId);
                        future.cancel(false);
                    }
                }
                synchronized (requestFutureMap) {
                    if (requestFutureMap.containsKey(businessId)) {
                        Pair<Future, Http> pair = requestFutureMap.remove(businessId);
                        Future future = pair.first;
                        future.cancel(false);
                        Http http = pair.second;
                        http.cancel();
                    }
                }
            }
        }
    }

    /**
     * Carries a service return code that reallyRequest reports as the detail code.
     */
    class ServiceException extends Exception {
        private int retCode;

        public ServiceException(String message, int retCode) {
            super(message);
            this.retCode = retCode;
        }

        public int getRetCode() {
            return retCode;
        }
    }

    /**
     * Takes the wrapped exception's message and cause, not that exception itself, as its own; the
     * original stays reachable through getWrapper.
     */
    class WrapperException extends Exception {
        private Exception wrapper;

        public WrapperException(Exception wrapper) {
            super(wrapper.getMessage(), wrapper.getCause());
            this.wrapper = wrapper;
        }

        public Exception getWrapper() {
            return wrapper;
        }
    }

    /**
     * Blocking: builds the request from method, url, headers, url params and body, reads the
     * response as a string, logs both at debug level and parses the text as a JSON object. Text
     * that is not a JSON object surfaces as WrapperException.
     */
    public JSONObject getCommonResponse(Http http, String method, String url, Map<String, ?> header, Map<String, ?> param, Object body, boolean post) throws Http.CancelException, WrapperException, IOException, Http.HttpException, ServiceException {
        Log.d(TAG, String.format("request: \n url = %s \n header = %s \n body = %s", url, header, body));
        String srcString = http.getString(new Http.Request(method, url)
                .setHeader(header)
                .setUrlParam(param)
                .setBody(body));
        Log.d(TAG, String.format("response: \n url = %s \n header = %s \n srcString = %s", url, header, srcString));
        JSONObject resObject = null;
        try {
            resObject = new JSONObject(srcString);
        } catch (JSONException e) {
            throw new WrapperException(e);
        }
        return resObject;
    }

    //--------------------------------endregion Common Request-------------------------------------


    //--------------------------------region Util-------------------------------------
    private static Map<String, ?> newHashMap(Pair<String, ?>... pairs) {
        // A later pair with an equal key overwrites an earlier one, e.g. (a,1),(a,2) gives {a=2}.
        Map<String, Object> map = new HashMap<>();
        for (Pair<String, ?> pair : pairs) {
            map.put(pair.first.toString(), pair.second);
        }
        return map;
    }

    private static String mapToFormString(Map<?, ?> map) {
        // Joins entries as key=value separated by &, in the map's iteration order, using each
        // key's and value's string form: {a=1, b=2} in that order gives a=1&b=2, and an empty map
        // gives an empty string.
        StringBuilder s = new StringBuilder();
        for (Object key : map.keySet()) {
            if (s.length() > 0) {
                s.append("&");
            }
            s.append(key);
            s.append("=");
            s.append(map.get(key));
        }
        return s.toString();
    }

    private static String mapToJsonString(Map<?, ?> map) {
        return JsonConverter.toJson(map);
    }

    private static int nextID() {
        // incrementAndGet makes the first id 1 and keeps ids distinct across threads.
        return ID.incrementAndGet();
    }
    //--------------------------------endregion Util----------------------------------


    public String getPrefix() {
        // The system property apiservice.prefix, when set, replaces the built-in default base
        // address.
        return System.getProperty("apiservice.prefix", "https://www.fastmock.site/mock/YOUR_PROJECT_ID/app");
    }

}
