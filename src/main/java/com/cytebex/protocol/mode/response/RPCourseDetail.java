/*
 * Response for one course: the Course itself, its chapters and its tag configurations, added to
 * what Protocol carries. There are no setters, so the fields can only be set from inside the class
 * or by reflection.
 */
package com.cytebex.protocol.mode.response;

import com.cytebex.protocol.mode.common.Chapter;
import com.cytebex.protocol.mode.common.Course;
import com.cytebex.protocol.mode.common.Protocol;
import com.cytebex.protocol.mode.common.TagConfig;
import java.util.ArrayList;

public class RPCourseDetail extends Protocol {

    private Course course;
    private ArrayList<Chapter> chapterList;
    private ArrayList<TagConfig> tagConfList;

    public Course getCourse() {
        return course;
    }

    public ArrayList<Chapter> getChapterList() {
        return chapterList;
    }

    public ArrayList<TagConfig> getTagConfList() {
        return tagConfList;
    }
}
