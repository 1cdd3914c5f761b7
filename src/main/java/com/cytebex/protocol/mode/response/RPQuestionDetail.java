/*
 * Extends Protocol with a single QuestionDetail object, named detail, behind a plain getter and
 * setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.common.QuestionDetail;

public class RPQuestionDetail extends Protocol {
    private QuestionDetail detail;

    public QuestionDetail getDetail() {
        return detail;
    }

    public void setDetail(QuestionDetail detail) {
        this.detail = detail;
    }
}
