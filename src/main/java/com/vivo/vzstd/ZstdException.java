/*
 * Checked exception for the zstd wrapper that carries a numeric error id, either given directly or
 * parsed from the front of the message.
 */
package com.vivo.vzstd;

import android.text.TextUtils;

public class ZstdException extends Exception {    
    private long err;

    // message format: "<errorId>_<text>"; errorId falls back to 0
    public ZstdException(String msg) {
        super(msg);
        // A null or empty message leaves err at its field default of 0.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Limit 2 keeps later underscores in the text. "-181_read_fail" splits into "-181" and
        // "read_fail", and Long.decode gives -181; "0x10_x" would give 16.
        String[] args = msg.split("_", 2);
        if (args.length == 2) {
            try {
                err = Long.decode(args[0]);
            } catch (Exception e) {
                err = 0;
            }
        } else {
            err = 0;
        }
    }

    public ZstdException(long err, String msg) {
        super(msg);
        this.err = err;
    }

    public long ErrorId() {
        return err;
    }
}
