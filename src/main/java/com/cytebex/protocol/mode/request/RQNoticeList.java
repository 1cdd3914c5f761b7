/*
 * Request model for a page of notices of one type for a user: build() copies the user name, page,
 * rows and notice type into a fresh instance, and the getters return them.
 */
package com.cytebex.protocol.mode.request;

public class RQNoticeList {

    private String userName;
    /**
     * page and rows are Strings, so the caller formats them, and no default fills in a null or
     * empty value.
     */
    private String page;
    private String rows;
    private String noticeType;

    public static RQNoticeList build(String userName, String page, String rows, String noticeType) {
        RQNoticeList rqNoticeList = new RQNoticeList();
        rqNoticeList.setUserName(userName);
        rqNoticeList.setPage(page);
        rqNoticeList.setRows(rows);
        rqNoticeList.setNoticeType(noticeType);
        return rqNoticeList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }
}
