/*
 * Stand-in for the maker's push SDK key helper (com.vivo.push.sdk.util.Vsm), which turns the
 * app's hidden key parts into a key and is served by no registry. The key is not rebuilt here:
 * it answers null, and AesGcmUtil's *ByCompatibility methods take their own null path.
 */
package com.vivo.push.sdk.util;

import android.content.Context;

public class Vsm {
    public static String a(Context context, byte[] part) {
        return null;
    }
}
