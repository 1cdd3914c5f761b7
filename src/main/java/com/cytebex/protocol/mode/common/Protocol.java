package com.cytebex.protocol.mode.common;

import java.io.Serializable;

/**
 * Envelope every reply carries: successFlg is false when the key is missing, and errMsg is the
 * server text shown to the user. Serializable so a reply can travel in a Bundle.
 */
public class Protocol implements Serializable {

    private boolean successFlg;
    private String errMsg;

    public boolean isSuccessFlg() {
        return successFlg;
    }

    public void setSuccessFlg(boolean successFlg) {
        this.successFlg = successFlg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
