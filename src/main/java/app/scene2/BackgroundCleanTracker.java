/*
 * Binds scene "113" to the base class; reports go through the inherited trigger method.
 */
package app.scene2;

/**
 * @Description: 后台清理场景
 */
public class BackgroundCleanTracker extends BaseSceneTracker {

    public BackgroundCleanTracker() {
        setSceneId("113");
        setName("一键清理后台应用");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }
}
