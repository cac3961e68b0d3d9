/*
 * Strategy with encryption turned off. After the base imei step, addDeviceIds adds vaid. Device
 * placeholders prefer OAID and otherwise fill "__IMEI__" with an MD5 of the app id.
 */
package push.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.MultiChannelUtil;
import com.vivo.push.PushInterfaceManager;

import java.util.Map;

import ad.memory.CommonParams;
import app.push.DependencyManager;
import app.util2.Logger2;

/**
 * 国内版本安全策略实现
 */
class DomesticSecurityStrategy extends BaseSecurityStrategy {

    @Override
    public boolean isVdsEnabled() {
        return false;
    }

    @Override
    public void addDeviceIds(Context context, Map<String, String> paramMap) {
        super.addDeviceIds(context, paramMap);

        if (paramMap == null) {
            return;
        }

        try {
            // A vaid already present is kept. A lookup failure is logged and the map stays as
            // filled so far.
            if (!paramMap.containsKey("vaid")) {
                String vaid = DependencyManager.getInstance().getCoreSettings().getVaid();
                if (!TextUtils.isEmpty(vaid)) {
                    paramMap.put("vaid", vaid);
                }
            }
        } catch (Exception e) {
            Logger2.error("DomesticSecurityStrategy", e);
        }
    }

    @Override
    public String replaceDevicePlaceholders(Context context, String url, String tid) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // rawUrl keeps the input, so the "__SHOW__" check sees the original text and not the
        // result of the earlier replacements.
        String rawUrl = url;
        // OAID优先，回退到IMEI
        if (!TextUtils.isEmpty(CommonParams.oaid)) {
            url = url.replaceAll("__OAID__", CommonParams.oaid);
        } else if (!TextUtils.isEmpty(CommonParams.appId)) {
            url = url.replaceAll("__IMEI__", MultiChannelUtil.encodeByMd5(CommonParams.appId));
        }
        url = url.replaceAll("__OS__", "0");
        // For tid "4" the timestamp is left for replaceAdPlaceholders to fill.
        if (!"4".equals(tid)) {
            url = url.replaceAll("__TS__", String.valueOf(System.currentTimeMillis()));
        }
        if (rawUrl.contains("__SHOW__")) {
            url = url.replaceAll("__SHOW__", PushInterfaceManager.getInstance().isSupportAdExposeReport() ? "1" : "0");
        }
        return url;
    }
}
