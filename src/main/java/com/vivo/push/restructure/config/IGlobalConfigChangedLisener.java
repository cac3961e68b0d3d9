/*
 * Callback contract that receives changed channel and switch configurations, each as a raw string.
 */
package com.vivo.push.restructure.config;

import com.vivo.vivoannotations.NoPorGuard;

/**
 * 全局配置变化的LISTENER
 */
@NoPorGuard
public interface IGlobalConfigChangedLisener {
    void onChannelConfigChanged(String channelConfig);

    void onVPhoneSwitchConfigChanged(String switchConfig);
}
