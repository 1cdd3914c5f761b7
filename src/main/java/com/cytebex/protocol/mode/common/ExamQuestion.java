/*
 * Wrapper whose only field is the list of Practice questions, read-only here.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;

public class ExamQuestion {

    private ArrayList<Practice> questionList;

    public ArrayList<Practice> getQuestionList() {
        return questionList;
    }
}
