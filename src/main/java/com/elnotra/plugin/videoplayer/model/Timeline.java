package com.elnotra.plugin.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that models the concept of a Timeline(or video history)
 *
 */
public class Timeline implements Parcelable {

    public static final String TAG = Timeline.class.getSimpleName();
    /**
     * Only this list drives the current index. The doorbell, background and non-selectable lists
     * are stored and parcelled but never move the index.
     */
    private ArrayList<HistoryEvent> mSelectableEvents = new ArrayList<>();
    private List<HistoryEvent> mDoorbellPressEvents = new ArrayList<>();
    private ArrayList<HistoryEvent> mBackgroundEvents;
    private int mCurrentIndex = 0;
    private ArrayList<HistoryEvent> mNonSelectableEvents = new ArrayList<>();

    public Timeline() {
        mBackgroundEvents = new ArrayList<>();
        // Field initializers have already made an empty selectable list, so reset() sets the index
        // to -1 here.
        reset();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    protected Timeline(Parcel in) {
        mSelectableEvents = in.createTypedArrayList(HistoryEvent.CREATOR);
        mDoorbellPressEvents = in.createTypedArrayList(HistoryEvent.CREATOR);
        mCurrentIndex = in.readInt();
        mNonSelectableEvents = in.createTypedArrayList(HistoryEvent.CREATOR);
        mBackgroundEvents = in.createTypedArrayList(HistoryEvent.CREATOR);
    }

    public static final Creator<Timeline> CREATOR = new Creator<Timeline>() {
        @Override
        public Timeline createFromParcel(Parcel in) {
            return new Timeline(in);
        }

        @Override
        public Timeline[] newArray(int size) {
            return new Timeline[size];
        }
    };

    public ArrayList<HistoryEvent> getBackgroundEvents() {
        return mBackgroundEvents;
    }

    public HistoryEvent getCurrentEvent() {
        return getEvent(mCurrentIndex);
    }

    /**
     * Current index getter for event list
     *
     * @return currently selected index
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public List<HistoryEvent> getDoorbellPressEvents() {
        return mDoorbellPressEvents;
    }

    /**
     * Returns null for -1 (no selection on an empty list) or an index at or past the end, instead
     * of throwing.
     */
    public HistoryEvent getEvent(int eventIndex) {
        if (mSelectableEvents == null
                || eventIndex == -1
                || mSelectableEvents.size() <= eventIndex) {
            return null;
        }
        return mSelectableEvents.get(eventIndex);
    }

    public ArrayList<HistoryEvent> getNonSelectableEvents() {
        return mNonSelectableEvents;
    }

    /**
     * Selectable events getter
     *
     * @return the list of selectable events
     */
    public ArrayList<HistoryEvent> getSelectableEvents() {
        return mSelectableEvents;
    }

    /**
     * Checks if the current index points to the first selectable event.
     *
     * @return true if there are no selectable events or the current index is the first one
     */
    public boolean isFirst() {
        // An empty list counts as both first and last, so moveToNext and moveToPrev then do
        // nothing.
        return (mSelectableEvents.size() == 0 || mCurrentIndex == 0);
    }

    /**
     * Checks if the current index points to the last selectable event.
     *
     * @return true if there are no selectable events or the current index is the last one
     */
    public boolean isLast() {
        return (mSelectableEvents.size() == 0 || mCurrentIndex == mSelectableEvents.size() - 1);
    }

    /**
     * Move the index to the next
     */
    public void moveToNext() {
        if (!isLast()) mCurrentIndex++;
    }

    /**
     * Move the index to the previous
     */
    public void moveToPrev() {
        if (!isFirst()) mCurrentIndex--;
    }

    /**
     * Reset models state, selecting the last selectable event
     */
    public void reset() {
        // -1 means nothing is selected. An empty list also gives -1 through size() - 1; 5 events
        // select index 4.
        mCurrentIndex = -1;
        if (mSelectableEvents != null) mCurrentIndex = (mSelectableEvents.size() - 1);
    }

    /**
     * Set current index
     *
     * @param currentIndex index to select, ignored if out of range
     */
    public void setCurrent(int currentIndex) {
        if (mSelectableEvents.size() > 0 && currentIndex < mSelectableEvents.size() && currentIndex >= 0) {
            mCurrentIndex = currentIndex;
        }
    }

    /**
     * Selects the first selectable event whose timestamp equals ts. If none matches, the index is
     * unchanged.
     */
    public void setCurrentEvent(long ts){
        for (int i = 0; i< mSelectableEvents.size(); i++){
            if (ts == mSelectableEvents.get(i).getTs()){
                setCurrent(i);
                return;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: selectable, doorbell, index, non-selectable,
        // background.
        dest.writeTypedList(mSelectableEvents);
        dest.writeTypedList(mDoorbellPressEvents);
        dest.writeInt(mCurrentIndex);
        dest.writeTypedList(mNonSelectableEvents);
        dest.writeTypedList(mBackgroundEvents);
    }
}
