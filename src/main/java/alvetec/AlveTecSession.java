package alvetec;

import android.text.TextUtils;

import netmonitor2.LongLinkRecord;
import netmonitor2.NetMonitorItem;
import netmonitor2.AlveTec;
import netmonitor2.ProcessRecord;

import com.vivo.push.restructure.PushCoreController;

import app.callback.LifecycleListener;
import app.callback.OperationListener;
import app.netmonitor.NetMonitorStorage;
import app.push.PushConfig;
import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.NetUtils;

import heartbeat.HbAdjuster;

/**
 * 网络记录会话（负责创建和读取网络记录）
 */
public class AlveTecSession implements LifecycleListener, OperationListener, HbAdjuster {
    private String key;
    private NetMonitorItem recordItem;
    private PushConfig infoProvider;
    private NetMonitorStorage storage;
    private AlveTecManager manager;

    public AlveTecSession(String keyDate, NetMonitorStorage storage, PushConfig provider) {
        this.key = keyDate;
        this.storage = storage;
        this.infoProvider = provider;
        // The item must exist before any manager is created, since managers append their AlveTec
        // to it.
        this.recordItem = loadRecordItem(keyDate);
        // An item that reports online is saved straight away, before any new AlveTec is added.
        if(this.recordItem.isOnline()) {
            this.storage.addOrUpdate(this.recordItem);
        }

        // Without a network no manager is created, so the callbacks below do nothing until onStop
        // creates one.
        if(NetUtils.isNetworkConnected(PushCoreController.getInstance().getContext())) {
            this.manager = createNetRecManager();
        }
    }

    public AlveTecSession(String keyDate, NetMonitorStorage storage, PushConfig provider,
                            long stopTime, long startTime, long startNextTime, int errorCode, ProcessRecord lastRecord) {
        this.key = keyDate;
        this.storage = storage;
        this.infoProvider = provider;
        // 需要先取出记录实体数据
        this.recordItem = loadRecordItem(keyDate);
        // Unlike the first constructor, a manager is restored whatever the network state.
        this.manager = restoreNetRecManager(stopTime, startTime, startNextTime, errorCode, lastRecord);
    }
    /**
     * 创建网络记录管理器, 并保存到数据库
     */
    private synchronized AlveTecManager createNetRecManager() {
        // The new AlveTec is appended and the item saved at once, so even an unused record is
        // persisted.
        AlveTecManager manager = new AlveTecManager();
        this.recordItem.addAlveTec(manager.getConnectRecord());
        this.storage.addOrUpdate(this.recordItem);
        Logger2.info("process init, create new AlveTec and save to db");
        return manager;
    }
    /**
     * 根据上一次的记录重新生成网络记录管理器, 并保存到数据库
     */
    private synchronized AlveTecManager restoreNetRecManager(long startTime, long endTime, long nextTime, int errorCode, ProcessRecord lastRecord ) {
        // Arguments pass through in order to the restoring AlveTecManager constructor.
        AlveTecManager manager = new AlveTecManager(startTime, endTime, nextTime, errorCode, lastRecord);
        this.recordItem.addAlveTec(manager.getConnectRecord());
        this.storage.addOrUpdate(this.recordItem);
        return manager;
    }

    /**
     * 在数据库中读取该字符串的item, 没有则新建
     */
    private synchronized NetMonitorItem loadRecordItem(String keyDate) {
        Logger2.info("create new item");
        // An empty key falls back to today's date for this lookup only. The session's own key
        // keeps its original value.
        if(TextUtils.isEmpty(keyDate)) {
            keyDate = DateUtils2.getCurrentDate();
        }

        // 目前只能针对日期进行查询
        NetMonitorItem item = this.storage.queryByDate(keyDate);
        // A new item is not saved here. It is written on the next save.
        if(item == null) {
            // 第一次创建记录数据
            Logger2.info("storage has no data : " + keyDate + ", create new");
            item = new NetMonitorItem(keyDate);
        }
        return item;
    }

    @Override
    public synchronized void onDelayed(int errorCode, long durationTime) {
        if(this.manager != null) {
            this.manager.onDelayed(errorCode, durationTime);

            // Delays of 10,000 ms or less stay in memory until the next save; longer ones are
            // saved at once.
            if (durationTime > 1000 * 10 ) {
                storage.addOrUpdate(this.recordItem);
            }
        }
    }

    @Override
    public synchronized void onCancel(int errorCode) {
        if(this.manager != null) {
            this.manager.onCancel(errorCode);
            this.storage.addOrUpdate(this.recordItem);
        }
    }

    @Override
    public synchronized void onClear() {
        if(this.manager != null) {
            // Not saved here. The new session record reaches storage with the next save.
            this.manager.onClear();
        }
    }

    @Override
    public synchronized void onStart() {
        Logger2.debug("TAG", "onNetDisconnected156");
        if(this.manager != null) {
            // When hasActiveRecord is false, the AlveTec is finished with -1004 and saved. The
            // manager is then dropped, so the next onStop starts a fresh one.
            if(!this.manager.hasActiveRecord()) {
                this.manager.updateRecord(System.currentTimeMillis(), -1004, infoProvider);
                this.storage.addOrUpdate(this.recordItem);
                this.manager = null;
            }
        }
    }

    @Override
    public synchronized void onStop() {
        // An existing manager is kept only while hasActiveRecord is false. Otherwise it is
        // replaced by one with a new AlveTec.
        if(this.manager == null || this.manager.hasActiveRecord()) {
            Logger2.info("onConnectSuccess mRecManager is null or has end. so create a new NetRecManager。");
            this.manager = this.createNetRecManager();
        } else {
            Logger2.info("onConnectSuccess mRecManager has data and not end! so do not create new NetRecManager。");
        }
    }

    @Override
    public synchronized void onUpdate(int badgeNum) {
        if(this.manager != null) {
            this.manager.onUpdate(badgeNum);
            this.storage.addOrUpdate(this.recordItem);
        }
    }

    @Override
    public synchronized void onRemove(int errorCode) {
        if(this.manager != null) {
            this.manager.onRemove(errorCode);
            this.storage.addOrUpdate(this.recordItem);
        }
    }

    // --- HbAdjuster 接口
    @Override
    public void addFakeOnlineTime(long prevOnline, long diffTime) {
        // Both adjustments are saved immediately.
        if(this.recordItem != null) {
            // 上次连接时长
            this.recordItem.addFakeOnlineTime(prevOnline);
            // 校正时间
            this.recordItem.addClockAliment(diffTime);
            // 更新到数据库
            this.storage.addOrUpdate(this.recordItem);
        }
    }

    /**
     * 提供上一次的记录信息
     */
    public ProcessRecord getRecord() {
        // Null when the item, its last AlveTec or that record's last LongLinkRecord is missing.
        if(this.recordItem == null) {
            return null;
        }

        AlveTec lastAlveTec = this.recordItem.getLastAlveTec();
        if(lastAlveTec == null) {
            return null;
        }

        LongLinkRecord lastLongLinkRecord = lastAlveTec.getLastLongLinkRecord();
        if(lastLongLinkRecord == null) {
            return null;
        }
        return lastLongLinkRecord.getLastRecord();
    }

    public long getRecordDuration() {
        // Returns the last AlveTec's start time, or 0 when there is none.
        return this.recordItem != null && this.recordItem.getLastAlveTec() != null?this.recordItem.getLastAlveTec().getStartTime():0L;
    }

    public boolean isRecordEnded() {
        // No item or no AlveTec counts as ended, which makes finishRecord a no-op.
        return this.recordItem != null && this.recordItem.getLastAlveTec() != null?this.recordItem.getLastAlveTec().isFinished():true;
    }

    public boolean isSameKey(String key) {
        // An empty key on either side counts as a match; otherwise plain equality.
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(this.key)?key.equals(this.key):true;
    }

    /**
     * 结束记录
     */
    public void finishRecord(long errorCode, int ex) {
        // Only an open last AlveTec is finished and saved.
        if(!this.isRecordEnded()) {
            this.recordItem.getLastAlveTec().finish(errorCode, ex);
            this.storage.addOrUpdate(this.recordItem);
        }
    }
}
