/*
 * Shows a blocking connecting overlay for one camera session and ends it in one of three ways. A
 * Handler timeout, 20 s unless the arguments give another value, moves the session to RELEASED
 * through SessionService; the abort button removes the fragment and moves the session to ABORTING;
 * a local ACTION_REMOVE_FRAGMENT broadcast, received only between onStart and onStop, removes it
 * without a state change. setMessage swaps the text and restarts the timeout whenever the text
 * actually changes, and onDetach cancels all pending callbacks.
 */
package com.elnotra.plugin.videoplayer.doorbell.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.doorbell.session.BaseCameraSession;
import com.elnotra.plugin.videoplayer.doorbell.session.SessionService;

import java.util.concurrent.TimeUnit;

public class CameraSessionDialogFragment extends Fragment {
    /**
     * Sent through LocalBroadcastManager; the receiver reads no extras, so every started instance
     * removes itself regardless of camera.
     */
    public static final String ACTION_REMOVE_FRAGMENT = "com.elnotra.plugin.videoplayer.doorbell.ui.fragment.CameraSessionDialogFragment.ACTION_REMOVE_FRAGMENT";

    private static final String TAG = CameraSessionDialogFragment.class.getName();

    private static final String EXTRA_CAMERA_ID = "key_camera_item";
    private static final String EXTRA_MESSAGE = "key_message";
    /**
     * newInstance never puts this key, so the timeout falls back to DEFAULT_TIMEOUT unless the
     * arguments are built another way.
     */
    private static final String EXTRA_TIMEOUT = "key_timeout";

    private static final long DEFAULT_TIMEOUT = TimeUnit.SECONDS.toMillis(20);

    private TextView mTxtMessage;
    private Handler mHandler;
    private long mTimeout;
    private String mCameraId;
    /**
     * Removes with commitAllowingStateLoss so the broadcast can close the overlay even after the
     * activity has saved its state.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_REMOVE_FRAGMENT: {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.getSupportFragmentManager().beginTransaction().remove(CameraSessionDialogFragment.this).commitAllowingStateLoss();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Runs when no changed message has arrived within mTimeout and hands the session to
     * SessionService as RELEASED; it does not remove the fragment itself.
     */
    private Runnable mRunnableTimeout = new Runnable() {
        @Override
        public void run() {
            SessionService.getInstance().setState(mCameraId, BaseCameraSession.STATE.RELEASED);
        }
    };

    public CameraSessionDialogFragment() {
    }

    public static CameraSessionDialogFragment newInstance(String cameraId, String message) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CAMERA_ID, cameraId);
        args.putString(EXTRA_MESSAGE, message);
        CameraSessionDialogFragment fragment = new CameraSessionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void removeFragment() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Cancels the pending timeout and schedules a full new period; does nothing before a Handler
     * exists.
     */
    private void resetTimeout() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableTimeout);
            mHandler.postDelayed(mRunnableTimeout, mTimeout);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the Handler made in onCreateView and starts the first timeout; a Handler built
        // without a looper binds to the calling thread's looper, here the main thread.
        mHandler = new Handler();
        mHandler.postDelayed(mRunnableTimeout, mTimeout);

        if (getView() != null) {
            ImageView btnAbort = (ImageView) getView().findViewById(R.id.btnAbort);
            // The overlay is removed first, then the session is set to ABORTING.
            btnAbort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFragment();
                    SessionService.getInstance().setState(mCameraId, BaseCameraSession.STATE.ABORTING);
                }
            });
        }
    }

    /**
     * Reads timeout, camera id and message from the arguments, the message defaulting to the
     * connecting string. Without arguments mTimeout stays 0, so the timeout posted in
     * onActivityCreated runs on the next loop pass, and mCameraId stays null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doorbell_fragment_connecting, container, false);

        Bundle args = getArguments();

        mHandler = new Handler();
        mTxtMessage = (TextView) view.findViewById(R.id.message);
        if (args != null) {
            mTimeout = args.getLong(EXTRA_TIMEOUT, DEFAULT_TIMEOUT);
            mCameraId = args.getString(EXTRA_CAMERA_ID);
            mTxtMessage.setText(args.getString(EXTRA_MESSAGE, getString(R.string.doorbell_connecting)));
        }
        // Consuming every touch keeps taps from reaching views beneath the overlay.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    /**
     * Clears every pending callback, the timeout and posted message updates alike, so none runs
     * after the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The receiver is registered only while started, so a remove broadcast sent while stopped does
     * not reach this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_REMOVE_FRAGMENT);
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Empty messages are ignored, and calls before onCreateView creates the Handler are dropped.
     * The update is posted to the Handler's thread, and the timeout restarts only when the text
     * differs: with a 20 s timeout, a new message at 15 s moves expiry to 35 s, while resending
     * the same text leaves it at 20 s.
     */
    public void setMessage(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.equals(message, mTxtMessage.getText())) {
                        mTxtMessage.setText(message);
                        resetTimeout();
                    }
                }
            });
        }
    }


}
