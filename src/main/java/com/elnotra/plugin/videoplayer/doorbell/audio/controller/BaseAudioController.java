/*
 * Holds audio state in plain fields and notifies listeners when the playing state changes. Each
 * direction keeps its own listener set, built and managed by the static helpers inherited from
 * BaseCameraController. playAudioDownstream and playAudioUpstream skip notification when the value
 * has not changed. playClipAudioDownstream always notifies, and it reports through the same
 * downstream listeners. reset() clears the listeners, and dispose() also drops both sets.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

import java.util.Iterator;
import java.util.Set;

/**
 * Enabled flags are only stored, and the show methods do nothing, so subclasses that own views
 * must override them.
 */
public class BaseAudioController extends BaseCameraController implements AudioCameraController {

    private Set<AudioDownstreamStateListener> mAudioDownstreamListeners;
    private boolean mAudioDownstreamEnabled;
    private boolean mAudioDownstreamPlaying;
    private boolean mClipAudioDownstreamPlaying;

    private Set<AudioUpstreamStateListener> mAudioUpstreamListeners;
    private boolean mAudioUpstreamEnabled;
    private boolean mAudioUpstreamPlaying;

    /**
     * The sets are created at construction, so listeners can be added at once.
     */
    public BaseAudioController() {
        mAudioDownstreamListeners = createSet();
        mAudioUpstreamListeners = createSet();
    }

    @Override
    public boolean isAudioDownstreamEnabled() {
        return mAudioDownstreamEnabled;
    }

    @Override
    public boolean isAudioDownstreamPlaying() {
        return mAudioDownstreamPlaying;
    }

    @Override
    public boolean isAudioUpstreamEnabled() {
        return mAudioUpstreamEnabled;
    }

    @Override
    public boolean isAudioUpstreamPlaying() {
        return mAudioUpstreamPlaying;
    }

    @Override
    public boolean isClipAudioDownstreamPlaying() {
        return mClipAudioDownstreamPlaying;
    }

    @Override
    public void enableAudioDownstreamControls(boolean downstreamEnabled) {
        mAudioDownstreamEnabled = downstreamEnabled;
    }

    /**
     * Left empty: this class owns no views.
     */
    @Override
    public void showAudioDownstreamControls(boolean show) {

    }

    /**
     * Repeated values are ignored. For example, calling this with true twice notifies listeners
     * only once.
     */
    @Override
    public void playAudioDownstream(boolean play) {
        if (play == mAudioDownstreamPlaying) return;

        mAudioDownstreamPlaying = play;
        notifyAudioDownstreamListeners(play);
    }

    /**
     * With force set to true, listeners are notified even when the value has not changed. For
     * example, true while already playing still re-sends true.
     */
    public void playAudioDownstream(boolean play, boolean force) {
        if (play == mAudioDownstreamPlaying && !force) return;

        mAudioDownstreamPlaying = play;
        notifyAudioDownstreamListeners(play);
    }

    /**
     * Has no change check and does not touch mAudioDownstreamPlaying. Downstream listeners get the
     * clip flag, so they cannot tell it apart from live downstream audio.
     */
    @Override
    public void playClipAudioDownstream(boolean play) {
        mClipAudioDownstreamPlaying = play;
        notifyAudioDownstreamListeners(play);
    }

    @Override
    public void enableAudioUpstreamControls(boolean upstreamEnabled) {
        mAudioUpstreamEnabled = upstreamEnabled;
    }

    @Override
    public void showAudioUpstreamControls(boolean show) {

    }

    @Override
    public void playAudioUpstream(boolean play) {
        if (play == mAudioUpstreamPlaying) return;

        mAudioUpstreamPlaying = play;
        notifyAudioUpstreamListeners(play);
    }

    @Override
    public void add(AudioDownstreamStateListener listener) {
        addListener(mAudioDownstreamListeners, listener);
    }

    @Override
    public void remove(AudioDownstreamStateListener listener) {
        removeListener(mAudioDownstreamListeners, listener);
    }

    /**
     * Listeners run on the caller's thread while the set is being iterated. Null entries are
     * removed through the iterator so that the loop stays valid.
     */
    private void notifyAudioDownstreamListeners(boolean audioDownstreamPlaying) {
        Iterator<AudioDownstreamStateListener> iterator = mAudioDownstreamListeners.iterator();
        while (iterator.hasNext()) {
            AudioDownstreamStateListener listener = iterator.next();
            if (listener != null)
                listener.onAudioDownstreamStateChanged(audioDownstreamPlaying);
            else
                iterator.remove();
        }
    }

    @Override
    public void add(AudioUpstreamStateListener listener) {
        addListener(mAudioUpstreamListeners, listener);
    }

    @Override
    public void remove(AudioUpstreamStateListener listener) {
        removeListener(mAudioUpstreamListeners, listener);
    }

    /**
     * Clears listeners but keeps the enabled and playing flags.
     */
    @Override
    public void removeAll() {
        removeAll(mAudioDownstreamListeners);
        removeAll(mAudioUpstreamListeners);
    }

    @Override
    public void reset() {
        removeAll();
    }

    /**
     * After this, add and remove are ignored through the helpers' null checks, but notifying needs
     * the sets. So the play methods belong before dispose.
     */
    @Override
    public void dispose() {
        removeAll();

        mAudioDownstreamListeners = null;
        mAudioUpstreamListeners = null;
    }

    private void notifyAudioUpstreamListeners(boolean audioUpstreamPlaying) {
        Iterator<AudioUpstreamStateListener> iterator = mAudioUpstreamListeners.iterator();
        while (iterator.hasNext()) {
            AudioUpstreamStateListener listener = iterator.next();
            if (listener != null)
                listener.onAudioUpstreamStateChanged(audioUpstreamPlaying);
            else
                iterator.remove();
        }
    }
}
