package msg.cache;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.ResultDispatcher;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.docking.message.PushMessage;
import com.vivo.push.restructure.PushCoreController;

import java.util.List;

import json.JsonParcel;

import request.ClientRequest;

import task.BaseTask;

import app.util2.CollectionUtils;
import app.util2.Logger2;

public class QueryRecentMsgTask extends BaseTask<QueryRecentMsgParam> {
    public QueryRecentMsgTask(Bundle bundle, int userId) {
        super(bundle, userId);
    }

    @Override
    protected void execute(ClientRequest request, QueryRecentMsgParam param) {
        Logger2.debug("QueryRecentMsgTask", "pkg:" + request.getPackageName());
        if (param == null) {
            ResultDispatcher.getInstance().sendResult(6012, request, new RecentMessageList(), getUserId());
            return;
        }
        String packageName = param.getPackageName();
        int userId = param.getUserId();
        if (TextUtils.isEmpty(packageName)) {
            ResultDispatcher.getInstance().sendResult(6014, request, new RecentMessageList(), userId);
            return;
        }
        Context context = PushCoreController.getInstance().getContext();
        List<PushMessage> list = MqttPushConnection.getInstance(context).getMessageCache()
                .queryRecentMessages(packageName, userId);
        RecentMessageList result = new RecentMessageList(list);
        ResultDispatcher.getInstance().sendResult(0, request, result, userId);
        // Delivered messages are removed from the cache.
        if (!CollectionUtils.isEmpty(list)) {
            MqttPushConnection.getInstance(context).getMessageCache().removeMessages(packageName, userId);
        }
    }

    @Override
    protected QueryRecentMsgParam parseParam(JsonParcel parcel) {
        return QueryRecentMsgParam.CREATOR.createFrom(parcel);
    }
}
