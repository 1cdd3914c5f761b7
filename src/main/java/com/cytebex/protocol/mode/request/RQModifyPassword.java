/*
 * Request model for a password change: build() puts the user name, the current password and the
 * new one into a fresh instance, one setter per argument, and the getters return them as stored.
 */
package com.cytebex.protocol.mode.request;

public class RQModifyPassword {

    private String userName;
    private String oldPwd;
    private String newPwd;

    public static RQModifyPassword build(String userName, String oldPwd, String newPwd) {
        RQModifyPassword rqModifyPassword = new RQModifyPassword();
        rqModifyPassword.setUserName(userName);
        // The two passwords are kept in argument order, old then new, and nothing here compares
        // them, so swapped build() arguments would be stored reversed.
        rqModifyPassword.setOldPwd(oldPwd);
        rqModifyPassword.setNewPwd(newPwd);
        return rqModifyPassword;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
