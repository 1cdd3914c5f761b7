/*
 * Request body for adding a bookmark, pairing a key point id with a user name.
 */
package com.cytebex.protocol.mode.request;

/**
 * 增加收藏夹
 *
 */
public class RQAddBookMark {
    private String keyPointId,userName;

    /**
     * Both arguments are Strings set without checks, so a swapped or null value compiles and is
     * stored as given.
     */
    public static RQAddBookMark build(String keyPointId,String userName){
        RQAddBookMark rqAddBookMark = new RQAddBookMark();
        rqAddBookMark.setKeyPointId(keyPointId);
        rqAddBookMark.setUserName(userName);
        return rqAddBookMark;
    }

    public String getKeyPointId() {
        return keyPointId;
    }

    public void setKeyPointId(String keyPointId) {
        this.keyPointId = keyPointId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
