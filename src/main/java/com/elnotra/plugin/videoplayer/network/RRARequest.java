/*
 * Request built from a Command: the builder takes the HTTP method from the command and defaults to
 * one retry. Its endpoint, errorListener, headers and params setters behave as in Request.Builder
 * but return this narrower builder type.
 */
package com.elnotra.plugin.videoplayer.network;

import com.elnotra.plugin.videoplayer.network.model.Command;

import java.util.Map;

public class RRARequest<T> extends Request<T> {

    protected RRARequest(Builder builder) {
        super(builder);
    }

    @Override
    public T parseData(String data) throws Exception {
        // Defers to Request, whose parseData returns null, so an RRARequest yields no parsed data
        // unless a subclass overrides this.
        return super.parseData(data);
    }

    public static class Builder extends Request.Builder {

        protected final Command mCommand;

        public Builder(Command command) {
            super(command.getMethod());

            mCommand = command;

            // Default of one retry; a later noOfRetries call on the builder overwrites it.
            noOfRetries = 1;

        }

        @Override
        public RRARequest build() {
            return new RRARequest(this);
        }

        @Override
        public Builder endpoint(String endpoint) {
            this.baseUrl = endpoint;
            return this;
        }

        @Override
        public Builder errorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        @Override
        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @Override
        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }
    }
}
