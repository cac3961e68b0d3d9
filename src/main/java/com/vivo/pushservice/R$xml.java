/*
 * Resource ID constants for two XML resources; the class is never instantiated.
 */
package com.vivo.pushservice;

public final class R$xml {
    public static final int network_security_config = 2131558400;
    public static final int upgrade_file_paths = 2131558401;

    private R$xml() {
    }
}
