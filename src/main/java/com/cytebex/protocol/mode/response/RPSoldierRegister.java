package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;

/**
 * Same profile as RPLogin plus appNotice, but not a subclass of it: the bus would deliver it to
 * RPLogin subscribers too.
 */
public class RPSoldierRegister extends Protocol {

    private String userName;
    private String realName;
    private String gender;
    private String userType;
    private String accessToken;
    private String avatarImgUrl;
    private String appNotice;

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

    public String getAppNotice() {
        return appNotice;
    }
}
