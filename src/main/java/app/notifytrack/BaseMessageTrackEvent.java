/*
 * Adds the shared message-id check for events built from a parameter map: report proceeds only
 * when messageId parses as a long other than 0 and -1, otherwise getCheckResult returns 3 and
 * nothing is sent.
 */
package app.notifytrack;

import android.text.TextUtils;

import app.util2.Logger2;

import java.util.Map;

public abstract class BaseMessageTrackEvent extends BaseNotificationTrackEvent {
    private static final String TAG = "BaseMessageNotificationTrackEvent";

    public BaseMessageTrackEvent(int sdkEventId, int notificationEventId, Map<String, Object> params) {
        super(sdkEventId, notificationEventId, params);
    }

    protected boolean isMessageIdValid() {
        if (!TextUtils.isEmpty(messageId)) {
            try {
                // A non-numeric id such as "abc" throws, is logged, and counts as invalid.
                long id = Long.parseLong(messageId);
                return id != -1 && id != 0;
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
        return false;
    }

    @Override
    protected int getCheckResult() {
        if (!isMessageIdValid()) {
            return 3;
        }
        return 0;
    }
}
