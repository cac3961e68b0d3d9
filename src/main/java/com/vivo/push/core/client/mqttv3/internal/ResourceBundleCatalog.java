/*
 * Message catalog backed by a resource bundle, looked up by the reason code's decimal string. A
 * missing key falls back to a generic text containing the code.
 */
package com.vivo.push.core.client.mqttv3.internal;

import com.vivo.vivoannotations.NoPorGuard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

@NoPorGuard
public class ResourceBundleCatalog extends MessageCatalog {
    /**
     * The bundle is loaded once, when the catalog is constructed.
     */
    private final ResourceBundle mBundle = ResourceBundle.getBundle("com.vivo.push.core.client.mqttv3.internal.nls.messages");

    protected String getLocalizedMessage(int i) {
        try {
            return this.mBundle.getString(Integer.toString(i));
        } catch (MissingResourceException e) {
            // Example: code 5 with no "5" key in the bundle returns "MqttException [5]".
            return "MqttException [" + i + "]";
        }
    }
}
