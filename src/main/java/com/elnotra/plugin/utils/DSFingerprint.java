/*
 * Cordova plugin that asks the user to confirm the device lock screen credential and reports the
 * outcome to JavaScript. execute stores the caller's callback and, on a worker thread, builds a
 * title and description from the first argument before showAuthenticationScreen starts the system
 * confirm screen. onActivityResult then sends success or error to the stored callback. A success
 * that arrives with no stored callback sets mFingerprintAuthenticated instead, and the next verify
 * call on API 23 or higher answers success without the screen and clears it.
 */
package com.elnotra.plugin.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.elnotra.nga.mobile.NgaTouchscreen;
import com.elnotra.nga.mobile.R;
import com.elnotra.nga.mobile.log.NgaLog;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DSFingerprint extends CordovaPlugin {

    private static final String TAG = DSFingerprint.class.getCanonicalName();
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

    private boolean doLog = false;
    private KeyguardManager keyguardManager;
    /**
     * Replaced by each execute call, so onActivityResult answers the most recent caller.
     */
    private CallbackContext fpCallbackContext;
    private boolean mFingerprintAuthenticated = false;

    private void showAuthenticationScreen(String title, String desc) {
        // Create the Confirm Credentials screen.
        keyguardManager = (KeyguardManager) cordova.getActivity().getSystemService(Context
                .KEYGUARD_SERVICE);
        // Below API 23 (M) nothing starts and no result is sent; execute calls this only on M or
        // higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, desc);
            // The intent is null when the device has no secure lock screen. In that case no screen
            // starts and an error is sent to the caller.
            if (intent != null) {
                // Registers this plugin so Cordova routes the result for this request code to
                // onActivityResult.
                cordova.setActivityResultCallback(this);
                cordova.getActivity().startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
            } else if (fpCallbackContext != null) {
                fpCallbackContext.error("No secure lock screen is set up on this device");
            }
        }
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext
            callbackContext) throws JSONException {
        doLog = (cordova.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        fpCallbackContext = callbackContext;

        if ("dsFingerPrintVerify".equals(action)) {
            MainActivity.pauseWebviewJavascript = false;
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        // When the app is not in the foreground the call ends without sending any
                        // result to the JavaScript callback.
                        if (!NgaTouchscreen.isInForeground) {
                            return;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (mFingerprintAuthenticated && fpCallbackContext != null) {
                                fpCallbackContext.success();
                            } else {
                                String title = "";
                                String desc = "";
                                JSONObject config = new JSONObject(args.getString(0));

                                // Both keys must exist: a missing key throws JSONException and the
                                // caller gets the launch error, while an empty value falls back to
                                // the app label or the string resource.
                                if (config.getString("strTitle").isEmpty()) {
                                    title = cordova.getActivity().getApplicationInfo()
                                            .loadLabel(cordova.getActivity().getPackageManager())
                                            .toString();
                                } else {
                                    title = config.getString("strTitle");
                                }

                                if (config.getString("strDescription").isEmpty()) {
                                    desc = cordova.getActivity().getString(R.string.kmsi_desc);
                                } else {
                                    desc = config.getString("strDescription");
                                }

                                if (doLog) {
                                    NgaLog.w(TAG, "Title:" + title + " Desc" + desc);
                                }
                                showAuthenticationScreen(title, desc);
                            }
                            // Cleared after either branch, so a stored success answers at most one
                            // call.
                            mFingerprintAuthenticated = false;

                        } else {
                            callbackContext.error("Fingerprint Authentication called on an " +
                                    "unsupported Device!");
                        }
                    } catch (JSONException e) {
                        if (doLog) {
                            NgaLog.w(TAG, "Could not retrieve trackingId: " + e, e);
                        }
                        callbackContext.error("Could not launch fingerprint screen");
                    }
                }
            });
            // true tells Cordova the action is handled; the result comes later from the worker
            // thread or onActivityResult.
            return true;
        }
        // Any other action returns false, so Cordova treats it as unknown.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            // Confirm Credentials screen finished, report the result
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    // On RESULT_OK with no stored callback the success is kept in the flag for the
                    // next execute; a failure with no callback is dropped.
                    if (resultCode == Activity.RESULT_OK) {
                        if (fpCallbackContext != null) {
                            fpCallbackContext.success();
                        } else {
                            mFingerprintAuthenticated = true;
                        }
                    } else {
                        // The user canceled or didn't complete the lock screen
                        // operation. Go to error/cancellation flow.
                        if (fpCallbackContext != null) {
                            fpCallbackContext.error("failure!!");
                        }
                    }
                }
            });
        }
    }
}
