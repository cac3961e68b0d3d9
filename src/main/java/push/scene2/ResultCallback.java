/*
 * Receives a task together with a boolean result for it.
 */
package push.scene2;

public interface ResultCallback {
    public void onResult(SceneMultipleTask task, boolean isResultTrue);
}
