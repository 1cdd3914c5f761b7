/*
 * One task with an id, name, status, type and end date as Strings, plus its Knowledge list and its
 * Exam. updateNo is the only field with a setter, so it is the one value the client can change in
 * place; everything else is read-only here.
 */
package com.cytebex.protocol.mode.common;

import java.util.List;

public class Task {

    private String taskId;
    private String taskName;
    private String taskStatus;
    private String taskType;
    private String endDt;
    private int updateNo;
    private List<Knowledge> kpList;
    private Exam exam;

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getEndDt() {
        return endDt;
    }

    public int getUpdateNo() {
        return updateNo;
    }

    public void setUpdateNo(int updateNo) {
        this.updateNo = updateNo;
    }

    public List<Knowledge> getKpList() {
        return kpList;
    }

    public Exam getExam() {
        return exam;
    }
}
