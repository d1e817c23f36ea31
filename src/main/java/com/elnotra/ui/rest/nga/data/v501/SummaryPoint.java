/*
 * Plain holder of one point's numbers and strings, with a getter and setter per field and no
 * computation or validation.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class SummaryPoint {

    /**
     * Primitive ints and doubles default to zero, so an unset value cannot be told from a zero.
     */
    protected int ct;
    protected String ea;
    /**
     * Stored independently; nothing keeps min, mean and max ordered, and all three default to 0.0.
     */
    protected double max;
    protected double mean;
    protected double min;
    /**
     * Strings held as given, null until set; no format is parsed or checked.
     */
    protected String mnt;
    protected String mxt;
    protected String sa;
    protected int t9S;
    protected double v;

    public int getCt() {
        return ct;
    }

    public String getEa() {
        return ea;
    }

    public double getMax() {
        return max;
    }

    public double getMean() {
        return mean;
    }

    public double getMin() {
        return min;
    }

    public String getMnt() {
        return mnt;
    }

    public String getMxt() {
        return mxt;
    }

    public String getSa() {
        return sa;
    }

    public int getT9S() {
        return t9S;
    }

    public double getV() {
        return v;
    }

    public void setCt(int value) {
        this.ct = value;
    }

    public void setEa(String value) {
        this.ea = value;
    }

    public void setMax(double value) {
        this.max = value;
    }

    public void setMean(double value) {
        this.mean = value;
    }

    public void setMin(double value) {
        this.min = value;
    }

    public void setMnt(String value) {
        this.mnt = value;
    }

    public void setMxt(String value) {
        this.mxt = value;
    }

    public void setSa(String value) {
        this.sa = value;
    }

    /**
     * Stored as passed; accepts any int including negatives.
     */
    public void setT9S(int value) {
        this.t9S = value;
    }

    public void setV(double value) {
        this.v = value;
    }

}
