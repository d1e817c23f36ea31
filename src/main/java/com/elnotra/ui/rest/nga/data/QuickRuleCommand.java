/*
 * Command whose only addition is a CaptionInfoTxt, which is null until setInfoTxt is called.
 */
package com.elnotra.ui.rest.nga.data;

public class QuickRuleCommand extends Command {
    protected CaptionInfoTxt infoTxt;

    public CaptionInfoTxt getInfoTxt() {
        return infoTxt;
    }

    public void setInfoTxt(CaptionInfoTxt infoTxt) {
        this.infoTxt = infoTxt;
    }
}
