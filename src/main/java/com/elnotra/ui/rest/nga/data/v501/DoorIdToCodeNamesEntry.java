/*
 * Pairs one door id string with its CodeNames object, as the element type of the list in
 * DoorIdToCodeNames.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class DoorIdToCodeNamesEntry {

    protected CodeNames codeNames;
    protected String doorId;

    public CodeNames getCodeNames() {
        return codeNames;
    }

    public String getDoorId() {
        return doorId;
    }

    public void setCodeNames(CodeNames value) {
        this.codeNames = value;
    }

    public void setDoorId(String value) {
        this.doorId = value;
    }

}
