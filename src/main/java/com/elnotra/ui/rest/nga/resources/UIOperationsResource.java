/*
 * Runs client-requested actions asynchronously and tracks each one as an Operation. post checks
 * that the action path lies under the partner's ui/client base, queues a new pending Operation in
 * the UIState's OperationQueue and returns it at once. It also submits a task that invokes the
 * action through a RestClient; operationComplete then records the final status and caption, wakes
 * threads waiting on the operation and pushes a MERGE update holding it onto the state's update
 * queue. Clients read operations by id or as a delta that can long-poll. The queue list and each
 * Operation are guarded by their own monitors, and where both are held the list is locked first.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.Operation;
import com.elnotra.ui.rest.nga.data.Operations;
import com.elnotra.ui.rest.nga.data.Update;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/ui/operations/[operationId]")
public class UIOperationsResource {
    static final Logger log = LoggerFactory.getLogger(UIOperationsResource.class);

    /**
     * Status values. Some checks use startsWith on NEW and PENDING, while others use exact equals.
     */
    public static final String NEW = "new";
    public static final String PENDING = "pending";
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    public static final String EXPIRED = "expired";

    /**
     * Per-UIState list of operations, oldest first, trimmed from the front once it grows past a
     * configured size.
     */
    public static class OperationQueue {
        AbstractUIRestService abstractUIRestService;
        List<Operation> operations = new ArrayList<>();

        public OperationQueue(AbstractUIRestService abstractUIRestService) {
            this.abstractUIRestService = abstractUIRestService;
        }

        /**
         * Appends, then removes from the front while the size exceeds the configured maximum
         * (default 30). Trimming stops at the first head whose status starts with pending, so the
         * list can stay above the limit. Example: with a maximum of 30 and 31 entries, a finished
         * head is dropped, but a pending head keeps all 31. notifyAll wakes any getOperations
         * caller waiting for new entries.
         */
        public void addOperation(Operation operation){
            synchronized (operations){
                operations.add(operation);
                int maxQueueSize = abstractUIRestService.getSystemConfigInstance().get("com.elnotra.uirest.getdeltas.maxsize", 30);
                while(operations.size()>maxQueueSize){
                    Operation firstOperation = operations.get(0);
                    synchronized (firstOperation){
                        if(firstOperation.getStatus().startsWith(PENDING)){
                            break;
                        }else{
                            operations.remove(0);
                        }
                    }
                }
                operations.notifyAll();
            }
        }
        /**
         * Linear search by id under the list lock; returns null for an unknown or already trimmed
         * id.
         */
        public Operation getOperation(String operationId){
            synchronized (operations){
                for(Operation operation:operations){
                    if(operation.getId().equals(operationId)){
                        return operation;
                    }
                }
                return null;
            }
        }

        /**
         * Long-poll read of operations whose timestamp is after since, in queue order. With
         * nothing found, it waits up to linger ms from the call start, and addOperation's
         * notifyAll wakes it early. Once a first batch is found, since moves to the last batch
         * entry's timestamp and the wait switches to lingerAfter, measured from that timestamp.
         * The loop then appends newer entries until the list grows or time runs out. Example:
         * since 0 and linger 0 return every operation after one scan. linger 5000 on an empty
         * queue waits up to 5 s.
         */
        public List<Operation> getOperations(long since, long linger, long lingerAfter){
            List<Operation> deltaList = new ArrayList<>();
            long lingerStart = System.currentTimeMillis();
            synchronized (operations){
                int firstBatchSize=0;
                // once a first batch is found, keep lingering for lingerAfter ms to collect newer operations
                while(deltaList.size()==firstBatchSize){
                    for(Operation operation:operations) {
                        synchronized (operation) {
                            if (operation.getTs() > since) {
                                deltaList.add(operation);
                            }
                        }
                    }
                    if(!deltaList.isEmpty() && firstBatchSize==0){
                        firstBatchSize=deltaList.size();
                        lingerStart=deltaList.get(deltaList.size()-1).getTs();
                        since=lingerStart;
                        linger=lingerAfter;
                    }
                    long timeLeft = linger - (System.currentTimeMillis() - lingerStart);
                    if(timeLeft>0){
                        try {
                            // wait releases the list monitor, so addOperation can add while this
                            // thread sleeps; an interrupt is swallowed and the loop rechecks.
                            operations.wait(timeLeft);
                        } catch (InterruptedException ignore) {
                        }
                    }else{
                        break;
                    }
                }
            }
            return deltaList;
        }
    }

    public static void clear(UIResource.UIState uiState){
        clear(uiState,false, null);
    }
    /**
     * Works on a snapshot of all operations, since 0 with no linger returns at once. A forced
     * clear sets every status to error, which may be null, and clears the text. Otherwise a NEW
     * operation becomes FAILED with its text cleared. For any other status, the method blocks
     * while the status equals PENDING, until operationComplete's notifyAll, and leaves the
     * operation untouched.
     */
    public static void clear(UIResource.UIState uiState,boolean forceClear, String error){
        for(Operation o:uiState.operationQueue.getOperations(0,0,0)){
            synchronized (o){
                if(forceClear){
                    o.setStatus(error);
                }else if(o.getStatus().startsWith(NEW)){
                    o.setStatus(FAILED);
                }else {
                    while(PENDING.equals(o.getStatus())){
                        try {
                            // o.wait releases the operation's monitor, letting operationComplete
                            // acquire it and change the status.
                            o.wait();
                        } catch (InterruptedException ignore) {}
                    }
                    continue;
                }
                o.setStatusTxt(null);
            }
        }
    }

    public static Operation getById(UIResource.UIState uiState, String partner, String operationId) throws IOException {
        return uiState.operationQueue.getOperation(operationId);
    }


    /**
     * Holds the operation's lock while setting status and text and appending the caption. The
     * caption must be a List or null because of the cast. notifyAll wakes threads blocked in
     * clear. It then queues a MERGE update carrying only this operation, stamped with the current
     * time.
     */
    private static void operationComplete(UIResource.UIState uiState, Operation operation, String status, String statusTxt, Object caption){
        synchronized (operation){
            operation.setStatus(status);
            operation.setStatusTxt(statusTxt);
            if(caption!=null){
                List captionParams = (List) caption;
                operation.getCaption().addAll(captionParams);
            }
            operation.notifyAll();

            //create a delta for operation completed.
            Update update = new Update();
            update.setTs(System.currentTimeMillis());
            update.setType(DataUpdateType.MERGE.toString());
            Update.Data data = new Update.Data();
            Operations p = new Operations();
            p.getOperation().add(operation);
            data.setOperations(p);
            update.setData(data);
            uiState.updateQueue.addUpdate(update);
        }
    }

    /**
     * Completes an operation by id and does nothing if the id is no longer queued. The text is the
     * primary key localized with one parameter, plus a space and the localized secondary key when
     * given. Example: key K, parameter "Front" and secondary S give icg.string(K,"Front")+"
     * "+icg.string(S). A null primary key yields null text even when a secondary key is present.
     */
    static void operationComplete(UIResource.UIState uiState, String operationId, String status, String statusTxtKey, String priStatusTxtParam, String secStatusTxtKey) {
        Operation operation = uiState.operationQueue.getOperation(operationId);
        if(operation == null){
            return;
        }
        ICGlobal icg = ICGlobalFactory.getInstanceForSessionLocale(uiState.getSession());
        String statusTxt = statusTxtKey==null?null:icg.string(statusTxtKey, priStatusTxtParam)+(secStatusTxtKey!=null?" "+icg.string(secStatusTxtKey):"");
        operationComplete(uiState, operation, status, statusTxt, null);

    }

    AbstractUIRestService abstractUIRestService;
    ExecutorService operationExecutorService;

    @Endpoint(
            adminPermission = "AppKey.rr",
            description = "Get information about a specific operation.",
            gates = "Everyone"
    )
    public Operation get(UIResource.UIState uiState, @PathVar("partner") String partner, @PathVar("operationId") String operationId) throws Exception {
        return uiState.operationQueue.getOperation(operationId);
    }

    @Endpoint(
            adminPermission = "AppKey.rr",
            description = "Get operations delta; if since param is missing will get all operations executed by the client.",
            gates = "Everyone"
    )
    public Operations get(UIResource.UIState uiState, @PathVar("partner") String partner, @HttpParam(description = "timestamp of last Operation received by client.", optional = true, value = "since") Long since,
            @HttpParam(description = "Linger duration in ms", optional = true, value = "linger") Long linger
      ) throws Exception {
        long sinceParam = since ==null?0l: since;
        long lingerParam = linger==null?0l: linger;
        Operations operations = new Operations();
        List<Operation> delta = uiState.operationQueue.getOperations(sinceParam, lingerParam,0);
        operations.getOperation().addAll(delta);
        operations.setTs(System.currentTimeMillis());
        return  operations;
    }
    @Endpoint(
            adminPermission = "AppKey.rr",
            description = "Send an operation from the client. This is the mechanism how a client can control devices/shift/security/sites.",
            gates = "Everyone"
    )
    public Operation post(UIResource.UIState uiState, @PathVar("partner") String partner,@HttpParam("method") String method, @HttpParam("action") String action, RestfulRequest restfulRequest, HttpServletResponse response) throws Exception {
        response.setHeader("X-version", uiState.xVersion);
        ICGlobal icg = ICGlobalFactory.getInstanceForSessionLocale(uiState.getSession());
        // The action must start with "/rest/<partner>/ui/client/" in any letter case, using the
        // state's partner rather than the path partner. Example: with partner p,
        // "/REST/p/UI/client/panel" is accepted.
        String uiclientBase = "/rest/"+uiState.partner+"/ui/client/";
        boolean isSupportedAction = action.toLowerCase().startsWith(uiclientBase.toLowerCase());
        //construct operation
        Operation operation = new Operation();
        operation.setId(UUID.randomUUID().toString());
        operation.setTs(System.currentTimeMillis());

        // An unsupported action is still queued and returned, already FAILED with localized text,
        // and no task is submitted for it.
        if(isSupportedAction){
            operation.setStatus(PENDING);
        }else{
            operation.setStatus(FAILED);
            operation.setStatusTxt(icg.string("STR.ERRORCODES.1.8-OPERATION_NOT_SUPPORTED"));
        }
        uiState.operationQueue.addOperation(operation);
        if(isSupportedAction) {
            // Copies the parameters now so the task does not read the request after this method
            // returns.
            Map<String, String[]> parameterMap = new HashMap<>(restfulRequest.getRequest().getParameterMap());
            operationExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    boolean cancelled;
                    // Decides under the operation's lock whether to run. NEW is turned into FAILED
                    // and skipped. Any status other than PENDING, for example one set by a forced
                    // clear, is skipped and kept. PENDING proceeds.
                    synchronized (operation) {
                        if (NEW.equals(operation.getStatus())) {
                            operation.setStatus(FAILED);
                            operation.setStatusTxt(null);
                            cancelled = true;
                        } else if (!PENDING.equals(operation.getStatus())) {
                            cancelled = true;
                        } else {
                            operation.setStatus(PENDING);
                            cancelled=false;
                        }
                    }
                    if (!cancelled) {
                        RestClient.Response restClientResponse = null;
                        try {
                            // Forwards every parameter except method and action, keeping only the
                            // first value of each, and adds operationId. Example: mode=a&mode=b
                            // yields [mode,a] then [operationId,<id>].
                            List<String[]> actionParameters = new ArrayList<String[]>(parameterMap.size());
                            for (Map.Entry<String, String[]> parameter : parameterMap.entrySet()) {
                                if (!Arrays.asList("method", "action").contains(parameter.getKey())) {
                                    actionParameters.add(new String[]{parameter.getKey(), parameter.getValue()[0]});
                                }
                            }
                            actionParameters.add(new String[]{"operationId", operation.getId()});
                            RestClient restClient = abstractUIRestService.getRestClient(uiState.session);
                            restClientResponse = restClient.invoke(method, false, action, actionParameters.toArray(new String[actionParameters.size()][]), null, null);
                        } catch (Exception e) {
                            // On an exception the response stays null, so the status below is 0
                            // and the operation is marked failed.
                            log.error("Operation error: " + operation.getId(), e);
                        }
                        int status = restClientResponse != null ? restClientResponse.getStatus() : 0;
                        // 200 marks SUCCESS with the response data as caption. 202 leaves the
                        // operation PENDING and queues no update here. Any other status, including
                        // 0, fails it.
                        if (status == javax.servlet.http.HttpServletResponse.SC_OK) {
                            operationComplete(uiState, operation, SUCCESS, null, restClientResponse.dataObject);
                        } else if (status != javax.servlet.http.HttpServletResponse.SC_ACCEPTED) { //put ourselves in waiting
                            String statusTxt = null;
                            boolean statusTxtResolved = false;
                            if (restClientResponse != null) {
                                try {
                                    // Error text comes from the first available source: a
                                    // non-empty error message, the X-icErrorCode header, then the
                                    // lower-case header name. A 500 carrying the generic "Internal
                                    // server error" text is replaced with the localized failure
                                    // message.
                                    if (restClientResponse.getErrorMessage() != null && restClientResponse.getErrorMessage().length() > 0) {
                                        statusTxt = restClientResponse.getErrorMessage();
                                    } else if (restClientResponse.getHeader("X-icErrorCode") != null) {
                                        statusTxt = restClientResponse.getHeader("X-icErrorCode").toString();
                                    } else if (restClientResponse.getHeader("x-icErrorCode") != null) {
                                        statusTxt = restClientResponse.getHeader("x-icErrorCode").toString();
                                    }

                                    if (restClientResponse.getStatus() == HttpServletResponse.SC_INTERNAL_SERVER_ERROR && "Internal server error".equalsIgnoreCase(statusTxt)) {
                                        statusTxt = icg.string("1.34-OPERATION_FAILED");
                                    }
                                    statusTxtResolved = true;
                                } catch (Exception e) {
                                    log.error("Invalid error code returned by: " + method + " " + action, e);
                                }
                            }

                            // With no response, or when reading the error failed, the generic
                            // localized failure is used.
                            if (!statusTxtResolved) {
                                statusTxt = icg.string("1.34-OPERATION_FAILED");
                            }
                            // Error codes are localized under the STR.ERRORCODES. prefix. A result
                            // that still starts with that prefix is left as is; otherwise a period
                            // is appended when missing.
                            if (Utilities.isErrorMessageCode(statusTxt)) {
                                statusTxt = icg.string("STR.ERRORCODES." + statusTxt);
                                if (!statusTxt.startsWith("STR.ERRORCODES.") && statusTxt.charAt(statusTxt.length() - 1) != '.') {
                                    statusTxt += '.';
                                }
                            }


                            operationComplete(uiState, operation, FAILED, statusTxt, restClientResponse != null ? restClientResponse.dataObject : null);
                        }
                    }
                }

            });
        }
        // Returned before the task runs, so a supported action normally reports PENDING here and
        // its outcome is read later by id or through the delta.
        return operation;
    }
}
