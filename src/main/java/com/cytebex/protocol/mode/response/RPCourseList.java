/*
 * Response holding a list of Course entries; the getter returns the stored list itself, not a
 * copy.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Course;
import com.cytebex.protocol.mode.common.Protocol;
import java.util.ArrayList;

public class RPCourseList extends Protocol {

    private ArrayList<Course> courseList;

    public ArrayList<Course> getCourseList() {
        return courseList;
    }
}
