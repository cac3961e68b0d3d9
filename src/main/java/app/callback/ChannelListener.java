/*
 * Callback pair notified when a numbered channel attaches or detaches.
 */
package app.callback;

public interface ChannelListener {

    public void onAttach(int channel);

    public void onDetach(int channel);
}
