/*
 * Exposes a single XML resource ID as a compile-time constant.
 */
package com.vivo.pushcore;

public final class R$xml {
    public static final int upgrade_file_paths = 2131558401;

    private R$xml() {
    }
}
