/*
 * Holds one app's shield report entry (package and user identity, shield status, channel status
 * and app id, all statuses as strings) and converts it to and from a flat JSONObject. fromJson and
 * toJson share the keys mPackageName, mUserId, mShieldStatus, mChannelStatus and mAppid, so
 * renaming a key on one side breaks the round trip.
 */
package app.push;

import com.vivo.push.IPushInterface;

import org.json.JSONObject;

import app.util2.Logger2;

public class ShieldAppBean {

    private IPushInterface.AppIdentity identity;
    private String shieldStatus;
    private String channelStatus;
    private String appId;


    public ShieldAppBean(IPushInterface.AppIdentity identity, String shieldStatus, String channelStatus, String appId) {
        this.identity = identity;
        this.shieldStatus = shieldStatus;
        this.channelStatus = channelStatus;
        this.appId = appId;
    }


    /**
     * Uses optString and optInt, so missing keys become empty strings and a user id of 0 instead
     * of throwing. Returns null for a null object, or when building the identity or bean throws.
     */
    public static ShieldAppBean fromJson(JSONObject object) {
        if (object == null) {
            Logger2.debug("ShieIdAppBean", " obj isempty ");
            return null;

        }
        try {
            String packageName = object.optString("mPackageName");
            int userId = object.optInt("mUserId");
            IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(packageName, userId);
            String shieldStatus = object.optString("mShieldStatus");
            String channelStatus = object.optString("mChannelStatus");
            String appId = object.optString("mAppid");

            return new ShieldAppBean(identity, shieldStatus, channelStatus, appId);
        } catch (Exception e) {
            Logger2.error("ShieIdAppBean", " jsonToObj error ", e);
        }

        return null;
    }

    public IPushInterface.AppIdentity getIdentity() {
        return identity;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelStatus() {
        return channelStatus;
    }

    public String getShieldStatus() {
        return shieldStatus;
    }


    /**
     * Package name and user id are written only when identity is non-null, while the three status
     * and id fields are always put. If a put fails, the error is logged and the partly filled
     * object is still returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            if (identity != null) {
                object.put("mPackageName", identity.getPackageName());
                object.put("mUserId", identity.getUserId());
            }

            object.put("mShieldStatus", shieldStatus);
            object.put("mChannelStatus", channelStatus);
            object.put("mAppid", appId);
        } catch (Exception e) {
            Logger2.error("ShieIdAppBean", " ObjToJSON error ", e);
        }


        return object;
    }

}
