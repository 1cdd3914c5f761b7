/*
 * Extends Protocol with two String fields, absFileUrl and relFileUrl, each with its own getter and
 * setter. The two are set independently, and nothing here derives one from the other.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;

public class RPUploadImage extends Protocol {
    private String absFileUrl;
    private String relFileUrl;

    public String getAbsFileUrl() {
        return absFileUrl;
    }

    public void setAbsFileUrl(String absFileUrl) {
        this.absFileUrl = absFileUrl;
    }

    public String getRelFileUrl() {
        return relFileUrl;
    }

    public void setRelFileUrl(String relFileUrl) {
        this.relFileUrl = relFileUrl;
    }
}
