/*
 * Extends Protocol with an int pass threshold and a list of ExamQuestion objects, each behind a
 * getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.ExamQuestion;
import com.cytebex.protocol.mode.common.Protocol;

import java.util.ArrayList;

public class RPPractice extends Protocol {
    /**
     * Plain int that defaults to 0; no method in this class compares it against anything.
     */
    private int passThreshold;
    private ArrayList<ExamQuestion> tests;

    public ArrayList<ExamQuestion> getTests() {
        return tests;
    }

    public void setTests(ArrayList<ExamQuestion> tests) {
        this.tests = tests;
    }

    public int getPassThreshold() {
        return passThreshold;
    }

    public void setPassThreshold(int passThreshold) {
        this.passThreshold = passThreshold;
    }
}
