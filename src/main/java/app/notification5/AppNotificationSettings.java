package app.notification5;

/**
 * The shown implementation queues every operation on the timer handler and returns at once.
 * isSwitchDefaultOpenApp is the only method that answers synchronously.
 */
public interface AppNotificationSettings {

    /**
     * 开启打开应用默认开关方案
     */
    void openAllowNotifications();

    /**
     * 关闭单个应用的通知开关
     *
     * @param pkgName 包名
     */
    void closeAllowNotification(String pkgName, int userId);

    /**
     * 开启单个应用的打开应用默认开关方案
     *
     * @param pkgName 包名
     * @param userId  userId
     */
    void openAllowNotificationByPkg(String pkgName,int userId);

    /**
     * 判断是否允许打开应用默认开关
     */
    boolean isSwitchDefaultOpenApp(String pkgName,int userId);

    /**
     * 修改通知分组的实验参数
     */
    void applyNotificationGroupExperiment();


    //alert


    /**
     * 开启应用的提醒模式方案
     */
    void openAlertMode();

    /**
     * 开启单个应用的提醒模式
     *
     * @param pkgName 包名
     */
    void openAlertModeByPkg(String pkgName,int userId);



}
