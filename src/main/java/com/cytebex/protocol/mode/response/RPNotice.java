/*
 * Response carrying a single Notice, which stays null when it is never set.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Notice;
import com.cytebex.protocol.mode.common.Protocol;

public class RPNotice extends Protocol {

    private Notice notice;

    public Notice getNotice() {
        return notice;
    }
}
