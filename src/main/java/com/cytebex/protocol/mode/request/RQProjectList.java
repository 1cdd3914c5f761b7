/*
 * Request model for one page of a user's projects: build() copies the user name and the two paging
 * numbers into a new instance.
 */
package com.cytebex.protocol.mode.request;

public class RQProjectList {

    private String userName;
    /**
     * pageNo and pageSize are ints, so when unset they read as 0 rather than null, and a negative
     * value is stored unchanged.
     */
    private int pageNo;
    private int pageSize;

    public static RQProjectList build(String userName, int pageNo, int pageSize) {
        RQProjectList rqProjectList = new RQProjectList();
        rqProjectList.setUserName(userName);
        rqProjectList.setPageNo(pageNo);
        rqProjectList.setPageSize(pageSize);
        return rqProjectList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
