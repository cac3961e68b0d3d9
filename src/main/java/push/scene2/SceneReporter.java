/*
 * Builds the scene snapshot attached to delivery reports as a JSON string, mixing the manager's
 * cached screen and charging flags with live device queries.
 */
package push.scene2;

import android.content.Context;

import com.vivo.push.notice.AbeProcessObserver;

import app.util2.Logger2;

import org.json.JSONObject;

public class SceneReporter {

    /**
     * triggerType is written to st unchanged; any exception is logged and the initial string is
     * returned.
     */
    public static String buildSceneReport(Context context, int triggerType) {
        String json = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("st", triggerType);
            jsonObject.put("sc", 1);
            jsonObject.put("ap", AbeProcessObserver.getInstance().getCurrentForegroundPkgName());
            jsonObject.put("nt", DeviceStateUtils.getNetworkTypeName(context));
            jsonObject.put("we", SceneMultipleManager.getInstance().isScreenOn() ? 1 : 0);
            jsonObject.put("be", SceneMultipleManager.getInstance().isCharging() ? 1 : 0);
            jsonObject.put("gp", DeviceStateUtils.isNotSupported(context) ? 1 : 0);
            jsonObject.put("el", DeviceStateUtils.getBatteryLevel(context));
            jsonObject.put("bt", DeviceStateUtils.isBluetoothOn() ? 1 : 0);
            // sr is inverted: it is 1 when the keyguard is not locked.
            jsonObject.put("sr", DeviceStateUtils.isKeyguardLocked2(context) ? 0 : 1);
            jsonObject.put("sl", DeviceStateUtils.isScreenOn(context) ? 1 : 0);

            json = jsonObject.toString();
        } catch (Exception e) {
            Logger2.warn("SceneMultipleTask", "getReportSceneData Exception::" + e);
        }

        return json;
    }

}
