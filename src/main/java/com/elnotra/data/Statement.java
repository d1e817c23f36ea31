/*
 * Holds the settings of one statement as a mutable bean built on Endpoint. Each field has a plain
 * getter and setter with no validation, conversion or defaults beyond Java's own. Statements
 * gathers these objects in a list, and StatementType supplies the kind stored in type.
 */
package com.elnotra.data;

public class Statement
    extends Endpoint
{

    /**
     * The primitive flags and numbers start at false or zero when never set, so an unset value
     * looks the same as an explicit false or zero; the String and enum fields start at null
     * instead.
     */
    protected boolean block;
    protected String compareInput;
    protected String compareMode;
    protected boolean force;
    protected String instance;
    protected String localVarName;
    protected String mediaType;
    /**
     * No unit or range is enforced here: sleep and timeout are stored exactly as given, and
     * negative values are accepted.
     */
    protected long sleep;
    protected int step;
    protected long timeout;
    /**
     * Stays null until setType is called, so code that switches on getType() must handle null.
     */
    protected StatementType type;
    protected String value;

    public String getCompareInput() {
        return compareInput;
    }

    public String getCompareMode() {
        return compareMode;
    }

    public String getInstance() {
        return instance;
    }

    public String getLocalVarName() {
        return localVarName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public long getSleep() {
        return sleep;
    }

    public int getStep() {
        return step;
    }

    public long getTimeout() {
        return timeout;
    }

    public StatementType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isForce() {
        return force;
    }

    public void setBlock(boolean value) {
        this.block = value;
    }

    public void setCompareInput(String value) {
        this.compareInput = value;
    }

    public void setCompareMode(String value) {
        this.compareMode = value;
    }

    public void setForce(boolean value) {
        this.force = value;
    }

    public void setInstance(String value) {
        this.instance = value;
    }

    public void setLocalVarName(String value) {
        this.localVarName = value;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public void setSleep(long value) {
        this.sleep = value;
    }

    public void setStep(int value) {
        this.step = value;
    }

    public void setTimeout(long value) {
        this.timeout = value;
    }

    public void setType(StatementType value) {
        this.type = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
