/*
 * Extends Protocol with a single Learn object, named detail, behind a plain getter and setter.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Learn;
import com.cytebex.protocol.mode.common.Protocol;

public class RPLearnDetail extends Protocol {
    private Learn detail;

    public Learn getDetail() {
        return detail;
    }

    public void setDetail(Learn detail) {
        this.detail = detail;
    }
}
