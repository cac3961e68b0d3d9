/*
 * Holds one int constant per dimension resource used by dialogs and buttons. Each value can be
 * passed as the integer id to Android calls such as Resources.getDimensionPixelSize to obtain the
 * actual size. All 344 values share the upper half 0x7f04 and count up by one in the order listed,
 * from 0x7f040000 to 0x7f040157, so no two fields share a value. Many base names come with
 * _4_flip, _4_fold and _4_pad variants, each a separate id placed right after its base. Which
 * variants a base has differs from group to group.
 */
package com.vivo.pushcommon;

/**
 * Every field is a static final int with a constant initializer, so the Java compiler copies the
 * number into each class that reads it, and reading one does not initialize this class. If a value
 * here changes, classes compiled against the old number keep the old number until they are
 * recompiled too.
 */
public final class R$dimen {
    /**
     * The low half of each id is its position among the fields, counted from zero. For example,
     * torviria_dialog_button_min_height is the eleventh constant, so its value is 0x7f040000 + 10
     * = 0x7f04000a. These five rom13_0 button entries have no _4_ variants at all.
     */
    public static final int torviria_button_radius_rom13_0 = 0x7f040000;
    public static final int torviria_button_stroke_end_width_rom13_0 = 0x7f040001;
    public static final int torviria_button_stroke_fillet_rom13_0 = 0x7f040002;
    public static final int torviria_button_stroke_radius_rom13_0 = 0x7f040003;
    public static final int torviria_button_stroke_width_rom13_0 = 0x7f040004;
    /**
     * Here the base has only a _4_fold variant, so the pair takes two ids, 0x05 and 0x06, and the
     * next name starts at 0x07.
     */
    public static final int torviria_dialog_bounds_height = 0x7f040005;
    public static final int torviria_dialog_bounds_height_4_fold = 0x7f040006;
    /**
     * This group has _4_flip and _4_fold but no _4_pad, so it takes three ids, 0x07 to 0x09.
     */
    public static final int torviria_dialog_button_mark_stroke_width = 0x7f040007;
    public static final int torviria_dialog_button_mark_stroke_width_4_flip = 0x7f040008;
    public static final int torviria_dialog_button_mark_stroke_width_4_fold = 0x7f040009;
    /**
     * With all three variants, the group takes four consecutive ids: 0x0a, then flip 0x0b, fold
     * 0x0c and pad 0x0d. The gap from a base to its fold variant is not fixed across groups: it is
     * +1 for bounds_height (0x05 to 0x06) but +2 here (0x0a to 0x0c). Code should therefore name
     * the variant field directly and not add an offset to the base id.
     */
    public static final int torviria_dialog_button_min_height = 0x7f04000a;
    public static final int torviria_dialog_button_min_height_4_flip = 0x7f04000b;
    public static final int torviria_dialog_button_min_height_4_fold = 0x7f04000c;
    public static final int torviria_dialog_button_min_height_4_pad = 0x7f04000d;
    /**
     * The _mark min-height set is a separate four-id group, 0x0e to 0x11, and does not share ids
     * with the plain min-height set above it.
     */
    public static final int torviria_dialog_button_min_height_mark = 0x7f04000e;
    public static final int torviria_dialog_button_min_height_mark_4_flip = 0x7f04000f;
    public static final int torviria_dialog_button_min_height_mark_4_fold = 0x7f040010;
    public static final int torviria_dialog_button_min_height_mark_4_pad = 0x7f040011;
    /**
     * The min-width set has no _mark counterpart, so the ids go straight from 0x15 to the panel
     * bottom-margin group at 0x16.
     */
    public static final int torviria_dialog_button_min_width = 0x7f040012;
    public static final int torviria_dialog_button_min_width_4_flip = 0x7f040013;
    public static final int torviria_dialog_button_min_width_4_fold = 0x7f040014;
    public static final int torviria_dialog_button_min_width_4_pad = 0x7f040015;
    /**
     * Bottom, plain and top panel margins each take a full four-id block: 0x16 to 0x19, 0x1a to
     * 0x1d and 0x1e to 0x21.
     */
    public static final int torviria_dialog_button_panel_bottom_margin = 0x7f040016;
    public static final int torviria_dialog_button_panel_bottom_margin_4_flip = 0x7f040017;
    public static final int torviria_dialog_button_panel_bottom_margin_4_fold = 0x7f040018;
    public static final int torviria_dialog_button_panel_bottom_margin_4_pad = 0x7f040019;
    public static final int torviria_dialog_button_panel_margin = 0x7f04001a;
    public static final int torviria_dialog_button_panel_margin_4_flip = 0x7f04001b;
    public static final int torviria_dialog_button_panel_margin_4_fold = 0x7f04001c;
    public static final int torviria_dialog_button_panel_margin_4_pad = 0x7f04001d;
    public static final int torviria_dialog_button_panel_top_margin = 0x7f04001e;
    public static final int torviria_dialog_button_panel_top_margin_4_flip = 0x7f04001f;
    public static final int torviria_dialog_button_panel_top_margin_4_fold = 0x7f040020;
    public static final int torviria_dialog_button_panel_top_margin_4_pad = 0x7f040021;
    /**
     * The for_list, for_list_mark and for_mark top margins are three further four-id blocks, 0x22
     * to 0x2d. A _4_pad id from one block sits directly before the next block's base, for example
     * 0x25 then 0x26.
     */
    public static final int torviria_dialog_button_panel_top_margin_for_list = 0x7f040022;
    public static final int torviria_dialog_button_panel_top_margin_for_list_4_flip = 0x7f040023;
    public static final int torviria_dialog_button_panel_top_margin_for_list_4_fold = 0x7f040024;
    public static final int torviria_dialog_button_panel_top_margin_for_list_4_pad = 0x7f040025;
    public static final int torviria_dialog_button_panel_top_margin_for_list_mark = 0x7f040026;
    public static final int torviria_dialog_button_panel_top_margin_for_list_mark_4_flip = 0x7f040027;
    public static final int torviria_dialog_button_panel_top_margin_for_list_mark_4_fold = 0x7f040028;
    public static final int torviria_dialog_button_panel_top_margin_for_list_mark_4_pad = 0x7f040029;
    public static final int torviria_dialog_button_panel_top_margin_for_mark = 0x7f04002a;
    public static final int torviria_dialog_button_panel_top_margin_for_mark_4_flip = 0x7f04002b;
    public static final int torviria_dialog_button_panel_top_margin_for_mark_4_fold = 0x7f04002c;
    public static final int torviria_dialog_button_panel_top_margin_for_mark_4_pad = 0x7f04002d;
    /**
     * The top_stub names repeat the margin pattern: a plain set followed by for_list,
     * for_list_mark and for_mark sets, each four ids, spanning 0x2e to 0x3d.
     */
    public static final int torviria_dialog_button_panel_top_stub = 0x7f04002e;
    public static final int torviria_dialog_button_panel_top_stub_4_flip = 0x7f04002f;
    public static final int torviria_dialog_button_panel_top_stub_4_fold = 0x7f040030;
    public static final int torviria_dialog_button_panel_top_stub_4_pad = 0x7f040031;
    public static final int torviria_dialog_button_panel_top_stub_for_list = 0x7f040032;
    public static final int torviria_dialog_button_panel_top_stub_for_list_4_flip = 0x7f040033;
    public static final int torviria_dialog_button_panel_top_stub_for_list_4_fold = 0x7f040034;
    public static final int torviria_dialog_button_panel_top_stub_for_list_4_pad = 0x7f040035;
    public static final int torviria_dialog_button_panel_top_stub_for_list_mark = 0x7f040036;
    public static final int torviria_dialog_button_panel_top_stub_for_list_mark_4_flip = 0x7f040037;
    public static final int torviria_dialog_button_panel_top_stub_for_list_mark_4_fold = 0x7f040038;
    public static final int torviria_dialog_button_panel_top_stub_for_list_mark_4_pad = 0x7f040039;
    public static final int torviria_dialog_button_panel_top_stub_for_mark = 0x7f04003a;
    public static final int torviria_dialog_button_panel_top_stub_for_mark_4_flip = 0x7f04003b;
    public static final int torviria_dialog_button_panel_top_stub_for_mark_4_fold = 0x7f04003c;
    public static final int torviria_dialog_button_panel_top_stub_for_mark_4_pad = 0x7f04003d;
    /**
     * The has_icon and no_message stubs add two more four-id blocks, 0x3e to 0x45, ending the
     * button_panel range.
     */
    public static final int torviria_dialog_button_panel_top_stub_has_icon = 0x7f04003e;
    public static final int torviria_dialog_button_panel_top_stub_has_icon_4_flip = 0x7f04003f;
    public static final int torviria_dialog_button_panel_top_stub_has_icon_4_fold = 0x7f040040;
    public static final int torviria_dialog_button_panel_top_stub_has_icon_4_pad = 0x7f040041;
    public static final int torviria_dialog_button_panel_top_stub_no_message = 0x7f040042;
    public static final int torviria_dialog_button_panel_top_stub_no_message_4_flip = 0x7f040043;
    public static final int torviria_dialog_button_panel_top_stub_no_message_4_fold = 0x7f040044;
    public static final int torviria_dialog_button_panel_top_stub_no_message_4_pad = 0x7f040045;
    /**
     * torviria_dialog_button_text_size has all three variants, 0x46 to 0x49.
     */
    public static final int torviria_dialog_button_text_size = 0x7f040046;
    public static final int torviria_dialog_button_text_size_4_flip = 0x7f040047;
    public static final int torviria_dialog_button_text_size_4_fold = 0x7f040048;
    public static final int torviria_dialog_button_text_size_4_pad = 0x7f040049;
    /**
     * The buttonbar divider heights come in a plain set and a for_mark set. Both are complete
     * four-id blocks, 0x4a to 0x51.
     */
    public static final int torviria_dialog_buttonbar_divider_height = 0x7f04004a;
    public static final int torviria_dialog_buttonbar_divider_height_4_flip = 0x7f04004b;
    public static final int torviria_dialog_buttonbar_divider_height_4_fold = 0x7f04004c;
    public static final int torviria_dialog_buttonbar_divider_height_4_pad = 0x7f04004d;
    public static final int torviria_dialog_buttonbar_divider_height_for_mark = 0x7f04004e;
    public static final int torviria_dialog_buttonbar_divider_height_for_mark_4_flip = 0x7f04004f;
    public static final int torviria_dialog_buttonbar_divider_height_for_mark_4_fold = 0x7f040050;
    public static final int torviria_dialog_buttonbar_divider_height_for_mark_4_pad = 0x7f040051;
    /**
     * The bottom-padding sets for center content (plain, then no_button) are complete four-id
     * blocks, 0x52 to 0x59.
     */
    public static final int torviria_dialog_center_content_padding_bottom = 0x7f040052;
    public static final int torviria_dialog_center_content_padding_bottom_4_flip = 0x7f040053;
    public static final int torviria_dialog_center_content_padding_bottom_4_fold = 0x7f040054;
    public static final int torviria_dialog_center_content_padding_bottom_4_pad = 0x7f040055;
    public static final int torviria_dialog_center_content_padding_bottom_no_button = 0x7f040056;
    public static final int torviria_dialog_center_content_padding_bottom_no_button_4_flip = 0x7f040057;
    public static final int torviria_dialog_center_content_padding_bottom_no_button_4_fold = 0x7f040058;
    public static final int torviria_dialog_center_content_padding_bottom_no_button_4_pad = 0x7f040059;
    /**
     * The scrollable bottom padding has _4_fold and _4_pad but no _4_flip. Its fold id, 0x5b, is
     * therefore base+1, where the four-id groups above put fold at base+2.
     */
    public static final int torviria_dialog_center_content_padding_bottom_scrollable = 0x7f04005a;
    public static final int torviria_dialog_center_content_padding_bottom_scrollable_4_fold = 0x7f04005b;
    public static final int torviria_dialog_center_content_padding_bottom_scrollable_4_pad = 0x7f04005c;
    /**
     * The end and start paddings follow the same three-id shape, base, fold and pad: 0x5d to 0x5f
     * and 0x60 to 0x62.
     */
    public static final int torviria_dialog_center_content_padding_end = 0x7f04005d;
    public static final int torviria_dialog_center_content_padding_end_4_fold = 0x7f04005e;
    public static final int torviria_dialog_center_content_padding_end_4_pad = 0x7f04005f;
    public static final int torviria_dialog_center_content_padding_start = 0x7f040060;
    public static final int torviria_dialog_center_content_padding_start_4_fold = 0x7f040061;
    public static final int torviria_dialog_center_content_padding_start_4_pad = 0x7f040062;
    /**
     * The top padding has all four ids (0x63 to 0x66), and so does no_title (0x67 to 0x6a). The
     * scrollable top padding after them again lacks _4_flip, taking 0x6b to 0x6d.
     */
    public static final int torviria_dialog_center_content_padding_top = 0x7f040063;
    public static final int torviria_dialog_center_content_padding_top_4_flip = 0x7f040064;
    public static final int torviria_dialog_center_content_padding_top_4_fold = 0x7f040065;
    public static final int torviria_dialog_center_content_padding_top_4_pad = 0x7f040066;
    public static final int torviria_dialog_center_content_padding_top_no_title = 0x7f040067;
    public static final int torviria_dialog_center_content_padding_top_no_title_4_flip = 0x7f040068;
    public static final int torviria_dialog_center_content_padding_top_no_title_4_fold = 0x7f040069;
    public static final int torviria_dialog_center_content_padding_top_no_title_4_pad = 0x7f04006a;
    public static final int torviria_dialog_center_content_padding_top_scrollable = 0x7f04006b;
    public static final int torviria_dialog_center_content_padding_top_scrollable_4_fold = 0x7f04006c;
    public static final int torviria_dialog_center_content_padding_top_scrollable_4_pad = 0x7f04006d;
    /**
     * The base uses the torviria_ prefix but its _4_flip and _4_fold variants use originui_, so a
     * search on the torviria_ name alone misses them. The ids stay adjacent: 0x6e base, 0x6f flip,
     * 0x70 fold. No _4_pad variant exists for these corner radii.
     */
    public static final int torviria_dialog_corner_radius_level_1_rom14_0 = 0x7f04006e;
    public static final int originui_dialog_corner_radius_level_1_rom14_0_4_flip = 0x7f04006f;
    public static final int originui_dialog_corner_radius_level_1_rom14_0_4_fold = 0x7f040070;
    /**
     * Levels 2, 3 and 4 repeat the three-id shape, with originui_ variants: 0x71 to 0x73, 0x74 to
     * 0x76 and 0x77 to 0x79.
     */
    public static final int torviria_dialog_corner_radius_level_2_rom14_0 = 0x7f040071;
    public static final int originui_dialog_corner_radius_level_2_rom14_0_4_flip = 0x7f040072;
    public static final int originui_dialog_corner_radius_level_2_rom14_0_4_fold = 0x7f040073;
    public static final int torviria_dialog_corner_radius_level_3_rom14_0 = 0x7f040074;
    public static final int originui_dialog_corner_radius_level_3_rom14_0_4_flip = 0x7f040075;
    public static final int originui_dialog_corner_radius_level_3_rom14_0_4_fold = 0x7f040076;
    public static final int torviria_dialog_corner_radius_level_4_rom14_0 = 0x7f040077;
    public static final int originui_dialog_corner_radius_level_4_rom14_0_4_flip = 0x7f040078;
    public static final int originui_dialog_corner_radius_level_4_rom14_0_4_fold = 0x7f040079;
    /**
     * The rom13_5 corner radius is a separate id from the rom14_0 level radii and has the same
     * originui_ flip and fold variants, 0x7a to 0x7c. Picking between the rom13_5 and rom14_0 ids
     * is left to the caller.
     */
    public static final int torviria_dialog_corner_radius_rom13_5 = 0x7f04007a;
    public static final int originui_dialog_corner_radius_rom13_5_4_flip = 0x7f04007b;
    public static final int originui_dialog_corner_radius_rom13_5_4_fold = 0x7f04007c;
    /**
     * The description text size is a full four-id block, 0x7d to 0x80.
     */
    public static final int torviria_dialog_description_text_size = 0x7f04007d;
    public static final int torviria_dialog_description_text_size_4_flip = 0x7f04007e;
    public static final int torviria_dialog_description_text_size_4_fold = 0x7f04007f;
    public static final int torviria_dialog_description_text_size_4_pad = 0x7f040080;
    /**
     * Divider height and elevation each have only a _4_fold variant, giving the pairs 0x81 and
     * 0x82, then 0x83 and 0x84.
     */
    public static final int torviria_dialog_divider_height = 0x7f040081;
    public static final int torviria_dialog_divider_height_4_fold = 0x7f040082;
    public static final int torviria_dialog_elevation = 0x7f040083;
    public static final int torviria_dialog_elevation_4_fold = 0x7f040084;
    /**
     * The icon-title bottom margin has fold and pad, 0x85 to 0x87. The image-message left margin
     * after it has only fold, 0x88 and 0x89.
     */
    public static final int torviria_dialog_icon_title_bottom_margin = 0x7f040085;
    public static final int torviria_dialog_icon_title_bottom_margin_4_fold = 0x7f040086;
    public static final int torviria_dialog_icon_title_bottom_margin_4_pad = 0x7f040087;
    public static final int torviria_dialog_image_message_margin_left = 0x7f040088;
    public static final int torviria_dialog_image_message_margin_left_4_fold = 0x7f040089;
    /**
     * The image-message text size is a full four-id block, 0x8a to 0x8d. The line spacing after it
     * is a base/fold pair, 0x8e and 0x8f.
     */
    public static final int torviria_dialog_image_message_text_size = 0x7f04008a;
    public static final int torviria_dialog_image_message_text_size_4_flip = 0x7f04008b;
    public static final int torviria_dialog_image_message_text_size_4_fold = 0x7f04008c;
    public static final int torviria_dialog_image_message_text_size_4_pad = 0x7f04008d;
    public static final int torviria_dialog_line_spacing_extra = 0x7f04008e;
    public static final int torviria_dialog_line_spacing_extra_4_fold = 0x7f04008f;
    /**
     * The list dimensions from here to the sub-item text size all use full four-id blocks. The set
     * starts at 0x90 with the list bottom padding and ends at 0xb3.
     */
    public static final int torviria_dialog_list_bottom_padding = 0x7f040090;
    public static final int torviria_dialog_list_bottom_padding_4_flip = 0x7f040091;
    public static final int torviria_dialog_list_bottom_padding_4_fold = 0x7f040092;
    public static final int torviria_dialog_list_bottom_padding_4_pad = 0x7f040093;
    public static final int torviria_dialog_list_item_bottom_padding = 0x7f040094;
    public static final int torviria_dialog_list_item_bottom_padding_4_flip = 0x7f040095;
    public static final int torviria_dialog_list_item_bottom_padding_4_fold = 0x7f040096;
    public static final int torviria_dialog_list_item_bottom_padding_4_pad = 0x7f040097;
    /**
     * Multiline and singleline minimum heights are separate four-id blocks, 0x98 to 0x9b and 0xa4
     * to 0xa7. The item end and start paddings (0x9c to 0xa3) lie between them.
     */
    public static final int torviria_dialog_list_item_multiline_min_height = 0x7f040098;
    public static final int torviria_dialog_list_item_multiline_min_height_4_flip = 0x7f040099;
    public static final int torviria_dialog_list_item_multiline_min_height_4_fold = 0x7f04009a;
    public static final int torviria_dialog_list_item_multiline_min_height_4_pad = 0x7f04009b;
    public static final int torviria_dialog_list_item_padding_end = 0x7f04009c;
    public static final int torviria_dialog_list_item_padding_end_4_flip = 0x7f04009d;
    public static final int torviria_dialog_list_item_padding_end_4_fold = 0x7f04009e;
    public static final int torviria_dialog_list_item_padding_end_4_pad = 0x7f04009f;
    public static final int torviria_dialog_list_item_padding_start = 0x7f0400a0;
    public static final int torviria_dialog_list_item_padding_start_4_flip = 0x7f0400a1;
    public static final int torviria_dialog_list_item_padding_start_4_fold = 0x7f0400a2;
    public static final int torviria_dialog_list_item_padding_start_4_pad = 0x7f0400a3;
    public static final int torviria_dialog_list_item_singleline_min_height = 0x7f0400a4;
    public static final int torviria_dialog_list_item_singleline_min_height_4_flip = 0x7f0400a5;
    public static final int torviria_dialog_list_item_singleline_min_height_4_fold = 0x7f0400a6;
    public static final int torviria_dialog_list_item_singleline_min_height_4_pad = 0x7f0400a7;
    public static final int torviria_dialog_list_item_text_size = 0x7f0400a8;
    public static final int torviria_dialog_list_item_text_size_4_flip = 0x7f0400a9;
    public static final int torviria_dialog_list_item_text_size_4_fold = 0x7f0400aa;
    public static final int torviria_dialog_list_item_text_size_4_pad = 0x7f0400ab;
    public static final int torviria_dialog_list_item_top_padding = 0x7f0400ac;
    public static final int torviria_dialog_list_item_top_padding_4_flip = 0x7f0400ad;
    public static final int torviria_dialog_list_item_top_padding_4_fold = 0x7f0400ae;
    public static final int torviria_dialog_list_item_top_padding_4_pad = 0x7f0400af;
    public static final int torviria_dialog_list_sub_item_text_size = 0x7f0400b0;
    public static final int torviria_dialog_list_sub_item_text_size_4_flip = 0x7f0400b1;
    public static final int torviria_dialog_list_sub_item_text_size_4_fold = 0x7f0400b2;
    public static final int torviria_dialog_list_sub_item_text_size_4_pad = 0x7f0400b3;
    /**
     * Each of the three loading dimensions has fold and pad but no flip, taking 0xb4 to 0xbc.
     */
    public static final int torviria_dialog_loading_content_padding_bottom_no_button = 0x7f0400b4;
    public static final int torviria_dialog_loading_content_padding_bottom_no_button_4_fold = 0x7f0400b5;
    public static final int torviria_dialog_loading_content_padding_bottom_no_button_4_pad = 0x7f0400b6;
    public static final int torviria_dialog_loading_padding_top_no_title = 0x7f0400b7;
    public static final int torviria_dialog_loading_padding_top_no_title_4_fold = 0x7f0400b8;
    public static final int torviria_dialog_loading_padding_top_no_title_4_pad = 0x7f0400b9;
    public static final int torviria_dialog_loading_text_margin_top = 0x7f0400ba;
    public static final int torviria_dialog_loading_text_margin_top_4_fold = 0x7f0400bb;
    public static final int torviria_dialog_loading_text_margin_top_4_pad = 0x7f0400bc;
    /**
     * The overall dialog margin, bottom margin and top margin are each full four-id blocks, 0xbd
     * to 0xc8.
     */
    public static final int torviria_dialog_margin = 0x7f0400bd;
    public static final int torviria_dialog_margin_4_flip = 0x7f0400be;
    public static final int torviria_dialog_margin_4_fold = 0x7f0400bf;
    public static final int torviria_dialog_margin_4_pad = 0x7f0400c0;
    public static final int torviria_dialog_margin_bottom = 0x7f0400c1;
    public static final int torviria_dialog_margin_bottom_4_flip = 0x7f0400c2;
    public static final int torviria_dialog_margin_bottom_4_fold = 0x7f0400c3;
    public static final int torviria_dialog_margin_bottom_4_pad = 0x7f0400c4;
    public static final int torviria_dialog_margin_top = 0x7f0400c5;
    public static final int torviria_dialog_margin_top_4_flip = 0x7f0400c6;
    public static final int torviria_dialog_margin_top_4_fold = 0x7f0400c7;
    public static final int torviria_dialog_margin_top_4_pad = 0x7f0400c8;
    /**
     * Icon size and line spacing for the message each take three ids: base, fold and pad, 0xc9 to
     * 0xce.
     */
    public static final int torviria_dialog_message_icon_size = 0x7f0400c9;
    public static final int torviria_dialog_message_icon_size_4_fold = 0x7f0400ca;
    public static final int torviria_dialog_message_icon_size_4_pad = 0x7f0400cb;
    public static final int torviria_dialog_message_line_space_extra = 0x7f0400cc;
    public static final int torviria_dialog_message_line_space_extra_4_fold = 0x7f0400cd;
    public static final int torviria_dialog_message_line_space_extra_4_pad = 0x7f0400ce;
    /**
     * The message bottom padding without a title has flip and fold but no pad, 0xcf to 0xd1. The
     * matching top padding, 0xd2 to 0xd5, does have a _4_pad.
     */
    public static final int torviria_dialog_message_padding_bottom_no_title = 0x7f0400cf;
    public static final int torviria_dialog_message_padding_bottom_no_title_4_flip = 0x7f0400d0;
    public static final int torviria_dialog_message_padding_bottom_no_title_4_fold = 0x7f0400d1;
    public static final int torviria_dialog_message_padding_top_no_title = 0x7f0400d2;
    public static final int torviria_dialog_message_padding_top_no_title_4_flip = 0x7f0400d3;
    public static final int torviria_dialog_message_padding_top_no_title_4_fold = 0x7f0400d4;
    public static final int torviria_dialog_message_padding_top_no_title_4_pad = 0x7f0400d5;
    /**
     * The message text size is a full four-id block, 0xd6 to 0xd9. The vigour top padding after it
     * has flip and fold only, 0xda to 0xdc.
     */
    public static final int torviria_dialog_message_text_size = 0x7f0400d6;
    public static final int torviria_dialog_message_text_size_4_flip = 0x7f0400d7;
    public static final int torviria_dialog_message_text_size_4_fold = 0x7f0400d8;
    public static final int torviria_dialog_message_text_size_4_pad = 0x7f0400d9;
    public static final int torviria_dialog_message_vigour_padding_top_no_title = 0x7f0400da;
    public static final int torviria_dialog_message_vigour_padding_top_no_title_4_flip = 0x7f0400db;
    public static final int torviria_dialog_message_vigour_padding_top_no_title_4_fold = 0x7f0400dc;
    /**
     * Every multi_type dimension pairs a base with a _4_fold variant and nothing else. These
     * twelve pairs fill 0xdd to 0xf4, so within this range fold is always base+1.
     */
    public static final int torviria_dialog_multi_type_check_btn_panel_margin_top = 0x7f0400dd;
    public static final int torviria_dialog_multi_type_check_btn_panel_margin_top_4_fold = 0x7f0400de;
    public static final int torviria_dialog_multi_type_icon_size = 0x7f0400df;
    public static final int torviria_dialog_multi_type_icon_size_4_fold = 0x7f0400e0;
    public static final int torviria_dialog_multi_type_main_item_padding_bottom = 0x7f0400e1;
    public static final int torviria_dialog_multi_type_main_item_padding_bottom_4_fold = 0x7f0400e2;
    public static final int torviria_dialog_multi_type_margin_icon_item = 0x7f0400e3;
    public static final int torviria_dialog_multi_type_margin_icon_item_4_fold = 0x7f0400e4;
    public static final int torviria_dialog_multi_type_margin_item_select = 0x7f0400e5;
    public static final int torviria_dialog_multi_type_margin_item_select_4_fold = 0x7f0400e6;
    public static final int torviria_dialog_multi_type_multi_line_item_padding_top_bottom = 0x7f0400e7;
    public static final int torviria_dialog_multi_type_multi_line_item_padding_top_bottom_4_fold = 0x7f0400e8;
    public static final int torviria_dialog_multi_type_multi_line_select_min_height = 0x7f0400e9;
    public static final int torviria_dialog_multi_type_multi_line_select_min_height_4_fold = 0x7f0400ea;
    public static final int torviria_dialog_multi_type_radio_btn_panel_margin_top = 0x7f0400eb;
    public static final int torviria_dialog_multi_type_radio_btn_panel_margin_top_4_fold = 0x7f0400ec;
    public static final int torviria_dialog_multi_type_select_container_size = 0x7f0400ed;
    public static final int torviria_dialog_multi_type_select_container_size_4_fold = 0x7f0400ee;
    public static final int torviria_dialog_multi_type_select_view_padding = 0x7f0400ef;
    public static final int torviria_dialog_multi_type_select_view_padding_4_fold = 0x7f0400f0;
    public static final int torviria_dialog_multi_type_single_line_item_padding_top_bottom = 0x7f0400f1;
    public static final int torviria_dialog_multi_type_single_line_item_padding_top_bottom_4_fold = 0x7f0400f2;
    public static final int torviria_dialog_multi_type_single_line_select_min_height = 0x7f0400f3;
    public static final int torviria_dialog_multi_type_single_line_select_min_height_4_fold = 0x7f0400f4;
    /**
     * torviria_dialog_no_dp and its fold variant are a two-id pair, 0xf5 and 0xf6. As with every
     * other field here, the value is an id and not a size.
     */
    public static final int torviria_dialog_no_dp = 0x7f0400f5;
    public static final int torviria_dialog_no_dp_4_fold = 0x7f0400f6;
    /**
     * The number and percent text sizes for progress are full four-id blocks, 0xf7 to 0xfe. The
     * progress top margin after them is a base/fold pair, 0xff and 0x100.
     */
    public static final int torviria_dialog_progress_number_text_size = 0x7f0400f7;
    public static final int torviria_dialog_progress_number_text_size_4_flip = 0x7f0400f8;
    public static final int torviria_dialog_progress_number_text_size_4_fold = 0x7f0400f9;
    public static final int torviria_dialog_progress_number_text_size_4_pad = 0x7f0400fa;
    public static final int torviria_dialog_progress_percent_text_size = 0x7f0400fb;
    public static final int torviria_dialog_progress_percent_text_size_4_flip = 0x7f0400fc;
    public static final int torviria_dialog_progress_percent_text_size_4_fold = 0x7f0400fd;
    public static final int torviria_dialog_progress_percent_text_size_4_pad = 0x7f0400fe;
    public static final int torviria_dialog_progress_top_margin = 0x7f0400ff;
    public static final int torviria_dialog_progress_top_margin_4_fold = 0x7f040100;
    /**
     * Each progress without_text dimension has fold and pad but no flip, in three-id groups from
     * 0x101 to 0x112.
     */
    public static final int torviria_dialog_progress_without_text_content_end_padding = 0x7f040101;
    public static final int torviria_dialog_progress_without_text_content_end_padding_4_fold = 0x7f040102;
    public static final int torviria_dialog_progress_without_text_content_end_padding_4_pad = 0x7f040103;
    public static final int torviria_dialog_progress_without_text_content_start_padding = 0x7f040104;
    public static final int torviria_dialog_progress_without_text_content_start_padding_4_fold = 0x7f040105;
    public static final int torviria_dialog_progress_without_text_content_start_padding_4_pad = 0x7f040106;
    public static final int torviria_dialog_progress_without_text_title_bottom_margin = 0x7f040107;
    public static final int torviria_dialog_progress_without_text_title_bottom_margin_4_fold = 0x7f040108;
    public static final int torviria_dialog_progress_without_text_title_bottom_margin_4_pad = 0x7f040109;
    public static final int torviria_dialog_progress_without_text_title_top_margin = 0x7f04010a;
    public static final int torviria_dialog_progress_without_text_title_top_margin_4_fold = 0x7f04010b;
    public static final int torviria_dialog_progress_without_text_title_top_margin_4_pad = 0x7f04010c;
    public static final int torviria_dialog_progress_without_text_top_margin = 0x7f04010d;
    public static final int torviria_dialog_progress_without_text_top_margin_4_fold = 0x7f04010e;
    public static final int torviria_dialog_progress_without_text_top_margin_4_pad = 0x7f04010f;
    public static final int torviria_dialog_progress_without_text_top_stub = 0x7f040110;
    public static final int torviria_dialog_progress_without_text_top_stub_4_fold = 0x7f040111;
    public static final int torviria_dialog_progress_without_text_top_stub_4_pad = 0x7f040112;
    /**
     * The main-item text size is a full four-id block, 0x113 to 0x116.
     */
    public static final int torviria_dialog_text_main_item_text_size = 0x7f040113;
    public static final int torviria_dialog_text_main_item_text_size_4_flip = 0x7f040114;
    public static final int torviria_dialog_text_main_item_text_size_4_fold = 0x7f040115;
    public static final int torviria_dialog_text_main_item_text_size_4_pad = 0x7f040116;
    /**
     * The title bottom margin comes in plain, no_content and no_content_with_icon forms, each a
     * full four-id block spanning 0x117 to 0x122.
     */
    public static final int torviria_dialog_title_bottom_margin = 0x7f040117;
    public static final int torviria_dialog_title_bottom_margin_4_flip = 0x7f040118;
    public static final int torviria_dialog_title_bottom_margin_4_fold = 0x7f040119;
    public static final int torviria_dialog_title_bottom_margin_4_pad = 0x7f04011a;
    public static final int torviria_dialog_title_bottom_margin_no_content = 0x7f04011b;
    public static final int torviria_dialog_title_bottom_margin_no_content_4_flip = 0x7f04011c;
    public static final int torviria_dialog_title_bottom_margin_no_content_4_fold = 0x7f04011d;
    public static final int torviria_dialog_title_bottom_margin_no_content_4_pad = 0x7f04011e;
    public static final int torviria_dialog_title_bottom_margin_no_content_with_icon = 0x7f04011f;
    public static final int torviria_dialog_title_bottom_margin_no_content_with_icon_4_flip = 0x7f040120;
    public static final int torviria_dialog_title_bottom_margin_no_content_with_icon_4_fold = 0x7f040121;
    public static final int torviria_dialog_title_bottom_margin_no_content_with_icon_4_pad = 0x7f040122;
    /**
     * The title description top margin, icon bottom margin, icon size, icon top margin and title
     * margin are three-id groups (base, fold, pad), spanning 0x123 to 0x131.
     */
    public static final int torviria_dialog_title_description_top_margin = 0x7f040123;
    public static final int torviria_dialog_title_description_top_margin_4_fold = 0x7f040124;
    public static final int torviria_dialog_title_description_top_margin_4_pad = 0x7f040125;
    public static final int torviria_dialog_title_icon_bottom_margin = 0x7f040126;
    public static final int torviria_dialog_title_icon_bottom_margin_4_fold = 0x7f040127;
    public static final int torviria_dialog_title_icon_bottom_margin_4_pad = 0x7f040128;
    public static final int torviria_dialog_title_icon_size = 0x7f040129;
    public static final int torviria_dialog_title_icon_size_4_fold = 0x7f04012a;
    public static final int torviria_dialog_title_icon_size_4_pad = 0x7f04012b;
    public static final int torviria_dialog_title_icon_top_margin = 0x7f04012c;
    public static final int torviria_dialog_title_icon_top_margin_4_fold = 0x7f04012d;
    public static final int torviria_dialog_title_icon_top_margin_4_pad = 0x7f04012e;
    public static final int torviria_dialog_title_margin = 0x7f04012f;
    public static final int torviria_dialog_title_margin_4_fold = 0x7f040130;
    public static final int torviria_dialog_title_margin_4_pad = 0x7f040131;
    /**
     * The title min height is a full four-id block, 0x132 to 0x135.
     */
    public static final int torviria_dialog_title_min_height = 0x7f040132;
    public static final int torviria_dialog_title_min_height_4_flip = 0x7f040133;
    public static final int torviria_dialog_title_min_height_4_fold = 0x7f040134;
    public static final int torviria_dialog_title_min_height_4_pad = 0x7f040135;
    /**
     * The title panel bottom stub has fold and pad, 0x136 to 0x138. The for_list stub that follows
     * has only fold, 0x139 and 0x13a.
     */
    public static final int torviria_dialog_title_panel_bottom_stub = 0x7f040136;
    public static final int torviria_dialog_title_panel_bottom_stub_4_fold = 0x7f040137;
    public static final int torviria_dialog_title_panel_bottom_stub_4_pad = 0x7f040138;
    public static final int torviria_dialog_title_panel_bottom_stub_for_list = 0x7f040139;
    public static final int torviria_dialog_title_panel_bottom_stub_for_list_4_fold = 0x7f04013a;
    /**
     * Title text size, top margin and scrollable top margin are full four-id blocks, 0x13b to
     * 0x146.
     */
    public static final int torviria_dialog_title_text_size = 0x7f04013b;
    public static final int torviria_dialog_title_text_size_4_flip = 0x7f04013c;
    public static final int torviria_dialog_title_text_size_4_fold = 0x7f04013d;
    public static final int torviria_dialog_title_text_size_4_pad = 0x7f04013e;
    public static final int torviria_dialog_title_top_margin = 0x7f04013f;
    public static final int torviria_dialog_title_top_margin_4_flip = 0x7f040140;
    public static final int torviria_dialog_title_top_margin_4_fold = 0x7f040141;
    public static final int torviria_dialog_title_top_margin_4_pad = 0x7f040142;
    public static final int torviria_dialog_title_top_margin_scrollable = 0x7f040143;
    public static final int torviria_dialog_title_top_margin_scrollable_4_flip = 0x7f040144;
    public static final int torviria_dialog_title_top_margin_scrollable_4_fold = 0x7f040145;
    public static final int torviria_dialog_title_top_margin_scrollable_4_pad = 0x7f040146;
    /**
     * The three transport dimensions have flip and fold but no pad, taking three ids each from
     * 0x147 to 0x14f.
     */
    public static final int torviria_dialog_transport_text_padding_bottom = 0x7f040147;
    public static final int torviria_dialog_transport_text_padding_bottom_4_flip = 0x7f040148;
    public static final int torviria_dialog_transport_text_padding_bottom_4_fold = 0x7f040149;
    public static final int torviria_dialog_transport_text_padding_top = 0x7f04014a;
    public static final int torviria_dialog_transport_text_padding_top_4_flip = 0x7f04014b;
    public static final int torviria_dialog_transport_text_padding_top_4_fold = 0x7f04014c;
    public static final int torviria_dialog_transport_text_size = 0x7f04014d;
    public static final int torviria_dialog_transport_text_size_4_flip = 0x7f04014e;
    public static final int torviria_dialog_transport_text_size_4_fold = 0x7f04014f;
    /**
     * The vigour item divider height is a full four-id block, 0x150 to 0x153.
     */
    public static final int torviria_dialog_vigour_item_divider_height = 0x7f040150;
    public static final int torviria_dialog_vigour_item_divider_height_4_flip = 0x7f040151;
    public static final int torviria_dialog_vigour_item_divider_height_4_fold = 0x7f040152;
    public static final int torviria_dialog_vigour_item_divider_height_4_pad = 0x7f040153;
    /**
     * The dialog width block holds the highest ids, 0x154 to 0x157. The last value, 0x157, equals
     * 343, which is one less than the 344 constants declared. Because all values are distinct
     * compile-time constants, they can serve as case labels in one switch without duplicate-label
     * errors.
     */
    public static final int torviria_dialog_width = 0x7f040154;
    public static final int torviria_dialog_width_4_flip = 0x7f040155;
    public static final int torviria_dialog_width_4_fold = 0x7f040156;
    public static final int torviria_dialog_width_4_pad = 0x7f040157;

    /**
     * With no instance constructor reachable from outside, this class cannot be instantiated, and
     * being final it cannot be subclassed. The constants are reached only through the class name.
     */
    private R$dimen() {
    }
}
