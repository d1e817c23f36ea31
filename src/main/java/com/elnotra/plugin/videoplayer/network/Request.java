/*
 * Immutable description of one network call: method, endpoint, params, headers, retry count and
 * delay, optional follow-up requests for failure and success, a linked root operation id and a
 * type string. A Builder collects these values and the protected constructor copies them once; the
 * maps are kept by reference, not copied. Error callbacks are forwarded to an optional
 * ErrorListener, and parseData is the hook subclasses override to turn a response body into T.
 */
package com.elnotra.plugin.videoplayer.network;

import android.util.Log;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class Request<T> implements ErrorInterfaces.ExceptionListener, ErrorInterfaces.StatusErrorListener, ResponseParser<T> {

    private static final String TAG = Request.class.getName();

    /**
     * Header names and parameter keys shared with the code that builds requests.
     */
    public static final String HEADER_APP_VERSION = "X-appVersion";
    public static final String HEADER_APP_KEY = "X-appKey";
    public static final String HEADER_CLIENT_TYPE = "X-clientType";
    public static final String HEADER_COOKIE = "Cookie";
    public static final String HEADER_FORMAT = "X-format";
    public static final String HEADER_LOCALE = "X-locale";
    public static final String HEADER_LOGIN = "X-login";
    public static final String HEADER_TOKEN = "X-token";
    public static final String HEADER_VERSION = "X-version";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String PARAM_ACTION = "action";
    public static final String PARAM_METHOD = "method";

    private static final String AND = "&";
    private static final String EQUAL = "=";
    private static final String UTF_8 = "UTF-8";
    /**
     * A CharSequence so it can be passed straight to String.contains.
     */
    private static final CharSequence COMMA = ",";

    private final String baseUrl;
    private final int noOfRetries;
    private final long retryDelay;
    private final ErrorListener errorListener;
    private final Request failRequest;
    private final Request successRequest;
    private final Long rootOperationId;
    private final String method;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String type;

    protected Request(Builder builder) {
        this.method = builder.method;
        this.noOfRetries = builder.noOfRetries;
        this.retryDelay = builder.retryDelay;
        this.failRequest = builder.failRequest;
        this.successRequest = builder.successRequest;
        this.baseUrl = builder.baseUrl;
        this.params = builder.params;
        this.type = builder.type;
        this.headers = builder.headers;
        this.rootOperationId = builder.rootOperationId;
        this.errorListener = builder.errorListener;
    }

    /**
     * Joins entries as key=value separated by &, in the map's iteration order. Only values
     * containing a comma are URL-encoded; keys and all other values go in as they are. Example:
     * {a=1, b=x,y} gives a=1&b=x%2Cy. A null value throws inside the try, which is logged, leaving
     * "key=" in the output; an empty map gives an empty string.
     */
    public static String getParamsAsString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                builder.append(entry.getKey());
                builder.append(EQUAL);
                builder.append(entry.getValue().contains(COMMA) ? URLEncoder.encode(entry.getValue(), UTF_8) : entry.getValue());
            } catch (Exception e) {
                Log.w(TAG, "Could not generate params: " + e);
            }
            // The separator is added only when another entry follows, so the result never ends
            // with &.
            if (iterator.hasNext()) {
                builder.append(AND);
            }
        }
        return builder.toString();
    }

    public String getEndpoint() {
        return baseUrl;
    }

    public Request getFailRequest() {
        return failRequest;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns the id set through linkTo; null when linkTo was never called.
     */
    public Long getLinkToEndTs() {
        return rootOperationId;
    }

    public String getMethod() {
        return method;
    }

    public int getNoOfRetries() {
        return noOfRetries;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public Request getSuccessRequest() {
        return successRequest;
    }

    public String getType() {
        return type;
    }

    @Override
    public void onException(Exception e) {
        // Each error callback does nothing when no listener was given to the builder.
        if (errorListener != null) errorListener.onException(e);
    }

    @Override
    public void onRetriesExhausted() {
        if (errorListener != null) errorListener.onRetriesExhausted();
    }

    @Override
    public void onStatusError(int statusCode) {
        if (errorListener != null) errorListener.onStatusError(statusCode);
    }

    @Override
    public void onTimeout() {
        if (errorListener != null) errorListener.onTimeout();
    }

    @Override
    public T parseData(String data) throws Exception {
        // Base implementation parses nothing and returns null.
        return null;
    }

    public interface ErrorListener extends ErrorInterfaces.ExceptionListener, ErrorInterfaces.StatusErrorListener {

    }

    /**
     * Fields are protected so subclass builders such as RRARequest.Builder can set them directly.
     * Anything left unset stays null or 0, so by default there are no retries and no delay.
     */
    public static class Builder {

        protected String baseUrl;
        protected int noOfRetries;
        protected long retryDelay;
        protected ErrorListener errorListener;
        protected Request failRequest;
        protected Request successRequest;
        protected Long rootOperationId;
        protected final String method;
        protected Map<String, String> params;
        protected Map<String, String> headers;
        protected String type;

        /**
         * The method is the only required value and cannot change after construction.
         */
        public Builder(String method) {
            this.method = method;
        }

        /**
         * Returns a plain Request; subclass builders override this to return their own type.
         */
        public Request build() {
            return new Request(this);
        }

        public Builder endpoint(String endpoint) {
            this.baseUrl = endpoint;
            return this;
        }

        public Builder errorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder failrequest(Request request) {
            this.failRequest = request;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder linkTo(Long rootOperationId) {
            this.rootOperationId = rootOperationId;
            return this;
        }

        public Builder noOfRetries(int noOfRetries) {
            this.noOfRetries = noOfRetries;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder retryDelay(long retryDelay) {
            this.retryDelay = retryDelay;
            return this;
        }

        public Builder successRequest(Request request) {
            this.successRequest = request;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }
    }
}
