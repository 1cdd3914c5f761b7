/*
 * Extends Protocol with two String fields, nextPageId and mobileDevStatus, each with a plain
 * getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;

public class RPMobileProperty extends Protocol {
    // 安全设置的下一步页面
    private String nextPageId;

    // 硬件设备状态
    private String mobileDevStatus;

    /**
     * Returns null until setNextPageId is called.
     */
    public String getNextPageId() {
        return nextPageId;
    }

    public void setNextPageId(String nextPageId) {
        this.nextPageId = nextPageId;
    }

    /**
     * Returns null until setMobileDevStatus is called.
     */
    public String getMobileDevStatus() {
        return mobileDevStatus;
    }

    public void setMobileDevStatus(String mobileDevStatus) {
        this.mobileDevStatus = mobileDevStatus;
    }
}
