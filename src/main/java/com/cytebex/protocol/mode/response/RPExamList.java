/*
 * Response holding a list of exams and a long time value; currentLongTime reads 0 when it is never
 * set.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Exam;
import com.cytebex.protocol.mode.common.Protocol;
import java.util.ArrayList;

public class RPExamList extends Protocol {

    private ArrayList<Exam> examList;
    private long currentLongTime;

    public ArrayList<Exam> getExamList() {
        return examList;
    }

    public long getCurrentLongTime() {
        return currentLongTime;
    }
}
