/*
 * Pairs one AppraiseItem with a float score. The score reads 0 when never set, and the item reads
 * null.
 */
package com.cytebex.protocol.mode.common;

public class AppraiseDetail {

    private AppraiseItem appraiseItem;
    private float score;

    public AppraiseItem getAppraiseItem() {
        return appraiseItem;
    }

    public void setAppraiseItem(AppraiseItem appraiseItem) {
        this.appraiseItem = appraiseItem;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
