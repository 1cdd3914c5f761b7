package com.cytebex.protocol.event;

/**
 * 评价刷新事件
 */
public class AppraiseFlush {
}
