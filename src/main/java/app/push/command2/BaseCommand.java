package app.push.command2;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.util2.CollectionUtils;
import push.message.PushRequest;

/**
 * A client app's subscribe request (app, alias, tags). The app is the sending package; its request
 * id ("req_id") is the subscription token that comes back in the reply.
 */
public class BaseCommand extends OnReceiveCommand {

    private String appId;
    private String apiKey;
    private String regId;
    private int appType = -1;
    private int sourceCode;
    private boolean notify = true;

    public BaseCommand(int commandId) {
        super(commandId);
    }

    public BaseCommand(int commandId, String subToken, String packageName, int userId) {
        super(commandId);
        setRequestId(subToken);
        setPackageName(packageName);
        setUserId(userId);
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
        this.appId = request.getString("app_id");
        this.apiKey = request.getString("api_key");
        this.regId = request.getString("reg_id");
        this.appType = request.getInt("push_app_type", -1);
        this.sourceCode = request.getInt("source_code", 0);
        this.notify = request.getBoolean("is_notify", true);
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        request.putString("app_id", appId);
        request.putString("api_key", apiKey);
        request.putString("reg_id", regId);
        request.putInt("push_app_type", appType);
        request.putInt("source_code", sourceCode);
        request.putBoolean("is_notify", notify);
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    public String getSubToken() {
        return getRequestId();
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getRegId() {
        return regId;
    }

    public int getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(int sourceCode) {
        this.sourceCode = sourceCode;
    }

    public boolean isNotify() {
        return notify;
    }

    /** The type the request names, or -1. */
    public int getAppType(Context context) {
        return appType;
    }

    /** The type the request names; else 1 (SDK app) for a package that declares an SDK version, 0 otherwise. */
    public int getPushAppType(Context context) {
        if (appType >= 0) {
            return appType;
        }
        return getSdkVersion(context) > 0 ? 1 : 0;
    }

    public long getSdkVersion(Context context) {
        return CollectionUtils.getPackageSdkVersion(context, getPackageName());
    }

    public String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "BaseCommand";
    }
}
