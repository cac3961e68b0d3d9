/*
 * Binds scene "106" to the base class, which supplies config lookup, gate checks and trigger.
 */
package app.scene2;

/**
 * @Description: 左滑进入通知栏场景
 */
public class SwipeToNotificationTracker extends BaseSceneTracker {

    public SwipeToNotificationTracker() {
        setSceneId("106");
        setName("左滑进入通知栏");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }
}
