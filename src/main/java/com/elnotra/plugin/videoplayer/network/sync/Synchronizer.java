package com.elnotra.plugin.videoplayer.network.sync;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Synchronizer annotation to associate a field with a sync class.
 * <p/>
 * @see Syncable
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Synchronizer {

    /**
     * @return key to be matched to a {@link Syncable} within a {@link SynchronizerManager}.
     */
    String key();

}
