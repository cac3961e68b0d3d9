/*
 * Stand-in for the entry class of the device maker's security SDK (com.vivo.security), which no
 * registry serves. The app's copy of the SDK's CommonUtils only reads its log tag.
 */
package com.vivo.security;

public final class MobileAgentManager {
    public static final String TAG = "MobileAgentManager";

    private MobileAgentManager() {
    }
}
