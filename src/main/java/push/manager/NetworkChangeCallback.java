/*
 * Network callback subclass with no overrides; every ConnectivityManager.NetworkCallback hook
 * keeps its default behaviour.
 */
package push.manager;

import android.net.ConnectivityManager;

class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
}
