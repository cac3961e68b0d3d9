/*
 * Binds scene "105" to the base class; reporting goes through the inherited trigger or report.
 */
package app.scene2;

/**
 * @Description: 下拉通知栏场景
 */
public class PullDownBarTracker extends BaseSceneTracker {

    public PullDownBarTracker() {
        setSceneId("105");
        setName("下拉通知栏");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }
}
