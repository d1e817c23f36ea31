package com.elnotra.module.vpm.token;

public class TokenConfig
{
    public static final String HEADER_NAME = "X-videoToken";

    // Token lifetime in milliseconds (15 minutes)
    public static long ttlMillis = 900000L;
}
