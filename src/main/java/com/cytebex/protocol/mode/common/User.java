/*
 * Profile of one user, read-only except empStatus, which has a setter so a held copy can be
 * updated. It is Serializable, and its nested Org is Serializable too, which serializing a User
 * needs. birthDay is kept as a String, so any date handling must parse it.
 */
package com.cytebex.protocol.mode.common;

import java.io.Serializable;

public class User implements Serializable {

    private String userId;
    private String userName;
    private String gender;
    private String birthDay;
    private String avatarImgUrl;
    private String email;
    private String tel;
    private String empStatus;
    private Org org;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getAvatarImgUrl() {
        return avatarImgUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }

    public String getEmpStatus() {
        return empStatus;
    }

    public void setEmpStatus(String empStatus) {
        this.empStatus = empStatus;
    }

    public Org getOrg() {
        return org;
    }
}
