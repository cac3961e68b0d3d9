/*
 * Holds the resource ID of a single XML resource; nothing creates instances.
 */
package com.vivo.pushcommon;

public final class R$xml {
    public static final int upgrade_file_paths = 2131558401;

    private R$xml() {
    }
}
