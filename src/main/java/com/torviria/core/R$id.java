/*
 * Integer resource ids used as keys for view tags; the blur layout and VBlurUtils read and write
 * tag_child_view_clear_material and tag_child_view_material_blur_alpha through
 * ViewTouchFeedbackUtils.
 */
package com.torviria.core;

public final class R$id {
    public static final int torviria_vcore_animatedvectordrawable_listener_rom14 = 2131099708;
    public static final int torviria_vcore_badge_drawable_attach_animator_rom14 = 2131099709;
    public static final int torviria_vcore_badge_drawable_detach_animator_rom14 = 2131099710;
    public static final int torviria_vcore_viewtouchlistener_alpha_rom14 = 2131099711;
    public static final int torviria_vcore_viewtouchlistener_animType_rom14 = 2131099712;
    public static final int torviria_vcore_viewtouchlistener_customtouchlistener_rom14 = 2131099713;
    public static final int torviria_vcore_viewtouchlistener_down_animator_animatorlistener_rom14 = 2131099714;
    public static final int torviria_vcore_viewtouchlistener_down_animator_rom14 = 2131099715;
    public static final int torviria_vcore_viewtouchlistener_scale_rom14 = 2131099716;
    public static final int torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14 = 2131099717;
    public static final int torviria_vcore_viewtouchlistener_up_animator_rom14 = 2131099718;
    /**
     * Setting this tag to true on a view makes VBlurUtils.setBlurEffect refuse blur on that view
     * and clear its material instead.
     */
    public static final int tag_child_view_clear_material = 2131099733;
    /**
     * Holds the parent layout's blur alpha as a Float.
     */
    public static final int tag_child_view_material_blur_alpha = 2131099734;
    public static final int tag_last_set_fontlevel_curfontlimit = 2131099735;
    public static final int tag_last_set_fontlevel_curtextsize = 2131099736;
    public static final int tag_last_set_fontlevel_curtotextsize = 2131099737;

    /**
     * Private, so the holder is never instantiated and only its static constants are used.
     */
    private R$id() {
    }
}
