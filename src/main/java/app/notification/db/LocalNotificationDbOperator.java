package app.notification.db;

import java.util.List;
import java.util.Map;
import java.util.Set;

import notify.control.AppControlInfo;

/**
 * 本地通知数据库的操作接口
 */
public interface LocalNotificationDbOperator {

    /**
     * 获取包名和推送控制内容Map
     */
    Map<String, AppControlInfo> queryAllAppControlInfo();

    /**
     * 保存AppControlInfo列表到本地
     */
    boolean saveAppControlInfoList(List<AppControlInfo> list);

    /**
     * 按包名删除本地的AppControlInfo
     */
    boolean deleteAppControlInfoList(Set<String> set);

    /**
     * delete all app control info
     */
    void deleteAllAppControlInfo();

}
