/*
 * Read-only author name and avatar URL, held by both Problem and Reply.
 */
package com.cytebex.protocol.mode.common;

public class Creator {

    private String userName;
    private String avatarImgUrl;

    public String getUserName() {
        return userName;
    }

    public String getAvatarImgUrl() {
        return avatarImgUrl;
    }
}
