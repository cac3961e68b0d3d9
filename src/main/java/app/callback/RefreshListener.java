/*
 * Declares a single no-argument onRefresh callback for implementers to provide.
 */
package app.callback;

public interface RefreshListener {

    void onRefresh();

}
