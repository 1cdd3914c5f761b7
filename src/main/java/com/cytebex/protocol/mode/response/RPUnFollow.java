package com.cytebex.protocol.mode.response;

/**
 * Declares no fields or methods of its own.
 */
public class RPUnFollow {

}
