/*
 * Reports scene "103" with the clicked package and its msgType. A report is sent only if the base
 * checks, the config's notifyType mask and the package filter all pass, checked in that order.
 */
package app.scene2;

import android.text.TextUtils;

import java.util.HashMap;

import app.util2.Logger2;
import scene.SceneConfig;

/**
 * @Description: 推送消息点击
 */
public class NotificationClickTracker extends BaseSceneTracker {

    public NotificationClickTracker() {
        setSceneId("103");
        setName("PUSH点击");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    public void trackClick(String pkg, int msgType) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (!isBasicCheckOk()) {
            return;
        }
        SceneConfig config = getSceneConfig();
        if (config == null) {
            return;
        }
        // msgType must share a bit with notifyType; example: notifyType 0x05 with msgType 0x04
        // passes, while msgType 0x02 gives 0 and is dropped.
        if ((config.getNotifyType() & msgType) == 0) {
            Logger2.e("NotificationClickTracker", "this notify type not need report click scene，msgType:", msgType);
            return;
        }
        if (!isPkgAllowed(pkg)) {
            Logger2.e("NotificationClickTracker", "is not in white list or in black list:", pkg);
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("pkg", pkg);
        data.put("msgType", msgType);
        report(data);
    }
}
