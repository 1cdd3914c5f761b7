/*
 * Request body that names one question detail by inqueryId; the factory stores that id as given,
 * with no check for null.
 */
package com.cytebex.protocol.mode.request;

public class RQQuestionDetail {
    private String inqueryId;

    public static RQQuestionDetail build(String inqueryId){
        RQQuestionDetail rqQuestionDetail = new RQQuestionDetail();
        rqQuestionDetail.setInqueryId(inqueryId);
        return rqQuestionDetail;
    }

    public String getInqueryId() {
        return inqueryId;
    }

    public void setInqueryId(String inqueryId) {
        this.inqueryId = inqueryId;
    }
}
