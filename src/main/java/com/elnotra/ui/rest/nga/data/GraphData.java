/*
 * Carries a graph: a list of Data points, the x axis length and end, the y bounds, the measurement
 * and thousand units, a summary text and scaling entries. Both lists are created lazily by their
 * getters and have no setters, so callers fill them by adding to the list a getter returns, which
 * is the live field itself. Scalar fields are boxed and stay null until set, and no method checks
 * that minY lies below maxY or that the points fall inside the range.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class GraphData {
    protected List<Data> data;
    protected Long dispLengthX;
    protected Long endX;
    protected Float maxY;
    protected String measurementUnit;
    protected Long minXIntervalForValues;
    protected Float minY;
    protected List<ScalingInfo> scalingInfo;
    protected String summaryText;
    protected String thousandUnit;

    /**
     * One plotted point: x is a Long position and value a Float, both boxed and null until set,
     * with optional label, tick text and event type strings.
     */
    public static class Data {
        protected String eventType;
        protected String inGraphLabel;
        protected String label;
        protected String tick;
        protected Float value;
        protected Long x;

        public String getEventType() {
            return this.eventType;
        }

        public String getInGraphLabel() {
            return this.inGraphLabel;
        }

        public String getLabel() {
            return this.label;
        }

        public String getTick() {
            return this.tick;
        }

        public Float getValue() {
            return this.value;
        }

        public Long getX() {
            return this.x;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public void setInGraphLabel(String inGraphLabel) {
            this.inGraphLabel = inGraphLabel;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setTick(String tick) {
            this.tick = tick;
        }

        public void setValue(Float value) {
            this.value = value;
        }

        public void setX(Long x) {
            this.x = x;
        }
    }

    /**
     * Pairs a name with a display label; nothing here checks that names are unique within the
     * scalingInfo list.
     */
    public static class ScalingInfo {
        protected String label;
        protected String name;

        public String getLabel() {
            return this.label;
        }

        public String getName() {
            return this.name;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public List<Data> getData() {
        // On first read the null check creates an empty ArrayList, so getData never returns null,
        // and later calls return that same list.
        if (this.data == null) {
            this.data = new ArrayList();
        }
        return this.data;
    }

    public Long getDispLengthX() {
        return this.dispLengthX;
    }

    public Long getEndX() {
        return this.endX;
    }

    public Float getMaxY() {
        return this.maxY;
    }

    public String getMeasurementUnit() {
        return this.measurementUnit;
    }

    public Long getMinXIntervalForValues() {
        return this.minXIntervalForValues;
    }

    public Float getMinY() {
        return this.minY;
    }

    public List<ScalingInfo> getScalingInfo() {
        // Uses the same lazy creation as data, so an empty list here can mean either never filled
        // or filled with nothing.
        if (this.scalingInfo == null) {
            this.scalingInfo = new ArrayList();
        }
        return this.scalingInfo;
    }

    public String getSummaryText() {
        return this.summaryText;
    }

    public String getThousandUnit() {
        return this.thousandUnit;
    }

    public void setDispLengthX(Long dispLengthX) {
        this.dispLengthX = dispLengthX;
    }

    public void setEndX(Long endX) {
        this.endX = endX;
    }

    public void setMaxY(Float maxY) {
        this.maxY = maxY;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public void setMinXIntervalForValues(Long minXIntervalForValues) {
        this.minXIntervalForValues = minXIntervalForValues;
    }

    public void setMinY(Float minY) {
        this.minY = minY;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setThousandUnit(String thousandUnit) {
        this.thousandUnit = thousandUnit;
    }
}
