/*
 * Read-only answer choice, a code and its text, as listed in Practice.optionList.
 */
package com.cytebex.protocol.mode.common;

public class Option {

    private String optionCode;
    private String content;

    public String getOptionCode() {
        return optionCode;
    }

    public String getContent() {
        return content;
    }
}
