/*
 * Reports scene "101" with a msgType bitmask built from the pull-down messages, and still reports
 * when the list is empty, with msgType 0. No base checks or package filter run here.
 */
package app.scene2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util2.CollectionUtils;
import app.util2.Logger2;

/**
 * @Description: 下拉栏曝光
 */
public class PullDownExposeTracker extends BaseSceneTracker {

    public PullDownExposeTracker() {
        setSceneId("101");
        setName("下拉曝光");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    public void trackPullDownExpose(ArrayList<Map<String, Object>> messages) {
        int msgType = 0;
        if (!CollectionUtils.isEmpty(messages)) {
            for (Map<String, Object> message : messages) {
                if (message == null) {
                    continue;
                }
                Object messageId = message.get("message_id");
                // Entries whose message_id is missing or not a Long add nothing. A positive id
                // adds 0x04 when is_originalmessage is Boolean true and 0x03 otherwise; a zero or
                // negative id adds 0x08. Example: ids 7 (not original) and -1 give 0x03 | 0x08 =
                // 0x0B.
                if (messageId instanceof Long) {
                    if ((Long) messageId > 0) {
                        Object isOriginal = message.get("is_originalmessage");
                        if ((isOriginal instanceof Boolean) && (Boolean)isOriginal) {
                            msgType |= 0x04;
                        } else {
                            msgType |= 0x03;
                        }
                    } else {
                        msgType |= 0x08;
                    }
                }
            }
        }
        Logger2.e("PullDownExposeTracker", "expose msgType:", msgType);
        HashMap<String, Object> data = new HashMap<>();
        data.put("msgType", msgType);
        report(data);
    }
}
