/*
 * Response to a login: the signed-in user's profile, user type and access token, plus the isInner
 * flag, all readable only through getters.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;

public class RPLogin extends Protocol {

    private String userName;
    private String realName;
    private String gender;
    private String userType;
    private String accessToken;
    private String avatarImgUrl;
    /**
     * The getter for this flag is named isInner(), the bean form for a boolean, and the flag reads
     * false when it is never set.
     */
    private boolean isInner;

    public String getUserName() {
        return userName;
    }

    public String getRealName() {
        return realName;
    }

    public String getGender() {
        return gender;
    }

    public String getUserType() {
        return userType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAvatarImgUrl() {
        return avatarImgUrl;
    }

    public boolean isInner() {
        return isInner;
    }
}
