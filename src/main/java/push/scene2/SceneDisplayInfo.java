/*
 * Plain data holder for one scene condition: an integer type id, defaulting to 1, and its raw
 * parameter string, defaulting to empty, which the scene controller later parses as JSON.
 */
package push.scene2;

/**
 * 多场景化数据bean类
 */
public class SceneDisplayInfo {
    /**
     * 多场景化id
     */
    private int mSceneTypeId = 1;
    /**
     * 多场景化参数
     */
    private String mSceneParam = "";

    public String getSceneParam() {
        return mSceneParam;
    }

    public int getSceneTypeId() {
        return mSceneTypeId;
    }

    public void setSceneParam(String sceneParam) {
        mSceneParam = sceneParam;
    }

    public void setSceneTypeId(int sceneTypeId) {
        mSceneTypeId = sceneTypeId;
    }

    @Override
    public String toString() {
        return "mSceneTypeId:" + mSceneTypeId + ", mSceneParam:" + mSceneParam;
    }
}
