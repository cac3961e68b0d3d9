/*
 * Contract for persisting network monitor items, one per date string, and reading them back by
 * date, all together, or as older unreported ones.
 */
package app.netmonitor;

import java.util.List;

import netmonitor2.NetMonitorItem;

/**
 * 网络连接信息存储
 */
public interface NetMonitorStorage {

    long addOrUpdate(NetMonitorItem item);

    NetMonitorItem queryByDate(String currentZeroTime);

    List<NetMonitorItem> getAll();

    List<NetMonitorItem> getOldItems(String currentZeroTime);
}
