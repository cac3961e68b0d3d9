/*
 * Pairs a channel name with an integer state, where only state 1 counts as enabled and every other
 * value as disabled.
 */
package notify.control;

public class ChannelSwitch {

    private String name;
    private int state;

    public ChannelSwitch(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return state == 1;
    }
}
