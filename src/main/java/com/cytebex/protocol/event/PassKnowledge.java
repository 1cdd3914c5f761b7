/*
 * Event payload with one knowledge id string. build makes a new instance and fills it through the
 * setter, with no check on the id.
 */
package com.cytebex.protocol.event;

/**
 * 知识点已经看完标记事件
 */
public class PassKnowledge {

    private String knowledgeId;

    public static PassKnowledge build(String knowledgeId){
        PassKnowledge passKnowledge = new PassKnowledge();
        passKnowledge.setKnowledgeId(knowledgeId);
        return passKnowledge;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }
}
