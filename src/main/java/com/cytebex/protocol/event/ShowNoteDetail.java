/*
 * Event payload carrying one key point id. build returns a new instance on every call, so two
 * events with the same id are distinct objects.
 */
package com.cytebex.protocol.event;

/**
 * 显示笔记详情
 */
public class ShowNoteDetail {

    private String  keyPointId;

    public  static ShowNoteDetail build(String keyPointId){
        ShowNoteDetail showNoteDetail = new ShowNoteDetail();
        showNoteDetail.setKeyPointId(keyPointId);
        return showNoteDetail;
    }


    public String getKeyPointId() {
        return keyPointId;
    }

    public void setKeyPointId(String keyPointId) {
        this.keyPointId = keyPointId;
    }
}
