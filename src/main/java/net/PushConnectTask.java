/*
 * Builds the request parameters for push server calls by extending ConnectTask and filling in
 * device, system, network, package, channel and user details in appendGeneralInfo.
 * SecurityStrategyManager adds its device fields first, then the later puts add the rest; under
 * the Map contract, any key they share with those fields is overwritten. The useFullKeys flag, set
 * through setUseFullKeys, is passed to the first step and picks the long or short key for the
 * model in the second.
 */
package net;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Map;

import app.crypto.StatsSettingsCollector;
import app.push.DependencyManager;
import app.request.RequestParams;
import app.result.ResponseHandler;
import app.user.MultiUserManager;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.NetUtils;
import app.util2.PackageSelector;
import com.vivo.pushcommon.model.PushPackageInfo;
import push.security.SecurityStrategyManager;

public class PushConnectTask extends ConnectTask {

    /**
     * Defaults to true, so requests use the full key names unless a caller switches to the short
     * form before the parameters are appended.
     */
    private boolean useFullKeys = true;

    public PushConnectTask(Context context, ConnectTask.OnParseListener onParseListener, ParserBase parserBase, String url, Map<String, String> params, int method) {
        super(context, onParseListener, parserBase, url, params, method);
    }

    public PushConnectTask(Context context, ResponseHandler handler, String url, Map<String, String> params, int method) {
        super(context, handler, url, params, method);
    }

    public PushConnectTask(Context context, String url, Map<String, String> params, int method) {
        super(context, url, params, method);
    }

    @Override
    protected void appendGeneralInfo(Map<String, String> params) {
        SecurityStrategyManager.getInstance().fillDeviceInfo(context, params, useFullKeys);

        // The model name goes through truncateParam before encoding, and it is the only value here
        // whose key depends on useFullKeys.
        String model = RequestParams.truncateParam(DeviceInfo.getModel());
        params.put(useFullKeys ? "model" : "m", RequestParams.encodeUtf(model));
        params.put("product", DeviceInfo.getProduct());
        params.put("os", RequestParams.encodeUtf(DeviceInfo.getOsName()));
        params.put("av", RequestParams.encodeUtf(String.valueOf(android.os.Build.VERSION.SDK_INT)));
        params.put("an", RequestParams.encodeUtf(String.valueOf(android.os.Build.VERSION.RELEASE)));
        params.put("am", RequestParams.encodeUtf(android.os.Build.MANUFACTURER));
        String romVersion = DeviceInfo.getRomVersion();
        // A missing value for the ROM version, network type or cm is sent as the literal text
        // "null" rather than dropped, so these keys always appear.
        params.put("rom_ver", RequestParams.encodeUtf(romVersion == null ? "null" : romVersion));

        String net = NetUtils.getNetworkTypeName(context);
        params.put("nt", RequestParams.encodeUtf(net == null ? "null" : net));

        String cm = DeviceInfo.getCm();
        params.put("cm", RequestParams.encodeUtf(cm == null ? "null" : cm));

        params.put("elapsedtime", String.valueOf(SystemClock.elapsedRealtime())); // 开机至今的时间

        StatsSettingsCollector.collectSettings(context, params);

        params.put("sdkVerCode", String.valueOf(6800L));
        PushPackageInfo packageInfo = PackageSelector.getPushPackageInfo(context, context.getPackageName());

        // Without package info, the four app and SDK version keys are left out entirely and the
        // failure is only logged.
        if (packageInfo != null) {
            params.put("sdk_ver", RequestParams.encodeUtf(String.valueOf(packageInfo.getPushVersion())));
            params.put("apppkgName", RequestParams.encodeUtf(packageInfo.getPackageName()));
            params.put("appVersion", RequestParams.encodeUtf(String.valueOf(packageInfo.getPackageVersion())));
            params.put("appVersionName", RequestParams.encodeUtf(packageInfo.getVersionName()));
        } else {
            Logger2.logToContext(context, "获取当前push package info失败！");
            Logger2.logError("ConnectTask", "appendGreneralInfomation, getPushPackageInfo failed!");
        }
        String appId = DependencyManager.getInstance().getChannelManager().getAppId(context.getPackageName());
        // appId and the client id are added only when non-empty, so the server gets no key rather
        // than an empty value.
        if (!TextUtils.isEmpty(appId)) {
            params.put("appId", appId);
        }
        String clientId = DependencyManager.getInstance().getSessionManager().getClientId();

        if (!TextUtils.isEmpty(clientId)) {
            params.put("c", RequestParams.encodeUtf(clientId));
        }
        params.put("deviceType", RequestParams.encodeUtf(DeviceInfo.getDeviceType()));
        // Sends the system user id from MultiUserManager and the two channel manager switch values
        // below, each converted to a string before encoding.
        params.put("sysUserId", RequestParams.encodeUtf(String.valueOf(MultiUserManager.getMyUserId())));
        params.put("support", RequestParams.encodeUtf(String.valueOf(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag())));
        params.put("clientSupport", RequestParams.encodeUtf(String.valueOf(DependencyManager.getInstance().getChannelManager().getCoreSDKSupportSwitch())));
    }

    public void setUseFullKeys(boolean useFullKeys) {
        this.useFullKeys = useFullKeys;
    }
}
