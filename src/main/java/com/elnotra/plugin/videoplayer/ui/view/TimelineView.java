/*
 * A horizontally scrolling, pinch-zoomable timeline View. It draws a day and hour scale, a
 * playhead fixed at the horizontal centre, a live boundary at the current time, and event icons
 * read from a Timeline model. Every input path (drag, fling, animation, pinch) moves the playhead
 * timestamp mPointerTs through updatePlayHeadTs, which also recomputes the visible border
 * timestamps. Drawing maps each timestamp to x as mContentPadding + (ts - mPointerTs) / mTsInPx.
 * setHoursOnTimeline derives that ms-per-pixel scale from the view width, so it is rerun from
 * onSizeChanged. A worker thread started by onResume calls postInvalidate every 20 ms.
 * setTimeline, setEdges and setJsonStrings are needed before drawing and touch handling, because
 * those paths read their values without null checks.
 */
package com.elnotra.plugin.videoplayer.ui.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.analytics.AnalyticsHelper;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.model.Timeline;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.utils.SvgIconProvider;
import com.elnotra.plugin.videoplayer.utils.VPPStrings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineView extends View implements Runnable
{
  private static final long  INTERVAL_ONE_MINUTE = 60 * DateUtils.SECOND_IN_MILLIS;
  private static final long  INTERVAL_FIVE_MINUTES = 5 * DateUtils.MINUTE_IN_MILLIS;
  /**
   * Zoom limits enforced by setHoursOnTimeline: requests below half an hour or above 24 hours are
   * clamped to these values.
   */
  private static final float MIN_HOURS_ZOOM = 0.5f;
  public static final float  MAX_HOURS_ZOOM = 24f;  
  /**
   * Extra fraction of the requested span that is also shown. At 24 requested hours the width
   * covers 24 * 1.3 = 31.2 hours. getEventForTs also uses it: its snap window is mHoursOnTimeline
   * * 0.3 / 2 hours on each side of the playhead.
   */
  private static final float HOURS_ON_TIMELINE_EXPANDER = 0.3f;
  
  /**
   * Overscroll distance in pixels at which an edge view reaches full alpha; onScroll divides the
   * accumulated overscroll by it, so 100 px gives alpha 0.5.
   */
  public static final int EDGE_SCROLL_DISTANCE = 200;

  /**
   * Band limits for getTsBoundariesForTs: the last day, the days from one to seven back, and older
   * time back to the retention start.
   */
  public static final long DAYS_PREFETCHED = 1 * DateUtils.DAY_IN_MILLIS;
  public static final long START_TS_INTERVAL_1 = DAYS_PREFETCHED;
  public static final long START_TS_INTERVAL_2 = 7 * DateUtils.DAY_IN_MILLIS;

  /**
   * Values passed to reportZoomLevel, one per marker spacing band chosen in setHoursOnTimeline.
   */
  private static final int ZOOM_LEVEL_1 = 1;
  private static final int ZOOM_LEVEL_2 = 2;
  private static final int ZOOM_LEVEL_3 = 3;
  private static final int ZOOM_LEVEL_4 = 4;
  /**
   * Paints and bitmaps for onDraw()
   */
  private Paint          mPlayheadPaint, mInnerRegionPaint, mOuterRegionPaint, mLiveBorderPaint, mMarkerPaint, mLabelAndDayMarkerPaint, mTxtPaint;
  /**
   * Loaded in onAttachedToWindow at the motion icon size and cleared in onDetachedFromWindow.
   */
  private Bitmap         mBmpMotion, mBmpPressed;
  private GestureDetector mGestureDetector;
  private ScaleGestureDetector mScaleDetector;

  /**
   * Default date and time formats
   */
  private SimpleDateFormat mDateFormat = new SimpleDateFormat("EEEE, MMMM d");
  private SimpleDateFormat mLabelTimeFormat = new SimpleDateFormat("hh:mma");
  /**
   * "Hm" prints hour and minute without padding, so the output is "00" only at exactly 00:00. For
   * example, 1:00 gives "10" and 10:00 gives "100". drawTimeline uses this to spot day boundaries.
   */
  private SimpleDateFormat mCheckDayLabelTimeFormat = new SimpleDateFormat("Hm");

  private Calendar        mCalendar;
  private JSONObject      mJsonStrings;

  private Object          syncObject = new Object();
  /**
   * Site time zone
   */
  private TimeZone        mSiteTimeZone;
  /**
   * User device time zone 
   */
  private TimeZone        mUserTimeZone;
  /**
   * Paddings and heights of views
   */
  private float           mTextMarkerPadding, mTextAppearPadding;
  private float           mMarkerLineHeight;
  private float           mLabelMarkerLineHeight;
  private float           mContentPadding;

  /**
   * Used both for mStartTsTz and for the oldest band in getTsBoundariesForTs. Changing it does not
   * move mStartTsTz until invalidateTimelinePeriod runs again.
   */
  private int             mRetentionDays = 30;

  /**
   * Icons sizes and coordinates
   */
  private float           mEventIconSize, mMotionEventIconSize, mMotionEventTopPadding;
  private float           mEventIconTop, mEventIconLeft, mEventIconBottom, mEventIconRight;
  private float           mMotionEventIconLeft, mMotionEventIconRight;
  /**
   * -1 means no scale has been computed yet; drawTimeline skips drawing until setHoursOnTimeline
   * sets it.
   */
  private float           mDayWidth = -1;
  private float           mDayTrWidth, mDayTrHeight;

  /**
   * Current (live) and retention start timestamps, in UTC ms
   */
  private long            mCurrentTsTz, mStartTsTz;

  /**
   * Timestamp under the centre playhead. While it and both borders are 0, drawTimeline treats the
   * view as not yet positioned and draws nothing.
   */
  private long            mPointerTs        = 0;
  
  /**
   * Visible hours before the 30% expander is added, kept within 0.5 to 24 by setHoursOnTimeline.
   */
  private float           mHoursOnTimeline  = 24;
  /**
   * Milliseconds of time per one pixel
   */
  private float           mTsInPx;
  /**
   * Right and left borders of the visible area on timeline
   */
  private long            mRightBorderTs, mLeftBorderTs;
  
  /**
   * Overscroll indicator views supplied by setEdges. onScroll drives their alpha, and a touch
   * release fades them out.
   */
  private View            mRightEdge;
  private View            mLeftEdge;

  /**
   * Intervals on timeline
   */
  private long            mMarkerHourInterval;
  /**
   * Pixel distance between consecutive scale markers: mMarkerHourInterval / mTsInPx.
   */
  private float           mMarkerPxInterval;
  private long            mLabelHourInterval;
  /**
   * Whole hours in the label interval; 0 when labels fall on a sub-hour minute step instead.
   */
  private int             mLabelMarkerHours;
  /**
   * Minute part of the label interval, used only when mLabelMarkerHours is 0 (30 at level 3, 10 at
   * level 4).
   */
  private int             mLabelMarkerMinutes;
  /**
   * Site DST offset converted to pixels, used to shift marker x when a step crosses a daylight
   * saving transition.
   */
  private float           mDSTInPx;


  /**
   * Drawing thread
   */
  private volatile Thread          mDrawingThread    = null;

  private volatile boolean          mIsThreadRunning;

  /**
   * Scroll distance gathered while the playhead is pinned at the start or live end; reset whenever
   * the playhead leaves an end and on touch release.
   */
  private int             mOverScrollDx   = 0;
  private boolean         mIsTouching;
  private boolean         mIsOverscrolled;

  /**
   * Listener for scrolling
   */
  private OnTimelineViewScrollEventsListener mOnTimelineViewScrollEventsListener;
  
  private TimelineGestureDetector mCustomGestureDetector = new TimelineGestureDetector();
  
  /**
   * Live label text, assigned only in setJsonStrings. drawTimeline calls strLive.length(), so that
   * setter must run before the live border becomes visible.
   */
  private String strLive;
  private ObjectAnimator mEdgeAnimator;
  private ValueAnimator mScrollerAnimator;
  /**
   * Time subtracted from the playhead before rounding down to midnight, to pick where marker
   * iteration begins. It is 12 h, 3 h, 1 h or 15 min depending on zoom.
   */
  private float          mHalfInterval = 12 * 60 * 60 * 1000;
  /**
   * Sibling view found through the parent in onSizeChanged. It is hidden while the live line is on
   * screen and shown once live time is past the right border.
   */
  private View mBgButtonNext;
  /**
   * Last level sent to analytics. It starts at 0, so the reportZoomLevel(1) call in init always
   * sends one event.
   */
  private int mZoomLevel;

  /**
   * Shared by fling and scrollToEvent animations. Each frame's float value is truncated to long
   * and clamped to the retention start and the live time, then becomes the playhead and is
   * reported through onScroll.
   */
  private AnimatorUpdateListener mAnimatorUpdateListener = new AnimatorUpdateListener()
  {
    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
      long temp = ((Float) animation.getAnimatedValue()).longValue();
      
      if (temp > mCurrentTsTz)
        temp = mCurrentTsTz;
      
      if (temp < mStartTsTz)
        temp = mStartTsTz;
      
      long newTs = temp;
      
      updatePlayHeadTs(newTs);

      if (mOnTimelineViewScrollEventsListener != null)
        mOnTimelineViewScrollEventsListener.onScroll(mPointerTs);
    }
  };
  /**
   * Scratch references reused by the loops in drawTimeline.
   */
  private HistoryEvent mEvent;
  /**
   * Most recent session start seen while drawing. It persists across draws, so a session end pairs
   * with whatever start was seen last.
   */
  private HistoryEvent mDBCSessionStartEvent;
  private List<HistoryEvent> mHistoryEvents;
  private Paint myPaint;
  private SvgIconProvider mSvgIconProvider;
  private Timeline        mTimeline;
  private static final String DATE_PREFIX = "STR.DATE_";
  
  /**
   * Every constructor ends in init(), which reads the site time zone from TimelineSession, so that
   * session data must exist before the view is inflated.
   */
  public TimelineView(Context context)
  {
    super(context);
    init();
  }
  
  public TimelineView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public TimelineView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }
  
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TimelineView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
  {
    super(context, attrs, defStyle, defStyleRes);
    init();
  }
  
  /**
   * Cancels only an animator that is running or started, and always drops the reference. A cancel
   * makes the animator call onAnimationCancel before onAnimationEnd. That is why the listeners
   * below keep an isCancelled flag: it stops a cancelled fling from chaining its second phase or
   * reporting an end.
   */
  private void cancelAnimation()
  {
    if (!(mScrollerAnimator == null || !mScrollerAnimator.isRunning() && !mScrollerAnimator.isStarted()))
      mScrollerAnimator.cancel();
    mScrollerAnimator = null;
  }
  
  /**
   * Reports the selectable event nearest pointerTs within getEventForTs's window. It reports only
   * when such an event exists, the timeline already has a current event, and a listener is
   * registered.
   */
  private void doAutoSnapping(long pointerTs)
  {
    HistoryEvent eventForTs = getEventForTs(pointerTs);
    if (eventForTs != null && mTimeline.getCurrentEvent() != null && mOnTimelineViewScrollEventsListener != null)
      mOnTimelineViewScrollEventsListener.onEventPicked(eventForTs);
  }

  boolean alreadyDrawn = false;
  
  /**
   * Paints, in order: the inner background up to the live line, session rectangles, the playhead,
   * the live border or the next button, the time scale, selectable event icons, and then motion
   * and doorbell icons. Later layers draw over earlier ones.
   */
  private void drawTimeline(Canvas canvas)
  {
    if (mDayWidth == -1 || canvas.getWidth() == 0 || canvas.getHeight() == 0 || getVisibility() == GONE)
      return;

    
    if (mLeftBorderTs == 0 && mRightBorderTs == 0 && mPointerTs == 0)
    {
      return;
    }

    if (true)
    {
      // The calendar starts at midnight of the day that contains playhead minus mHalfInterval, in
      // the site zone. Example at level 1: playhead 10:00 minus 12 h is 22:00 of the previous day,
      // so iteration starts at that day's 00:00. Markers left of the left border are stepped over
      // but not drawn.
      mCalendar = Calendar.getInstance();
      mCalendar.setTimeZone(mSiteTimeZone);
      
      mCalendar.setTimeInMillis(mPointerTs);
      mCalendar.add(Calendar.MILLISECOND, (int)-mHalfInterval);
      mCalendar.set(Calendar.HOUR_OF_DAY, 0);
      mCalendar.set(Calendar.MINUTE, 0);
      mCalendar.set(Calendar.SECOND, 0);
      mCalendar.set(Calendar.MILLISECOND, 0);
      
      //draw background quadrilateral
      float currentTsLine = mContentPadding + ((float)(mCurrentTsTz - mPointerTs)) / mTsInPx; 
      float endX = currentTsLine <= getWidth() ? currentTsLine : getWidth();
      
      canvas.drawRect(0, 0, endX, getHeight(), mInnerRegionPaint);
      
      Rect bounds = new Rect();
      String toDrawTz;


      //draw background borders
      
      mHistoryEvents = mTimeline.getBackgroundEvents();
      if (mHistoryEvents != null)
      {
        for (int i = 0; i < mHistoryEvents.size(); i++)
        {
          mEvent = mHistoryEvents.get(i);
          if (mEvent == null || mEvent.getTs() > mCurrentTsTz)
            continue;
          
          switch (mEvent.getType())
          {
            case DBCSESSIONSTART:
              mDBCSessionStartEvent = mEvent;
              break;
            case DBCSESSIONEND:
              if (mEvent.getTs() < mLeftBorderTs)
                continue;
              
              float endX2 = (mEvent.getTs() - mPointerTs) / mTsInPx + mContentPadding;
              float startX2 = mDBCSessionStartEvent != null ? (mDBCSessionStartEvent.getTs() - mPointerTs) / mTsInPx + mContentPadding : 0;
              int _color2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext().getColor(R.color.audio_session) : getResources().getColor(R.color.audio_session);
              myPaint.setColor(_color2);
              canvas.drawRect(startX2, 0, endX2, getHeight(), myPaint);
              break;
            default:
              break; 
          }
        }
      }
      
      //      draw X axis and playhead
      canvas.drawLine(mContentPadding, getHeight(), mContentPadding, 0f, mPlayheadPaint);
      
      //--< draw live border>--//
      if (mCurrentTsTz >= mLeftBorderTs && mCurrentTsTz < mRightBorderTs)
      {
        if (mBgButtonNext != null && mBgButtonNext.getVisibility() == VISIBLE)
          mBgButtonNext.setVisibility(GONE);
        
        canvas.drawRect(currentTsLine, 0, getWidth(), getHeight(), mOuterRegionPaint);
        canvas.drawLine(currentTsLine, getHeight(), currentTsLine, 0f, mLiveBorderPaint);
        Path pathTriangle = new Path();
        pathTriangle.moveTo(currentTsLine, getHeight() / 2 - mDayTrHeight / 2);
        pathTriangle.lineTo(currentTsLine, getHeight() / 2 + mDayTrHeight / 2);
        pathTriangle.lineTo(currentTsLine + mDayTrWidth, getHeight() / 2);
        pathTriangle.close();
        canvas.drawPath(pathTriangle, mLiveBorderPaint);
        mTxtPaint.setColor(mLiveBorderPaint.getColor());
        mTxtPaint.getTextBounds(strLive + ",", 0, strLive.length()+1, bounds);
        // The text bounds height centres the label's baseline on the view's vertical middle, after
        // the triangle plus padding.
        canvas.drawText(strLive, currentTsLine + mDayTrWidth+ mTextMarkerPadding, getHeight() / 2 + bounds.height() / 2, mTxtPaint);
      }
      else if (mCurrentTsTz >= mRightBorderTs && mBgButtonNext != null && mBgButtonNext.getVisibility() == GONE)
      {
        mBgButtonNext.setVisibility(VISIBLE);
      }//--</ draw live border>--//
      
      mTxtPaint.setColor(mLabelAndDayMarkerPaint.getColor());
      //draw day markers
      if (mRightBorderTs > 0 && mLeftBorderTs > 0)
      {
        long calendarMs = mCalendar.getTimeInMillis();
        // x is computed once and then advanced by mMarkerPxInterval per step instead of being
        // recomputed from the calendar. That is why the DST branch below must adjust it by
        // mDSTInPx together with the calendar.
        float currentX = mContentPadding + ((float)(calendarMs - mPointerTs)) / mTsInPx; 
        // Stops at the right border or at live time, whichever comes first, so no markers appear
        // in the future region.
        while (calendarMs < mRightBorderTs && calendarMs < mCurrentTsTz)
        {
          if (calendarMs > mLeftBorderTs)
          {
            if (mCheckDayLabelTimeFormat.format(mCalendar.getTime()).equals("00"))
            {
              toDrawTz = mDateFormat.format(mCalendar.getTime());
              canvas.drawLine(currentX, getHeight(), currentX, mLabelMarkerLineHeight, mLabelAndDayMarkerPaint);
              // A midnight less than a day before live time is labelled Today, and one between one
              // and two days before is Yesterday. Otherwise the formatted date is used. At live
              // time 15:00, today's midnight is 15 h back, so it shows Today.
              if (mCurrentTsTz - calendarMs < DateUtils.DAY_IN_MILLIS)
                toDrawTz = VPPStrings.getString(mJsonStrings, "STR.TODAY", getContext().getString(R.string.STR_TODAY));
              else if (mCurrentTsTz - calendarMs >= DateUtils.DAY_IN_MILLIS && (mCurrentTsTz - calendarMs) < 2 * DateUtils.DAY_IN_MILLIS)
                toDrawTz = VPPStrings.getString(mJsonStrings, "STR.YESTERDAY", getContext().getString(R.string.STR_YESTERDAY));
              canvas.drawText(toDrawTz, currentX + mTextMarkerPadding, mLabelMarkerLineHeight, mTxtPaint);
              
            }
            else if (mLabelMarkerHours != 0 && mCalendar.get(Calendar.HOUR_OF_DAY) % mLabelMarkerHours == 0 && mCalendar.get(Calendar.MINUTE) == 0
                || mLabelMarkerHours == 0 && mLabelMarkerMinutes != 0 && mCalendar.get(Calendar.MINUTE) % mLabelMarkerMinutes == 0)
            {
              canvas.drawLine(currentX, getHeight(), currentX, mLabelMarkerLineHeight, mLabelAndDayMarkerPaint);
              toDrawTz = mLabelTimeFormat.format(mCalendar.getTime());
              canvas.drawText(toDrawTz, currentX + mTextMarkerPadding, mLabelMarkerLineHeight, mTxtPaint);
            }
            else
            {
              canvas.drawLine(currentX, getHeight(), currentX, mMarkerLineHeight, mMarkerPaint);
            }
          }
          
          currentX += mMarkerPxInterval;
          
          // DST state is sampled before and after adding a fixed number of milliseconds, because
          // such a step shifts the wall-clock hour when it crosses a transition.
          boolean wasInDST = mSiteTimeZone.inDaylightTime(mCalendar.getTime());
          
          mCalendar.add(Calendar.MILLISECOND, (int) mMarkerHourInterval);

          boolean isInDST = mSiteTimeZone.inDaylightTime(mCalendar.getTime());
          
          // compensate daylight saving transitions on coarse zoom levels
            if (mLabelMarkerHours>2)
            {
            // Example at level 1 when leaving DST at 02:00: 00:00 plus 4 absolute hours reads
            // 03:00 wall time. Adding the one-hour savings brings it back to 04:00 so labels stay
            // on multiples of 4. Only level 1 has mLabelMarkerHours above 2, so finer levels skip
            // this.
            if (wasInDST && !isInDST)
            {
              mCalendar.add(Calendar.MILLISECOND, mSiteTimeZone.getDSTSavings());
              currentX += mDSTInPx;
            }
            else if (!wasInDST && isInDST)
            {
              mCalendar.add(Calendar.MILLISECOND, -mSiteTimeZone.getDSTSavings());
              currentX -= mDSTInPx;
            }
            }
          calendarMs = mCalendar.getTimeInMillis();
        }
      }

      mHistoryEvents = mTimeline.getSelectableEvents();
      if (mHistoryEvents != null)
      {
        for (int i = 0; i < mHistoryEvents.size(); i++)
        {
          mEvent = mHistoryEvents.get(i);
          // LIVE entries and anything outside the visible span or after live time are not drawn.
          // PIC events get the picture icon and all other types get the clip icon.
          if (mEvent == null || mEvent.getTs() < mLeftBorderTs || mEvent.getTs() > mRightBorderTs || mEvent.getTs() > mCurrentTsTz || mEvent.getType() == HistoryEvent.TYPE.LIVE)
            continue;
          if (mEvent.getType() == HistoryEvent.TYPE.PIC)
          {
            Bitmap bitmap = mSvgIconProvider.getIconBitmap(getContext(), R.raw.event_picture, (int)mEventIconSize, (int)mEventIconSize);
            // Icon rectangles were centred on the playhead in onSizeChanged; each event shifts
            // them by its own x distance from the playhead.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth()), new RectF(mEventIconLeft + (mEvent.getTs() - mPointerTs) / mTsInPx, mEventIconTop, mEventIconRight + (mEvent.getTs() - mPointerTs) / mTsInPx, mEventIconBottom), null);
          }
          else
          {
            Bitmap bitmap = mSvgIconProvider.getIconBitmap(getContext().getApplicationContext(), R.raw.event_clip, (int)mEventIconSize, (int)mEventIconSize);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth()), new RectF(mEventIconLeft + (mEvent.getTs() - mPointerTs) / mTsInPx, mEventIconTop, mEventIconRight + (mEvent.getTs() - mPointerTs) / mTsInPx, mEventIconBottom), null);
          }
        }
      }
      
      //---< draw motion evts>---//
      mHistoryEvents = mTimeline.getNonSelectableEvents();
      if (mHistoryEvents != null)
      {
        // Among these events only MOTION entries are drawn, using the bitmap preloaded on attach,
        // in the row below mMotionEventTopPadding.
        for (HistoryEvent historyEvent: mHistoryEvents)
        {
          {
            if (historyEvent == null || historyEvent.getTs() < mLeftBorderTs || historyEvent.getTs() > mRightBorderTs || historyEvent.getTs() > mCurrentTsTz)
              continue;
            
            switch (historyEvent.getType())
            {
              case MOTION:
                Bitmap bmp = mBmpMotion;
                canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getWidth()), new RectF(mMotionEventIconLeft + (historyEvent.getTs() - mPointerTs) / mTsInPx, mMotionEventTopPadding, mMotionEventIconRight + (historyEvent.getTs() - mPointerTs) / mTsInPx, mMotionEventIconSize + mMotionEventTopPadding), null);
                break;
              default:
                break; 
            }
          }
        }
      }
      
      //---< draw door bell press evts>---//
      mHistoryEvents = mTimeline.getDoorbellPressEvents();
      if (mHistoryEvents != null)
      {
        // Doorbell presses share the motion icon row and size but use the pressed bitmap.
        for (HistoryEvent historyEvent: mHistoryEvents)
        {
          if (historyEvent == null || historyEvent.getTs() < mLeftBorderTs || historyEvent.getTs() > mRightBorderTs || historyEvent.getTs() > mCurrentTsTz)
            continue;
          
          Bitmap bmp = mBmpPressed;
          canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getWidth()), new RectF(mMotionEventIconLeft + (historyEvent.getTs() - mPointerTs) / mTsInPx, mMotionEventTopPadding, mMotionEventIconRight + (historyEvent.getTs() - mPointerTs) / mTsInPx, mMotionEventIconSize + mMotionEventTopPadding), null);
        }
      }
    }
  }

  private int getColor(int colorRes)
  {
    // The Resources.getColor overload with a theme argument only exists from API 23; older devices
    // use the deprecated single-argument form.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?  getResources().getColor(colorRes, null) : getResources().getColor(colorRes);
  }

  /**
   * Returns the selectable event nearest pointerTs, or null. The window is pointerTs ±
   * mHoursOnTimeline * 0.3 / 2 hours, clamped to the retention start and live time, for example
   * ±3.6 h at 24 h zoom and ±18 min at 2 h. An event outside that window or of type UNDEFINED
   * gives null.
   */
  private HistoryEvent getEventForTs(long pointerTs)
  {
    // boundariesTs[0] is the lower window edge raised to mStartTsTz, and boundariesTs[1] is the
    // upper edge, which the next line caps at live time.
    long halfHourIntervalTs = (long) (pointerTs - mHoursOnTimeline * HOURS_ON_TIMELINE_EXPANDER / 2 * DateUtils.HOUR_IN_MILLIS), boundariesTs[] = new long[] 
    { 
      (halfHourIntervalTs < mStartTsTz ? mStartTsTz : halfHourIntervalTs), 
      halfHourIntervalTs = (long) (pointerTs + mHoursOnTimeline * HOURS_ON_TIMELINE_EXPANDER / 2 * DateUtils.HOUR_IN_MILLIS) 
    };
    
    boundariesTs[1] = boundariesTs[1] > mCurrentTsTz ? mCurrentTsTz : boundariesTs[1];

    HistoryEvent nextEvent = null;
    // Locks on the timeline object while scanning its selectable list.
    synchronized (mTimeline)
    {
      ArrayList<HistoryEvent> events = mTimeline.getSelectableEvents();
      long absDifferenceTs, 
           prevAbsDifferenceTs;
      
      prevAbsDifferenceTs = Long.MAX_VALUE;
      // events are ordered by time, so the search stops once the distance starts growing
      for (int i=0; i < events.size(); i++)
      {
        HistoryEvent event = events.get(i);
        absDifferenceTs = Math.abs(pointerTs - event.getTs());
        // An equal distance neither replaces the candidate nor stops the scan, so on a tie the
        // earlier event is kept.
        if (nextEvent == null || (absDifferenceTs < prevAbsDifferenceTs))
        {
          nextEvent = event;
          prevAbsDifferenceTs = absDifferenceTs;
        }
        else if (absDifferenceTs > prevAbsDifferenceTs)
          break;
      }
      
      if (nextEvent == null || nextEvent.getTs() < boundariesTs[0] || nextEvent.getTs() > boundariesTs[1] || nextEvent.getType() == HistoryEvent.TYPE.UNDEFINED)
        nextEvent = null;
    }
    return nextEvent;
  }
  
  /**
   * Fades the edge from its current alpha to 0 over 800 ms. The animator is kept in mEdgeAnimator
   * so onScroll can cancel the fade if overscrolling resumes.
   */
  private void hideLeftEdge()
  {
    mEdgeAnimator = ObjectAnimator.ofFloat(mLeftEdge, "alpha", mLeftEdge.getAlpha(), 0);
    mEdgeAnimator.setDuration(800);
    mEdgeAnimator.start();
  }
  
  private void hideRightEdge()
  {
    mEdgeAnimator = ObjectAnimator.ofFloat(mRightEdge, "alpha", mRightEdge.getAlpha(), 0);
    mEdgeAnimator.setDuration(800);
    mEdgeAnimator.start();
  }

  /**
   * The site time zone is resolved first because the three formatters and invalidateTimelinePeriod
   * depend on it. Paints use dimension and colour resources. Marker paints use half the line width
   * of the live and playhead paints.
   */
  private void init()
  {
    myPaint = new Paint();
    mGestureDetector = new GestureDetector(getContext(), mCustomGestureDetector);
    mScaleDetector = new ScaleGestureDetector(getContext(), mCustomGestureDetector);

    // initialize site and user time zones
    mSiteTimeZone = TimeZone.getTimeZone(TimelineSession.getInstance().getTimelineData().getTz());
    mUserTimeZone = TimeZone.getDefault();

    mDateFormat.setTimeZone(mSiteTimeZone);
    mLabelTimeFormat.setTimeZone(mSiteTimeZone);
    mCheckDayLabelTimeFormat.setTimeZone(mSiteTimeZone);

    invalidateTimelinePeriod();

    mSvgIconProvider = new SvgIconProvider();
    
    mLabelAndDayMarkerPaint = new Paint();
    mLabelAndDayMarkerPaint.setStrokeWidth(getResources().getDimension(R.dimen.multimedia_history_timeline_lines_width) / 2);
    mLabelAndDayMarkerPaint.setColor(getColor(R.color.multimedia_history_timeline_label_color));
    mLabelAndDayMarkerPaint.setAntiAlias(true);
    mLabelAndDayMarkerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    mMarkerPaint = new Paint();
    mMarkerPaint.setStrokeWidth(getResources().getDimension(R.dimen.multimedia_history_timeline_lines_width) / 2);
    mMarkerPaint.setColor(getColor(R.color.multimedia_history_timeline_marker_color));
    mMarkerPaint.setAntiAlias(true);
    mMarkerPaint.setStyle(Paint.Style.STROKE);

    mLiveBorderPaint = new Paint();
    mLiveBorderPaint.setStrokeWidth(getResources().getDimension(R.dimen.multimedia_history_timeline_lines_width));
    mLiveBorderPaint.setColor(getColor(R.color.multimedia_history_timeline_live_color));
    mLiveBorderPaint.setAntiAlias(true);
    mLiveBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    mPlayheadPaint = new Paint();
    mPlayheadPaint.setStrokeWidth(getResources().getDimension(R.dimen.multimedia_history_timeline_lines_width));
    mPlayheadPaint.setColor(getColor(R.color.multimedia_history_timeline_playhead_color));
    mPlayheadPaint.setAntiAlias(true);
    mPlayheadPaint.setStyle(Paint.Style.STROKE);

    mTxtPaint = new Paint();
    mTxtPaint.setColor(getColor(R.color.multimedia_history_timeline_label_color));
    mTxtPaint.setTextSize(getResources().getDimension(R.dimen.multimedia_history_timeline_text_size));

    mOuterRegionPaint = new Paint();
    mOuterRegionPaint.setColor(getColor(R.color.multimedia_history_timeline_offset_quadrilateral_color));
    mOuterRegionPaint.setAntiAlias(true);
    mOuterRegionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    
    mInnerRegionPaint = new Paint();
    mInnerRegionPaint.setColor(getColor(R.color.multimedia_history_timeline_background_color));
    mInnerRegionPaint.setAntiAlias(true);
    mInnerRegionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    

    mEventIconSize = getResources().getDimension(R.dimen.multimedia_history_timeline_event_icon_size);
    mMotionEventIconSize = getResources().getDimension(R.dimen.multimedia_history_timeline_motionevent_icon_size);
    mMotionEventTopPadding = getResources().getDimension(R.dimen.multimedia_history_timeline_motionevent_top_padding);
    mDayTrWidth = getResources().getDimension(R.dimen.multimedia_history_timeline_day_triangle_width);
    mDayTrHeight = getResources().getDimension(R.dimen.multimedia_history_timeline_day_triangle_height);
    mTextMarkerPadding = getResources().getDimension(R.dimen.multimedia_history_timeline_text_left_padding);
    mTextAppearPadding = getResources().getDimension(R.dimen.multimedia_history_timeline_text_appear_padding);
    
    reportZoomLevel(1);
  }


  /**
   * Sends an analytics event only when the level differs from the last one reported, so repeated
   * pinches within one band send nothing.
   */
  private void reportZoomLevel(int currentLevel)
  {
    if (mZoomLevel != currentLevel)
    {
      AnalyticsHelper.sendIntent(getContext(), AnalyticsHelper.newEventIntent("videotimeline", "videotimeline-zoom",  null, (long) currentLevel));
      mZoomLevel = currentLevel;
    }
  }

  /**
   * Sets the running flag before the thread starts, so run() does not exit at once.
   */
  private void startDrawingThread()
  {
    mIsThreadRunning = true;
    mDrawingThread = new Thread(this);
    mDrawingThread.setName("TimelineThread");
    mDrawingThread.start();
  }
  
  private void stopDrawingThread()
  {
    boolean retry = mDrawingThread != null;
    
    // SystemClock.sleep() ignores interrupts, so the loop ends after its current sleep, which is
    // at most 100 ms, once the flag is cleared or the thread is replaced.
    mIsThreadRunning = false;
    while (retry)
    {
      mDrawingThread.interrupt();
      mDrawingThread = null;
      retry = false;
    }
  }
  
  /**
   * The borders are half the view width in time on each side. Before setHoursOnTimeline, mTsInPx
   * is 0, so both borders equal the playhead. Listeners are not notified here; callers do that
   * themselves.
   */
  private void updatePlayHeadTs(long progressTs)
  {
    
    mPointerTs = progressTs;
    mLeftBorderTs = (long) (mPointerTs - mTsInPx * mContentPadding);
    mRightBorderTs = (long) (mPointerTs + mTsInPx * mContentPadding);
  }

  /**
   * Returns the current (live) timestamp in UTC
   */
  public long         getCurrentTsUTC()
  {
    return mCurrentTsTz;
  }
  
  /**
   * Returns the period boundaries containing the given event, or the current event if null
   * */
  public long[] getTsBoundariesForEvent(HistoryEvent event)
  {
    long[] boundaries = null;
    
    if (event == null)
      event = mTimeline.getCurrentEvent();
    
    if (event != null)
      boundaries = getTsBoundariesForTs(event.getTs());
    
    return boundaries;
  }

  /**
   * Returns the period boundaries containing the given timestamp, in UTC
   * */
  public long[] getTsBoundariesForTs(long tz)
  {
    long boundariesTs[] = new long[2];

    if (mCurrentTsTz - START_TS_INTERVAL_1 <= tz)
    {
      boundariesTs[0] = mCurrentTsTz - START_TS_INTERVAL_1;
      boundariesTs[1] = mCurrentTsTz;
    }
    else if (mCurrentTsTz - START_TS_INTERVAL_2 <= tz)
    {
      boundariesTs[0] = mCurrentTsTz - START_TS_INTERVAL_2;
      boundariesTs[1] = mCurrentTsTz - START_TS_INTERVAL_1;
    }
    else
    {
      boundariesTs[0] = mCurrentTsTz - mRetentionDays * START_TS_INTERVAL_1;
      boundariesTs[1] = mCurrentTsTz - START_TS_INTERVAL_2;
    }
    return boundariesTs;
  }

  /**
   * Recalculates the current timestamp and the start of the retention period in the site time zone
   */
  public void invalidateTimelinePeriod()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(mSiteTimeZone);
    mCurrentTsTz = calendar.getTimeInMillis();
    calendar.setTimeZone(TimeZone.getTimeZone(TimelineSession.getInstance().getTimelineData().getTz()));
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.add(Calendar.DAY_OF_YEAR, -mRetentionDays);

    mStartTsTz = calendar.getTimeInMillis();
  }

  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Motion and doorbell bitmaps are built once per attach rather than on every draw, unlike the
    // event icons, which are requested from the provider each frame.
    mBmpMotion = mSvgIconProvider.getIconBitmap(getContext(), R.raw.event_motion, (int)mMotionEventIconSize, (int)mMotionEventIconSize);
    mBmpPressed = mSvgIconProvider.getIconBitmap(getContext(), R.raw.event_pressed, (int)mMotionEventIconSize, (int)mMotionEventIconSize);
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    
    // Releases the per-attach bitmaps and provider caches; onAttachedToWindow rebuilds the two
    // bitmaps.
    mCalendar = null;
    mBmpMotion = null;
    mBmpPressed = null;
    mSvgIconProvider.cleanUpBitmaps();
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    if (canvas != null)
      synchronized (canvas)
      {
        drawTimeline(canvas);
      }
  }

  /**
   * Stopping the thread ends the periodic invalidation, so the view then redraws only on explicit
   * invalidations.
   */
  public void onPause()
  {
    stopDrawingThread();
  }
  
  public void onResume()
  {
    // An existing thread is stopped first so that repeated resumes never leave two invalidation
    // loops running.
    stopDrawingThread();
    startDrawingThread();
  }
  
  /**
   * Layout values depend on size, so they are computed here and the scale is then rebuilt. Marker
   * heights come from integer percentage resources. For h = 200 and 25 the line top is 150, so
   * markers cover the bottom 50 px. mContentPadding is w / 2 with integer division.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w > 0 && h > 0)
    {
      mBgButtonNext = ((View)getParent()).findViewById(R.id.bgButtonNext);
      mMarkerLineHeight = h - h * getResources().getInteger(R.integer.multimedia_history_timeline_marker_line_height) / 100f;
      mLabelMarkerLineHeight = h - h * getResources().getInteger(R.integer.multimedia_history_timeline_label_marker_line_height) / 100f;
      mContentPadding = w / 2;
      mEventIconTop = getHeight() / 2 - mEventIconSize / 2;
      mEventIconBottom = getHeight() / 2 + mEventIconSize / 2;
      mEventIconLeft = mContentPadding - mEventIconSize / 2;
      mEventIconRight = mContentPadding + mEventIconSize / 2;
      mMotionEventIconLeft = mContentPadding - mMotionEventIconSize / 2;
      mMotionEventIconRight = mContentPadding + mMotionEventIconSize / 2;
      setHoursOnTimeline(mHoursOnTimeline);
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Both detectors are fed before the local handling. A fling raised by this same ACTION_UP has
    // therefore already created mScrollerAnimator when the release branch checks it.
    mGestureDetector.onTouchEvent(event);
    mScaleDetector.onTouchEvent(event);
    
    int action = event.getAction();
    
    if (event.getPointerCount() == 1)
    {
      if (action == MotionEvent.ACTION_DOWN)
      {
        mIsTouching = true;
        mIsOverscrolled = false;
        if (mOnTimelineViewScrollEventsListener != null)
          mOnTimelineViewScrollEventsListener.onStartScroll(mPointerTs);
      }
      else if (action == MotionEvent.ACTION_UP)
      {
        if (mIsTouching && !(mScrollerAnimator != null && mScrollerAnimator.isRunning() && mScrollerAnimator.isStarted()))
        {
          // The end of scrolling is reported 300 ms after release and only if no animation started
          // meanwhile. When a fling runs, its final phase reports the end and snaps instead.
          this.postDelayed(new Runnable()
          {
            
            @Override
            public void run()
            {
              if (!(mScrollerAnimator != null && (mScrollerAnimator.isRunning() || mScrollerAnimator.isStarted())))
              {
                if (mOnTimelineViewScrollEventsListener != null)
                  mOnTimelineViewScrollEventsListener.onEndScroll(mPointerTs);
                doAutoSnapping(mPointerTs);
              }
            }
          }, 300);
        }

        // Any edge glow left from overscrolling fades out on release. setEdges must have been
        // called, since both edges are read here.
        if (mRightEdge.getAlpha() > 0)
          hideRightEdge();
        if (mLeftEdge.getAlpha() > 0)
          hideLeftEdge();

        mOverScrollDx = 0;
        mIsTouching = false;
        mIsOverscrolled = false;
      }
    }

    // Every event is consumed so that the detectors keep receiving the whole gesture stream.
    return true;
  }
  
  /**
   * Drawing thread run() method, periodically invalidates the timeline
   */
  @Override
  public void run()
  {
    while (mIsThreadRunning && mDrawingThread == Thread.currentThread())
    {
      try
      {
        if (getVisibility() == View.GONE)
        {
          SystemClock.sleep(100);
        }
        else
        {
          postInvalidate();
          SystemClock.sleep(20);
        }
      }
      catch (Exception e)
      {
      }

    }
  }
  
  /**
   * The target is clamped to the retention start and live time, then reached in 200 ms from the
   * current playhead. Animated values pass through float, which at epoch-millisecond magnitudes is
   * only precise to about two minutes. onAnimationEnd therefore writes the exact target, unless
   * the animation was cancelled.
   */
  public void scrollToEvent(HistoryEvent event)
  {
    final long finalEventTs = Math.max(Math.min(event.getTs(), mCurrentTsTz), mStartTsTz);
    cancelAnimation();
    mScrollerAnimator = ValueAnimator.ofObject(new FloatEvaluator(), mPointerTs, finalEventTs);
    mScrollerAnimator.addUpdateListener(mAnimatorUpdateListener);
    mScrollerAnimator.addListener(new AnimatorListener()
    {
      
      boolean isCancelled = false;

      @Override
      public void onAnimationStart(Animator animation)
      {
      }
      
      @Override
      public void onAnimationRepeat(Animator animation)
      {
      }
      
      @Override
      public void onAnimationEnd(Animator animation)
      {
        if (isCancelled)
          return;
        updatePlayHeadTs(finalEventTs);
      }
      
      @Override
      public void onAnimationCancel(Animator animation)
      {
        isCancelled = true;
      }
    });
    mScrollerAnimator.setDuration(200);
    mScrollerAnimator.start();
  }
  
  /**
   * Both views are dereferenced on touch release and during overscroll, so this must be set before
   * the user can touch the view.
   */
  public void setEdges(View leftEdge, View rightEdge)
  {
    mLeftEdge = leftEdge;
    mRightEdge = rightEdge;
  }
  
  /**
   * The requested hours are clamped to 0.5 to 24 and widened by 30%, then the px-per-day and
   * ms-per-px are derived. The zoom band sets marker, label and start spacing: (6,24] gives 4 h
   * markers and 8 h labels; (2,6] gives 30 min and 2 h; (0.5,2] gives 5 min and 30 min; exactly
   * 0.5 gives 1 min and 10 min.
   */
  public void setHoursOnTimeline(float hoursOnTimeline)
  {
    if (hoursOnTimeline < MIN_HOURS_ZOOM)
    {
      hoursOnTimeline = MIN_HOURS_ZOOM;
    }
    
    mHoursOnTimeline = hoursOnTimeline > MAX_HOURS_ZOOM ? MAX_HOURS_ZOOM : hoursOnTimeline;
    mDayWidth = getWidth() / ((mHoursOnTimeline + mHoursOnTimeline * HOURS_ON_TIMELINE_EXPANDER) / 24);
    mTsInPx = DateUtils.DAY_IN_MILLIS / mDayWidth;
    
    int currentLevel = ZOOM_LEVEL_1;
    if (mHoursOnTimeline > 6 && mHoursOnTimeline <= 24)
    {
      mMarkerHourInterval = 4 * DateUtils.HOUR_IN_MILLIS;
      mLabelHourInterval = 8 * DateUtils.HOUR_IN_MILLIS;
      mHalfInterval = 12 * DateUtils.HOUR_IN_MILLIS;
      currentLevel = ZOOM_LEVEL_1;
    }
    else if (mHoursOnTimeline > 2 && mHoursOnTimeline <= 6)
    {
      mMarkerHourInterval = (long) (0.5f * DateUtils.HOUR_IN_MILLIS);
      mLabelHourInterval = 2 * DateUtils.HOUR_IN_MILLIS;
      mHalfInterval = 3 * DateUtils.HOUR_IN_MILLIS;
      currentLevel = ZOOM_LEVEL_2;
    }
    else if (mHoursOnTimeline > 0.5f && mHoursOnTimeline <= 2)
    {
      mMarkerHourInterval = (long) (1 / 12f * DateUtils.HOUR_IN_MILLIS);
      mLabelHourInterval = (long) (0.5f * DateUtils.HOUR_IN_MILLIS);
      mHalfInterval = DateUtils.HOUR_IN_MILLIS;
      currentLevel = ZOOM_LEVEL_3;
    }
    else
    {
      mMarkerHourInterval = DateUtils.MINUTE_IN_MILLIS;
      mLabelHourInterval = 10 * DateUtils.MINUTE_IN_MILLIS;
      mHalfInterval = 15 * DateUtils.MINUTE_IN_MILLIS;
      currentLevel = ZOOM_LEVEL_4;
    }
    reportZoomLevel(currentLevel);
    // Example at 4 hours on 1080 px: 5.2 visible hours gives 17,333 ms/px, so 30-minute markers
    // sit about 103.9 px apart.
    mMarkerPxInterval = mMarkerHourInterval / mTsInPx;
    mDSTInPx = mSiteTimeZone.getDSTSavings() / mTsInPx;
    mLabelMarkerHours = (int) (mLabelHourInterval / DateUtils.HOUR_IN_MILLIS);
    // The fractional hour part times 60: 30 min gives 0.5 h and 30, 10 min gives 10, and
    // whole-hour intervals give 0.
    mLabelMarkerMinutes = (int) ((mLabelHourInterval / 3600000f) % 1 * 60);
  }
  
  /**
   * Parses the strings JSON and takes the live label and the label time pattern from it, with
   * resource fallbacks. If parsing fails, the live label falls back to the resource, and the label
   * format keeps its previous pattern.
   */
  public void setJsonStrings(String strings)
  {
    try
    {
      mJsonStrings = new JSONObject(strings);
      strLive = VPPStrings.getString(mJsonStrings,"STR.CAMERA.LIVE_VIDEO.SHORT.CAPS", getContext().getString(R.string.STRING_VIDEO_TIMELINE_TEXT_LIVE));
      mLabelTimeFormat = new SimpleDateFormat(VPPStrings.getString(mJsonStrings,"STR.CALENDAR.MINI.TIME", getContext().getString(R.string.STRING_CALENDAR_MINI_TIME)));
      mLabelTimeFormat.setTimeZone(mSiteTimeZone);
    }
    catch (JSONException e)
    {
      mJsonStrings = new JSONObject();
      strLive = getContext().getString(R.string.STRING_VIDEO_TIMELINE_TEXT_LIVE);
    }
  }

  public void setOnTimelineScrollViewEventsListener(OnTimelineViewScrollEventsListener onTimelineScrollViewEventsListener)
  {
    mOnTimelineViewScrollEventsListener = onTimelineScrollViewEventsListener;
  }

  /**
   * Takes effect at once in getTsBoundariesForTs, but mStartTsTz, which clamps scrolling, changes
   * only on the next invalidateTimelinePeriod call.
   */
  public void setRetentionDays(int retentionDays)
  {
    mRetentionDays = retentionDays;
  }

  public void setTimeline(Timeline timeline)
  {
    mTimeline = timeline;
  }
  
  /**
   * One instance serves as both the gesture and the scale listener, so taps, drags, flings and
   * pinches all act on the outer view's playhead and scale.
   */
  class TimelineGestureDetector extends GestureDetector.SimpleOnGestureListener implements OnScaleGestureListener
  {
	  
	  /**
     * Default scale factor value (1.0f)
     */
    private final static float DEFAULT_SCALE_FACTOR_VALUE = 1;
    /**
     * At the finest zoom, per-event scale factors are multiplied together and zoom changes only
     * once the product drops to 0.9935 or less. With factors of 0.998 that takes four events
     * (0.998^4 ≈ 0.9920). The product resets only when a zoom step is applied.
     */
    private static final float MAX_ZOOM_SENSITIVITY = 0.9935f;
	  private float mScaleFactor = DEFAULT_SCALE_FACTOR_VALUE;

    private TimelineGestureDetector()
    {
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
      // A new touch stops any fling or scroll animation, so the finger takes over at the current
      // playhead.
      cancelAnimation();
      return true;
    };
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY)
    {
      cancelAnimation();
      // First phase: linear over 400 ms, covering velocityX / 3.5 pixels of time. Positive
      // velocityX, a rightward fling, moves the playhead back in time. Example: 3500 px/s travels
      // 1000 px, then the second phase adds 700 px more. The update listener clamps both phases to
      // the valid range.
      mScrollerAnimator = ValueAnimator.ofObject(new FloatEvaluator(), mPointerTs, mPointerTs - velocityX / 3.5f * mTsInPx);
      mScrollerAnimator.addUpdateListener(mAnimatorUpdateListener);
      mScrollerAnimator.addListener(new AnimatorListener()
      {
        boolean isCancelled = false;
        
        @Override
        public void onAnimationStart(Animator animation)
        {
        }
        
        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
        
        @Override
        public void onAnimationEnd(Animator animation2)
        {
          if (isCancelled)
            return;
          
          // continue the fling with a slower decelerating phase
          mScrollerAnimator = ValueAnimator.ofObject(new FloatEvaluator(), mPointerTs, mPointerTs - velocityX / 5f * mTsInPx);
          mScrollerAnimator.addUpdateListener(mAnimatorUpdateListener);
          mScrollerAnimator.addListener(new AnimatorListener()
          {
            
            boolean isCancelled = false;

            @Override
            public void onAnimationStart(Animator animation)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
            
            @Override
            public void onAnimationEnd(Animator animation)
            {
              if (isCancelled)
                return;
              // Only the end of the second phase reports the end of scrolling and snaps to a
              // nearby event.
              if (mOnTimelineViewScrollEventsListener != null)
                mOnTimelineViewScrollEventsListener.onEndScroll(mPointerTs);
              
              doAutoSnapping(mPointerTs);
            }
            
            @Override
            public void onAnimationCancel(Animator animation)
            {
              isCancelled = true;
            }
          });
          mScrollerAnimator.setDuration(600);
          mScrollerAnimator.setInterpolator(new DecelerateInterpolator());
          mScrollerAnimator.start();
        }
        
        @Override
        public void onAnimationCancel(Animator animation)
        {
          isCancelled = true;
        }
      });
      mScrollerAnimator.setDuration(400);
      mScrollerAnimator.setInterpolator(new LinearInterpolator());
      mScrollerAnimator.start();
      
      return true;
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector)
    {
      // Events that do not change the span are ignored, which avoids recomputing the scale for a
      // factor of exactly 1.
      if (scaleGestureDetector.getCurrentSpan() - scaleGestureDetector.getPreviousSpan() != 0)
      {
        // Timestamp under the pinch focus. Zoom is applied only while the focus lies before live
        // time.
        long timestampUnderPointer = (long) ((scaleGestureDetector.getFocusX() - mContentPadding) * mTsInPx + mPointerTs);
        
        if (timestampUnderPointer < mCurrentTsTz)
        {
          // on the finest zoom level, accumulate the scale before zooming further
          if (mMarkerHourInterval == DateUtils.MINUTE_IN_MILLIS)
          {
            mScaleFactor *= scaleGestureDetector.getScaleFactor();
            if (mScaleFactor > MAX_ZOOM_SENSITIVITY)
            {
              return true;
            }
          }
          // A spreading pinch has a factor above 1 and divides the hours, which zooms in. The
          // playhead is then recomputed with the new ms-per-px so that the same timestamp stays
          // under the focus point.
          setHoursOnTimeline(mHoursOnTimeline / scaleGestureDetector.getScaleFactor());
          updatePlayHeadTs((long) (timestampUnderPointer - (scaleGestureDetector.getFocusX() - mContentPadding) * mTsInPx));
          mScaleFactor = DEFAULT_SCALE_FACTOR_VALUE;
        }
      }
      
      return true;
    }
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
    {
      return true;
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector)
    {
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      // distanceX is positive when the finger moves left, which advances time. The new playhead is
      // clamped to the retention start and live time.
      long newTs = mPointerTs + (long) (mTsInPx * distanceX);
      if (newTs > mCurrentTsTz)
        newTs = mCurrentTsTz;
      if (newTs < mStartTsTz)
        newTs = mStartTsTz;
      
      updatePlayHeadTs(newTs);

      if (mOnTimelineViewScrollEventsListener != null)
        mOnTimelineViewScrollEventsListener.onScroll(mPointerTs);

      // Overscroll holds while the clamped playhead sits exactly at an end. Dragging right at the
      // start gives negative distances, so the left edge alpha is the negated sum over 200. At
      // live time, a total of 100 px pushed left gives right-edge alpha 0.5. Any running fade is
      // cancelled first so it does not fight the new alpha.
      mIsOverscrolled = (mPointerTs == mCurrentTsTz || mPointerTs == mStartTsTz);
      if (mIsOverscrolled)
      {
        mOverScrollDx += distanceX;
        if (mPointerTs == mStartTsTz)
        {
          if (mEdgeAnimator != null)
          {
            mEdgeAnimator.cancel();
            mEdgeAnimator = null;
          }
          mLeftEdge.setAlpha(mOverScrollDx / (float)EDGE_SCROLL_DISTANCE * -1);
        }
        else
        {
          if (mEdgeAnimator != null)
          {
            mEdgeAnimator.cancel();
            mEdgeAnimator = null;
          }
          mRightEdge.setAlpha(mOverScrollDx / (float)EDGE_SCROLL_DISTANCE);
        }
      }
      else
      {
        mOverScrollDx = 0;
        if (mRightEdge.getAlpha() > 0)
          mRightEdge.setAlpha(0);
        if (mLeftEdge.getAlpha() > 0)
          mLeftEdge.setAlpha(0);
      }
      
      return false;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
      // Converts the tap's x to a timestamp with the current scale, then snaps to the nearest
      // selectable event around it instead of moving the playhead.
      long timestamp = (long) ((event.getX() - mContentPadding) * mTsInPx + mPointerTs);
      doAutoSnapping(timestamp);
      return true;
    }
  }

  /**
   * Callbacks to the hosting screen, all on the UI thread, each given the playhead timestamp
   * except onEventPicked.
   */
  public interface OnTimelineViewScrollEventsListener
  {
    /**
     * Called on each single-pointer ACTION_DOWN.
     */
    public void onStartScroll(long ts);

    /**
     * Called for each drag step and each frame of fling or scroll-to animations.
     */
    public void onScroll(long ts);

    /**
     * Called 300 ms after a release with no running animation, or at the end of a fling's second
     * phase.
     */
    public void onEndScroll(long ts);
    
    /**
     * Called by doAutoSnapping with the selectable event chosen near the playhead or tap.
     */
    public void onEventPicked(HistoryEvent event);

  }

}
