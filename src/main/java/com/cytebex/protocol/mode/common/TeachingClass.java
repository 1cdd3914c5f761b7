/*
 * Read-only class with its name, its Course and its teacher as a User; it has the same fields as
 * TeachingClz.
 */
package com.cytebex.protocol.mode.common;

public class TeachingClass {

    private String name;
    private Course course;
    private User teacher;

    public String getName() {
        return name;
    }

    public Course getCourse() {
        return course;
    }

    public User getTeacher() {
        return teacher;
    }
}
