/*
 * Event payload carrying one title string. build stores the value unchecked, so a null or empty
 * title reaches whoever reads the event as is.
 */
package com.cytebex.protocol.event;

/**
 * 修改课程详情的标题
 */
public class LessonDetailTitle {

    private String title;

    public static LessonDetailTitle build(String title){
        LessonDetailTitle lessonDetailTitle = new LessonDetailTitle();
        lessonDetailTitle.setTitle(title);
        return  lessonDetailTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
