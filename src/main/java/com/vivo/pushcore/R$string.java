/*
 * Holds named integer constants, one per string key, for other code to read by name; as static
 * final int literals they are compile-time constants copied into callers, so a changed value only
 * takes effect once those callers are recompiled.
 */
package com.vivo.pushcore;

public final class R$string {
    public static final int app_name = 2131361792;
    public static final int torviria_accessibility_button_name = 2131361806;
    public static final int torviria_accessibility_download_complete = 2131361807;
    public static final int torviria_accessibility_download_state = 2131361808;
    public static final int torviria_accessibility_downloading = 2131361809;
    public static final int torviria_accessibility_selection_select_state = 2131361810;
    public static final int torviria_accessibility_selection_unselect = 2131361811;
    public static final int torviria_accessibility_selection_unselect_state = 2131361812;

    private R$string() {
    }
}
