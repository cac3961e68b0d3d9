/*
 * Collects the string and int constants shared by the push code: alarm actions and ids, preference
 * and setting keys, package names, and topic or tag strings. Every member is a compile-time
 * constant, so Java inlines these values into calling classes, and those classes must be
 * recompiled when a value changes.
 */
package com.vivo.push;

import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public final class PushServerConstants {
    public static final String ALARM_ACTION_CONNECT = "com.vivo.push.AlarmAciton.Connect";
    public static final String ALARM_ACTION_RETRY = "com.vivo.push.AlarmAciton.Retry";
    /**
     * ALARM_ID_CONNECT and ALARM_ID_RETRY hold different ids, one for each of the two alarm
     * actions above.
     */
    public static final int ALARM_ID_CONNECT = 0;
    public static final int ALARM_ID_RETRY = 1;
    public static final String APP_INFO_EVENT_TAG = "appinfo/appinfo";
    public static final String APP_SHIELD = "app_shield/app_shield";
    public static final String APP_SUBSTATUS_TOPIC = "substatus/substatus";
    public static final String APP_SYNC = "sync/";
    /**
     * Values ending in a slash, such as this one, have the shape of prefixes that are followed by
     * more text, while values like APP_SHIELD already hold a complete two-part path.
     */
    public static final String APP_TAG = "app/";
    public static final String ATTEMPTS = "com.vivo.push.attempts";
    public static final String DEVICE_INFO_TAG = "dev_sync/dev_sync";
    public static final String FIX_DELAY = "com.vivo.push.fixed_delay";
    public static final String LONG_LINK_SCENE_REPORT_TOPIC = "tracker/scene";
    public static final String MSG_EVENT_TAG = "msg_evt/";
    public static final String OPERATION_EVENT_TAG = "opt/opt";
    public static final String PUSH_IPS_ATTEMPTS = "com.vivo.push.ips_attempts";
    public static final String PUSH_PUBLISH = "pub/";
    public static final String PUSH_RECONNECT_TIME = "com.vivo.push.recon_timestamp";
    public static final String PUSH_SETTING_ACCOUNT_INFO = "com.vivo.pushservice.account";
    public static final String PUSH_SETTING_APP_STATE = "com.vivo.pushservice.sdk";
    public static final String PUSH_SETTING_BUILD_VERSION = "com.vivo.pushservice.build_version";
    public static final String PUSH_SETTING_IPS = "com.vivo.pushservice.ips";
    public static final String PUSH_SETTING_USER_NAME = "com.vivo.pushservice.channel_id";
    public static final String PUSH_SETTING_USER_PASSWD = "com.vivo.pushservice.channel_token_rsa";
    public static final String PUSH_SP_APP_CONFIG = "com.vivo.push.app.config";
    public static final String SHIELD_TAG = "shield/shield";
    public static final String SYSTEM_APP_ADAPTER_PKG_NAME = "com.vivo.abe";
    public static final String SYSTEM_APP_PKG_NAME = "com.vivo.pushservice";
    public static final String SYSTEM_VERSION_TAG = "sver/";
    public static final String VIVO_ACCOUNT_TAG = "oid/";
}
