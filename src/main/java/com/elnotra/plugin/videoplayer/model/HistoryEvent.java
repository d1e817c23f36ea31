/*
 * Holds one timeline history event that can be built from JSON fields named by the Gson
 * annotations, passed between Android components as a Parcel, or assembled through the nested
 * Builder. The Builder path derives the event TYPE and the isSelectable and isBackgroundEvent
 * flags from substrings of the tags string. The Parcel path restores every stored field, derived
 * flags included, in the same order writeToParcel writes them. Events sort by timestamp alone,
 * through compareTo or EventComparator, while equals and hashCode cover every field, including the
 * settable deviceId and siteId.
 */
package com.elnotra.plugin.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class HistoryEvent implements Parcelable, Comparable<HistoryEvent> {

    /**
     * Rebuilds events through the Parcel constructor, so unparcelling never runs the tag-based
     * type derivation.
     */
    public static final Parcelable.Creator<HistoryEvent> CREATOR = new Parcelable.Creator<HistoryEvent>() {
        public final HistoryEvent createFromParcel(Parcel in) {
            return new HistoryEvent(in);
        }

        public final HistoryEvent[] newArray(int size) {
            return new HistoryEvent[size];
        }
    };
    public static final int OPEN_ENDED_QUERY_END_TS = -1;
    public static final String PIC = "pic";
    public static final String CLIP = "clip";
    public static final String MOTION = "motion";
    public static final String PRESSED = "pressed";
    public static final String DBCSESSIONSTART = "doorbellSessionStart";
    public static final String DBCSESSIONEND = "doorbellSessionEnd";
    /**
     * The annotated names are the JSON keys Gson uses for these fields; they must match the
     * payload exactly, case included.
     */
    @SerializedName("ts")
    private final long ts;
    @SerializedName("tags")
    private final String tags;
    @SerializedName("isWarning")
    private final boolean isWarning;
    @SerializedName("shortDateTxt")
    private final String shortDateTxt;
    @SerializedName("longDateTxt")
    private final String longDateTxt;
    @SerializedName("timeTxt")
    private final String timeTxt;
    @SerializedName("historyTxt")
    private final String historyTxt;
    @SerializedName("hideUntilTs")
    private final long hideUntilTs;
    @SerializedName("mediaUrl")
    private final String mediaUrl;
    @SerializedName("thumbUrl")
    private final String thumbUrl;
    @SerializedName("type")
    private final TYPE type;
    @SerializedName("deviceId")
    private String deviceId;
    private String siteId;
    /**
     * Starts as true before any constructor body runs, so every path that does not clear it leaves
     * the event selectable, including UNDEFINED types and events built with empty tags.
     */
    private boolean isSelectable = true;
    private boolean isBackgroundEvent = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read and corrupts the event.
     */
    protected HistoryEvent(Parcel in) {
        this.ts = in.readLong();
        this.tags = in.readString();
        this.isWarning = in.readByte() != 0;
        this.shortDateTxt = in.readString();
        this.longDateTxt = in.readString();
        this.timeTxt = in.readString();
        this.historyTxt = in.readString();
        this.hideUntilTs = in.readLong();
        this.mediaUrl = in.readString();
        this.thumbUrl = in.readString();
        int tmpType = in.readInt();
        // -1 marks a null type; any other value is an ordinal index into TYPE.values(), so a
        // writer and reader with different enum orders would map to the wrong constant.
        this.type = tmpType == -1 ? null : TYPE.values()[tmpType];
        this.deviceId = in.readString();
        this.siteId = in.readString();
        this.isSelectable = in.readByte() != 0;
        this.isBackgroundEvent = in.readByte() != 0;
    }

    /**
     * Copies every builder value, then derives type and flags from tags when tags is non-empty;
     * only deviceId and siteId are assigned after the derivation.
     */
    private HistoryEvent(Builder builder) {
        this.ts = builder.ts;
        this.tags = builder.tags;
        this.isWarning = builder.isWarning;
        this.shortDateTxt = builder.shortDateText;
        this.longDateTxt = builder.longDateTxt;
        this.timeTxt = builder.timeTxt;
        this.historyTxt = builder.historyTxt;
        this.hideUntilTs = builder.hideUntilTs;
        this.mediaUrl = builder.mediaUrl;
        this.thumbUrl = builder.thumbUrl;
        // Matching is case-sensitive substring search in a fixed priority order, so the first
        // keyword found wins: tags "pic,clip" gives CLIP and a selectable event, and
        // "motion,pressed" gives MOTION and a non-selectable one.
        if (!TextUtils.isEmpty(tags)) {
            if (tags.contains(CLIP)) {
                type = TYPE.CLIP;
                isSelectable = true;
            } else if (tags.contains(PIC)) {
                type = TYPE.PIC;
                isSelectable = true;
            } else if (tags.contains(MOTION)) {
                type = TYPE.MOTION;
                isSelectable = false;
            } else if (tags.contains(PRESSED)) {
                type = TYPE.PRESSED;
                isSelectable = false;
            } else if (tags.contains(DBCSESSIONSTART)) {
                type = TYPE.DBCSESSIONSTART;
                isSelectable = false;
                isBackgroundEvent = true;
            } else if (tags.contains(DBCSESSIONEND)) {
                type = TYPE.DBCSESSIONEND;
                isSelectable = false;
                isBackgroundEvent = true;
            } else {
                // Tags with none of the keywords give UNDEFINED; isSelectable keeps its default of
                // true and isBackgroundEvent stays false.
                type = TYPE.UNDEFINED;
            }
        } else {
            // With null or empty tags the builder's type is used as given, which may be null or
            // LIVE, and both flags keep their field defaults.
            type = builder.type;
        }
        deviceId = builder.deviceId;
        siteId = builder.siteId;
    }

    /**
     * Orders by ts only: ts 5 against ts 9 returns -1, and two events with the same ts return 0
     * whatever their other fields hold; any event sorts after null.
     */
    @Override
    public int compareTo(@Nullable HistoryEvent o) {
        if (o == null) {
            return 1;
        } else if (getTs() == o.getTs()) {
            return 0;
        } else if (getTs() > o.getTs()) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares every field, the derived type and flags included, so two events with equal ts
     * compare as 0 yet are unequal if any text, URL or id differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final HistoryEvent that = (HistoryEvent) o;

        if (ts != that.ts) return false;
        if (isWarning != that.isWarning) return false;
        if (hideUntilTs != that.hideUntilTs) return false;
        if (isSelectable != that.isSelectable) return false;
        if (isBackgroundEvent != that.isBackgroundEvent) return false;
        if (tags != null ? !tags.equals(that.tags) : that.tags != null) return false;
        if (shortDateTxt != null ? !shortDateTxt.equals(that.shortDateTxt) : that.shortDateTxt != null)
            return false;
        if (longDateTxt != null ? !longDateTxt.equals(that.longDateTxt) : that.longDateTxt != null)
            return false;
        if (timeTxt != null ? !timeTxt.equals(that.timeTxt) : that.timeTxt != null) return false;
        if (historyTxt != null ? !historyTxt.equals(that.historyTxt) : that.historyTxt != null)
            return false;
        if (mediaUrl != null ? !mediaUrl.equals(that.mediaUrl) : that.mediaUrl != null)
            return false;
        if (thumbUrl != null ? !thumbUrl.equals(that.thumbUrl) : that.thumbUrl != null)
            return false;
        if (type != that.type) return false;
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;

        return siteId != null ? siteId.equals(that.siteId) : that.siteId == null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getHideUntilTs() {
        return hideUntilTs;
    }

    public String getHistoryTxt() {
        return historyTxt;
    }

    public String getLongDateTxt() {
        return longDateTxt;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getShortDateTxt() {
        return shortDateTxt;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getTags() {
        return tags;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTimeTxt() {
        return timeTxt;
    }

    public long getTs() {
        return ts;
    }

    public TYPE getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into an int by XOR of its halves: ts 4294967298 (high word 1,
        // low word 2) gives 3, then each further field is mixed in with multiplier 31.
        int result = (int) (ts ^ (ts >>> 32));
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + (isWarning ? 1 : 0);
        result = 31 * result + (shortDateTxt != null ? shortDateTxt.hashCode() : 0);
        result = 31 * result + (longDateTxt != null ? longDateTxt.hashCode() : 0);
        result = 31 * result + (timeTxt != null ? timeTxt.hashCode() : 0);
        result = 31 * result + (historyTxt != null ? historyTxt.hashCode() : 0);
        result = 31 * result + (int) (hideUntilTs ^ (hideUntilTs >>> 32));
        result = 31 * result + (mediaUrl != null ? mediaUrl.hashCode() : 0);
        result = 31 * result + (thumbUrl != null ? thumbUrl.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (siteId != null ? siteId.hashCode() : 0);
        result = 31 * result + (isSelectable ? 1 : 0);
        result = 31 * result + (isBackgroundEvent ? 1 : 0);
        return result;
    }

    public boolean isBackgroundEvent() {
        return isBackgroundEvent;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isWarning() {
        return isWarning;
    }

    /**
     * deviceId and siteId feed equals and hashCode, so changing them while the event sits in a
     * hash-based collection leaves it under its old hash.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Delegates to event1.compareTo, so event1 must be non-null; a null event2 sorts before
     * event1.
     */
    public static class EventComparator implements Comparator<HistoryEvent> {
        @Override
        public int compare(HistoryEvent event1, HistoryEvent event2) {
            return event1.compareTo(event2);
        }
    }

    /**
     * LIVE is never produced by tag matching; it can only arrive through Builder.type or a Parcel,
     * and parcels store these constants by ordinal.
     */
    public enum TYPE {
        PIC,
        CLIP,
        MOTION,
        LIVE,
        PRESSED,
        DBCSESSIONSTART,
        DBCSESSIONEND,
        UNDEFINED
    }

    /**
     * Booleans travel as one byte each (1 or 0) and the type as its ordinal or -1, matching what
     * the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.ts);
        dest.writeString(this.tags);
        dest.writeByte(this.isWarning ? (byte) 1 : 0);
        dest.writeString(this.shortDateTxt);
        dest.writeString(this.longDateTxt);
        dest.writeString(this.timeTxt);
        dest.writeString(this.historyTxt);
        dest.writeLong(this.hideUntilTs);
        dest.writeString(this.mediaUrl);
        dest.writeString(this.thumbUrl);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.deviceId);
        dest.writeString(this.siteId);
        dest.writeByte(this.isSelectable ? (byte) 1 : 0);
        dest.writeByte(this.isBackgroundEvent ? (byte) 1 : 0);
    }

    /**
     * Unset builder fields stay at Java defaults: 0 for timestamps, false for isWarning and null
     * for strings and type.
     */
    public static class Builder {
        private long ts;
        private String mediaUrl;
        private String thumbUrl;
        private String tags;
        private boolean isWarning;
        private String shortDateText;
        private String longDateTxt;
        private String timeTxt;
        private String historyTxt;
        private long hideUntilTs;
        private TYPE type;
        private String deviceId;
        public String siteId;

        public Builder() {
        }

        public HistoryEvent build() {
            return new HistoryEvent(this);
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder hideUntilTs(long hideUntilTs) {
            this.hideUntilTs = hideUntilTs;
            return this;
        }

        public Builder historyTxt(String historyTxt) {
            this.historyTxt = historyTxt;
            return this;
        }

        public Builder isWarning(boolean isWarning) {
            this.isWarning = isWarning;
            return this;
        }

        public Builder longDateTxt(String longDateTxt) {
            this.longDateTxt = longDateTxt;
            return this;
        }

        public Builder mediaUrl(String s3Url) {
            this.mediaUrl = s3Url;
            return this;
        }

        public Builder shortDateText(String shortDateText) {
            this.shortDateText = shortDateText;
            return this;
        }

        public Builder siteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder tags(String tags) {
            this.tags = tags;
            return this;
        }

        public Builder thumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder timeTxt(String timeTxt) {
            this.timeTxt = timeTxt;
            return this;
        }

        public Builder ts(long ts) {
            this.ts = ts;
            return this;
        }

        /**
         * Used only when tags is null or empty; any non-empty tags override it through keyword
         * matching.
         */
        public Builder type(TYPE type) {
            this.type = type;
            return this;
        }
    }

}
