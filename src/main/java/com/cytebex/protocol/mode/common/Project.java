/*
 * Read-only project with an id, a name and its Course list. It also holds the user's
 * TrainApplication, which a caller must check for null.
 */
package com.cytebex.protocol.mode.common;

import java.util.ArrayList;

public class Project {

    private String currId;
    private String currName;
    private ArrayList<Course> courses;
    private TrainApplication trainApplication;

    public String getCurrId() {
        return currId;
    }

    public String getCurrName() {
        return currName;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public TrainApplication getTrainApplication() {
        return trainApplication;
    }
}
