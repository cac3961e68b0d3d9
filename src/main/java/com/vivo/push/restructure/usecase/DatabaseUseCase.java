/*
 * Checks on the push connection taken from DependencyManager's channel manager. Each test passes
 * with 0 based on the value one call returns, or, for the upgrade test, on the call not throwing.
 */
package com.vivo.push.restructure.usecase;

import com.vivo.vivoannotations.VivoTest;
import com.vivo.vivoannotations.VivoUseCase;

import app.push.DependencyManager;

@VivoUseCase(id = 40, name = "数据库指令功能集合")
public class DatabaseUseCase {

    @VivoTest(name = "删除过期的消息数据表数据")
    public int deleteOldMsgData() {
        // Resets the stored last-delete time to 0 before reading the size. Any non-negative size
        // then passes.
        DependencyManager.getInstance().getPrefs().setLastDeleteSqlTime(0L);
        long num = DependencyManager.getInstance().getChannelManager().getPushConnection().size();
        if(num >= 0) {
            return 0;
        } else {
            return -1;
        }
    }

    @VivoTest(name = "查询444应用的长期存储消息数量")
    public int queryAppLongSaveMsgNum() {
        // Only a count of exactly -1 fails; every other value, including 0, passes.
        long num = DependencyManager.getInstance().getChannelManager().getPushConnection().getCount("444", 0);
        return num != -1 ? 0 : -1;
    }

    @VivoTest(name = "MqttArrivedMessageTable表升级测试")
    public int testDBUpgrate() {
        // Returns 0 whenever load() (which opens the database and so runs its upgrade) completes without throwing.
        DependencyManager.getInstance().getChannelManager().getPushConnection().load();
        return 0;
    }
}
