package com.vivo.push.admonitor;

/**
 * Each constant carries an explicit code from 1 to 9 that does not depend on declaration order;
 * getValue returns that code, not ordinal().
 */
public enum AdStatusEnum {

    /**
     * 请求成功
     */
    SUCCEED(1),
    /**
     * 本地网络不可用
     */
    NONETWORK(2),
    /**
     * 加入队列失败
     */
    FAILTOQUEUE(3),
    /**
     * 放弃上报
     */
    ABANDON(4),

    /**
     * 上报数据存入本地SHOW IN数据库失败
     */
    SHOW_IN_DB_ERROR(5),
    /**
     * 上报数据从本地SHOW OUT 数据库失败
     */
    SHOW_OUT_DB_ERROR(6),

    /**
     * 上报数据存入本地Click IN数据库失败
     */
    CLICK_IN_DB_ERROR(7),
    /**
     * 上报数据从本地Click OUT 数据库失败
     */
    CLICK_OUT_DB_ERROR(8),
    /**
     * Click 记录存储到本地后更新点击上报失败
     */
    CLICK_UPDATE_DB_ERROR(9);



    private int mValue;

    AdStatusEnum(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
