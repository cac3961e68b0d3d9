/*
 * Applies the shared config listener behaviour to the vPhoneSwitch key.
 */
package config;

public class VPhoneSwitchConfig extends AbstractBaseConfig {
    @Override
    protected String getFileKey() {
        return "vPhoneSwitch";
    }
}
