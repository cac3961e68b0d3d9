package config;

public class ChannelConfig extends AbstractBaseConfig {

    @Override
    protected String getFileKey2() {
        // Key that is both subscribed to and read from preferences for the channel config.
        return "channel";
    }
}
