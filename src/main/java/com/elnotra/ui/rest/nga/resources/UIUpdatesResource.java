package com.elnotra.ui.rest.nga.resources;

import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.Operations;
import com.elnotra.ui.rest.nga.data.Update;
import com.elnotra.ui.rest.nga.data.Updates;
import com.elnotra.ui.rest.nga.util.HistorySummaryAggregator;
import com.elnotra.ui.rest.nga.util.MoreDataHandler;
import com.elnotra.ui.rest.nga.util.UpdateFilter;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
* Return client view deltas from the specified since timestamp.  Until the linger duration has expired or new
 * updates are available, this call will wait for delta data from the server.  The returned data will be
 * Update objects wrapped in an Updates resource.  The returned ts reflects the ts through which the
 * updates have been applied.
 * 
 * Access: AppKey.rr
 * Gates: Everyone
 * 
 * com.elnotra.uirest.getdeltas.maxsize
 * com.elnotra.uirest.getdeltas.eventclusterwindowms
 * 
 * Properties:
 *   since=[TS]: The timestamp of the last received delta
 *   linger=[ms]: The maximum time to block waiting for new updates
 */
@Resource("[partner]/ui/updates")
public class UIUpdatesResource
{
    UIResource.ClientResource clientResource;
    SecurityResource securityResource;
    UIOperationsResource uiOperationsResource;

    public static void beforeUpdateAdd(Update update) {
        if (update.getData() != null && update.getData().getClient() != null && update.getData().getClient().getHvwData() != null) {
            update.getData().getClient().getHvwData().setTs(System.currentTimeMillis());
        }
    }

    public interface ServiceUpdatesRequestProcessor {
        void process(HttpServletRequest request, HttpServletResponse response);
    }

    ServiceUpdatesRequestProcessor serviceUpdatesRequestProcessor;

    @Endpoint(gates="Everyone",
        description="Get initial client state or deltas for the client when since is specified.",
        adminPermission="AppKey.rr")
    public Updates get(UIResource.UIState xstate,
        HttpSession xsession,
        @PathVar("partner") String partner,
        @HttpParam(value="since",description = "timestamp of last Update received by client.",optional = true) Long since,
        @HttpParam(value="linger",description = "Linger duration in ms",optional = true) Long linger,
        @HttpParam(value="exclude",description = "A comma-separated list of element filtered out",optional = true) String exclude,
        @HttpParam(value="include",description = "A comma-separated list of element filtered in",optional = true) String include,
        @HttpParam(value="only",description = "A comma-separated list of element filtered in",optional = true) String only,
        @HttpParam(value="more",optional = true) String more,
        @HttpParam(value="fullClientState",optional = true) Boolean fullClientState,
        HttpServletRequest servletRequest,
        HttpServletResponse servletResponse)
        throws Exception {

        // Echoes the session's X-version on every response, including the initial full-state
        // reply.
        servletResponse.setHeader("X-version",xstate.xVersion);
        //Give the application an opportunity to process the request
        if (serviceUpdatesRequestProcessor != null) {
            // A failure in the optional request processor is swallowed so the updates call still
            // completes.
            try {
                serviceUpdatesRequestProcessor.process(servletRequest,servletResponse);
            } catch (Exception ignored) {
            }
        }

        (new MoreDataHandler(xstate,more)).handleMoreData();

        // A missing since counts as 0, which selects the full-state branch below. A missing linger
        // means no blocking: getUpdates returns at once when nothing is queued.
        long sinceTs = since != null ? since : 0;
        long threshold = linger != null ? linger : 0;
        // Sessions below V6_0 filter with the include parameter; newer sessions use only, and
        // include is ignored.
        String finalInclude = Version.isLessThan(xstate.getSession(),Version.V6_0) ? include : only;
        UpdateFilter updateFilter = new UpdateFilter(finalInclude,exclude);

        Updates updates = new Updates();

        // On initial entry we always return the current complete state of the client.
        if (sinceTs == 0) {
            final Update update = new Update();
            final Update.Data data = new Update.Data();
            boolean clientState = fullClientState != null ? fullClientState.booleanValue() : false;
            data.setClient(clientState ? clientResource.getClientState(xstate,xsession,partner) : clientResource.get(xstate,xsession,partner));
            final Operations operations = uiOperationsResource.get(xstate,partner,null,null);
            // Only the enclosing REPLACE_ALL update carries a timestamp; the operations block is
            // sent without one.
            operations.setTs(null);
            data.setOperations(operations);

            update.setTs(System.currentTimeMillis());
            update.setData(data);
            update.setType(DataUpdateType.REPLACE_ALL.toString());
            beforeUpdateAdd(update);
            updates.getUpdate().add(update);
            // The client sends this ts back as since on its next call, which moves it to the delta
            // branch.
            updates.setTs(System.currentTimeMillis());
            updates.setCount(updates.getUpdate().size());
            updates = updateFilter.filterUpdates(xstate,updates);
        }
        // On re-entry return the queued deltas received since the client's last update. Updates arriving within the
        // event cluster window are returned together as a whole.
        else {

            // If a recorded silent alarm falls within this request's window then report it now.
            if (xstate.silentAlarmTS > sinceTs && xstate.silentAlarmTS <= Math.max(sinceTs + threshold, System.currentTimeMillis())) {
                // Reports alarms stamped after since and no later than since + linger or now,
                // whichever is later. Resetting to 0 keeps the same alarm from being reported twice.
                securityResource.delayedAlarmUpdate(xstate);
                xstate.silentAlarmTS = 0;
            }

            // Remove expired events.
            xstate.expireEvents();

            // Purge queued updates older than the client's last update, keeping a 10 second buffer to avoid any
            // possible delta holes in the UI state.
            final long purgeTS = sinceTs - 10000;
            // The purge keeps updates newer than since - 10000 ms. For example, since = 1,000,000
            // keeps updates stamped after 990,000. A purgeTS of exactly 0 empties the whole queue.
            xstate.updateQueue.cleanUpdates(purgeTS);

            // Return the updates -- note the queue itself performs updates filtering and history summary merging. If there
            // are already queued updates since the specified sinceTS they will be returned immediately. If a threshold is
            // provided then we will block for up to that long waiting for any new updates to be available. If the
            // timeout period elapses without new updates then an empty list is returned.
            long eventClusterWindowMs = xstate.abstractUIRestService.getSystemConfigInstance().get("com.elnotra.uirest.getdeltas.eventclusterwindowms",500L);
            // The returned ts becomes the client's next since, so it must not move past any update
            // not yet delivered.
            long deltaTS = xstate.updateQueue.getUpdates(xstate,updates,updateFilter,sinceTs,threshold,eventClusterWindowMs);
            updates.setTs(deltaTS);

            updates.setCount(updates.getUpdate().size());
        }

        return updates;
    }

    public static class UpdateQueue {
        private volatile long lastUpdateTs;
        private Lock readLock;
        private Lock writeLock;
        private Condition newUpdatesCondition;
        List<Update> updates;
        AbstractUIRestService abstractUIRestService;

        public UpdateQueue(AbstractUIRestService abstractUIRestService) {
            ReadWriteLock rwl=new ReentrantReadWriteLock();
            readLock=rwl.readLock();
            writeLock=rwl.writeLock();
            // The condition hangs off the write lock because a ReentrantReadWriteLock read lock
            // does not support conditions. Waiters must therefore hold the write lock.
            newUpdatesCondition = writeLock.newCondition();
            updates= new ArrayList<Update>();
            this.abstractUIRestService = abstractUIRestService;
        }

        private boolean newUpdates(long ts,Update lastProcessedUpdate) {
            // Comparing the tail with the last update already scanned keeps a waiter from spinning
            // on queued updates that are newer than ts but were all filtered out. If the tail
            // changed, even by trimming, the queue is rescanned.
            return updates.size()>0 && lastUpdateTs>ts && updates.get(updates.size()-1)!=lastProcessedUpdate;
        }

        private void setLastUpdateTs(Update update) {
            // lastUpdateTs is the newest ts among the new update and everything still queued,
            // whatever the insertion order.
            lastUpdateTs=update.getTs();
            for (Update existing:updates)
                if (lastUpdateTs<existing.getTs())
                    lastUpdateTs=existing.getTs();
        }

        public void addUpdate(Update update) {
            // maxsize defaults to 30. The oldest entries by insertion order are dropped first.
            int maxUpdates = abstractUIRestService.getSystemConfigInstance().get("com.elnotra.uirest.getdeltas.maxsize",30);
            writeLock.lock();
            try {
                updates.add(update);

                //Trim the queue if necessary
                while (updates.size()>maxUpdates)
                    updates.remove(0);

                setLastUpdateTs(update);
                newUpdatesCondition.signalAll();
            } finally {
                writeLock.unlock();
            }

        }

        //Remove old updates. The oldies are of no interest.
        public void cleanUpdates(long xTs) {
            List<Update> filtered= new ArrayList<Update>();
            writeLock.lock();
            try {
                for (Update update:updates) {
                    //Keep only updates newer than xTs; a zero xTs drops them all
                    if (update.getTs()>xTs && xTs!=0) {
                        filtered.add(update);
                    }
                }
                updates.clear();
                updates.addAll(filtered);
            } finally {
                writeLock.unlock();
            }

        }

        //Lingers for a period before returning an empty list in case new updates arrive.
        // Returns the TS of the last update
        public long getUpdates(
            UIResource.UIState xstate,Updates rupdates,UpdateFilter updateFilter,long xTS,long threshold, long deltaWindow) {
            long startTS = System.currentTimeMillis();
            // With no newer updates the request's start time is returned, so the client's next
            // since never goes backwards below it.
            long updateTS = startTS;

            List<Update> queuedUpdates = new ArrayList<Update>();
            int queuedSize = 0;

            // When no updates are queued initially we linger for up to threshold waiting for new ones.
            // Once any updates are queued we only linger for a short period (deltaWindow) allowing additional
            // updates to trickle in. The result set is then returned as a whole such that the client may repaint on a
            // much less frequent schedule.

            Update lastProcessedUpdate = null;
            // The loop runs at most two scans once anything is found: one to collect, then one
            // more after the cluster window, before the final else breaks.
            while (queuedUpdates.size() == queuedSize) {
                readLock.lock();
                try {
                    for (Update update : updates) {
                        boolean included = update.getTs()>xTS &&
                            (queuedSize<=0 || !queuedUpdates.contains(update)) &&
                            updateFilter.isUpdateIncluded(xstate,update);
                        if (included) {
                            beforeUpdateAdd(update);
                            queuedUpdates.add(update);
                            if (update.getTs() > updateTS)
                                updateTS = update.getTs();
                        }
                    }
                    // We will have to hold a reference to the last update processed in case it is already cleared
                    // from the list before we acquire the write lock.
                    if (!updates.isEmpty()) {
                        lastProcessedUpdate = updates.get(updates.size() - 1);
                    }
                } finally {
                    readLock.unlock();
                }

                // If none of the updates in the queue are applicable, we linger until new updates arrive or
                // the threshold has elapsed.
                if (queuedUpdates.isEmpty()) {
                    writeLock.lock();
                    try {
                        // The check is repeated under the write lock because an add between
                        // releasing the read lock and taking the write lock would have signalled
                        // nobody. The finally still unlocks on continue.
                        if (newUpdates(xTS,lastProcessedUpdate)) continue;
                        // Remaining linger is measured from the request start. For example,
                        // threshold 30000 with 12000 ms gone waits up to 18000 ms more.
                        long lt=threshold-(System.currentTimeMillis()-startTS);
                        if (lt>0) {
                            // A signal, a timeout or a spurious wakeup all just lead to another
                            // scan. Interrupts are swallowed, which clears the thread's interrupt
                            // status.
                            newUpdatesCondition.await(lt,TimeUnit.MILLISECONDS);
                        } else {
                            break;
                        }
                    } catch (InterruptedException e) {
                    } finally {
                        writeLock.unlock();
                    }
                }

                // On the first batch of updates we wait out the rest of the window (deltaWindow) to let further
                // updates arrive before reading the queue again
                else if (queuedSize==0) {
                    // The window is timed from the ts of the last collected update, not from now.
                    // For example, deltaWindow 500 with that update stamped 200 ms ago sleeps 300
                    // ms.
                    startTS = queuedUpdates.get(queuedUpdates.size()-1).getTs();
                    long lt=deltaWindow-(System.currentTimeMillis()-startTS);
                    try {
                        if (lt>0)
                            Thread.sleep(lt);
                    } catch (InterruptedException e) {
                    }
                    // Recording the batch size turns the next pass into the final scan.
                    queuedSize = queuedUpdates.size();
                }

                // We have some updates and a full deltaWindow has elapsed; return them together.
                else {
                    break;
                }

            }

            // Consolidate the aggregate historySummary associated with any history updates.
            HistorySummaryAggregator hsa = new HistorySummaryAggregator(queuedUpdates);

            // Add all of the updates to the return parameter.
            rupdates.getUpdate().addAll(hsa.getUpdatesWithMergedHistorySummary());

            return updateTS;
        }

    }

}
