/*
 * Keeps a process-wide registry that maps string keys to Syncable classes and builds one instance
 * per key on first request. Callers register classes with put; getSyncable then calls the
 * registered class's Context constructor by reflection, caches the object, and returns the cached
 * one on later calls with the same key. After clear, both maps are null, so put and getSyncable
 * return null until getInstance builds a new manager.
 */
package com.elnotra.plugin.videoplayer.network.sync;

import android.content.Context;

import androidx.collection.ArrayMap;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class SynchronizerManager {

    private static volatile SynchronizerManager instance;

    private Map<String, Class<? extends Syncable>> map;
    private Map<String, Syncable> instances;

    private SynchronizerManager() {
        map = new ArrayMap<>();
        instances = new ArrayMap<>();
    }

    /**
     * Double-checked locking; the volatile field lets other threads see the manager only once it
     * is fully built.
     */
    public static SynchronizerManager getInstance() {
        if (instance == null) {
            synchronized (SynchronizerManager.class) {
                if (instance == null) {
                    instance = new SynchronizerManager();
                }
            }
        }

        return instance;
    }

    public void clear() {
        if (map != null) {
            map.clear();
            map = null;
        }

        if (instances != null) {
            instances.clear();
            instances = null;
        }

        instance = null;
    }

    public Syncable getSyncable(String key, Context context) {
        if (instances == null || map == null || key == null) {
            return null;
        }

        // A cached instance wins, so a class registered later under an already instantiated key is
        // not used.
        Syncable syncable = instances.get(key);
        if (syncable == null) {
            try {
                Class<? extends Syncable> syncableClass = map.get(key);
                if (syncableClass != null) {
                    // Any caught reflection failure is printed and swallowed, so null is returned,
                    // nothing is cached and the next call tries again.
                    syncable = syncableClass.getConstructor(Context.class).newInstance(context);
                    instances.put(key, syncable);
                }

            } catch (InstantiationException ie) {
                ie.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
        }

        return syncable;
    }

    public Class<?> put(String key, Class<? extends Syncable> syncable) {
        if (key == null || map == null) {
            return null;
        }

        // Returns the class that was registered under the key before, or null if there was none.
        return map.put(key, syncable);
    }
}
