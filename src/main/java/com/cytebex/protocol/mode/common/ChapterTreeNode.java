/*
 * Node of a chapter tree. Each node carries its own id, name, type, order number and flags, a list
 * of Resource items, and a list of child nodes of the same type, so a whole tree is built by
 * nesting. No method here walks the tree; any traversal has to recurse through getChildNodes.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;

public class ChapterTreeNode {

    private boolean mandatory;
    /**
     * Order is kept as a long; nothing here sorts children by it.
     */
    private long orderNo;
    private boolean passed;
    private long resNodeId;
    private String resNodeName;
    private String resNodeType;
    /**
     * isSelect and isShow are plain flags with no link to passed or mandatory; setSelect and
     * setShow write them directly.
     */
    private boolean isSelect;
    private ArrayList<Resource> resources;
    /**
     * Null until set, so code that reads children must handle null as well as an empty list.
     */
    private ArrayList<ChapterTreeNode> childNodes;
    private boolean isShow;

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public long getResNodeId() {
        return resNodeId;
    }

    public void setResNodeId(long resNodeId) {
        this.resNodeId = resNodeId;
    }

    public String getResNodeName() {
        return resNodeName;
    }

    public void setResNodeName(String resNodeName) {
        this.resNodeName = resNodeName;
    }

    public String getResNodeType() {
        return resNodeType;
    }

    public void setResNodeType(String resNodeType) {
        this.resNodeType = resNodeType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public ArrayList<Resource> getResources() {
        return resources;
    }

    public void setResources(ArrayList<Resource> resources) {
        this.resources = resources;
    }

    public ArrayList<ChapterTreeNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(ArrayList<ChapterTreeNode> childNodes) {
        this.childNodes = childNodes;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
