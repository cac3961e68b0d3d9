/*
 * Detects changes in device identifiers by hashing each current value with SHA-256 and comparing
 * it with a stored value, and sends the server a bit mask of what changed. Subclasses supply
 * computeChangeCode, which can combine the check methods' bits: 1 VAID, 2 IMEI, 4 MAC, 8 serial,
 * 16 OAID, 32 Android ID. onNotify and onDelay run checkDeviceIdChanged, which skips the check
 * without network or within 60 seconds of the last check. A positive code starts
 * syncDeviceIdChange. A server count of 0 calls onSyncSuccess, which, like onRegistered, calls
 * applyIdentifiers.
 */
package app.deviceid;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

import app.model.CounterItem;
import app.callback.StatusListener;
import app.push.DeviceInfoProvider;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.push.PushSettings;
import app.request.RequestParams;
import app.result.BaseResult;
import app.util.HashUtil;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.NetUtils;
import net.ConnectTask;
import net.PushConnectTask;

/**
 * 设备标识符检查基类
 * 负责检查设备标识符的变化并触发相应的同步操作
 * 实现了 IdentifierSource 和 StatusListener 接口
 * 1. 监听设备标识符的变化
 * 2. 检查不同类型标识符的变化
 * 3. 触发标识符变化的同步操作
 * 
 * @see IdentifierSource 设备标识符数据源接口
 * @see StatusListener 状态监听接口
 */
public abstract class BaseDeviceIdentifierChecker implements IdentifierSource, StatusListener {
    /** 设备信息 */
    protected PushSettings deviceInfo;

    /** Where applyIdentifiers saves the hashes that deviceInfo's getSaved* return. */
    protected final PushSettings deviceIds;
    
    /** 设备标识符提供者 */
    private DeviceInfoProvider idProvider;
    
    /** 上下文对象 */
    private Context context;
    
    /** 上次检查时间 */
    private long lastCheckTime;

    /**
     * 构造函数
     * 
     * @param deviceInfo 设备信息
     * @param idProvider 设备标识符提供者
     */
    public BaseDeviceIdentifierChecker(PushSettings deviceInfo, DeviceInfoProvider idProvider){
        this.deviceInfo = deviceInfo;
        // Both fields point at the same PushSettings instance, so a value written through
        // deviceIds is read back through deviceInfo unless a subclass reassigns the non-final
        // deviceInfo.
        this.deviceIds = deviceInfo;
        this.idProvider = idProvider;
        context = PushCoreController.getInstance().getContext();
        // Registers this instance as a StatusListener with the status cache.
        ListenerRegistry.getInstance().getStatusCache().register(this);
    }

    /**
     * 检查值是否发生变化
     * 
     * @param oldValue 原值
     * @param newValue 新值
     * @return 是否发生变化
     */
    private boolean isValueChanged(String oldValue, String newValue) {
        // An empty new value never counts as a change. Examples: old empty with new hash h gives
        // true; old h1 with new h2 gives true; old h1 with new empty gives false; old h1 with new
        // h1 gives false.
        if (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(newValue)) {
            return true;
        }
        if (!TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(newValue) && !oldValue.equals(newValue)) {
            return true;
        }
        return false;
    }

    /**
     * 同步设备标识符变化
     * 
     * @param changeCode 变化代码
     */
    private void syncDeviceIdChange(int changeCode) {
        // Before registration nothing is sent, and the stored hashes are left as they are.
        if (!DependencyManager.getInstance().getSessionManager().isRegistered()) {
            Logger2.debug("BaseCheckDeviceIdentifierImpl", "not yet register, not need to sync id changed");
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        if (context == null) {
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        // The mask is sent as a decimal string. Example: VAID and OAID changed gives 1 + 16 = 17,
        // sent as "17".
        map.put("change",String.valueOf(changeCode));
        PushConnectTask task = new PushConnectTask(context, new ConnectTask.OnParseListener() {
            @Override
            public void onParse(int type, Object object) {
                if (object instanceof CounterItem) {
                    // Only a CounterItem with count 0 counts as success. A null parse result,
                    // which comes from an empty response, fails the instanceof test and is logged
                    // as a failure.
                    if (((CounterItem)object).getCount() == 0) {
                        BaseDeviceIdentifierChecker.this.onSyncSuccess();
                        Logger2.debug("BaseCheckDeviceIdentifierImpl", "sync success");
                    } else {
                        Logger2.error("BaseCheckDeviceIdentifierImpl", "sync failed");
                    }
                } else {
                    Logger2.error("BaseCheckDeviceIdentifierImpl", "sync failed");
                }
            }
            @Override
            public void onResult(BaseResult baseResult) {

            }
        }, new IdentifierParser(), RequestParams.syncDeviceIdUrl, map, 1);
        task.setUseFullKeys(false);
        task.execute();
    }

    /**
     * 计算变化代码
     * 
     * @return 变化代码
     */
    protected abstract int computeChangeCode();

    /**
     * 检查 VAID 是否变化
     * 
     * @return 变化代码
     */
    protected int checkVaidChanged(){
        String newValue = getVaid();
        String oldValue = deviceInfo.getDeviceVaid();
        // The stored value must be a SHA-256 hash, because it is compared with the hash of the
        // current value.
        return isValueChanged(oldValue, HashUtil.sha256(newValue)) ? 1 : 0;
    }

    /**
     * 检查 IMEI 是否变化
     * 
     * @return 变化代码
     */
    protected int checkImeiChanged(){
        String newValue = getImei();
        String oldValue = deviceInfo.getDeviceImei();
        return isValueChanged(oldValue, HashUtil.sha256(newValue)) ? 2 : 0;
    }

    /**
     * 检查 MAC 地址是否变化
     * 
     * @return 变化代码
     */
    protected int checkMacChanged(){
        String newValue = getMacAddress();
        // MAC changes are compared with the stored value from getDeviceUfsid.
        String oldValue = deviceInfo.getDeviceUfsid();
        return isValueChanged(oldValue, HashUtil.sha256(newValue)) ? 4 : 0;
    }

    /**
     * 检查序列号是否变化
     * 
     * @return 变化代码
     */
    protected int checkSerialChanged(){
        String newValue = getSerial();
        String oldValue = deviceInfo.getDeviceEmmcid();
        return isValueChanged(oldValue, HashUtil.sha256(newValue)) ? 8 : 0;
    }

    /**
     * 检查 OAID 是否变化
     * 
     * @return 变化代码
     */
    protected int checkOaidChanged() {
        String newValue = getOaid();
        String oldValue = deviceInfo.getDeviceUuidKey();
        return isValueChanged(oldValue, HashUtil.sha256(newValue)) ? 16 : 0;
    }

    /**
     * 检查 Android ID 是否变化
     * 
     * @return 变化代码
     */
    protected int checkAndroidIdChanged(){
        String newValue = getAndroidId();
        String oldValue = deviceInfo.getDeviceAndroidId();
        return isValueChanged(oldValue, HashUtil.sha256(newValue)) ? 32 : 0;
    }

    @Override
    public void onRegistered() {
        applyIdentifiers();
    }

    @Override
    public void onSyncSuccess() {
        applyIdentifiers();
    }

    @Override
    public void onNotify(int type) {
        checkDeviceIdChanged();
    }

    public synchronized void checkDeviceIdChanged() {
        // lastCheckTime is not touched on this path, so the next call with network checks at once.
        if (!NetUtils.isNetworkConnected(PushCoreController.getInstance().getContext())) {
            Logger2.debug("BaseCheckDeviceIdentifierImpl", "no net, not need check");
            return;
        }
        long curTime = System.currentTimeMillis();
        // Throttle example: last check at 1,000,000 ms and a call at 1,030,000 ms gives a gap of
        // 30,000, under 60,000, so the call is skipped.
        if (curTime - lastCheckTime < 60 * 1000) {
            Logger2.debug("BaseCheckDeviceIdentifierImpl", "check too quic");
            return;
        }
        // The time is stamped before computing, so a check that finds no change still blocks
        // further checks for 60 seconds.
        lastCheckTime = curTime;
        int changeCode = computeChangeCode();
        Logger2.debugWithValue("BaseCheckDeviceIdentifierImpl", "  checkDeviceIDChanged changeCode= ", changeCode);
        // Zero means no identifier changed, so no request is made.
        if (changeCode > 0) {
            syncDeviceIdChange(changeCode);
        }
    }

    @Override
    public void onDelay(int type) {
        checkDeviceIdChanged();
    }

    /**
     * 获取 Android ID
     * 
     * @return Android ID
     */
    protected String getAndroidId() {
        // Uses the context captured in the constructor, while getMacAddress fetches the context
        // again on each call.
        return DeviceInfo.getAndroidId(context);
    }

    /**
     * 获取 MAC 地址
     * 
     * @return MAC 地址
     */
    protected String getMacAddress() {
        return DeviceInfo.getMacAddress(PushCoreController.getInstance().getContext());
    }

    /**
     * 获取 IMEI
     * 
     * @return IMEI
     */
    protected String getImei() {
        return DependencyManager.getInstance().getCoreSettings().getImei();
    }

    /**
     * 获取序列号
     * 
     * @return 序列号
     */
    protected String getSerial() {
        return DeviceInfo.getSerial();
    }

    /**
     * 获取 OAID
     * 
     * @return OAID
     */
    protected String getOaid() {
        return idProvider.getOaid();
    }

    /**
     * 获取 VAID
     * 
     * @return VAID
     */
    protected String getVaid() {
        return idProvider.getVaid();
    }
}
