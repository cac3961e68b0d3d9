/*
 * Binds scene "104" to the base class; reporting goes through the inherited trigger or report.
 */
package app.scene2;

/**
 * @Description: 一键清除场景
 */
public class OneKeyCleanTracker extends BaseSceneTracker {

    public OneKeyCleanTracker() {
        setSceneId("104");
        setName("一键清除");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }
}
