/*
 * Reports scene "108" with no data after the base checks pass, but not while focus, drive, game
 * mode or landscape is active; negativeType only reaches the log.
 */
package app.scene2;

import app.util2.Logger2;

/**
 * @Description: 负向场景结束
 */
public class NegativeEndTracker extends BaseSceneTracker {

    public NegativeEndTracker() {
        setSceneId("108");
        setName("负向场景结束");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    public void trackNegativeEnd(int negativeType) {
        Logger2.e("NegativeEndTracker", "negativeType:", negativeType);
        if (!isBasicCheckOk()) {
            return;
        }
        if (isInSpecialMode()) {
            Logger2.d("NegativeEndTracker", "in negative scene");
            return;
        }
        // 负向场景结束不校验包名
        trigger();
    }
}
