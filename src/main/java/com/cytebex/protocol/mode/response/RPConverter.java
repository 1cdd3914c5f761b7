package com.cytebex.protocol.mode.response;

/**
 * Built by ApiClient, not parsed: the final URL of the converted document.
 */
public class RPConverter {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
