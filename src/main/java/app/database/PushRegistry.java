package app.database;

import com.vivo.push.IPushInterface.AppIdentity;

import java.util.Map;

import report.CountHolder;
import report.SyncItem;

/**
 * 消息注册管理表
 */

public interface PushRegistry {

    /**
     * 根据包名获取已经注册的版本号
     *
     * @param paramAppIdentity 客户端状态
     * @return 版本号
     */
    int getClientVersion(AppIdentity paramAppIdentity);

    /**
     * 判断指定客户端状态是否注册
     *
     * @param paramSyncItem 客户端状态param
     * @return 注册返回true
     */
    boolean isRegistered(SyncItem paramSyncItem);

    /**
     * 查找保存的客户端列表中相同的客户端状态
     *
     * @param paramCountHolder 客户端计数
     * @return 查找结果
     */
    int indexOfClient(CountHolder paramCountHolder);

    /**
     * 删除指定的客户端状态
     *
     * @param paramCountHolder 客户端计数
     */
    void removeClient(CountHolder paramCountHolder);

    /**
     * 获取当前消息体
     *
     * @return 返回当前消息体
     */
    CountHolder getCurrentClient();

    /**
     * 获取客户端状态的版本号
     *
     * @param paramSyncItem 客户端状态item
     * @return 获取成功返回版本号，否则返回-1
     */
    int getClientStatus(SyncItem paramSyncItem);

    /**
     * 根据包名查找客户端监听消息
     *
     * @param paramAppIdentity 客户端状态
     * @return 存在，则返回客户端消息，否则返回null
     */
    SyncItem findClient(AppIdentity paramAppIdentity);

    /**
     * 获取所有的客户端状态
     *
     * @return 返回map
     */
    Map<AppIdentity, SyncItem> getAllClients();

}
