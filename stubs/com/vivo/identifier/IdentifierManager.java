/*
 * Stand-in for the device maker's identifier SDK (com.vivo.identifier), which reads the device's
 * GUID, OAID and VAID from the maker's identifier service and which no registry serves. A host has
 * no such service: isSupported is false, so callers take their own "unsupported" path, and the
 * getters find no id (null).
 */
package com.vivo.identifier;

import android.content.Context;

public final class IdentifierManager {
    private IdentifierManager() {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getGUID(Context context) {
        return null;
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }
}
