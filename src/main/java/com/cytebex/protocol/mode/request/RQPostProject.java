/*
 * Request model naming a user and a project: build() sets both fields on a new instance, and the
 * getters return them.
 */
package com.cytebex.protocol.mode.request;

public class RQPostProject {

    private String userName;
    /**
     * Stays null until build() or setId() assigns it.
     */
    private String id;

    /**
     * id is the project's currId.
     */
    public static RQPostProject build(String userName, String id) {
        RQPostProject rqPostProject = new RQPostProject();
        rqPostProject.setUserName(userName);
        rqPostProject.setId(id);
        return rqPostProject;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
