/*
 * Extends Protocol with an Exam, a list of ExamQuestion objects, a score kept as a String and a
 * boolean submitted flag. Each field has a plain accessor pair that stores or returns the value
 * with no checks.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Exam;
import com.cytebex.protocol.mode.common.ExamQuestion;
import com.cytebex.protocol.mode.common.Protocol;

import java.util.ArrayList;

public class RPExamDetail extends Protocol {
    // 考试详情
    private Exam exam;

    /**
     * Set apart from exam, so nothing here checks that these questions belong to that Exam.
     */
    private ArrayList<ExamQuestion> tests;
    // 成绩
    private String examScore;
    // 是否已提交考试
    private boolean isSubmitted;

    public ArrayList<ExamQuestion> getTests() {
        return tests;
    }

    public void setTests(ArrayList<ExamQuestion> tests) {
        this.tests = tests;
    }

    public Exam getExam() {
        return exam;
    }

    public void setExam(Exam exam) {
        this.exam = exam;
    }

    public String getExamScore() {
        return examScore;
    }

    public void setExamScore(String examScore) {
        this.examScore = examScore;
    }

    /**
     * Paired with setIsSubmitted below; the getter drops the Is prefix that the setter keeps, and
     * the flag is false until set.
     */
    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setIsSubmitted(boolean isSubmitted) {
        this.isSubmitted = isSubmitted;
    }
}
