/*
 * Holds an app and login pair and formats a signed header value of the form
 * app=...;login=...;ts=...;sig=..., where ts is an expiry time in milliseconds and sig comes from
 * VideoTokens.computeSignature.
 */
package com.elnotra.module.vpm.token;

import java.util.Locale;

/*
 * Builds the value of an X-videoToken request header.
 */
public class VideoToken2
{
    private String app;
    private String login;
    private static final String TOKEN_FORMAT="app=%s;login=%s;ts=%d;sig=%s";

    public VideoToken2(String app, String login)
    {
        this.app=app;
        this.login=login;
    }

    public String getApp()
    {
        return app;
    }

    public String buildToken(long expirationTime)
    {
        String header="";
        String sig=VideoTokens.computeSignature(app, login, expirationTime);
        header=String.format(Locale.ROOT, TOKEN_FORMAT, app, login, expirationTime, sig);
        return header;
    }

    public String getLogin()
    {
        return login;
    }

    public String getVideoToken()
    {
        // Expiry is the current time plus TokenConfig.ttlMillis, the largest future ts that
        // validateToken accepts.
        return buildToken(System.currentTimeMillis()+TokenConfig.ttlMillis);
    }
}
