/*
 * Registration request body bundling device data (imei, type, name), identity card number, phone
 * number, user name and the appId and appKey pair. One static factory fills all eight fields, and
 * getters and setters expose each one individually.
 */
package com.cytebex.protocol.mode.request;

/**
 * 注册请求
 *
 */
public class RQSoldierRegister {

    /**
     * All eight values are plain Strings with no format checks here, so an imei, phone number or
     * identity card number of any length or content is kept as given.
     */
    private String imei,identityCardNo,mobileDeviceName,mobileDeviceType,phoneNo,userName,appId,appKey;

    /**
     * Parameter order differs from the declaration order: imei, mobileDeviceType, identityCardNo,
     * mobileDeviceName, phoneNo, userName, appId, appKey. With eight Strings a transposed pair
     * compiles unnoticed; each setter writes only its own field, so the order the setters run in
     * does not matter.
     */
    public static RQSoldierRegister build(String imei,String mobileDeviceType,String identityCardNo,String mobileDeviceName,String phoneNo,String userName,String appId,String appKey){
        RQSoldierRegister rqSoldierRegister = new RQSoldierRegister();
        rqSoldierRegister.setImei(imei);
        rqSoldierRegister.setMobileDeviceType(mobileDeviceType);
        rqSoldierRegister.setAppId(appId);
        rqSoldierRegister.setAppKey(appKey);
        rqSoldierRegister.setIdentityCardNo(identityCardNo);
        rqSoldierRegister.setMobileDeviceName(mobileDeviceName);
        rqSoldierRegister.setPhoneNo(phoneNo);
        rqSoldierRegister.setUserName(userName);
        return rqSoldierRegister;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getIdentityCardNo() {
        return identityCardNo;
    }

    public void setIdentityCardNo(String identityCardNo) {
        this.identityCardNo = identityCardNo;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMobileDeviceName() {
        return mobileDeviceName;
    }

    public void setMobileDeviceName(String mobileDeviceName) {
        this.mobileDeviceName = mobileDeviceName;
    }

    public String getMobileDeviceType() {
        return mobileDeviceType;
    }

    public void setMobileDeviceType(String mobileDeviceType) {
        this.mobileDeviceType = mobileDeviceType;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
