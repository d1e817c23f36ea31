/*
 * Specialises a doorbell session for the timeline view by driving one mic PermissionView that
 * shows either the microphone permission prompt or a talk-unavailable notice. init binds the view
 * and resolves the texts. onError routes session errors to short trouble messages and to
 * showError. showRequestPermissionRationale records in the IDLE state's extra Bundle whether the
 * permission prompt is up, and showError reads that flag so the unavailable notice never replaces
 * or hides a visible prompt. reset hides the prompt and clears the flag.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.doorbell.ui.view.PermissionView;
import com.elnotra.plugin.videoplayer.utils.VPPStrings;

class TimelineDoorbellSession extends DoorbellSession {
    private static final String TAG = TimelineDoorbellSession.class.getName();

    /**
     * One view serves both the permission prompt and the talk-unavailable notice; every use checks
     * it for null because the layout may have no view with that id.
     */
    private PermissionView mMicPermissionBox;

    /**
     * Display texts filled by initStrings; they stay null until init runs with a context
     * available.
     */
    private String mStrAudioUpEnable;
    private String mStrAudioUpPermission;
    private String mStrLostAudioConnection;
    private String mStrTalkSessionsUnavailable;

    TimelineDoorbellSession(String cameraId) {
        super(cameraId);
    }

    /**
     * Looks up each text by key in VPPStrings, passing the bundled resource string as the default,
     * and does nothing while the base session has no context.
     */
    private void initStrings() {
        if (getContext() == null) {
            return;
        }
        mStrAudioUpEnable = VPPStrings.getInstance().getString("STR.MOBILE.MIC.ENABLE_ACCESS",
                mContext.getString(R.string.doorbell_str_mobile_mic_enable_access));
        mStrAudioUpPermission = VPPStrings.getInstance().getString("STR.MOBILE.MIC.ENABLE_ACCESS_FEATURE",
                mContext.getString(R.string.doorbell_str_mobile_mic_enable_access_feature));
        mStrLostAudioConnection = VPPStrings.getInstance().getString("STR.CAMERA.AUDIO.CONNECTION_LOST",
                mContext.getString(R.string.doorbell_audio_unavailable));
        mStrTalkSessionsUnavailable = VPPStrings.getInstance().getString("STR.CAMERA.SESSION.STATE.UNAVAILABLE",
                mContext.getString(R.string.doorbell_talk_sessions_unavailable));
    }

    /**
     * A null activity skips the whole setup, including the base session's; the strings are
     * resolved last, after the box lookup.
     */
    @Override
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        super.init(activity);
        mMicPermissionBox = (PermissionView) activity.findViewById(R.id.micPermissionsBox);
        initStrings();
    }

    /**
     * Same setup as the activity variant, but searching a view hierarchy for the box.
     */
    @Override
    public void init(View view) {
        if (view == null) {
            return;
        }
        super.init(view);
        mMicPermissionBox = (PermissionView) view.findViewById(R.id.micPermissionsBox);
        initStrings();
    }

    /**
     * The base class handles the error first; this override then adds timeline UI reactions, and
     * errors not listed in the switch get only the base handling.
     */
    @Override
    public void onError(CameraSession.SESSION_ERROR error) {
        if (error == null) {
            return;
        }
        super.onError(error);

        switch (error) {
            case UNAVAILABLE: {
                enableAudioUpstreamControls(false);
                showError(true, CameraSession.SESSION_ERROR.UNAVAILABLE);
                break;
            }
            // Shows only a 1500 ms trouble message; upstream audio controls stay enabled.
            case LOST_AUDIO_CONNECTION: {
                if (mTroubleLayout != null) {
                    Bundle troubleMessage = new Bundle();
                    troubleMessage.putLong("message_timeout", 1500L);
                    troubleMessage.putString("message_text", mStrLostAudioConnection);
                    mTroubleLayout.setData(troubleMessage);
                }
                break;
            }
            // Combines both reactions: a 1500 ms trouble message plus the same disable-and-notice
            // path as UNAVAILABLE, which is why it passes UNAVAILABLE to showError.
            case DBC_MAX_SESSIONS_REACHED: {
                if (mTroubleLayout != null) {
                    //show trouble message
                    Bundle troubleMessage = new Bundle();
                    troubleMessage.putLong("message_timeout", 1500L);
                    troubleMessage.putString("message_text", mStrTalkSessionsUnavailable);
                    mTroubleLayout.setData(troubleMessage);
                }
                enableAudioUpstreamControls(false);
                showError(true, CameraSession.SESSION_ERROR.UNAVAILABLE);
                break;
            }
        }
    }

    /**
     * After the base reset, hides the mic prompt and writes false into the shared idle flag, so a
     * later UNAVAILABLE notice may use the box again.
     */
    @Override
    public void reset() {
        super.reset();
        showRequestPermissionRationale(null, Manifest.permission.RECORD_AUDIO, false);
    }

    /**
     * Null errors are dropped before the base call; only UNAVAILABLE changes the mic box here.
     */
    @Override
    protected void showError(boolean showError, CameraSession.SESSION_ERROR error) {
        if (error == null) {
            return;
        }
        super.showError(showError, error);

        // The flag sits in the Bundle on BaseCameraSession.STATE.IDLE, a static member, so it is
        // shared by every session in the process; a missing Bundle counts as false.
        boolean isPermissionBoxVisible = false;
        if (BaseCameraSession.STATE.IDLE.getExtra() != null) {
            isPermissionBoxVisible = BaseCameraSession.STATE.IDLE.getExtra().getBoolean("idle_show_permission_box");
        }

        switch (error) {
            case UNAVAILABLE: {
                // While the permission prompt is showing, the notice neither replaces nor hides
                // it: with the flag true, showError(false, UNAVAILABLE) leaves the prompt visible.
                if (!isPermissionBoxVisible) {
                    if (showError) {
                        if (mMicPermissionBox != null) {
                            Bundle paramsLogMsg = new Bundle();
                            paramsLogMsg.putString("message_text", mStrTalkSessionsUnavailable);
                            mMicPermissionBox.setData(paramsLogMsg);
                            mMicPermissionBox.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mMicPermissionBox != null) {
                            mMicPermissionBox.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Only RECORD_AUDIO is handled; an empty or different permission type does nothing.
     */
    @Override
    public void showRequestPermissionRationale(Activity activity, String permissionType, boolean show) {
        if (TextUtils.isEmpty(permissionType)) {
            return;
        }

        switch (permissionType) {
            case Manifest.permission.RECORD_AUDIO:
                // Without a box the idle flag is left unchanged as well.
                if (mMicPermissionBox != null) {
                    Bundle idleExtra = STATE.IDLE.getExtra();
                    if (idleExtra == null) {
                        idleExtra = new Bundle();
                    }
                    // Reuses the existing IDLE Bundle so its other extras are kept, then stores it
                    // back.
                    idleExtra.putBoolean("idle_show_permission_box", show);
                    STATE.IDLE.putExtra(idleExtra);

                    // The prompt carries a link label besides the message, unlike the unavailable
                    // notice, which sets only message_text.
                    if (show) {
                        Bundle paramsLogMsg = new Bundle();
                        paramsLogMsg.putString("message_text", mStrAudioUpPermission);
                        paramsLogMsg.putString("permission_link_label", mStrAudioUpEnable);
                        mMicPermissionBox.setData(paramsLogMsg);
                        mMicPermissionBox.setVisibility(View.VISIBLE);
                    } else {
                        mMicPermissionBox.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }


}
