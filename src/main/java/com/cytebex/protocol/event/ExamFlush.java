package com.cytebex.protocol.event;

/**
 * 考试刷新
 */
public class ExamFlush {
}
