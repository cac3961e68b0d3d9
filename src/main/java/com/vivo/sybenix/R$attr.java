/*
 * Integer resource ids for layout attributes; R$styleable repeats these same values in its arrays,
 * so both must change together.
 */
package com.vivo.sybenix;

public final class R$attr {
  public static final int disallowintercept_enable = 0x7f020068;
  public static final int rl_disallow_intercept_enable = 0x7f020084;
  public static final int rl_load_more_enabled = 0x7f020085;
  public static final int rl_load_more_footer_index = 0x7f020086;
  public static final int rl_load_more_footer_max_offset = 0x7f020087;
  public static final int rl_nested_scrolling_enable = 0x7f020088;
  public static final int rl_refresh_enabled = 0x7f020089;
  public static final int rl_refresh_header_index = 0x7f02008a;
  public static final int rl_refresh_header_max_offset = 0x7f02008b;
  public static final int rl_swipe_target_index = 0x7f02008c;
  public static final int rl_touch_enable = 0x7f02008d;
  public static final int touch_enable = 0x7f0200ad;

  /**
   * The private constructor keeps this holder of constants from being instantiated.
   */
  private R$attr() {}
}
