/*
 * Request body describing the mobile device by its IMEI string alone; the factory stores it
 * without checking format or length.
 */
package com.cytebex.protocol.mode.request;

/**
 * 移动终端属性
 *
 */
public class RQMobileProperty {
    private String imei;

    public static RQMobileProperty build(String imei){
        RQMobileProperty rqMobileProperty = new RQMobileProperty();
        rqMobileProperty.setImei(imei);
        return rqMobileProperty;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
