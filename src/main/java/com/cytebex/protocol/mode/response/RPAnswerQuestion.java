/*
 * A reply carrying only the Protocol envelope, with no fields of its own.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Protocol;

public class RPAnswerQuestion extends Protocol {

}
