/*
 * Applies the shared config listener behaviour to the channel key.
 */
package config;

public class ChannelConfig extends AbstractBaseConfig {

    @Override
    protected String getFileKey() {
        return "channel";
    }
}
