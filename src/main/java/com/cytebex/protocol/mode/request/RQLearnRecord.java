/*
 * Request reporting one action with userName, actionType, courseId, resId and an int timeSpent.
 * build takes all five in that order. The four Strings can be swapped without a compile error,
 * while timeSpent, the only int, cannot trade places with them.
 */
package com.cytebex.protocol.mode.request;

public class RQLearnRecord {

    private String userName;
    private String actionType;
    private String courseId;
    private String resId;
    /**
     * No unit is shown here and there is no range check, so build accepts zero or negative values
     * as given.
     */
    private int timeSpent;

    public static RQLearnRecord build(String userName, String actionType, String courseId, String resId, int timeSpent) {
        RQLearnRecord rqLearnRecord = new RQLearnRecord();
        rqLearnRecord.setUserName(userName);
        rqLearnRecord.setActionType(actionType);
        rqLearnRecord.setCourseId(courseId);
        rqLearnRecord.setResId(resId);
        rqLearnRecord.setTimeSpent(timeSpent);
        return rqLearnRecord;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }
}
