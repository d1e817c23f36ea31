package com.normetro.rtsp.header;

/**
 * An RTSP header kept as its raw value, e.g. Content-Base.
 */
public interface ExtensionHeader extends com.normetro.http.header.ExtensionHeader {
}
