package push.security;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全策略接口
 */
public interface SecurityStrategy {

    /**
     * 添加设备ID信息到参数map
     * @param context 上下文
     * @param paramMap 参数map
     */
    void addDeviceIds(Context context, Map<String, String> paramMap);

    /**
     * 判断是否支持点击上报
     * @return true-支持 false-不支持
     */
    boolean isClickReportAllowed();

    /**
     * 判断是否支持广告上报
     * @return true-支持 false-不支持
     */
    boolean isAdReportAllowed();

    /**
     * 填充设备信息到参数map
     * @param context 上下文
     * @param paramMap 参数map
     * @param isImei 是否使用imei
     */
    void fillDeviceInfo(Context context, Map<String, String> paramMap, boolean isImei);

    /**
     * 替换URL中的设备信息占位符
     * @param context 上下文
     * @param url 原始URL
     * @param tid 任务ID
     * @return 替换后的URL
     */
    String replaceDevicePlaceholders(Context context, String url, String tid);

    /**
     * 替换URL中的广告相关占位符
     * @param context 上下文
     * @param url 原始URL
     * @param paramMap 参数map
     * @param tid 任务ID
     * @return 替换后的URL
     */
    String replaceAdPlaceholders(Context context, String url, HashMap<String, String> paramMap, String tid);
}
