/*
 * Event payload that names one key point by its id string. build returns a fresh instance on each
 * call, and the id is stored without validation.
 */
package com.cytebex.protocol.event;

/**
 * 显示列表中相应的知识点
 */
public class ShowLessonKnowledge {

    private String keyPointId;

    public static ShowLessonKnowledge build(String keyPointId){
        ShowLessonKnowledge showLessonKnowledge = new ShowLessonKnowledge();
        showLessonKnowledge.setKeyPointId(keyPointId);
        return showLessonKnowledge;
    }

    public String getKeyPointId() {
        return keyPointId;
    }

    public void setKeyPointId(String keyPointId) {
        this.keyPointId = keyPointId;
    }
}
