/*
 * Gives empty bodies to three SpringListener callbacks, so a subclass has to implement only
 * onSpringUpdate.
 */
package app.spring;

public abstract class SimpleSpringListener implements SpringListener {
    @Override
    public void onSpringEndStateChange(SceneDataProvider provider) {
    }

    @Override
    public void onSpringActivate(SceneDataProvider provider) {
    }

    @Override
    public void onSpringAtRest(SceneDataProvider provider) {
    }
}
