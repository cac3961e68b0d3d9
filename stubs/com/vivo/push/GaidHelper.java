/*
 * Stand-in for the helper that reads the Google advertising id (GAID) from Google Play services,
 * an ad service that this host does not have. With no such service there is no id: getGaid()
 * gives "".
 */
package com.vivo.push;

public final class GaidHelper {

    private GaidHelper() {
    }

    public static String getGaid() {
        return "";
    }
}
