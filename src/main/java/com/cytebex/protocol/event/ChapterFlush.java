package com.cytebex.protocol.event;

/**
 * 刷新个章节目录通知
 */
public class ChapterFlush {

}
