package com.elnotra.plugin.shellservices.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity responsible for showing native dialogs
 */

public class ShellDialogActivity extends FragmentActivity {

    private static final String TAG_DIALOG = "notification_dialog_";
    private static final String TAG = ShellDialogActivity.class.getCanonicalName();
    public static final String KEY_ACTIVITY_ID = "activity_id";
    private static final int NO_ACTIVITY_ID = -1;
    public static int id = 0;

    private int mActivityId;

    private boolean doLog;

    /**
     * @param bundle Bundle that includes all the data for creating the new dialog
     * @throws JSONException Exception thrown if json data cannot be parsed
     */
    private void displayDialog(final Bundle bundle) throws JSONException {

        if (bundle == null) {
            return;
        }

        final String data = bundle.getString(ShellDialogFragment.KEY_DIALOG_JSON);

        if (!TextUtils.isEmpty(data)) {
            JSONObject json = new JSONObject(data);

            // Returns 0 when no callback is registered for this activity, otherwise the highest
            // callback id. The fragment treats dialog id 0 as the activity's first dialog.
            int dialogId = CordovaCallbackManager.getInstance(this).generateDialogId(mActivityId);

            ShellDialogFragment dialogFragment = new ShellDialogFragment.Builder()
                    .json(json)
                    .id(dialogId)
                    .activityId(mActivityId)
                    .build();

            // The fragment tag is the prefix plus the dialog id, e.g. notification_dialog_2.
            dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG + dialogId);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doLog = (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // The activity id is read only here, so dialogs from later intents in onNewIntent keep
            // this id. A missing key gives NO_ACTIVITY_ID (-1).
            mActivityId = bundle.getInt(KEY_ACTIVITY_ID, NO_ACTIVITY_ID);
            try {
                displayDialog(bundle);
            } catch (JSONException e) {
                // Malformed dialog data is ignored
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when a dialog could not be displayed
     * @param id Id of the dialog which calls this api
     */
    public void onError(int id) {
        CordovaCallbackManager cbManager = CordovaCallbackManager.getInstance(this);

        CallbackContext cbContext = cbManager.get(mActivityId, id);

        if (cbContext != null) {
            // The failure is delivered through error(), so the caller receives it as an error
            // result.
            cbContext.error("Error while displaying native dialog");
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        try {
            // Extras may be null; displayDialog then returns without showing anything.
            displayDialog(intent.getExtras());
        } catch (JSONException e) {
            // Malformed dialog data is ignored
        }
    }

    /**
     * Called after the a dialog button is pressed
     * @param id Id of the dialog which calls this api
     * @param btnValue String value of the button pressed
     */
    public void onSuccess(int id, String btnValue) {
        final CordovaCallbackManager cbManager = CordovaCallbackManager.getInstance(this);
        final CallbackContext cbContext = cbManager.get(mActivityId, id);

        if (cbContext != null) {
            cbContext.success(btnValue);
        }
    }

    /**
     * Process-wide singleton mapping activity id to a map of callback id to CallbackContext.
     */
    public static class CordovaCallbackManager {
        private static CordovaCallbackManager instance;
        private Map<Integer, Map<Integer, CallbackContext>> mCallbackMap;
        private Application mContext;
        private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Counts every activity in the application, not only this one: +1 on each stop, -1
                // on each destroy.
                ShellDialogActivity.id++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ShellDialogActivity.id--;
            }
        };

        private CordovaCallbackManager(Context context) {
            mCallbackMap = new HashMap<>();

            if(context != null) {
                // Keeps the application context rather than the caller's, so the singleton does
                // not hold an activity. With a null context no lifecycle callbacks are registered.
                mContext = (Application) context.getApplicationContext();
                mContext.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            }
        }

        /**
         * The context is used only when the instance is first created; later calls ignore it.
         */
        public static CordovaCallbackManager getInstance(final Context context) {
            if (instance == null) {
                synchronized (CordovaCallbackManager.class) {
                    if (instance == null) {
                        instance = new CordovaCallbackManager(context);
                    }
                }
            }
            return instance;
        }

        public void clear() {
            if(mContext != null) {
                mContext.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
                mContext = null;
            }

            if(mCallbackMap != null) {
                mCallbackMap.clear();
                mCallbackMap = null;
            }
            // The next getInstance builds a fresh manager; a reference kept to this one has no map
            // left.
            instance = null;
        }

        int generateDialogId(int activityId) {
            Map<Integer, CallbackContext> map = mCallbackMap.get(activityId);

            return (map == null || map.isEmpty()) ? 0 : Collections.max(map.keySet());
        }

        public CallbackContext get(int activityId, int id) {
            Map<Integer, CallbackContext> map = mCallbackMap.get(activityId);
            return (map != null) ? map.get(id) : null;
        }

        public CallbackContext put(int activityId, CallbackContext cbContext) {
            if(cbContext == null) {
                return null;
            }

            Map<Integer, CallbackContext> map = mCallbackMap.get(activityId);

            if(map == null) {
                map = new HashMap<>();
            }

            // Ids increase: the first callback gets 0, each later one the highest id in use plus
            // one, so the newest callback has the highest id. put returns the replaced context,
            // or null.
            int id = map.isEmpty() ? 0 : Collections.max(map.keySet()) + 1;
            CallbackContext callbackContext = map.put(id, cbContext);

            // Stores the map back in case it was newly created above.
            mCallbackMap.put(activityId, map);

            return callbackContext;
        }

        public void remove(int activityId) {
            mCallbackMap.remove(activityId);
        }

        public void remove(int activityId, int callbackId) {
            Map<Integer, CallbackContext> map = mCallbackMap.get(activityId);

            if (map != null) {
                map.remove(callbackId);
            }
        }
    }
}
