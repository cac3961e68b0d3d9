/*
 * Base for strategies whose encryption follows SecKeyCache.isEnabled. After the base imei step,
 * addDeviceIds adds gaid and guid. replaceDevicePlaceholders fills the OAID, GUID, GAID, OS and
 * timestamp placeholders in URLs. Each ID step runs in its own try block, so one failure does not
 * skip the next.
 */
package push.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.restructure.PushCoreController;

import java.util.Map;

import ad.memory.CommonParams;
import app.crypto.SecKeyCache;
import app.push.DependencyManager;
import app.util.DeviceUtil;
import app.util2.Logger2;

/**
 * 国际版本安全策略抽象基类
 * 补充GAID/GUID
 */
abstract class ExportSecurityStrategy extends BaseSecurityStrategy {

    @Override
    public void addDeviceIds(Context context, Map<String, String> paramMap) {
        super.addDeviceIds(context, paramMap);

        if (paramMap == null) {
            return;
        }

        // GAID
        try {
            // Any Throwable while getting gaid is caught and logged, so the guid step below still
            // runs.
            if (!paramMap.containsKey("gaid")) {
                String gaid = failUnsupported();
                if (!TextUtils.isEmpty(gaid)) {
                    paramMap.put("gaid", gaid);
                }
            }
        } catch (Throwable e) {
            Logger2.error("ExportSecurityStrategy", e);
        }

        // GUID
        try {
            if (!paramMap.containsKey("guid")) {
                String guid = DependencyManager.getInstance().getCoreSettings().getGuid();
                if (!TextUtils.isEmpty(guid)) {
                    paramMap.put("guid", guid);
                }
            }
        } catch (Exception e) {
            Logger2.error("ExportSecurityStrategy", e);
        }
    }

    @Override
    public String replaceDevicePlaceholders(Context context, String url, String tid) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // OAID
        if (!TextUtils.isEmpty(CommonParams.oaid)) {
            url = url.replaceAll("__OAID__", CommonParams.oaid);
        }

        // GUID和GAID
        if (context != null) {
            String guid2 = DeviceUtil.getGuid();
            String gaid2 = DeviceUtil.getGaid();
            if (!TextUtils.isEmpty(guid2)) {
                url = url.replaceAll("__GUID__", guid2);
            }
            if (!TextUtils.isEmpty(gaid2)) {
                url = url.replaceAll("__GAID__", gaid2);
            }
        }

        // OS类型
        url = url.replaceAll("__OS__", "0");

        // 时间戳
        if (!"4".equals(tid)) {
            url = url.replaceAll("__TS__", String.valueOf(System.currentTimeMillis()));
        }

        return url;
    }

    @Override
    public boolean isVdsEnabled() {
        // Queried on each encodeValue and fillDeviceInfo call rather than stored in this class.
        return SecKeyCache.isEnabled(PushCoreController.getInstance().getContext());
    }
}
