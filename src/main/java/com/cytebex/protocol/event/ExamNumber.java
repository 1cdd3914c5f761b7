package com.cytebex.protocol.event;

/**
 * Jump to the question at position.
 */
public class ExamNumber {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
