/*
 * Strategy with encryption always on. It blanks the imei, udid, imsi and network getters and
 * replaces the base fillDeviceInfo with one that adds only identifiers read from core settings. A
 * server config flag decides click reporting. addDeviceIds is the ExportSecurityStrategy version,
 * so its base imei step adds nothing here.
 */
package push.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.MultiChannelUtil;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.Map;

import app.push.DependencyManager;
import app.util2.Logger2;

/**
 * 印度版本安全策略实现
 */
class IndiaSecurityStrategy extends ExportSecurityStrategy {

    @Override
    public boolean isVdsEnabled() {
        return true;
    }

    @Override
    public void addDeviceIds(Context context, Map<String, String> paramMap) {
        super.addDeviceIds(context, paramMap);
    }

    @Override
    public boolean isClickReportAllowed() {
        // 由服务端配置决定是否允许上报
        return ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isAllowIndiaReportAdEvent();
    }

    @Override
    public void fillDeviceInfo(Context context, Map<String, String> paramMap, boolean isImei) {
        if (paramMap == null) {
            return;
        }

        String uuid;
        String guid;
        String gaid = "";

        // uuid and guid each fall back to empty on failure, and empty values are left out of the
        // map. Unlike the base version, no vds, imei, network or imsi entries are written here.
        try {
            uuid = DependencyManager.getInstance().getCoreSettings().getUuid();
        } catch (Exception e) {
            Logger2.error("IndiaSecurityStrategy", e);
            uuid = "";
        }

        try {
            MultiChannelUtil.getConfig();
        } catch (Throwable e) {
            Logger2.error("IndiaSecurityStrategy", e);
        }

        try {
            guid = DependencyManager.getInstance().getCoreSettings().getGuid();
        } catch (Exception e) {
            Logger2.error("IndiaSecurityStrategy", e);
            guid = "";
        }

        if (!TextUtils.isEmpty(gaid)) {
            paramMap.put("gaid", gaid);
        }
        if (!TextUtils.isEmpty(guid)) {
            paramMap.put("guid", guid);
        }
        if (!TextUtils.isEmpty(uuid)) {
            paramMap.put("uuid", uuid);
        }
    }

    // 印度版本不上报这些设备信息
    @Override
    public String getEncodedUdid() {
        return "";
    }

    @Override
    public String getEncodedImsi() {
        return "";
    }

    @Override
    public String getEncodedNetworkInfo() {
        return "";
    }

    @Override
    public String getEncodedImei() {
        // Returning "" also keeps the base addDeviceIds from adding imei, because that method
        // skips empty values.
        return "";
    }
}
