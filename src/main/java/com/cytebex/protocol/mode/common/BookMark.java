/*
 * Data holder for a bookmark: its id, a creation time kept as a string, and the KeyPoint object it
 * refers to.
 */
package com.cytebex.protocol.mode.common;

/**
 * 书签
 */
public class BookMark {

    private String bookmarkId;
    /**
     * Kept as plain text; no parsing or formatting happens here.
     */
    private String createTs;
    private KeyPoint keyPoint;

    public String getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(String bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public KeyPoint getKeyPoint() {
        return keyPoint;
    }

    public void setKeyPoint(KeyPoint keyPoint) {
        this.keyPoint = keyPoint;
    }

    public String getCreateTs() {
        return createTs;
    }

    public void setCreateTs(String createTs) {
        this.createTs = createTs;
    }
}
