package app.eventmsg;

import java.util.HashMap;

/**
 * The DataBase Item of Event
 */
public abstract class EventMsg {

    /** EventId标识了事件
     * DataBase Column - eventId
     */
    private String eventId;

    /**
     * DataBase Column - key
     */
    private String key = "";

    /** 记录某一次事件发生的时间
     * DataBase Column - date
     */
    private String date;

    /** 记录某一次事件发生的网络状态
     *  DataBase Column - network
     */
    private String network;

    public String getDate() {
        return date;
    }

    public String getEventId() {
        return eventId;
    }

    public String getKey() {
        return key;
    }

    public String getNetwork() {
        return network;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    /** 转成hashmap
     */
    public abstract HashMap<String, String> toMap();

    public abstract String getParams();

    public abstract void setParams(String params);
}
