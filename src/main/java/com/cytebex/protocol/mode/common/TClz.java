/*
 * Pairs a Course with a name through setters only, with no getters.
 */
package com.cytebex.protocol.mode.common;

public class TClz {

    private Course course;
    private String name;

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setName(String name) {
        this.name = name;
    }
}
