/*
 * Extends Protocol with one String field, inqueryId, behind a plain getter and setter that accept
 * null without any check.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;

public class RPAddQuestion extends Protocol {
    // 提交问题回复的ID
    private String inqueryId;

    public String getInqueryId() {
        return inqueryId;
    }

    public void setInqueryId(String inqueryId) {
        this.inqueryId = inqueryId;
    }
}
