/*
 * Empty marker class with no fields or methods; its type alone carries meaning.
 */
package com.cytebex.protocol.event;

public class ExamPageNext {
}
