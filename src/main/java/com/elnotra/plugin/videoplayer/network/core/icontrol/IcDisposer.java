/*
 * Maps task ids to their futures for IcCore and the running tasks. Every method holds this
 * instance's lock, because the plain HashMap is used from both caller and pool threads. put
 * cancels an older future stored under the same id, remove and cancel() only drop entries, and
 * cancel(id) also interrupts the future.
 */
package com.elnotra.plugin.videoplayer.network.core.icontrol;

import com.elnotra.plugin.videoplayer.network.Disposer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public class IcDisposer implements Disposer {

  private Map<String, Future> map = new HashMap<String, Future>();

  public void cancel() {
    synchronized (this) {
      map.clear();
    }
  }

  /**
   * A null or unknown id does nothing.
   */
  public synchronized void cancel(final String id) {
    if (id != null) {
      final Future f = map.remove(id);
      if (f != null) {
        f.cancel(true); // interrupt the thread if is running
      }
    }
  }

  public synchronized Future get(final String id) {
    if (id != null) {
      return map.get(id);
    }

    return null;
  }

  public synchronized void put(final String id, final Future f) {
    // if an entry already exists for this id, drop it and cancel the previous future
    if (map.containsKey(id)) {
      final Future fut = map.remove(id);
      if (fut != null) {
        fut.cancel(true);
      }
    }
    map.put(id, f);
  }

  public synchronized void remove(final String id) {
    if (id != null) {
      map.remove(id);
    }
  }
}
