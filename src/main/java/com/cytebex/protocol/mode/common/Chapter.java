/*
 * A chapter node with a name, its list of Knowledge items, and two flags, isShow and isSelect,
 * that have setters for a view to toggle. It implements Serializable, as Knowledge does, so a
 * chapter and its list can be handed on together.
 */
package com.cytebex.protocol.mode.common;

import java.io.Serializable;
import java.util.ArrayList;

public class Chapter implements Serializable {

    private String chapterName;
    private ArrayList<Knowledge> keyPointList;
    private boolean isShow;
    private boolean isSelect;

    public String getChapterName() {
        return chapterName;
    }

    public ArrayList<Knowledge> getKeyPointList() {
        return keyPointList;
    }

    public void setKeyPointList(ArrayList<Knowledge> keyPointList) {
        this.keyPointList = keyPointList;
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
