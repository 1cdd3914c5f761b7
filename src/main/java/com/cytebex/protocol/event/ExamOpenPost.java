package com.cytebex.protocol.event;

/**
 * 考试开始开始提交
 */
public class ExamOpenPost {
}
