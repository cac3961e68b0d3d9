/*
 * Binds scene "107" to the base class; callers report it through trigger.
 */
package app.scene2;

/**
 * @Description: 手机解锁场景
 */
public class UnlockTracker extends BaseSceneTracker {

    public UnlockTracker() {
        setSceneId("107");
        setName("手机解锁");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }
}
