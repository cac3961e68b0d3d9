/*
 * Callback that receives each computed probability or status code, together with the caller's
 * feature map.
 */
package app.shieldmodel;

import java.util.HashMap;

public interface ShieldProbabilityListener {
    void onShieldProbability(HashMap<String, String> hashMap, float probability);
}
