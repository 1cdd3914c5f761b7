/*
 * A numeric tag id paired with its name; build sets both in one call. It implements Serializable
 * so it can go into a Bundle.
 */
package com.cytebex.protocol.mode.common;

import java.io.Serializable;

public class TagConfig implements Serializable {

    /**
     * An int, so a tag whose id was never set reads as 0.
     */
    private int tagId;
    private String tagName;

    public static TagConfig build(int tagId, String tagName) {
        TagConfig tagConfig = new TagConfig();
        tagConfig.setTagId(tagId);
        tagConfig.setTagName(tagName);
        return tagConfig;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
