package com.cytebex.protocol.mode.common;

/**
 * Type of Course.chiefTeacher; nothing reads it, so it maps no field.
 */
public class ChiefTeacher {

}
