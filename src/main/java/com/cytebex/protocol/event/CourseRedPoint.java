/*
 * Event payload holding one course id string. build creates it in one call, and the id can still
 * be replaced later through the setter.
 */
package com.cytebex.protocol.event;

/**
 * 课程小红点事件
 */
public class CourseRedPoint {

    private String courseId;

    public static CourseRedPoint build(String courseId){
        CourseRedPoint courseRedPoint = new CourseRedPoint();
        courseRedPoint.setCourseId(courseId);
        return courseRedPoint;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
