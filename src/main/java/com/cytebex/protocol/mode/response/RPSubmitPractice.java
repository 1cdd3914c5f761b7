/*
 * Extends Protocol with one boolean, false by default, read by isPassed and written by
 * setIsPassed.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;

public class RPSubmitPractice extends Protocol {
    // 是否及格
    private boolean isPassed;

    public boolean isPassed() {
        return isPassed;
    }

    public void setIsPassed(boolean isPassed) {
        this.isPassed = isPassed;
    }
}
