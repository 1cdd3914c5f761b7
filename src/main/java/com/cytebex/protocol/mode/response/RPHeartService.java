/*
 * Extends Protocol with a long time value and an Exam, each with a getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Exam;
import com.cytebex.protocol.mode.common.Protocol;

public class RPHeartService extends Protocol {


    //当前时间
    private long currentLongTime;

    //用户的考试
    private Exam exam;

    /**
     * Returns the stored long unchanged; it is 0 until setCurrentLongTime runs.
     */
    public long getCurrentLongTime() {
        return currentLongTime;
    }

    public void setCurrentLongTime(long currentLongTime) {
        this.currentLongTime = currentLongTime;
    }

    /**
     * Returns null until setExam is called.
     */
    public Exam getExam() {
        return exam;
    }

    public void setExam(Exam exam) {
        this.exam = exam;
    }
}
