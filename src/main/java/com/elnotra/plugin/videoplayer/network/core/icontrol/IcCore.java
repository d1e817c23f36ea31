/*
 * Runs each HTTP request on a bounded thread pool and tracks it by id. submit wraps the request in
 * an IcHttpTask, wraps that in a FutureTask, stores the future in the shared IcDisposer under the
 * task's id and only then hands it to the executor. get and cancel look the id up in that same
 * disposer. Each task is also given the disposer, so a finished task can drop its own entry.
 */
package com.elnotra.plugin.videoplayer.network.core.icontrol;

import com.elnotra.plugin.videoplayer.network.Core;
import com.elnotra.plugin.videoplayer.network.DataListener;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.core.icontrol.task.IcHttpTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IcCore implements Core {

  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  /**
   * With 4 processors the pool keeps 5 core threads and grows to 9. Threads beyond the core 5
   * start only once the 128-slot queue is full, and if the queue and all 9 threads are busy,
   * execute throws RejectedExecutionException.
   */
  private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
  private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
  private static final int KEEP_ALIVE = 1;

  private final ThreadFactory sThreadFactory = new ThreadFactory() {

    private final AtomicInteger mCount = new AtomicInteger(1);

    public Thread newThread(Runnable r) {
      return new Thread(r, "IcTask #" + mCount.getAndIncrement());
    }
  };

  private BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

  private ThreadPoolExecutor threadPollExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
      MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, poolWorkQueue, sThreadFactory);

  private final IcDisposer disposer;

  public IcCore() {
    this.disposer = new IcDisposer();
  }

  @Override
  public void cancel(final String taskId) {
    disposer.cancel(taskId);
  }

  @Override
  public void dispose(boolean shouldDisposeAll) {
    // The disposer is cleared first. With true, shutdownNow interrupts running tasks and drops
    // queued ones. With false, the caller blocks for up to 1.5 seconds, and the pool is shut down
    // only if that wait is interrupted.
    disposer.cancel();

    if (!shouldDisposeAll) {
      try {
        threadPollExecutor.awaitTermination(1500, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        threadPollExecutor.shutdown();
      }
    } else {
      threadPollExecutor.shutdownNow();
    }
  }

  @Override
  public Future get(final String taskId) {
    return disposer.get(taskId);
  }

  @Override
  public String submit(Request pRequest) {
    // The future is stored before the task is handed to the pool, so its id is in the disposer
    // before the task can run.
    IcHttpTask task = new IcHttpTask(pRequest, disposer);
    FutureTask f = new FutureTask(task);
    final String uuid = task.getId();
    disposer.put(uuid, f);
    threadPollExecutor.execute(f);
    return uuid;
  }

  @Override
  public void submit(Request pRequest, DataListener pListener) {
    @SuppressWarnings("unchecked")
    IcHttpTask task = new IcHttpTask(pRequest, disposer, pListener);
    FutureTask f = new FutureTask(task);
    final String uuid = task.getId();
    disposer.put(uuid, f);
    threadPollExecutor.execute(f);
  }
}
