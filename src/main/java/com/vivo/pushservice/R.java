package com.vivo.pushservice;

public final class R {
   private R() {
   }

   public static final class anim {
      public static final int torviria_anim_fab_down_rom14_0 = 2130771968;
      public static final int torviria_anim_fab_up_rom14_0 = 2130771969;
      public static final int torviria_anim_touch_down_interpolator_rom13_0 = 2130771970;
      public static final int torviria_anim_touch_up_interpolator_rom13_0 = 2130771971;
      public static final int torviria_dialog_center_window_enter_interpolator_rom13_5 = 2130771972;
      public static final int torviria_dialog_center_window_enter_interpolator_rom13_5_loading = 2130771973;
      public static final int torviria_dialog_center_window_enter_interpolator_second_rom13_5 = 2130771974;
      public static final int torviria_dialog_center_window_enter_rom_13_5 = 2130771975;
      public static final int torviria_dialog_center_window_enter_rom_13_5_loading = 2130771976;
      public static final int torviria_dialog_center_window_exit_interpolator_rom13_5 = 2130771977;
      public static final int torviria_dialog_center_window_exit_rom13_5 = 2130771978;
      public static final int torviria_dialog_center_window_exit_rom13_5_loading = 2130771979;
      public static final int torviria_dialog_center_window_interpolator_rom13_5 = 2130771980;
      public static final int torviria_dialog_menu_enter_interpolator_rom13_5 = 2130771981;
      public static final int torviria_dialog_menu_enter_interpolator_rom14_0_ime = 2130771982;
      public static final int torviria_dialog_menu_exit_interpolator_rom13_5 = 2130771983;
      public static final int torviria_dialog_menu_exit_interpolator_rom14_0 = 2130771984;
      public static final int torviria_dialog_menu_exit_interpolator_rom14_0_ime = 2130771985;
      public static final int torviria_dialog_menu_exit_interpolator_rom14_0_ime_alpha = 2130771986;
      public static final int torviria_dialog_menu_window_enter_rom13_5 = 2130771987;
      public static final int torviria_dialog_menu_window_enter_rom14_0_ime = 2130771988;
      public static final int torviria_dialog_menu_window_enter_special = 2130771989;
      public static final int torviria_dialog_menu_window_enter_spring_back_interpolator_rom13_5 = 2130771990;
      public static final int torviria_dialog_menu_window_exit_rom13_5 = 2130771991;
      public static final int torviria_dialog_menu_window_exit_rom14_0 = 2130771992;
      public static final int torviria_dialog_menu_window_exit_rom14_0_ime = 2130771993;
      public static final int torviria_dialog_menu_window_exit_special = 2130771994;
      public static final int torviria_dialog_menu_window_exit_spring_back_interpolator_rom13_5 = 2130771995;

      private anim() {
      }
   }

   public static final class attr {
      public static final int VDialogButton1Style = 2130837504;
      public static final int VDialogButton2Style = 2130837505;
      public static final int VDialogButton3Style = 2130837506;
      public static final int alertDialogStyle = 2130837507;
      public static final int alertDialogTheme = 2130837508;
      public static final int allowStacking = 2130837509;
      public static final int alpahEnd = 2130837510;
      public static final int animType = 2130837511;
      public static final int bottomBackground = 2130837512;
      public static final int buttonIconDimen = 2130837513;
      public static final int centerBackground = 2130837514;
      public static final int cornerFillet = 2130837515;
      public static final int customStyle = 2130837516;
      public static final int dialogBackground = 2130837517;
      public static final int dialogBottomBoundsHeight = 2130837518;
      public static final int dialogBottomMargin = 2130837519;
      public static final int dialogButtonDividerColor = 2130837520;
      public static final int dialogButtonDividerWidth = 2130837521;
      public static final int dialogButtonPanelBottomMargin = 2130837522;
      public static final int dialogButtonPanelButtonEndMargin = 2130837523;
      public static final int dialogButtonPanelButtonMarkStartMargin = 2130837524;
      public static final int dialogButtonPanelButtonStartMargin = 2130837525;
      public static final int dialogButtonPanelDivider = 2130837526;
      public static final int dialogButtonPanelEndMargin = 2130837527;
      public static final int dialogButtonPanelStartMargin = 2130837528;
      public static final int dialogButtonPanelTopMargin = 2130837529;
      public static final int dialogButtonPanelTopStub = 2130837530;
      public static final int dialogCheckboxBottomPadding = 2130837531;
      public static final int dialogCheckboxStartPadding = 2130837532;
      public static final int dialogCheckboxTopPadding = 2130837533;
      public static final int dialogContentBottomPadding = 2130837534;
      public static final int dialogContentBottomPaddingNoButton = 2130837535;
      public static final int dialogContentEndPadding = 2130837536;
      public static final int dialogContentStartPadding = 2130837537;
      public static final int dialogContentTopPadding = 2130837538;
      public static final int dialogContentTopPaddingNoTitle = 2130837539;
      public static final int dialogDescriptionStyle = 2130837540;
      public static final int dialogDescriptionTextColor = 2130837541;
      public static final int dialogDividerColor = 2130837542;
      public static final int dialogDividerHeight = 2130837543;
      public static final int dialogElevation = 2130837544;
      public static final int dialogEndMargin = 2130837545;
      public static final int dialogIconStyle = 2130837546;
      public static final int dialogListItemBottomPadding = 2130837547;
      public static final int dialogListItemDividerBackground = 2130837548;
      public static final int dialogListItemEndPadding = 2130837549;
      public static final int dialogListItemIconSize = 2130837550;
      public static final int dialogListItemMultiChoiceMinHeight = 2130837551;
      public static final int dialogListItemMultiMinHeight = 2130837552;
      public static final int dialogListItemMultiRadioPadding = 2130837553;
      public static final int dialogListItemSingleChoiceMinHeight = 2130837554;
      public static final int dialogListItemSingleMinHeight = 2130837555;
      public static final int dialogListItemStartPadding = 2130837556;
      public static final int dialogListItemTopPadding = 2130837557;
      public static final int dialogListMainItem = 2130837558;
      public static final int dialogListMainItemTextColor = 2130837559;
      public static final int dialogListSubItem = 2130837560;
      public static final int dialogListSubItemTextColor = 2130837561;
      public static final int dialogLoadingBottomPaddingNoButton = 2130837562;
      public static final int dialogLoadingTopPaddingNoTitle = 2130837563;
      public static final int dialogMessageBottomPaddingNoTitle = 2130837564;
      public static final int dialogMessageCheckboxStyle = 2130837565;
      public static final int dialogMessageCheckboxTextColor = 2130837566;
      public static final int dialogMessageCheckboxTextColorRom15 = 2130837567;
      public static final int dialogMessageDescriptionStyle = 2130837568;
      public static final int dialogMessageDescriptionTextColor = 2130837569;
      public static final int dialogMessageIconTextColor = 2130837570;
      public static final int dialogMessageIconTextStyle = 2130837571;
      public static final int dialogMessageLoadingPaddingBottom = 2130837572;
      public static final int dialogMessageLoadingPaddingTop = 2130837573;
      public static final int dialogMessageLoadingTextColor = 2130837574;
      public static final int dialogMessageLoadingTextStyle = 2130837575;
      public static final int dialogMessagePaddingTop = 2130837576;
      public static final int dialogMessageProgressBarHeight = 2130837577;
      public static final int dialogMessageProgressMainTextStyle = 2130837578;
      public static final int dialogMessageProgressNumStyle = 2130837579;
      public static final int dialogMessageProgressNumTextColor = 2130837580;
      public static final int dialogMessageProgressPercentStyle = 2130837581;
      public static final int dialogMessageProgressPercentTextColor = 2130837582;
      public static final int dialogMessageProgressStyle = 2130837583;
      public static final int dialogMessageProgressTopMargin = 2130837584;
      public static final int dialogMessageStyle = 2130837585;
      public static final int dialogMessageTextColor = 2130837586;
      public static final int dialogMessageTopPaddingNoTitle = 2130837587;
      public static final int dialogMessageTransportStyle = 2130837588;
      public static final int dialogMessageTransportTextColor = 2130837589;
      public static final int dialogMessageVigourStyle = 2130837590;
      public static final int dialogMessageVigourTopPaddingNoTitle = 2130837591;
      public static final int dialogScrollableBottomPadding = 2130837592;
      public static final int dialogScrollableTopPadding = 2130837593;
      public static final int dialogStartMargin = 2130837594;
      public static final int dialogTitleBottomMargin = 2130837595;
      public static final int dialogTitleBottomMarginNoContent = 2130837596;
      public static final int dialogTitleBottomMarginNoContentWithIcon = 2130837597;
      public static final int dialogTitleEndMargin = 2130837598;
      public static final int dialogTitleMinHeight = 2130837599;
      public static final int dialogTitleStartMargin = 2130837600;
      public static final int dialogTitleStyle = 2130837601;
      public static final int dialogTitleTextColor = 2130837602;
      public static final int dialogTitleTopMargin = 2130837603;
      public static final int dialogTopBoundsHeight = 2130837604;
      public static final int dialogTopMargin = 2130837605;
      public static final int dialogVigourItemDividerHeight = 2130837606;
      public static final int dialogWidth = 2130837607;
      public static final int disallowintercept_enable = 2130837608;
      public static final int drawType = 2130837609;
      public static final int durationDown = 2130837610;
      public static final int durationUp = 2130837611;
      public static final int elevation = 2130837612;
      public static final int enableAnim = 2130837613;
      public static final int fillColor = 2130837614;
      public static final int fillet = 2130837615;
      public static final int filletEnable = 2130837616;
      public static final int followColor = 2130837617;
      public static final int followFillet = 2130837618;
      public static final int fontWeight = 2130837619;
      public static final int frameworkDialogTitleLayout = 2130837620;
      public static final int icon = 2130837621;
      public static final int iconSize = 2130837622;
      public static final int interpolatorDown = 2130837623;
      public static final int interpolatorUp = 2130837624;
      public static final int isDialogButton = 2130837625;
      public static final int isInterceptFastClick = 2130837626;
      public static final int isInterceptStateColorComp = 2130837627;
      public static final int listItemLayout = 2130837628;
      public static final int listLayout = 2130837629;
      public static final int multiChoiceItemLayout = 2130837630;
      public static final int multiListItemLayout = 2130837631;
      public static final int multiTypeListItemLayout = 2130837632;
      public static final int paddingBottomNoButtons = 2130837633;
      public static final int paddingTopNoTitle = 2130837634;
      public static final int rippleColor = 2130837635;
      public static final int rl_disallow_intercept_enable = 2130837636;
      public static final int rl_load_more_enabled = 2130837637;
      public static final int rl_load_more_footer_index = 2130837638;
      public static final int rl_load_more_footer_max_offset = 2130837639;
      public static final int rl_nested_scrolling_enable = 2130837640;
      public static final int rl_refresh_enabled = 2130837641;
      public static final int rl_refresh_header_index = 2130837642;
      public static final int rl_refresh_header_max_offset = 2130837643;
      public static final int rl_swipe_target_index = 2130837644;
      public static final int rl_touch_enable = 2130837645;
      public static final int scaleX = 2130837646;
      public static final int scaleY = 2130837647;
      public static final int shadowBackColor = 2130837648;
      public static final int shadowBackColorClicked = 2130837649;
      public static final int shadowBottomShow = 2130837650;
      public static final int shadowColor = 2130837651;
      public static final int shadowColorEnd = 2130837652;
      public static final int shadowCornerRadius = 2130837653;
      public static final int shadowDx = 2130837654;
      public static final int shadowDy = 2130837655;
      public static final int shadowLeftShow = 2130837656;
      public static final int shadowLimit = 2130837657;
      public static final int shadowRightShow = 2130837658;
      public static final int shadowTopShow = 2130837659;
      public static final int shadowmIsIntercept = 2130837660;
      public static final int showTitle = 2130837661;
      public static final int singleChoiceItemLayout = 2130837662;
      public static final int stateButtonDefaultAnim = 2130837663;
      public static final int stateButtonDefaultColor = 2130837664;
      public static final int stateButtonDefaultSelected = 2130837665;
      public static final int stateButtonDefaultTextColor = 2130837666;
      public static final int stateButtonSelectedColor = 2130837667;
      public static final int stateButtonSelectedTextColor = 2130837668;
      public static final int strokeAnimEnable = 2130837669;
      public static final int strokeColor = 2130837670;
      public static final int strokeEnable = 2130837671;
      public static final int strokeEndWidth = 2130837672;
      public static final int strokeScaleWidth = 2130837673;
      public static final int strokeWidth = 2130837674;
      public static final int subFontWeight = 2130837675;
      public static final int titleBackground = 2130837676;
      public static final int touch_enable = 2130837677;
      public static final int vAutoApplyTheme = 2130837678;
      public static final int vButtonAnimType = 2130837679;
      public static final int vFollowNightSystemColor = 2130837680;
      public static final int vIsCoverCN = 2130837681;
      public static final int vIsRightIcon = 2130837682;
      public static final int vLeftBottomRadius = 2130837683;
      public static final int vLeftTopRadius = 2130837684;
      public static final int vRightBottomRadius = 2130837685;
      public static final int vRightTopRadius = 2130837686;
      public static final int vSubText = 2130837687;
      public static final int vSubTextColor = 2130837688;
      public static final int vbuttonIconMargin = 2130837689;
      public static final int vfollowColorAlpha = 2130837690;
      public static final int vigourCheckBoxMessageLayout = 2130837691;
      public static final int vigourContentLayout = 2130837692;
      public static final int vigourDescriptionMessageLayout = 2130837693;
      public static final int vigourIconMessageLayout = 2130837694;
      public static final int vigourLoadingLayout = 2130837695;
      public static final int vigourMessageLayout1 = 2130837696;
      public static final int vigourMessageLayout2 = 2130837697;
      public static final int vigourMessageLayout3 = 2130837698;
      public static final int vigourProgressLayout = 2130837699;
      public static final int vigourTransportMessageLayout = 2130837700;
      public static final int vlimitFontSize = 2130837701;

      private attr() {
      }
   }

   public static final class color {
      public static final int colorAccent = 2130903040;
      public static final int colorPrimary = 2130903041;
      public static final int colorPrimaryDark = 2130903042;
      public static final int default_shadow_color = 2130903043;
      public static final int default_shadowback_color = 2130903044;
      public static final int torviria_button_fill_alpha_blue_color_rom13_0 = 2130903045;
      public static final int torviria_button_fill_alpha_blue_color_rom15_0 = 2130903046;
      public static final int torviria_button_fill_alpha_blue_text_color_rom13_0 = 2130903047;
      public static final int torviria_button_fill_alpha_blue_text_color_rom15_0 = 2130903048;
      public static final int torviria_button_fill_blue_color_rom13_0 = 2130903049;
      public static final int torviria_button_fill_blue_color_rom15_0 = 2130903050;
      public static final int torviria_button_fill_blue_text_color_rom13_0 = 2130903051;
      public static final int torviria_button_fill_color_rom13_0 = 2130903052;
      public static final int torviria_button_fill_color_rom15_0 = 2130903053;
      public static final int torviria_button_fill_gray_color_rom13_0 = 2130903054;
      public static final int torviria_button_fill_gray_color_rom15_0 = 2130903055;
      public static final int torviria_button_fill_gray_text_color_rom13_0 = 2130903056;
      public static final int torviria_button_line_color_rom13_0 = 2130903057;
      public static final int torviria_button_line_color_rom15_0 = 2130903058;
      public static final int torviria_button_shadow_color_end_rom13_0 = 2130903059;
      public static final int torviria_button_state_fill_color_rom14_0 = 2130903060;
      public static final int torviria_button_state_fill_color_rom15_0 = 2130903061;
      public static final int torviria_button_stroke_color_rom13_0 = 2130903062;
      public static final int torviria_button_stroke_color_rom15_0 = 2130903063;
      public static final int torviria_button_sub_title_rom15_0 = 2130903064;
      public static final int torviria_button_vivo_blue_rom13_0 = 2130903065;
      public static final int torviria_button_vivo_blue_rom15_0 = 2130903066;
      public static final int torviria_dialog_background = 2130903067;
      public static final int torviria_dialog_btn_default_text_color = 2130903068;
      public static final int torviria_dialog_btn_del = 2130903069;
      public static final int torviria_dialog_btn_del_no_fill = 2130903070;
      public static final int torviria_dialog_btn_text_color = 2130903071;
      public static final int torviria_dialog_content_description_rom13_5 = 2130903072;
      public static final int torviria_dialog_content_description_rom15_0 = 2130903073;
      public static final int torviria_dialog_divider_default_rom13_0 = 2130903074;
      public static final int torviria_dialog_item_background_selector_color_rom15_0 = 2130903075;
      public static final int torviria_dialog_list_item_background_pressed = 2130903076;
      public static final int torviria_dialog_list_main_item_text_color_rom13_5 = 2130903077;
      public static final int torviria_dialog_list_main_item_text_color_rom15_0 = 2130903078;
      public static final int torviria_dialog_list_sub_item_text_color_rom13_5 = 2130903079;
      public static final int torviria_dialog_list_sub_item_text_color_rom15_0 = 2130903080;
      public static final int torviria_dialog_message_text_color = 2130903081;
      public static final int torviria_dialog_progress_text = 2130903082;
      public static final int torviria_dialog_scrollbar_color_rom13_5 = 2130903083;
      public static final int torviria_dialog_select_item_divider = 2130903084;
      public static final int torviria_dialog_title_color = 2130903085;
      public static final int torviria_dialog_transparent = 2130903086;
      public static final int torviria_dialog_transport_text_color = 2130903087;
      public static final int torviria_fab_shadow_color_rom13_0 = 2130903088;
      public static final int torviria_loading_desc_rom14_0 = 2130903089;
      public static final int torviria_loading_desc_rom15_0 = 2130903090;
      public static final int torviria_vdialog_btn_default_text_color = 2130903091;
      public static final int primary_text_dark_disable_only = 2130903092;
      public static final int white = 2130903093;

      private color() {
      }
   }

   public static final class drawable {
      public static final int ai_taobao_icon = 2131034113;
      public static final int ai_taobao_icon_rom16 = 2131034114;
      public static final int app_icon = 2131034115;
      public static final int ic_apprecommendation = 2131034116;
      public static final int ic_launcher_background = 2131034117;
      public static final int ic_launcher_foreground = 2131034118;
      public static final int torviria_anim_fab_rom14_0 = 2131034119;
      public static final int torviria_dialog_background_rom13_5 = 2131034120;
      public static final int torviria_dialog_scrollbar_vertical_rom13_5 = 2131034121;
      public static final int red_packet_icon = 2131034122;
      public static final int red_packet_icon_rom16 = 2131034123;
      public static final int shopping_icon = 2131034124;
      public static final int shopping_icon_rom16 = 2131034125;
      public static final int sys_def_avatar = 2131034126;

      private drawable() {
      }
   }

   public static final class string {
      public static final int app_name = 2131361792;
      public static final int operate_group_name = 2131361793;
      public static final int system_group_name = 2131361794;
      public static final int vivo_push_sdk_notification_dialog_allow = 2131361795;
      public static final int vivo_push_sdk_notification_dialog_cancel = 2131361796;
      public static final int vivo_push_sdk_notification_dialog_message = 2131361797;
      public static final int vivo_push_sdk_notification_dialog_message_2 = 2131361798;
      public static final int vpush_general = 2131361800;
      public static final int vpush_account = 2131361801;
      public static final int vpush_subtle = 2131361802;
      public static final int vpush_channel_name = 2131361803;
      public static final int vpush_am_channel_name = 2131361804;

      private string() {
      }
   }
}
