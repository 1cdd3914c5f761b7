/*
 * Response carrying one User profile; getUser() returns null when it is never set.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.common.User;

public class RPPersonInfo extends Protocol {

    private User user;

    public User getUser() {
        return user;
    }
}
