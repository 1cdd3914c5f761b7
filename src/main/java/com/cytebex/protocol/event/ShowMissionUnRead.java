package com.cytebex.protocol.event;

/**
 * 通知显示消息通知的未读条数
 */
public class ShowMissionUnRead {

    private int count;

    /**
     * Stores count unchecked, so zero or negative counts reach subscribers as they are.
     */
    public static ShowMissionUnRead build(int count){
        ShowMissionUnRead showMissionUnRead = new ShowMissionUnRead();
        showMissionUnRead.setCount(count);
        return  showMissionUnRead;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
