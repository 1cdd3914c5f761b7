package com.cytebex.protocol.mode.request;

/**
 * 检查版本
 *
 */
public class RQCheckVersion {
}
