/*
 * Response to app auth, adding an access token to Protocol's fields.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;

public class RPAppAuth extends Protocol {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
