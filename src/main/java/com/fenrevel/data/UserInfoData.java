/*
 * Persists the logged-in user's profile, access token, current course and first-use flag as
 * key/value preferences, and reads them back. Every store method loads the preferences through
 * XBSharedPreferencesUtil, puts one or more values and commits. Every getter reads the same key
 * and returns a default when it is absent, an empty string for text. Writers and readers share
 * keys only by string literal, so a key renamed on one side reads back as its default. Login state
 * is derived from the stored token rather than kept separately.
 */
package com.fenrevel.data;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenrevel.app.XBApplication;
import com.fenrevel.core.util.XBSharedPreferencesUtil;
import com.cytebex.protocol.mode.common.TeachingClass;
import com.cytebex.protocol.mode.response.RPLogin;

/**
 * 用户信息持久性SP
 */
public class UserInfoData {

    /**
     * Created lazily by getInstance; it holds no fields of its own, since all data lives in the
     * preferences.
     */
    private static UserInfoData mUserInfoData;

    private UserInfoData() {
    }

    public static UserInfoData getInstance() {
        if (mUserInfoData == null) {
            mUserInfoData = new UserInfoData();
        }
        return mUserInfoData;
    }

    /**
     * Saves seven login fields, including the token that isLogin checks, in a single commit.
     */
    public void storeUserInfo(RPLogin rpLogin) {
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("realName", rpLogin.getRealName());
        XBSharedPreferencesUtil.putString("userName", rpLogin.getUserName());
        XBSharedPreferencesUtil.putString("gender", rpLogin.getGender());
        XBSharedPreferencesUtil.putString("userType", rpLogin.getUserType());
        XBSharedPreferencesUtil.putString("accessToken", rpLogin.getAccessToken());
        XBSharedPreferencesUtil.putString("avatarImgUrl",rpLogin.getAvatarImgUrl());
        XBSharedPreferencesUtil.putBoolean("isInner",rpLogin.isInner());
        XBSharedPreferencesUtil.commit();
    }

    /**
     * Writes the same "courseId" key that storeCurrentCourse sets, so whichever runs last wins.
     */
    public void storeCurrentCourseId(String courseId) {
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("courseId", courseId);
        XBSharedPreferencesUtil.commit();
    }
    /**
     * teachingClass and its course must be non-null; the four values share one commit.
     */
    public void storeCurrentCourse(TeachingClass teachingClass){
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("teachClassName",teachingClass.getName());
        XBSharedPreferencesUtil.putString("courseId",teachingClass.getCourse().getCourseId());
        XBSharedPreferencesUtil.putString("courseName",teachingClass.getCourse().getCourseName());
        XBSharedPreferencesUtil.putString("coverImgUrl",teachingClass.getCourse().getCoverImgUrl());
        XBSharedPreferencesUtil.commit();
    }

    public void storeCurrentKnowLedge(String keyPoint){
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("keyPoint",keyPoint);
        XBSharedPreferencesUtil.commit();
    }

    /**
     * Replaces only the token and leaves the other login fields as they are; passing an empty
     * string logs out just as quit does.
     */
    public void storeAccessToken(String accessToken) {
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("accessToken", accessToken);
        XBSharedPreferencesUtil.commit();
    }

    public void storeRealName(String realName) {
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("realName", realName);
        XBSharedPreferencesUtil.commit();
    }

    public void storeUserName(String userName) {
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("userName", userName);
        XBSharedPreferencesUtil.commit();
    }

    public void storeGender(String gender) {
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("gender", gender);
        XBSharedPreferencesUtil.commit();
    }

    public void storeUserType(String userType) {
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("userType", userType);
        XBSharedPreferencesUtil.commit();
    }
    public void storeAvatarImgUrl(String avatarImgUrl){
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("avatarImgUrl", avatarImgUrl);
        XBSharedPreferencesUtil.commit();
    }

    public void storeTeachClassName(String teachClassName){
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("teachClassName", teachClassName);
        XBSharedPreferencesUtil.commit();
    }
    /**
     * Records that the app has been used by writing false under "use".
     */
    public void storeIsFirstUse(){
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putBoolean("use",false);
        XBSharedPreferencesUtil.commit();
    }

    /**
     * Returns true until storeIsFirstUse has run, because an absent "use" key defaults to true.
     */
    public boolean getIsFirstUse(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getBoolean("use",true);

    }

    /**
     * Logged in means a non-empty token; a missing key reads as an empty string and so counts as
     * logged out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Only the token is blanked, which makes isLogin false; name, course and the other fields stay
     * stored.
     */
    public void quit() {
        XBSharedPreferencesUtil.load(XBApplication.mXBApplication);
        XBSharedPreferencesUtil.putString("accessToken", "");
        XBSharedPreferencesUtil.commit();
    }

    /**
     * Reads the value stored by storeCurrentKnowLedge, or an empty string if it was never set.
     */
    public String getCurrentKnowLedge(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("keyPoint", "");
    }

    /**
     * courseName and coverImgUrl are only written by storeCurrentCourse.
     */
    public String getCourseName(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("courseName", "");
    }

    public String getCourseId(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("courseId", "");
    }

    public String getCoverImgUrl(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("coverImgUrl", "");
    }

    /**
     * avatarImgUrl is written by both storeUserInfo and storeAvatarImgUrl.
     */
    public String getAvatarImgUrl(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("avatarImgUrl", "");
    }

    public String getRealName(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("realName", "");
    }


    /**
     * userName and realName are separate keys; each has its own store method and is also set by
     * storeUserInfo.
     */
    public String getUserName(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("userName", "");
    }
    public String getGender(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("gender", "");
    }
    public String getUserType(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("userType", "");
    }
    /**
     * Empty string both when never logged in and after quit.
     */
    public String getAccessToken() {
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("accessToken", "");
    }

    /**
     * Reads the key written by storeTeachClassName and storeCurrentCourse.
     */
    public String getTeachingClassName(){
        SharedPreferences sp =XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getString("teachClassName","");
    }

    /**
     * Only storeUserInfo writes this flag; before that it reads false.
     */
    public boolean getIsInner(){
        SharedPreferences sp = XBSharedPreferencesUtil.getSharedPreferences(XBApplication.mXBApplication);
        return sp.getBoolean("isInner",false);
    }
}
