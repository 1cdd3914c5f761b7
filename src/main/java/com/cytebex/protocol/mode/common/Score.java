/*
 * Read-only score line: an item name with score, power and baseScore held as floats, each 0 by
 * default.
 */
package com.cytebex.protocol.mode.common;

public class Score {

    private String itemName;
    private float score;
    private float power;
    private float baseScore;

    public String getItemName() {
        return itemName;
    }

    public float getScore() {
        return score;
    }

    public float getPower() {
        return power;
    }

    public float getBaseScore() {
        return baseScore;
    }
}
