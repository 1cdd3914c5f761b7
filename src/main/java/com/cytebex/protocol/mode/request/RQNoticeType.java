/*
 * Carries no fields, so an instance conveys only its type.
 */
package com.cytebex.protocol.mode.request;

public class RQNoticeType{
}
