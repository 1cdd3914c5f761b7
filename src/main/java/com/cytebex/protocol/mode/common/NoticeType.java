/*
 * Read-only key and value pair for one notice type, both null unless filled from outside.
 */
package com.cytebex.protocol.mode.common;

public class NoticeType {

    private String attrKey;
    private String attrValue;

    public String getAttrKey() {
        return attrKey;
    }

    public String getAttrValue() {
        return attrValue;
    }
}
