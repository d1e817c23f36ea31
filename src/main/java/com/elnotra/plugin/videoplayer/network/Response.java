/*
 * Mutable holder for a call's result: parsed data, a result code and a timestamp, each null or 0
 * until its setter is called.
 */
package com.elnotra.plugin.videoplayer.network;

public class Response<T> {

    private T data;
    private int resultCode;
    private long ts;

    public Response() {
    }

    public T getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public long getTs() {
        return ts;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
