/*
 * Serializable description of one resource. It combines descriptive fields such as id, key point,
 * download URL, name, type, size and version with state fields such as download id, progress, list
 * position, row, and the marked, shown and selected flags. Accessors read and write fields
 * directly; getLongResId is the only one that converts, turning the string id into a long.
 */
package com.cytebex.protocol.mode.common;

import com.fenrevel.core.util.XBStringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure.
 */
public class Resource implements Serializable {

    /** 资源的id */
    private String resId;
    /** 知识点ID */
    private String keyPoint;
    /** 知识点名字 */
    private String keyPointName;
    /** 资源的下载地址 */
    private String downloadUrl;
    /** 资源的名字 */
    private String resName;
    /** 资源的类型 */
    private String resType;
    /** 资源的大小 */
    private long resSize;
    /** 资源版本号 */
    private int version;
    /** 下载id */
    private int downloadId;
    /** 下载进度 */
    private int progress;
    /** 资源在列表中的第几项 */
    private int index;
    /** 某个知识点下的第几小节 */
    private int row;
    /** 是否已被标记 */
    private boolean isMarked;
    /** 是否显示 */
    private boolean isShow;
    /** 标签列表 */
    private List<TagConfig> tagList;
    /** 是否选中 */
    private boolean isSelect;


    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * Delegates to XBStringUtil.toLong on every call. The result for a null or non-numeric resId
     * depends on that helper and is not handled here.
     */
    public long getLongResId(){
        return XBStringUtil.toLong(resId);
    }

    public String getKeyPoint() {
        return keyPoint;
    }

    public void setKeyPoint(String keyPoint) {
        this.keyPoint = keyPoint;
    }

    public String getKeyPointName() {
        return keyPointName;
    }

    public void setKeyPointName(String keyPointName) {
        this.keyPointName = keyPointName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public long getResSize() {
        return resSize;
    }

    public void setResSize(long resSize) {
        this.resSize = resSize;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given with no range check, so any int value passes through.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getIndex() {
        return index;
    }

    /**
     * index and row are plain ints set by callers; nothing here keeps them in step with a list's
     * actual order.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public boolean isMarked() {
        return isMarked;
    }

    /**
     * isMarked, isShow and isSelect are independent flags; each setter changes only its own field.
     */
    public void setIsMarked(boolean isMarked) {
        this.isMarked = isMarked;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public List<TagConfig> getTagList() {
        return tagList;
    }

    /**
     * The list is stored by reference. For a Resource to serialize, the list and its TagConfig
     * elements must be serializable.
     */
    public void setTagList(List<TagConfig> tagList) {
        this.tagList = tagList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
