/*
 * Chooses a strategy for a country code. A built-in table maps "IN" to key "S2", and the server
 * setting "SCS" can override that choice. The final key becomes one of three strategy classes,
 * with a fallback for unknown or missing keys.
 */
package push.security;

import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

import app.util2.DeviceInfo;
import app.util2.Logger2;

/**
 * 安全策略工厂类
 * 根据国家代码返回对应的安全策略实例
 */
class SecurityStrategyFactory {
    private static final HashMap<String, String> countryToStrategy = new HashMap<String, String>();

    static {
        countryToStrategy.put("IN", "S2");
    }

    public static SecurityStrategy createStrategy(String countryCode) {
        // 1. 静态映射
        String strategy = countryToStrategy.get(countryCode);

        // 2. 远程配置
        try {
            String remoteStrategy = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getValueByKey("SCS");
            if (!TextUtils.isEmpty(remoteStrategy)) {
                // The setting is read as key:countries entries separated by ';', and entries with
                // no key or nothing after ':' are skipped. For example, "S1:FR,DE;S2:IN" with code
                // "DE" picks "S1" at the first match. When a valid entry exists, a null code makes
                // contains throw; the catch logs it and the static choice stands.
                String[] countryMap = remoteStrategy.split(";");
                for (String mapValue : countryMap) {
                    int sepIndex = mapValue.indexOf(":");
                    if (sepIndex <= 0 || mapValue.length() <= sepIndex + 1) {
                        continue;
                    }
                    String countries = mapValue.substring(sepIndex + 1);
                    if (countries.contains(countryCode)) {
                        // 远程配置的优先级高于静态配置
                        strategy = mapValue.substring(0, sepIndex);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("StrategyFactory", "createSecurityStrategy E: " + e);
        }

        return createStrategyByKey(strategy);
    }

    /**
     * With no recognised key, the build flag chooses between the minimal export strategy and the
     * domestic one.
     */
    private static SecurityStrategy createDefaultStrategy() {
        if (DeviceInfo.isMinimalExport()) {
            return new MinimalExportSecurityStrategy();
        }
        return new DomesticSecurityStrategy();
    }

    /**
     * 根据策略速记创建实例
     * @param securityStrategy 策略速记
     * @return 安全策略实例
     */
    private static SecurityStrategy createStrategyByKey(String securityStrategy) {
        // A null key and an unrecognised key both end in createDefaultStrategy.
        if (null == securityStrategy) {
            return createDefaultStrategy();
        }
        switch (securityStrategy) {
            case "S2":
                return new IndiaSecurityStrategy();
            case "S1":
                return new MinimalExportSecurityStrategy();
            case "S0":
                return new DomesticSecurityStrategy();
            default:
                return createDefaultStrategy();
        }
    }

}
