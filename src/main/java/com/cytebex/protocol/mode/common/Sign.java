package com.cytebex.protocol.mode.common;

/**
 * 签到
 */
public class Sign {
}
