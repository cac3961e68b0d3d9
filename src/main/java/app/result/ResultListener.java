/*
 * Notified with only the id of a finished request.
 */
package app.result;

public interface ResultListener {
	public void onResult(int request_id);
}
