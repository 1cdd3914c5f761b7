/*
 * Request body submitting answers for one exam: exam id, user name and the list of ExamAnswer
 * entries.
 */
package com.cytebex.protocol.mode.request;

import com.cytebex.protocol.mode.common.ExamAnswer;

import java.util.ArrayList;

/**
 * 提交考试答案
 *
 */
public class RQSubmitExam {

    private ArrayList<ExamAnswer> answerList;

    /**
     * The list reference is stored as given, not copied, so the caller's later edits appear here;
     * null is kept as null.
     */
    public static RQSubmitExam build(String examId,String userName,ArrayList<ExamAnswer> answerList){
        RQSubmitExam rqSubmitExam = new RQSubmitExam();
        rqSubmitExam.setUserName(userName);
        rqSubmitExam.setExamId(examId);
        rqSubmitExam.setAnswerList(answerList);
        return rqSubmitExam;
    }
    public ArrayList<ExamAnswer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(ArrayList<ExamAnswer> answerList) {
        this.answerList = answerList;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Fields may sit after the methods that use them; Java allows it.
     */
    private String examId,userName;

}
