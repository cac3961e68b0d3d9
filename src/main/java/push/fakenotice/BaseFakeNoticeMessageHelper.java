/*
 * Shared base for fake-notice senders. It builds the key/value report map that goes with a
 * successful show result, and it passes the show event on to the registered message status
 * listeners. buildReportParams reads the stored message and the engine's result. On success,
 * PullActivityFakeNoticeSender hands that map to DispatchManager, records the message and then
 * calls notifyMessageShow.
 */
package push.fakenotice;

import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.receiver.UnLockReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.MessageStatusListener;
import app.push.ListenerRegistry;
import app.push.settings.ConfigManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;

abstract class BaseFakeNoticeMessageHelper implements FakeNoticeSender {
    /**
     * Returns null when client is null; otherwise returns a fresh map, and result must then be
     * non-null because it is read without a check. The keys srt, type and dtp are always "1";
     * every other key is added only when its condition holds, so a reader of the map must treat a
     * missing key as not applicable rather than as zero or false.
     */
    protected Map<String, String> buildReportParams(MessageStore.StoredMessage client, IPushInterface.SendFakeMessageResult result) {
        Map<String, String> params = null;

        if (client != null) {
            params = new HashMap<>();
            params.put("srt", "1");
            params.put("fmstnsi", String.valueOf(result.getMessageShowId()));
            params.put("message_id", client.getMessageId());

            // A cover message id of 0 means there is none, and the key is left out.
            if (result.getCoverMsgId() != 0L) {
                params.put("cover_msg_id", String.valueOf(result.getCoverMsgId()));
            }

            String appId = String.valueOf(client.getSourcePackage());
            if (!TextUtils.isEmpty(appId)) {
                params.put("app_id", appId);
            }

            String channelId = String.valueOf(client.getBadgeCount());
            if (!TextUtils.isEmpty(channelId)) {
                params.put("ci", channelId);
            }
            params.put("type", String.valueOf(1));
            String dtp = "1";
            params.put("dtp", dtp);

            // tc: target channel, rc: real channel
            Logger2.e("BaseSendMessage", "channelId:" + client.getBadgeCount(), " customChannel:" + client.getVersion(), " realChannel:" + result.getRealChannel());
            // Target and real channel are reported only for messages with a custom channel,
            // although the log line above prints them in every case.
            if (client.hasCustomChannel()) {
                params.put("tc", String.valueOf(result.getTargetChannel()));
                params.put("rc", String.valueOf(result.getRealChannel()));
            }

            // report the downloaded remote images as a JSON array
            if (!CollectionUtils.isEmpty(result.getRemoteImageResults())) {
                List<IPushInterface.RemoteImageResult> remoteImageResults = result.getRemoteImageResults();
                Logger2.e("BaseSendMessage", "remoteImageResults=", remoteImageResults);
                JSONArray jsonArray = new JSONArray();
                for (IPushInterface.RemoteImageResult remoteImageResult : remoteImageResults) {
                    JSONObject itemResult = new JSONObject();
                    // Each image becomes an object with image_scene, size and key. If building one
                    // item throws, only that item is dropped; the others still go into the array.
                    try {
                        itemResult.put("image_scene", remoteImageResult.getScene());
                        itemResult.put("size", remoteImageResult.getSize());
                        itemResult.put("key", remoteImageResult.getKey());

                        jsonArray.put(itemResult);
                    } catch (JSONException e) {
                        Logger2.logException("BaseSendMessage", "json operate failed:", e);
                    }
                }
                params.put("array", jsonArray.toString());
            }

            // time elapsed since the last unlock
            if (client.isEncrypted() && UnLockReceiver.getInstance().isLocked()) {
                // The difference is taken against SystemClock.elapsedRealtime, so it only means
                // something if getUnlockTime comes from that same clock. It is added only for
                // encrypted messages while UnLockReceiver reports the locked state.
                params.put("aUT", String.valueOf(SystemClock.elapsedRealtime() - UnLockReceiver.getInstance().getUnlockTime()));
            }

            // iconReplace is written only when true, so its absence means the app icon was not
            // used as a replacement.
            if (result.isUseAppIconReplace()) {
                params.put("iconReplace", "true");
            }

            return params;
        } else {
            return params;
        }
    }

    /**
     * Notifies the registered listeners that the message was shown.
     *
     * @param client
     * @param result
     */
    protected void notifyMessageShow(MessageStore.StoredMessage client, IPushInterface.SendFakeMessageResult result) {
        // Listeners come from the registry's message status cache. A null or empty list means
        // nobody is told, and null entries are skipped so that the remaining listeners are still
        // called.
        List<MessageStatusListener> messageListenerList = ListenerRegistry.getInstance().getMessageStatusCache().getItems();
        if (messageListenerList != null && messageListenerList.size() > 0) {
            for (MessageStatusListener consumer : messageListenerList) {
                if (consumer != null) {
                    consumer.onMessageShow(client);
                }
            }

        }
    }
}
