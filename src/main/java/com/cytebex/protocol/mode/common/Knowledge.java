/*
 * One key point in a chapter tree. It has the fields of KeyPoint plus keyPointInd, noteNo and the
 * same two view flags as Chapter. It implements Serializable to match Chapter, which holds a list
 * of these, and its setters let the client change passed, noteNo and the flags in place.
 */
package com.cytebex.protocol.mode.common;

import java.io.Serializable;
import java.util.ArrayList;

public class Knowledge implements Serializable {

    private String keyPointId;
    private String keyPointName;
    private ArrayList<Resource> resourceList;
    private boolean passed;
    private boolean mandatory;
    private boolean keyPointInd;
    /**
     * An int that starts at 0 and changes only through setNoteNo, so a caller must write back any
     * new value itself.
     */
    private int noteNo;
    private boolean isShow;
    private boolean isSelect;

    public String getKeyPointId() {
        return keyPointId;
    }

    public void setKeyPointId(String keyPointId) {
        this.keyPointId = keyPointId;
    }

    public String getKeyPointName() {
        return keyPointName;
    }

    public void setKeyPointName(String keyPointName) {
        this.keyPointName = keyPointName;
    }

    public ArrayList<Resource> getResourceList() {
        return resourceList;
    }

    public void setResourceList(ArrayList<Resource> resourceList) {
        this.resourceList = resourceList;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isKeyPointInd() {
        return keyPointInd;
    }

    public int getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(int noteNo) {
        this.noteNo = noteNo;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
