package com.elnotra.plugin.videoplayer.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager of camera pages. Swiping is off while a page is zoomed in or while a doorbell session holds
 * the page; pulling past the first or last camera fades in an edge view, as the timeline does.
 */
public class CameraViewPager extends ViewPager {

    /**
     * Told when the user (or code) moves to another camera page.
     */
    public interface onPageSelectedListener {
        void onPageSelected(int position);
    }

    private boolean mSwipeEnabled = true;
    private boolean mZoomed;
    private View mLeftEdge;
    private View mRightEdge;
    private float mLastX;
    private float mOverScrollDx;
    private onPageSelectedListener mOnPageSelectedListener;

    public CameraViewPager(Context context) {
        super(context);
        init();
    }

    public CameraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mOnPageSelectedListener != null) {
                    mOnPageSelectedListener.onPageSelected(position);
                }
            }
        });
    }

    public void setOnPageSelectedListener(onPageSelectedListener listener) {
        mOnPageSelectedListener = listener;
    }

    /**
     * Views shown (by alpha) when pulling past the first and the last page.
     */
    public void setEdges(View leftEdge, View rightEdge) {
        mLeftEdge = leftEdge;
        mRightEdge = rightEdge;
        if (mLeftEdge != null) mLeftEdge.setAlpha(0);
        if (mRightEdge != null) mRightEdge.setAlpha(0);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    /**
     * A page zoomed in past 1x pans instead of swiping.
     */
    public void onZoom(float zoomLevel) {
        mZoomed = zoomLevel > 1f;
    }

    private boolean canSwipe() {
        return mSwipeEnabled && !mZoomed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mOverScrollDx = 0;
        }
        return canSwipe() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        trackOverScroll(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * The drag past either end adds up into the edge view's alpha; TimelineView.EDGE_SCROLL_DISTANCE
     * pixels give full opacity. Releasing fades the edges out.
     */
    private void trackOverScroll(MotionEvent ev) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || mLeftEdge == null || mRightEdge == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mOverScrollDx = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mLastX;
                mLastX = ev.getX();
                boolean atFirst = getCurrentItem() == 0;
                boolean atLast = getCurrentItem() == adapter.getCount() - 1;
                if ((atFirst && (dx > 0 || mOverScrollDx > 0)) || (atLast && (dx < 0 || mOverScrollDx < 0))) {
                    mOverScrollDx += dx;
                    float alpha = Math.min(1f, Math.abs(mOverScrollDx) / TimelineView.EDGE_SCROLL_DISTANCE);
                    (mOverScrollDx > 0 ? mLeftEdge : mRightEdge).setAlpha(alpha);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOverScrollDx = 0;
                fadeOut(mLeftEdge);
                fadeOut(mRightEdge);
                break;
        }
    }

    private static void fadeOut(View edge) {
        if (edge.getAlpha() > 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(edge, "alpha", edge.getAlpha(), 0);
            animator.setDuration(800);
            animator.start();
        }
    }
}
