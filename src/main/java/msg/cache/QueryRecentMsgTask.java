/*
 * Serves a request for a package's recent cached push messages. parse() turns the request payload
 * into a QueryRecentMsgParam. bind() validates it, resolves the app id, and reads the stored
 * messages for that id and user. It sends them back as a RecentMessageList with result 0, then
 * updates their status in the cache. Invalid input is answered with an error code and an empty
 * list.
 */
package msg.cache;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.PushServer;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.push.restructure.PushCoreController;

import java.util.List;

import app.content.BundleLoader;
import app.json.JsonArrayCursor;
import app.model.SubscribeItem;
import app.push.settings.ClientSubscribeManager;

import push.clientdata.AppStatusItem;


import app.util2.CollectionUtils;
import app.util2.Logger2;

public class QueryRecentMsgTask extends BundleLoader<QueryRecentMsgParam> {
    public QueryRecentMsgTask(Bundle bundle, int userId) {
        super(bundle, userId);
    }

    @Override
    protected void bind(AppStatusItem request, QueryRecentMsgParam param) {
        Logger2.debug("QueryRecentMsgTask", "pkg:" + request.getPackageName());
        // A missing parameter object gets an error ack with an empty list, and nothing is read
        // from the cache.
        if (param == null) {
            PushServer.getInstance().sendAck(6012, request, new RecentMessageList(), getIndex());
            return;
        }
        String packageName = param.getPackageName();
        int userId = param.getUserId();
        if (TextUtils.isEmpty(packageName)) {
            PushServer.getInstance().sendAck(6014, request, new RecentMessageList(), userId);
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        // The store keeps long-saved messages under the app id that the package subscribed with.
        SubscribeItem item = ClientSubscribeManager.getInstance(context).getClientByPackageAndUser(packageName, userId);
        // Without a local subscription, the package name itself is used as the key. This means an
        // unsubscribed package still finds messages stored under its name.
        String appId = item == null ? packageName : item.getTag();
        List<StoredMessage> list = MqttPushConnection.getInstance(context).getMessageCache()
                .getMessagesByType(appId, userId);
        // The stored messages are copied into RecentMessage objects here. Later status changes in
        // the cache therefore do not alter the reply being sent.
        RecentMessageList result = new RecentMessageList(list);
        PushServer.getInstance().sendAck(0, request, result, userId);
        // Delivered messages are removed from the cache.
        if (!CollectionUtils.isEmpty(list)) {
            MqttPushConnection.getInstance(context).getMessageCache().setStatus(appId, userId);
        }
    }

    @Override
    protected QueryRecentMsgParam parse(JsonArrayCursor parcel) {
        // Delegates to CREATOR, which rethrows read failures as unchecked exceptions.
        return QueryRecentMsgParam.CREATOR.create(parcel);
    }
}
