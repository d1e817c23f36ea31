/*
 * Turns a raw response body string into a typed value and may throw on bad input.
 */
package com.elnotra.plugin.videoplayer.network;

public interface ResponseParser<T> {

	public T parseData(String data) throws Exception;
}
