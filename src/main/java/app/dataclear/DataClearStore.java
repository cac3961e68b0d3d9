package app.dataclear;

/**
 * 数据清除状态存储接口
 */
public interface DataClearStore {

    /**
     * 设置清除数据标识
     *
     * @param state 1=标识已设置
     */
    void setDataCleared(int state);

    /**
     * 获取清除数据标识
     *
     * @return 0=标识未设置, 1=标识已设置
     */
    int getDataClearedState();
}
