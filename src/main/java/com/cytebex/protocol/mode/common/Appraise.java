/*
 * Plain data holder for one appraisal: an id, the appraiser, free text, a creation time string and
 * a list of per-item details. Each getter and setter passes its field through directly, so the
 * list a caller sets is the same list later read back.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;

/**
 * 评价信息
 */
public class Appraise {

    /**
     * Null until set; no empty list is created by default.
     */
    private ArrayList<AppraiseDetail> appraiseDtlList;
    private String appraiseId;
    private AppraiseUser appraiser;
    private String content;
    private String createTs;

    public ArrayList<AppraiseDetail> getAppraiseDtlList() {
        return appraiseDtlList;
    }

    public void setAppraiseDtlList(ArrayList<AppraiseDetail> appraiseDtlList) {
        this.appraiseDtlList = appraiseDtlList;
    }

    public String getAppraiseId() {
        return appraiseId;
    }

    public void setAppraiseId(String appraiseId) {
        this.appraiseId = appraiseId;
    }

    public AppraiseUser getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(AppraiseUser appraiser) {
        this.appraiser = appraiser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTs() {
        return createTs;
    }

    public void setCreateTs(String createTs) {
        this.createTs = createTs;
    }
}
