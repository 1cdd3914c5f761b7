/*
 * Holds an appraisal item's id and display name as strings, both null until set. The getters and
 * setters do no conversion or checking.
 */
package com.cytebex.protocol.mode.common;

public class AppraiseItem {

    private String appraiseItemId;
    private String appraiseItemName;

    public String getAppraiseItemId() {
        return appraiseItemId;
    }

    public void setAppraiseItemId(String appraiseItemId) {
        this.appraiseItemId = appraiseItemId;
    }

    public String getAppraiseItemName() {
        return appraiseItemName;
    }

    public void setAppraiseItemName(String appraiseItemName) {
        this.appraiseItemName = appraiseItemName;
    }
}
