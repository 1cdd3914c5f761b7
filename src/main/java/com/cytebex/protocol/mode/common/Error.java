package com.cytebex.protocol.mode.common;

/**
 * Failure posted on the bus or handed to RequestCallBack. Built on the client only: className
 * is the simple name of the failed request (null when untagged), code the HTTP status (0 when
 * there was no response).
 */
public class Error extends Protocol {

    private String className;
    private String errorMsg;
    private int code;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
