/*
 * Request body submitting practice answers for one key point, identified by kpId, together with
 * the user name and an ExamAnswer list.
 */
package com.cytebex.protocol.mode.request;

import com.cytebex.protocol.mode.common.ExamAnswer;

import java.util.ArrayList;

/**
 * 提交练习答案
 *
 */
public class RQSubmitPractice {

    private ArrayList<ExamAnswer> answerList;

    /**
     * Takes kpId first; the answer list is kept by reference, so edits the caller makes afterwards
     * are reflected here, and null is stored as null.
     */
    public static RQSubmitPractice build(String kpId, String userName, ArrayList<ExamAnswer> answerList){
        RQSubmitPractice rqSubmitPractice = new RQSubmitPractice();
        rqSubmitPractice.setUserName(userName);
        rqSubmitPractice.setKpId(kpId);
        rqSubmitPractice.setAnswerList(answerList);
        return rqSubmitPractice;
    }
    public ArrayList<ExamAnswer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(ArrayList<ExamAnswer> answerList) {
        this.answerList = answerList;
    }

    public String getKpId() {
        return kpId;
    }

    public void setKpId(String kpId) {
        this.kpId = kpId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Declared after the accessors, which Java permits.
     */
    private String kpId,userName;

}
