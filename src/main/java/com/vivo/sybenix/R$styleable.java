/*
 * Attribute arrays and index constants for reading two layouts' XML attributes; each array lists
 * R$attr values, and each index constant is the position of one attribute within its array.
 */
package com.vivo.sybenix;

public final class R$styleable {
  /**
   * Example: NestedScrollLayout_touch_enable is 1, and position 1 of the NestedScrollLayout array
   * holds the same value as R$attr.touch_enable.
   */
  public static final int NestedScrollLayout_disallowintercept_enable = 0;
  public static final int NestedScrollLayout_touch_enable = 1;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable = 0;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled = 1;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_index = 2;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset = 3;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable = 4;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled = 5;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_index = 6;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset = 7;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_swipe_target_index = 8;
  public static final int NestedScrollRefreshLoadMoreLayout_rl_touch_enable = 9;
  /**
   * NestedDragLayout passes this array to obtainStyledAttributes and compares each getIndex result
   * with the NestedScrollLayout_ index constants.
   */
  public static final int[] NestedScrollLayout = {
      0x7f020068, 0x7f0200ad
  };
  public static final int[] NestedScrollRefreshLoadMoreLayout = {
      0x7f020084, 0x7f020085, 0x7f020086, 0x7f020087, 0x7f020088, 0x7f020089, 0x7f02008a, 0x7f02008b, 0x7f02008c, 0x7f02008d
  };

  private R$styleable() {}
}
