/*
 * Shows one native alert dialog for ShellDialogActivity and reports which button ended it. The
 * Builder packs the JSON text, dialog id and activity id into the arguments, and onCreate copies
 * them into fields. onCreateDialog parses the JSON into a message and up to two buttons. A click
 * reports its label through the activity's onSuccess. A fragment destroyed without a reported
 * click sends the left label instead. Dialog id 0 marks the activity's first dialog, whose close
 * also finishes the activity.
 */
package com.elnotra.plugin.shellservices.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment that shows a native dialog
 */

public class ShellDialogFragment extends DialogFragment {
    private static final String TAG = ShellDialogFragment.class.getCanonicalName();

    private static final String KEY_MESSAGE = "messageStr";
    private static final String KEY_LEFT_BTN_LABEL = "leftBtnLabelStr";
    private static final String KEY_RIGHT_BTN_LABEL = "rightBtnLabelStr";
    public static final String KEY_DIALOG_JSON = "dialog_json";
    public static final String KEY_DIALOG_ID = "dialog_id";
    public static final String KEY_ACTIVITY_ID = "activity_id";

    private int mDialogId;
    private int mActivityId;
    private String mData;

    /**
     * Static, so every instance shares the value computed by the most recent onActivityCreated;
     * until then it is false and nothing is logged.
     */
    private static boolean doLog;
    /**
     * Set once a click has reached the activity; sendDefaultCBResult checks it so a dialog does
     * not report both a clicked label and the default one.
     */
    private boolean cbCalled = false;

    private void finishActivity() {
        final Activity activity = getActivity();
        if(activity != null ) {
            activity.finish();
            // Passing 0 for both animations closes the activity without a transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns null instead of throwing when the object is null (as after a failed parse), the key
     * is null or the key is absent, so callers treat a missing label or message as not set.
     */
    private static String getStringValue(JSONObject json, String key) {
        if(json == null || key == null) {
            return null;
        }

        try {
            return json.getString(key);
        }
        catch (JSONException e) {
            if(doLog) {
                Log.w(TAG, "Could not retrieve key: " + key, e);
            }
        }

        return null;
    }

    /**
     * Handles the behaviour after a button is clicked
     * @param value value of the pressed button label
     */
    private void handleBtnClick(String value) {
        final Activity activity = getActivity();
        // Without a ShellDialogActivity host nothing is reported and cbCalled stays false.
        if(activity != null && activity instanceof ShellDialogActivity) {
            ((ShellDialogActivity) activity).onSuccess(mDialogId, value);
            // The callback has received its result, so its entry under this activity and dialog id
            // is removed.
            ShellDialogActivity.CordovaCallbackManager.getInstance(getContext()).remove(mActivityId, mDialogId);

            cbCalled = true;
        }

        // Only dialog id 0 closes its activity. Example: with callbacks 0 and 1 registered the
        // activity generated id 1, so this dialog is dismissed and the activity stays; with only
        // callback 0 the id is 0, so all of the activity's callbacks are dropped and it finishes.
        if(mDialogId != 0) {
            dismiss();
        } else {
            ShellDialogActivity.CordovaCallbackManager.getInstance(getContext()).remove(mActivityId);
            finishActivity();
        }
    }

    /**
     * Sends the callback result when no buttons are pressed
     */
    private void sendDefaultCBResult() {
        // Runs from onDestroy, so a close without a click, such as the back key, still delivers a
        // result: the left button label, if the JSON has one.
        if(!cbCalled) {
            try {
                JSONObject dataObj = new JSONObject(mData);
                String defaultCBValue = getStringValue(dataObj, KEY_LEFT_BTN_LABEL);

                if(defaultCBValue != null) {
                    final Activity activity = getActivity();
                    if (activity != null && activity instanceof ShellDialogActivity) {
                        ((ShellDialogActivity) activity).onSuccess(mDialogId, defaultCBValue);
                    }
                }
            } catch (JSONException e) {
                if(doLog) {
                    Log.w(TAG, "Could not parse json data", e);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doLog = (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();

        // Bundle lookups give null for a missing JSON entry (the Builder got no JSON) and 0 for
        // missing ids.
        mData = arguments.getString(KEY_DIALOG_JSON);
        mDialogId = arguments.getInt(KEY_DIALOG_ID);
        mActivityId = arguments.getInt(KEY_ACTIVITY_ID);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        JSONObject dataObj = null;

        // Not cancelable, so the dialog's own cancel handling is off; the back key is handled by
        // the key listener below.
        this.setCancelable(false);

        try {
            dataObj = new JSONObject(mData);
        } catch (JSONException e) {
            if(doLog) {
                Log.w(TAG, "Could not parse json data", e);
            }
        }

        final String msgStr = getStringValue(dataObj, KEY_MESSAGE);
        final String leftBtnLabelStr = getStringValue(dataObj, KEY_LEFT_BTN_LABEL);
        final String rightBtnLabelStr = getStringValue(dataObj, KEY_RIGHT_BTN_LABEL);

        // With no message and no buttons, dismissal is requested; the builder below still runs and
        // returns a dialog.
        if(msgStr == null && leftBtnLabelStr == null && rightBtnLabelStr == null) {
            dismiss();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msgStr);

        // The right label becomes the positive button and the left label the negative one; each
        // click passes its own label to handleBtnClick.
        if(rightBtnLabelStr != null) {
            builder.setPositiveButton(rightBtnLabelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleBtnClick(rightBtnLabelStr);
                }
            });
        }

        if(leftBtnLabelStr != null) {
            builder.setNegativeButton(leftBtnLabelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleBtnClick(leftBtnLabelStr);
                }
            });
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed on both down and up events but dismisses only on the
                // non-down event, so one press closes the dialog once, without a click being
                // reported.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return true;
                }
                return false; // Propagate other keys to Activity
            }
        });

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        sendDefaultCBResult();

        // The first dialog of the activity finishes the activity as well
        if(mDialogId == 0) {
            // Runs after sendDefaultCBResult, so the default result goes out before the activity
            // finishes; this also covers a back-key close, which never passes through
            // handleBtnClick.
            finishActivity();
        }
    }

    public static class Builder {
        private JSONObject mJson;
        private int mId;
        private int mActivity;

        /**
         * Set the id of the activity hosting the dialog
         * @param activityId Id of the activity
         * @return this builder object
         */
        public Builder activityId(int activityId) {
            mActivity = activityId;
            return this;
        }

        public ShellDialogFragment build() {
            Bundle bundle = new Bundle();

            if(mJson != null) {
                bundle.putString(KEY_DIALOG_JSON, mJson.toString());
            }

            bundle.putInt(ShellDialogFragment.KEY_DIALOG_ID, mId);
            bundle.putInt(ShellDialogFragment.KEY_ACTIVITY_ID, mActivity);

            ShellDialogFragment fragment = new ShellDialogFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        /**
         * Set the id of the dialog
         * @param id Id of the dialog
         * @return this builder object
         */
        public Builder id(int id) {
            mId = id;
            return this;
        }

        /**
         * Set the json data that will be used to create the dialogs
         * @param json JSON object containing all the data for the dialog
         * @return this builder object
         */
        public Builder json(JSONObject json) {
            mJson = json;
            return this;
        }
    }
}
