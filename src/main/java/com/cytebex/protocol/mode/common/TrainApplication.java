package com.cytebex.protocol.mode.common;

/**
 * The user's application to a project; absent until applied.
 */
public class TrainApplication {

    private String statusName;

    public String getStatusName() {
        return statusName;
    }
}
