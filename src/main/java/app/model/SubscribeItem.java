/*
 * Per-app subscription record built on PushRecord; going by the labels in toString and toJson,
 * key, extra, tag and type hold the app key, package name, app id and user id. A record can be
 * built from explicit values, from a package and app id for the current user, or from a
 * BackupStore entry, and toJson writes it out again. Several status checks consult server config
 * through PushCoreController's context, so that controller must be set up first. getSdkVersion
 * returns the larger of the stored version and the one read from the installed package.
 */
package app.model;

import android.text.TextUtils;

import app.backup.BackupStore;
import app.connect.ResultCallback;
import app.platform.MessageUtil;
import app.push.DependencyManager;
import app.push.command2.BaseCommand;
import app.util2.CollectionUtils;
import app.util2.Logger2;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.PushRecord;

import org.json.JSONObject;

public class SubscribeItem extends PushRecord {

    /**
     * Stays -1 until set; the backup constructor sets it only when the stored string is non-empty.
     */
    protected long mNotifyTime = -1;
    private boolean mIsSubscribe = true;
    private String  mRegId;
    /**
     * -1 until a bind source is set.
     */
    private int     mBindSourceCode  = -1;
    /**
     * Defaults to 0. Codes 10 and 12 make isUnbindRetryable true, and codes 1 and 11 make
     * isUnbindDelayed true.
     */
    private int     mUnBindSourceCode;
    /**
     * @description 已经废弃！
     */
    @Deprecated
    private long    mLimitTime       = 24 * 60 * 60 * 1000;
    /**
     * Defaults to 0. The isPushStatus checks compare it with 0, 1 and 2, and getTargetPackage uses
     * it to spot hybrid apps.
     */
    private int     mPushAppType     = 0;
    private String  mSubStatus;
    private boolean mIsNotify        = false;
    private String  mAppVersion;
    private String  mAlias           = "";
    private long    mSdkVersion;
    private String  mSubToken;
    private BaseCommand mSettings;
    private IPushInterface.AppIdentity mPushInterface;
    private String mAppExt;
    private ResultCallback mCallback;
    private SubscribeQueueInfo mSubscribeQueueInfo;

    /**
     * An empty app id or app key is only logged, not rejected; isValid reports such records as
     * invalid.
     */
    public SubscribeItem(String key, String extra, String tag, long sdkVersion, String appVersion, int userId) {
        super(key, extra, userId);
        this.tag = tag;
        if (TextUtils.isEmpty(tag)) {
            Logger2.warn("AppSubscribeItem", "pkgName: " + extra + " appid is empty");
        }
        if (TextUtils.isEmpty(key)) {
            Logger2.warn("AppSubscribeItem", "pkgName: " + extra + " appkey is empty");
        }
        this.mSdkVersion = sdkVersion;
        this.mAppVersion = appVersion;
    }

    public SubscribeItem(String pkgName, String appId) {
        super(pkgName, appId, PushInterfaceManager.getInstance().getMyUserId());
    }

    /**
     * The notify time is parsed with Long.parseLong, so a non-numeric stored string throws
     * NumberFormatException. The unbind code is copied with consultDb false, which stores it
     * directly without any config lookup.
     */
    public SubscribeItem(BackupStore.StoredBackup data) {
        super(data.getAppKey(), data.getPackageName(), data.getUserId());
        this.tag = data.getAppId();
        this.mSdkVersion = data.getSdkVersion();
        this.mAppVersion = data.getAppVersion();
        this.mRegId = data.getRegId();
        this.mSubStatus = data.getSubStatus();
        this.mAlias = data.getAlias();
        this.mAppExt = data.getAppExt();
        if (!TextUtils.isEmpty(data.getNotifyTime())) {
            setNotifyTime(Long.parseLong(data.getNotifyTime()));
        }
        if (data.getPushAppStatus() != null) {
            setPushAppType(data.getPushAppStatus());
        }
        if (data.getAppUnbindSourceCode() != null) {
            setUnbindSourceCode(data.getAppUnbindSourceCode(), false);
        }
    }

    public boolean isSystemPackage() {
        return getType() == 999;
    }

    public boolean isPushStatusZero() {
        return getPushAppType() == 0;
    }

    public boolean isPushStatusOne() {
        return getPushAppType() == 1;
    }

    public boolean isPushStatusTwo() {
        return getPushAppType() == 2;
    }

    /**
     * Disabled when the sub status is "4", or when server config disables push for this package
     * whatever the status.
     */
    public boolean isPushDisabled() {
        return TextUtils.equals(mSubStatus, "4") || !ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isEnablePush(extra);
    }

    /**
     * A status of "3" means subscribed. An empty or null status falls back to the server config's
     * push switch, and any other status, such as "1", gives false.
     */
    public boolean isSubscribed() {
        boolean enabledWithoutStatus = false;
        if (TextUtils.isEmpty(mSubStatus)) {
            enabledWithoutStatus = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isEnablePush(extra);
        }
        if (TextUtils.equals(mSubStatus, "3") || enabledWithoutStatus) {
            return true;
        }
        return false;
    }

    public boolean isUnbindRetryable() {
        if (10 == mUnBindSourceCode
                || 12 == mUnBindSourceCode) {
            return true;
        }
        return false;
    }

    public boolean isUnbindDelayed() {
        if (1 == mUnBindSourceCode
                || 11 == mUnBindSourceCode) {
            return true;
        }
        return false;
    }

    public boolean isSubStatusOne() {
        return TextUtils.equals(mSubStatus, "1");
    }

    public boolean isSdkVersionSupported() {
        // Goes through getSdkVersion, so the threshold of 480 applies to the larger of the stored
        // and the installed version.
        return getSdkVersion() >= 480;
    }

    /** Client SDKs from 480 on take their registration id from the subscribe ack. */
    public boolean isRegIdRequired() {
        return isSdkVersionSupported();
    }

    public boolean isValid() {
        // All three of package, app key and app id must be non-empty.
        return !TextUtils.isEmpty(extra) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(tag);
    }

    public boolean isNotifyEnabled() {
        return mIsNotify;
    }

    public String getAlias() {
        return mAlias;
    }

    public IPushInterface.AppIdentity getPushInterface() {
        // Built once from the package and type at the first call; later changes to those fields do
        // not affect the cached identity.
        if (mPushInterface == null) {
            mPushInterface = new IPushInterface.AppIdentity(extra, type);
        }
        return mPushInterface;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void setSettings(BaseCommand snapshot) {
        mSettings = snapshot;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public int getBindSourceCode() {
        return mBindSourceCode;
    }

    public void setBindSourceCode(int bindSourceCode) {
        this.mBindSourceCode = bindSourceCode;
    }

    public int getUnbindSourceCode() {
        return mUnBindSourceCode;
    }

    public void setUnbindSourceCode(int unbindSourceCode, boolean consultDb) {
        // With consultDb false the code is stored as given; otherwise resolveUnbindSourceCode
        // picks between it and the backed-up record's code.
        if (!consultDb) {
            this.mUnBindSourceCode = unbindSourceCode;
            return;
        }
        resolveUnbindSourceCode(unbindSourceCode);
    }

    /**
     * Keeps the new code if the server config marks it as one that updates the regid. Otherwise a
     * backed-up record's code wins if the config marks that one. Failing both, or with no backup,
     * the new code is kept. Example: the new code 5 is unmarked and the backup holds a marked 10,
     * so 10 is stored.
     */
    private void resolveUnbindSourceCode(int unbindSourceCode) {
        if (DependencyManager.getInstance().getServerConfig().isUpdateRegidUnBindSourceCode(unbindSourceCode)) {
            this.mUnBindSourceCode = unbindSourceCode;
            return;
        }
        SubscribeItem oldProfile = DependencyManager.getInstance().getClientState().getSubscribeDao().getBackupAppSubscribeItem(getExtra(), getType());
        if (oldProfile == null) {
            this.mUnBindSourceCode = unbindSourceCode;
            return;
        }
        int oldUnbindSourceCode = oldProfile.getUnbindSourceCode();
        if (DependencyManager.getInstance().getServerConfig().isUpdateRegidUnBindSourceCode(oldUnbindSourceCode)) {
            this.mUnBindSourceCode = oldUnbindSourceCode;
            return;
        }
        this.mUnBindSourceCode = unbindSourceCode;
    }

    @Deprecated
    public long getLimitTime() {
        return mLimitTime;
    }

    @Deprecated
    public void setLimitTime(long limitTime) {
        mLimitTime = limitTime;
    }

    public String getTargetPackage() {
        // Hybrid app types are routed to a fixed host package instead of the app's own package
        // name.
        if (MessageUtil.isHybridAppType(mPushAppType)) {
            return "com.vivo.hybrid";
        }
        return this.extra;
    }

    public void setNotify(boolean notify) {
        mIsNotify = notify;
    }

    public void setSubscribed(boolean isSubscribe) {
        Logger2.infoAll("AppSubscribeItem", "setIsSubscribe"
                , " mIsSubscribe=", mIsSubscribe
                , " isSubscribe=", isSubscribe
                );
        mIsSubscribe = isSubscribe;
    }

    public String getAppExt() {
        return mAppExt;
    }

    public void setAppExt(String appExt) {
        mAppExt = appExt;
    }

    public long getNotifyTime() {
        return mNotifyTime;
    }

    public void setNotifyTime(long notifyTime) {
        mNotifyTime = notifyTime;
    }

    public int getPushAppType() {
        return mPushAppType;
    }

    public void setPushAppType(int pushAppType) {
        mPushAppType = pushAppType;
    }

    public SubscribeQueueInfo getSubscribeQueueInfo() {
        // Created lazily and then reused, so callers share and mutate the same queue state.
        if (mSubscribeQueueInfo == null) {
            mSubscribeQueueInfo = new SubscribeQueueInfo();
        }
        return mSubscribeQueueInfo;
    }

    public String getRegId() {
        return mRegId;
    }

    public void setRegId(String regId) {
        this.mRegId = regId;
    }

    public String getSubToken() {
        return this.mSubToken;
    }

    public void setSubToken(String subToken) {
        this.mSubToken = subToken;
    }

    /**
     * Reads the installed package on each call. Example: stored 470 with the package reporting 500
     * returns 500; stored 500 with the package reporting 0 returns 500.
     */
    public long getSdkVersion() {
        long packageCode = CollectionUtils.getPackageSdkVersion(PushCoreController.getInstance()
                .getContext(), extra);
        if (mSdkVersion < packageCode) {
            return packageCode;
        } else {
            return mSdkVersion;
        }
    }

    public void setSdkVersion(long sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        return "AppSubscribeItem{" +
                "mRegId='" + mRegId + '\'' +
                ", mPushAppType=" + mPushAppType +
                ", mSubStatus='" + mSubStatus + '\'' +
                ", mUnBindSourceCode=" + mUnBindSourceCode +
                ", mPkgName='" + extra + '\'' +
                ", mAppId='" + tag + '\'' +
                ", mApiKey='" + key + '\'' +
                ", mUserId='" + type + '\'' +
                '}';
    }

    /**
     * sdkVer comes from getSdkVersion, so it can exceed the stored value. org.json's put drops a
     * key whose value is null, so an unset alias, regId or status is left out. On any exception
     * the error is logged and the fields written so far are returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkg", getExtra());
            jsonObject.put("appid", getTag());
            jsonObject.put("appkey", getKey());
            jsonObject.put("userId", getType());

            jsonObject.put("alias", getAlias());
            jsonObject.put("regId", getRegId());
            jsonObject.put("appversion", getAppVersion());
            jsonObject.put("bindSource", getBindSourceCode());
            jsonObject.put("unbindSource", getUnbindSourceCode());
            jsonObject.put("sdkVer", getSdkVersion());
            jsonObject.put("mSubStatus", getSubStatus());
            jsonObject.put("mAppExt", getAppExt());
            jsonObject.put("mNotifyTime", getNotifyTime());
            jsonObject.put("mPushAppStatus", getPushAppType());
            return jsonObject;
        } catch (Exception e) {
            Logger2.error("AppSubscribeItem", " genSubInfo ", e);
        }
        return jsonObject;
    }

    public String getSubStatus() {
        return mSubStatus;
    }

    public void setSubStatus(String subStatus) {
        mSubStatus = subStatus;
    }

    public ResultCallback getCallback() {
        return mCallback;
    }

    public void setCallback(ResultCallback mCallback) {
        this.mCallback = mCallback;
    }
}
