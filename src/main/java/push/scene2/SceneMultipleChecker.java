/*
 * Decides whether a pushed message's SceneInfo qualifies for multi-scene handling.
 * isSatisfyMultipleScene first checks field ranges and then checks configuration. Scene sets
 * carried in the message itself are enough. Otherwise a positive sceneInfoId must resolve, through
 * a fresh SceneConfigParser, to non-empty display scenes in the stored configuration.
 */
package push.scene2;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.core.proto.MqttPublishPayload;

import java.util.List;

import config.SceneMultipleConfig;

import push.config.PushConfigController;

import app.util2.AppLogger;

public class SceneMultipleChecker {

    /**
     * Accepts only sceneType 0 or 1, setRelation 0 or 1, and a positive delay and deadline. For
     * example, a delay of 0 rejects the message.
     */
    private boolean isValidSceneInfo(MqttPublishPayload.SceneInfo sceneInfo) {
        if (sceneInfo.getSceneType() != 0 && sceneInfo.getSceneType() != 1) {
            AppLogger.logDebug("SceneMultipleManager", "isMultipleScene getSceneType::" + sceneInfo.getSceneType());
            return false;
        }
        if (sceneInfo.getDelayTime() <= 0) {
            AppLogger.logDebug("SceneMultipleManager", "isMultipleScene getDelayTime::" + sceneInfo.getDelayTime());
            return false;
        }
        if (sceneInfo.getDeadlineTime() <= 0) {
            AppLogger.logDebug("SceneMultipleManager", "isMultipleScene getDeadlineTime::" + sceneInfo.getDeadlineTime());
            return false;
        }
        if (sceneInfo.getSetRelation() != 0 && sceneInfo.getSetRelation() != 1) {
            AppLogger.logDebug("SceneMultipleManager", "isMultipleScene getSetRelation::" + sceneInfo.getSetRelation());
            return false;
        }
        return true;
    }

    /**
     * When the store is null, init is called, but the local sceneConfig stays null. For this call,
     * a message that relies on a sceneInfoId lookup therefore returns false, while sets carried in
     * the message are still accepted.
     */
    private boolean checkSceneConfig(MqttPublishPayload.SceneInfo sceneInfo, Context context) {
        SceneMultipleConfig sceneConfig = PushConfigController.getInstance().getPushStore();
        if (sceneConfig == null) {
            AppLogger.logDebug("SceneMultipleManager", "isMultipleScene sceneConfig == null::");
            PushConfigController.getInstance().init(context);
        }
        // && binds tighter than ||, so each side pairs a null check with its count check.
        if (sceneInfo.getSceneAndSet() != null && sceneInfo.getSceneAndSet().getDisplaySceneInfoV2Count() > 0
            || sceneInfo.getSceneOrSet() != null && sceneInfo.getSceneOrSet().getDisplaySceneInfoV2Count() > 0) {
            AppLogger.logInfo("SceneMultipleManager", "checkSceneInfoSatisfy SceneAndSet or SceneOrSet is not null：");
            return true;
        } else {
            // A new parser starts with empty lists, so its result reflects only this sceneInfoId.
            SceneConfigParser parser = new SceneConfigParser();
            if (sceneInfo.getSceneInfoId() > 0) {
                AppLogger.logDebug("SceneMultipleManager", "isMultipleScene getSceneInfoId()::" + sceneInfo.getSceneInfoId());
                // Short-circuiting means the lookup runs only when the stored set info string is
                // non-empty.
                if (sceneConfig != null && !TextUtils.isEmpty(sceneConfig.getSceneSetInfo()) && isSceneInfoIdExist(sceneInfo, parser)) {
                    AppLogger.logDebug("SceneMultipleManager", "isMultipleScene isSceneInfoIdExist");
                    return true;
                }
            }
            return false;
        }
    }

    private boolean isSceneInfoIdExist(MqttPublishPayload.SceneInfo sceneInfo, SceneConfigParser parser) {
        if (parser == null) {
            return false;
        }
        // getDisplayScenes returns null when nothing matches. A non-empty "and" set or "or" set is
        // enough to return true.
        List<SceneDisplayInfo> sceneInfoList = parser.getDisplayScenes(sceneInfo.getSceneInfoId());
        if (sceneInfoList != null && sceneInfoList.size() > 0) {
            AppLogger.logDebug("SceneMultipleManager", "isSceneInfoIdExist is true");
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null sceneInfo is logged and yields false.
     */
    public boolean isSatisfyMultipleScene(MqttPublishPayload.SceneInfo sceneInfo, Context context) {
        if (sceneInfo != null) {
            if (isValidSceneInfo(sceneInfo) && checkSceneConfig(sceneInfo, context)) {
                AppLogger.logDebug("SceneMultipleManager", "isSatisfyMultipleScene :: isSatisfyMultipleScene");
                return true;
            }
        } else {
            AppLogger.logError("SceneMultipleManager", "sceneInfo == null");
        }
        return false;
    }
}
