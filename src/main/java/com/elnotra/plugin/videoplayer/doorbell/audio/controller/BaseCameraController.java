/*
 * Shared base for camera controllers. It keeps a session-active flag and offers static helpers
 * that subclasses use to create listener sets, add to them, remove from them and clear them. All
 * helpers accept a null set and do nothing with it, which keeps them usable after a subclass has
 * nulled its sets in dispose. The session-active listener methods and reset and dispose are empty
 * hooks.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

import android.os.Build;
import android.util.ArraySet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseCameraController implements CameraController {

    /**
     * Initial capacity of every listener set, a hint only: sets grow as needed.
     */
    private static int DEFAULT_SIZE = 5;

    private boolean mSessionActive;

    /**
     * Null listeners are never stored. Duplicates collapse, because the storage is a Set.
     */
    protected static <T> void addListener(Set<T> listeners, T listener) {
        if (listeners == null || listener == null) return;

        listeners.add(listener);
    }

    /**
     * android.util.ArraySet only exists from API level 23, so older devices get a HashSet.
     */
    protected static <T> Set<T> createSet() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                new ArraySet<T>(DEFAULT_SIZE) :
                new HashSet<T>(DEFAULT_SIZE));
    }

    /**
     * Empties the set in place, so references that others hold still see it empty.
     */
    protected static <T> void removeAll(Set<T> items) {
        if (items == null) return;

        Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Removes the first element equal to the given listener, then stops. Since the set holds no
     * duplicates, that is the only match.
     */
    protected static <T> void removeListener(Set<T> listeners, T listener) {
        if (listeners == null || listener == null) return;

        Iterator<T> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            T l = iterator.next();
            if (l != null && l.equals(listener)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public boolean isActive() {
        return mSessionActive;
    }

    @Override
    public void setActive(boolean active) {
        mSessionActive = active;
    }

    @Override
    public void reset() {

    }

    /**
     * Session-active listeners are accepted but neither stored nor notified.
     */
    @Override
    public void add(SessionActiveListener listener) {

    }

    @Override
    public void remove(SessionActiveListener listener) {

    }

    @Override
    public void dispose() {

    }
}
