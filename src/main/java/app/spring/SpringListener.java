/*
 * Declares four callbacks, for spring activation, update, rest and end-state change, each given a
 * SceneDataProvider.
 */
package app.spring;

public interface SpringListener {
    void onSpringActivate(SceneDataProvider sceneDataProvider);

    void onSpringUpdate(SceneDataProvider sceneDataProvider);

    void onSpringAtRest(SceneDataProvider sceneDataProvider);

    void onSpringEndStateChange(SceneDataProvider sceneDataProvider);
}
