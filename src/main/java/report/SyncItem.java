/*
 * Mutable record of one app's sync state for a given user, identified only by package name and
 * user ID. Its JSON form carries just the client SDK version, so the other fields must be set
 * through setters or the constructors.
 */
package report;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncItem {
    private int appSwitch;
    private String appTag;
    private String pkgName;
    private int versionCode;
    private int install;
    private boolean open;
    private long updateTime;
    private String appSource;
    private String appOrigin;
    private int clientSdkVersion;
    private int sourceType;
    /**
     * Stored as a string; the int constructor converts it, for example user 0 becomes "0", and
     * equality compares it as text.
     */
    private String userId;

    public SyncItem() {
    }

    public String getAppOrigin() {
        return appOrigin;
    }

    public String getAppSource() {
        return appSource;
    }

    public int getAppSwitch() {
        return appSwitch;
    }

    public String getAppTag() {
        return appTag;
    }

    public int getClientSdkVersion() {
        return clientSdkVersion;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getInstall() {
        return install;
    }

    public String getPkgName() {
        return pkgName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Changes this object and returns it, so calls can be chained. Only client_sdk_version is
     * read, and optInt gives 0 when that key is missing. Null, empty or malformed input leaves
     * every field unchanged, and the parse error is only printed.
     */
    public SyncItem fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject accountObject = new JSONObject(json);
                setClientSdkVersion(accountObject.optInt("client_sdk_version"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Writes only the client SDK version, for example {"client_sdk_version":3}, so a toJson then
     * fromJson round trip keeps no other field.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("client_sdk_version", getClientSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    public void setAppOrigin(String appOrigin) {
        this.appOrigin = appOrigin;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public void setAppSwitch(int appSwitch) {
        this.appSwitch = appSwitch;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public void setClientSdkVersion(int clientVersion) {
        this.clientSdkVersion = clientVersion;
    }

    public void setInstall(int install) {
        this.install = install;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        // appSource, appOrigin and sourceType are left out of the output.
        return "SyncItem{" +
                "mAppSwitch=" + appSwitch +
                ", mAppTag='" + appTag + '\'' +
                ", mPkgName='" + pkgName + '\'' +
                ", mVersionCode='" + versionCode + '\'' +
                ", mInstall='" + install + '\'' +
                ", mIsOpen='" + open + '\'' +
                ", mUpdateTime='" + updateTime + '\'' +
                ", mClientSdkVersion='" + clientSdkVersion + '\'' +
                ", mUserId='" + userId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncItem syncItem = (SyncItem) o;

        if (pkgName != null ? !pkgName.equals(syncItem.pkgName) : syncItem.pkgName != null)
            return false;
        return userId != null ? userId.equals(syncItem.userId) : syncItem.userId == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items always hash alike.
        int result = pkgName != null ? pkgName.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    /**
     * Stamps updateTime with the current wall-clock time at construction.
     */
    public SyncItem(String pkgName, int userId, int install, boolean open) {
        this.pkgName = pkgName;
        this.userId = String.valueOf(userId);
        this.install = install;
        this.open = open;
        setUpdateTime(System.currentTimeMillis());
    }

    /**
     * Copies all twelve fields through the getters, with the string fields sharing references; a
     * null argument throws NullPointerException.
     */
    public SyncItem(SyncItem syncItem) {
        this.appSwitch = syncItem.getAppSwitch();
        this.appSource = syncItem.getAppSource();
        this.pkgName = syncItem.getPkgName();
        this.install = syncItem.getInstall();
        this.open = syncItem.isOpen();
        this.versionCode = syncItem.getVersionCode();
        this.updateTime = syncItem.getUpdateTime();
        this.appTag = syncItem.getAppTag();
        this.appOrigin = syncItem.getAppOrigin();
        this.sourceType = syncItem.getSourceType();
        this.userId = syncItem.getUserId();
        this.clientSdkVersion = syncItem.getClientSdkVersion();
    }
}
