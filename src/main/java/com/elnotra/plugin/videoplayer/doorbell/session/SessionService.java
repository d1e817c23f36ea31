/*
 * Process-wide registry mapping session ids to CameraSession instances. getInstance creates the
 * single instance lazily with double-checked locking on a volatile field. add stores a session
 * under its getId(), and get and remove look sessions up by id or by session. dispose empties the
 * registry, and setState forwards a lifecycle state to a registered doorbell session.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

import android.os.Build;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionService {

    private static volatile SessionService instance;

    private Map<Object, CameraSession> mSessionMap;

    private SessionService() {
        // ArrayMap on Lollipop and later, HashMap below; both are used only through the Map
        // interface.
        mSessionMap = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                new ArrayMap<Object, CameraSession>() :
                new HashMap<Object, CameraSession>();
    }

    public static SessionService getInstance() {
        if (instance == null) {
            synchronized (SessionService.class) {
                if (instance == null) {
                    instance = new SessionService();
                }
            }
        }
        return instance;
    }

    public void add(CameraSession session) {
        if (mSessionMap == null || session == null) {
            return;
        }
        // A session whose id is already registered replaces the earlier one.
        mSessionMap.put(session.getId(), session);
    }

    public void dispose(boolean disconnect) {
        if (mSessionMap == null) {
            return;
        }

        for (Iterator<Map.Entry<Object, CameraSession>> iterator = mSessionMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Object, CameraSession> entry = iterator.next();
            // Every entry is removed; sessions are disposed only when disconnect is true,
            // otherwise they are just unregistered.
            if (disconnect) {
                CameraSession session = entry.getValue();
                if (session != null) {
                    session.dispose();
                }
            }
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the entry set.
            iterator.remove();
        }
    }

    public CameraSession get(Object id) {
        if (mSessionMap == null || id == null) {
            return null;
        }
        return mSessionMap.get(id);
    }

    public void remove(CameraSession session) {
        if (mSessionMap == null || session == null) {
            return;
        }
        mSessionMap.remove(session.getId());
    }

    public void remove(Object id) {
        if (mSessionMap == null || id == null) {
            return;
        }
        mSessionMap.remove(id);
    }

    public synchronized CameraSession setState(Object iRid, Object state) {
        if (iRid == null || mSessionMap == null) {
            return null;
        }
        // A value that is not a STATE, or a session that is missing or not a DoorbellSession,
        // returns null without forwarding anything.
        if (!(state instanceof BaseCameraSession.STATE)) {
            return null;
        }

        CameraSession session = mSessionMap.get(iRid);
        if (session == null || !(session instanceof DoorbellSession)) {
            return null;
        }

        session.onSessionStateChanged((BaseCameraSession.STATE) state);
        return session;
    }
}
