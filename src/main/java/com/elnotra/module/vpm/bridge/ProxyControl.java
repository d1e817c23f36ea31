/*
 * Contract between the forwarding-proxy listener and its sessions: maps a local client port to its
 * upstream server, carries proxy credentials and authentication state, and receives session error
 * and status reports.
 */
package com.elnotra.module.vpm.bridge;

import java.net.InetSocketAddress;

public interface ProxyControl {

    public enum AuthState {
        UNAUTH,
        INPROGESS,
        COMPLETED
    }

    public InetSocketAddress getServerAddress(int localPort);

    public void setState(AuthState authState);

    public void onError(String errorMessage, String sessionId);

    public void onStatus(String proxyUser, String proxyPwd, boolean authenticated);

    public String getUsername();

    public String getPassword();

    public AuthState getState();
}
