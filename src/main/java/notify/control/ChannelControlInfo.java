package notify.control;

/**
 * One channel entry of an app's local control config ("cid", "type", "imp", "sid"). Type 1 marks a
 * system (white-listed) channel, type 0 an operate channel; importance 0 blocks the channel.
 */
public class ChannelControlInfo {
    private final String channelId;
    private final int type;
    private final int importance;
    private final int serialization;

    public ChannelControlInfo(String channelId, int type, int importance, int serialization) {
        this.channelId = channelId;
        this.type = type;
        this.importance = importance;
        this.serialization = serialization;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getType() {
        return type;
    }

    public boolean isBlocked() {
        return importance == 0;
    }

    public boolean isAllowed() {
        return type == 1;
    }

    public boolean isSystemGroup() {
        return type == 1;
    }

    public boolean isOperateGroup() {
        return type == 0;
    }

    @Override
    public String toString() {
        return "ChannelControlInfo{cid=" + channelId + ", type=" + type + ", imp=" + importance + ", sid=" + serialization + "}";
    }
}
