/*
 * Empty marker class with no fields or methods; only its type carries meaning.
 */
package com.cytebex.protocol.event;

public class ExamPageBefore {
}
