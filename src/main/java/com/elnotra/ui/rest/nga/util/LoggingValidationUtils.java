package com.elnotra.ui.rest.nga.util;

/**
 * Utils to validate logging
 */
public class LoggingValidationUtils {

    /**
     * True only for an IllegalStateException whose message contains the phrase. A null message
     * returns false.
     */
    public static boolean isSessionExpiredException(Throwable throwable){
        // The following check is to filter the IllegalStateException which occurs after session expires.
        return throwable instanceof IllegalStateException && throwable.getMessage() != null
                && throwable.getMessage().contains( "Session already invalidated" );
    }

}
