/*
 * Event payload wrapping one Knowledge object. build and the setter store the reference they are
 * given, so later changes to that object show through the event.
 */
package com.cytebex.protocol.event;

import com.cytebex.protocol.mode.common.Knowledge;

/**
 * 课件点击事件
 */
public class LessonContentEvent {

    private Knowledge knowledge;

    public static LessonContentEvent build(Knowledge knowledge){
        LessonContentEvent lessonContentEvent = new LessonContentEvent();
        lessonContentEvent.setKnowledge(knowledge);
        return lessonContentEvent;
    }

    public Knowledge getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(Knowledge knowledge) {
        this.knowledge = knowledge;
    }
}
