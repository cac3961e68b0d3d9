package app.behavior;

import android.text.TextUtils;

import ad.util.MessageIdentity;
import app.database.DefaultDbOperator;
import app.util2.Logger2;

/**
 * Keeps the shield model's per-message contexts (event_cxt_table): starting it drops contexts
 * older than 3 days, and a shield of a message's channel marks that message's context as shielded
 * (status 1).
 */
public class ModelFeatureCollector {
    private static final String TAG = "ModelFeatureCollector";
    private static volatile ModelFeatureCollector instance;

    private ModelFeatureCollector() {
        int deleted = DefaultDbOperator.getInstance().deleteOldMsgEventContext();
        Logger2.debug(TAG, "old contexts deleted: " + deleted);
    }

    public static ModelFeatureCollector getInstance() {
        if (instance == null) {
            synchronized (ModelFeatureCollector.class) {
                if (instance == null) {
                    instance = new ModelFeatureCollector();
                }
            }
        }
        return instance;
    }

    public void reportShield(MessageIdentity identity) {
        DefaultDbOperator db = DefaultDbOperator.getInstance();
        ModelRecord record = db.queryMsgEventContext(identity);
        if (record == null || TextUtils.isEmpty(record.getParams())) {
            Logger2.debug(TAG, "no context for shielded message " + (identity == null ? null : identity.getMessageId()));
            return;
        }
        record.setStatus(1);
        if (db.deleteMsgEventContext(identity)) {
            db.insertMsgEventContext(record);
        }
    }
}
