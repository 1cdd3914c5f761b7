/*
 * Extends Protocol with a course name, a list of ChapterTreeNode objects and a list of TagConfig
 * objects, each with its own getter and setter. The three fields are set independently, and no
 * method here links the nodes to the tag configurations.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.ChapterTreeNode;
import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.common.TagConfig;

import java.util.ArrayList;

public class RPChapterTree extends Protocol {
    private String courseName;//课程名字
    /**
     * Held as a flat ArrayList, so any parent-child shape must come from the ChapterTreeNode
     * objects themselves.
     */
    private ArrayList<ChapterTreeNode> nodeList;//树节点列表

    private ArrayList<TagConfig> tagConfList;//树类型

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public ArrayList<ChapterTreeNode> getNodeList() {
        return nodeList;
    }

    public void setNodeList(ArrayList<ChapterTreeNode> nodeList) {
        this.nodeList = nodeList;
    }

    public ArrayList<TagConfig> getTagConfList() {
        return tagConfList;
    }

    public void setTagConfList(ArrayList<TagConfig> tagConfList) {
        this.tagConfList = tagConfList;
    }
}
