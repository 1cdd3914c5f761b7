/*
 * Paged request for one inqueryId, with pageNo and pageSize.
 */
package com.cytebex.protocol.mode.request;

public class RQAnswerList {

    private String inqueryId;
    /**
     * Page number and size are Strings, not ints; for example, page 2 with 20 per page is
     * build(id, "2", "20").
     */
    private String pageNo;
    private String pageSize;

    public static RQAnswerList build(String inqueryId, String pageNo, String pageSize) {
        RQAnswerList rqAnswerList = new RQAnswerList();
        rqAnswerList.setInqueryId(inqueryId);
        rqAnswerList.setPageNo(pageNo);
        rqAnswerList.setPageSize(pageSize);
        return rqAnswerList;
    }

    public String getInqueryId() {
        return inqueryId;
    }

    public void setInqueryId(String inqueryId) {
        this.inqueryId = inqueryId;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
