/*
 * Request model for editing a user's profile. build() takes the user name followed by seven
 * profile values and writes each one through its setter into a fresh instance. Every value is a
 * String, so dates, gender and status must already be formatted by the caller. With eight String
 * parameters in a row, the compiler cannot catch two swapped arguments, and only their order tells
 * them apart.
 */
package com.cytebex.protocol.mode.request;

public class RQUpdateUserInfo {

    /**
     * userName names the account to edit, and the other seven fields are the values to change.
     */
    private String userName;
    private String realName;
    /**
     * birthday, gender and empStatus are held as plain text, and this class enforces no format or
     * set of allowed values for them.
     */
    private String birthday;
    private String gender;
    private String email;
    private String mobilePhone;
    private String avatarImgUrl;
    private String empStatus;

    /**
     * A null value is not sent, so the server keeps that item unchanged.
     */
    public static RQUpdateUserInfo build(String userName, String realName, String birthday, String gender, String email, String mobilePhone, String avatarImgUrl, String empStatus) {
        RQUpdateUserInfo rqUpdateUserInfo = new RQUpdateUserInfo();
        rqUpdateUserInfo.setUserName(userName);
        rqUpdateUserInfo.setRealName(realName);
        rqUpdateUserInfo.setBirthday(birthday);
        rqUpdateUserInfo.setGender(gender);
        rqUpdateUserInfo.setEmail(email);
        rqUpdateUserInfo.setMobilePhone(mobilePhone);
        rqUpdateUserInfo.setAvatarImgUrl(avatarImgUrl);
        rqUpdateUserInfo.setEmpStatus(empStatus);
        return rqUpdateUserInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getAvatarImgUrl() {
        return avatarImgUrl;
    }

    public void setAvatarImgUrl(String avatarImgUrl) {
        this.avatarImgUrl = avatarImgUrl;
    }

    public String getEmpStatus() {
        return empStatus;
    }

    public void setEmpStatus(String empStatus) {
        this.empStatus = empStatus;
    }
}
