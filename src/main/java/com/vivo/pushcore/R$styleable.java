/*
 * Holds attribute ID tables and position constants for a set of layout, button, text and dialog
 * groups, as compile-time constants with no behaviour. Each int array lists attribute resource IDs
 * in ascending numeric order. Each int constant that carries an array's name as its prefix is a
 * position inside that array, so a value fetched for the array must be read back at that position.
 * Several IDs occur in more than one array at different positions, so a position constant is only
 * meaningful with the array its prefix names. Adding, removing or reordering an array entry shifts
 * later positions, and every matching constant must then be renumbered with it.
 */
package com.vivo.pushcore;

/**
 * The class is final and its constructor is private, so it only groups static members; code
 * outside the class cannot create or extend it.
 */
public final class R$styleable {
    /**
     * Holds 17 IDs, matched by the 17 constants below with values 0 through 16, none repeated or
     * skipped. Here the name order of the constants happens to equal their position order, which
     * is not true of every array in this class.
     */
    public static final int[] AnimLayout = new int[]{2130837510, 2130837511, 2130837515, 2130837610, 2130837611, 2130837613, 2130837616, 2130837623, 2130837624, 2130837646, 2130837647, 2130837652, 2130837669, 2130837670, 2130837671, 2130837672, 2130837674};
    public static final int AnimLayout_alpahEnd = 0;
    public static final int AnimLayout_animType = 1;
    public static final int AnimLayout_cornerFillet = 2;
    public static final int AnimLayout_durationDown = 3;
    public static final int AnimLayout_durationUp = 4;
    /**
     * Position 5 selects 2130837613, the same ID that VButton_enableAnim reaches at position 20;
     * the two constants cannot stand in for each other.
     */
    public static final int AnimLayout_enableAnim = 5;
    public static final int AnimLayout_filletEnable = 6;
    public static final int AnimLayout_interpolatorDown = 7;
    public static final int AnimLayout_interpolatorUp = 8;
    public static final int AnimLayout_scaleX = 9;
    public static final int AnimLayout_scaleY = 10;
    public static final int AnimLayout_shadowColorEnd = 11;
    public static final int AnimLayout_strokeAnimEnable = 12;
    public static final int AnimLayout_strokeColor = 13;
    public static final int AnimLayout_strokeEnable = 14;
    public static final int AnimLayout_strokeEndWidth = 15;
    /**
     * Position 16 is the last valid one, the array length of 17 minus one; an index of 17 would
     * fall outside the array.
     */
    public static final int AnimLayout_strokeWidth = 16;
    /**
     * A single-entry array, so 0 is its only valid position.
     */
    public static final int[] ButtonBarLayout = new int[]{2130837509};
    public static final int ButtonBarLayout_allowStacking = 0;
    /**
     * Holds 20 IDs at positions 0 to 19. The constants below are declared in name order, not
     * position order, so their values jump: android_height is 12 while the next one,
     * android_layout_margin, is 5. The positions still cover 0 to 19 once each, from
     * android_padding at 0 to android_layout_marginVertical at 19.
     */
    public static final int[] LayoutAttr = new int[]{16842965, 16842966, 16842967, 16842968, 16842969, 16842998, 16842999, 16843000, 16843001, 16843002, 16843071, 16843072, 16843093, 16843097, 16843699, 16843700, 16843701, 16843702, 16844091, 16844092};
    public static final int LayoutAttr_android_height = 12;
    public static final int LayoutAttr_android_layout_margin = 5;
    public static final int LayoutAttr_android_layout_marginBottom = 9;
    public static final int LayoutAttr_android_layout_marginEnd = 17;
    public static final int LayoutAttr_android_layout_marginHorizontal = 18;
    public static final int LayoutAttr_android_layout_marginLeft = 6;
    public static final int LayoutAttr_android_layout_marginRight = 8;
    public static final int LayoutAttr_android_layout_marginStart = 16;
    public static final int LayoutAttr_android_layout_marginTop = 7;
    public static final int LayoutAttr_android_layout_marginVertical = 19;
    /**
     * Position 11 selects 16843072, the same ID that VButton_android_minHeight reaches at 9.
     */
    public static final int LayoutAttr_android_minHeight = 11;
    public static final int LayoutAttr_android_minWidth = 10;
    public static final int LayoutAttr_android_padding = 0;
    public static final int LayoutAttr_android_paddingBottom = 4;
    public static final int LayoutAttr_android_paddingEnd = 15;
    public static final int LayoutAttr_android_paddingLeft = 1;
    public static final int LayoutAttr_android_paddingRight = 3;
    public static final int LayoutAttr_android_paddingStart = 14;
    public static final int LayoutAttr_android_paddingTop = 2;
    public static final int LayoutAttr_android_width = 13;
    /**
     * Two entries, so only positions 0 and 1 are valid.
     */
    public static final int[] NestedScrollLayout = new int[]{2130837608, 2130837677};
    public static final int NestedScrollLayout_disallowintercept_enable = 0;
    public static final int NestedScrollLayout_touch_enable = 1;
    /**
     * Holds ten IDs that form one unbroken run from 2130837636 to 2130837645. In this array a
     * position therefore equals its ID minus 2130837636: rl_touch_enable at 9 gives 2130837636 + 9
     * = 2130837645. That shortcut fails for arrays with gaps in their IDs.
     */
    public static final int[] NestedScrollRefreshLoadMoreLayout = new int[]{2130837636, 2130837637, 2130837638, 2130837639, 2130837640, 2130837641, 2130837642, 2130837643, 2130837644, 2130837645};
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
     * Two IDs, 2130837633 at position 0 and 2130837634 at position 1.
     */
    public static final int[] RecycleListView = new int[]{2130837633, 2130837634};
    public static final int RecycleListView_paddingBottomNoButtons = 0;
    public static final int RecycleListView_paddingTopNoTitle = 1;
    /**
     * Holds 12 IDs from 2130837648 to 2130837660, with 2130837652 absent. Positions equal the ID
     * minus 2130837648 only up to shadowColor at 3. From shadowCornerRadius on, the position is
     * one less than that difference: 2130837653 sits at 4, not 5.
     */
    public static final int[] ShadowLayout = new int[]{2130837648, 2130837649, 2130837650, 2130837651, 2130837653, 2130837654, 2130837655, 2130837656, 2130837657, 2130837658, 2130837659, 2130837660};
    public static final int ShadowLayout_shadowBackColor = 0;
    public static final int ShadowLayout_shadowBackColorClicked = 1;
    public static final int ShadowLayout_shadowBottomShow = 2;
    public static final int ShadowLayout_shadowColor = 3;
    public static final int ShadowLayout_shadowCornerRadius = 4;
    public static final int ShadowLayout_shadowDx = 5;
    public static final int ShadowLayout_shadowDy = 6;
    public static final int ShadowLayout_shadowLeftShow = 7;
    public static final int ShadowLayout_shadowLimit = 8;
    public static final int ShadowLayout_shadowRightShow = 9;
    public static final int ShadowLayout_shadowTopShow = 10;
    public static final int ShadowLayout_shadowmIsIntercept = 11;
    /**
     * Holds 58 IDs in two runs. The 18 smaller IDs fill positions 0 to 17 and are reached only by
     * the android_-prefixed constants. The 40 larger IDs fill positions 18 to 57. Inside the first
     * run, name order and position order differ: android_enabled is 0, android_textSize is 1 and
     * android_textColor is 2, yet they are declared far apart.
     */
    public static final int[] VButton = new int[]{16842766, 16842901, 16842904, 16842923, 16842927, 16842964, 16842970, 16842971, 16843039, 16843072, 16843087, 16843091, 16843101, 16843103, 16843293, 16843551, 16843883, 16844165, 2130837609, 2130837612, 2130837613, 2130837614, 2130837615, 2130837617, 2130837618, 2130837619, 2130837621, 2130837622, 2130837625, 2130837626, 2130837627, 2130837635, 2130837646, 2130837647, 2130837663, 2130837664, 2130837665, 2130837666, 2130837667, 2130837668, 2130837670, 2130837673, 2130837674, 2130837675, 2130837678, 2130837679, 2130837680, 2130837681, 2130837682, 2130837683, 2130837684, 2130837685, 2130837686, 2130837687, 2130837688, 2130837689, 2130837690, 2130837701};
    public static final int VButton_android_alpha = 15;
    public static final int VButton_android_background = 5;
    public static final int VButton_android_backgroundTint = 16;
    public static final int VButton_android_ellipsize = 3;
    /**
     * Position 0, the lowest ID in the array, 16842766.
     */
    public static final int VButton_android_enabled = 0;
    public static final int VButton_android_focusable = 6;
    public static final int VButton_android_focusableInTouchMode = 7;
    public static final int VButton_android_gravity = 4;
    public static final int VButton_android_includeFontPadding = 13;
    public static final int VButton_android_marqueeRepeatLimit = 14;
    public static final int VButton_android_maxLines = 11;
    public static final int VButton_android_maxWidth = 8;
    public static final int VButton_android_minHeight = 9;
    public static final int VButton_android_singleLine = 12;
    public static final int VButton_android_text = 10;
    /**
     * Position 2 holds 16842904, which VCustomTextView reaches at 0 and ViewAttr reaches at 1.
     */
    public static final int VButton_android_textColor = 2;
    public static final int VButton_android_textFontWeight = 17;
    public static final int VButton_android_textSize = 1;
    /**
     * Position 18 opens the second run. From here to vlimitFontSize at 57, each constant is one
     * more than the one before it, because name order and ID order agree for this run.
     */
    public static final int VButton_drawType = 18;
    public static final int VButton_elevation = 19;
    public static final int VButton_enableAnim = 20;
    public static final int VButton_fillColor = 21;
    public static final int VButton_fillet = 22;
    public static final int VButton_followColor = 23;
    public static final int VButton_followFillet = 24;
    public static final int VButton_fontWeight = 25;
    public static final int VButton_icon = 26;
    public static final int VButton_iconSize = 27;
    public static final int VButton_isDialogButton = 28;
    public static final int VButton_isInterceptFastClick = 29;
    public static final int VButton_isInterceptStateColorComp = 30;
    public static final int VButton_rippleColor = 31;
    /**
     * Positions 32 and 33 select 2130837646 and 2130837647, the IDs that AnimLayout_scaleX and
     * AnimLayout_scaleY reach at 9 and 10.
     */
    public static final int VButton_scaleX = 32;
    public static final int VButton_scaleY = 33;
    public static final int VButton_stateButtonDefaultAnim = 34;
    public static final int VButton_stateButtonDefaultColor = 35;
    public static final int VButton_stateButtonDefaultSelected = 36;
    public static final int VButton_stateButtonDefaultTextColor = 37;
    public static final int VButton_stateButtonSelectedColor = 38;
    public static final int VButton_stateButtonSelectedTextColor = 39;
    /**
     * Position 40 selects 2130837670, the same ID that AnimLayout_strokeColor reaches at 13.
     * Likewise VButton_strokeWidth at 42 and AnimLayout_strokeWidth at 16 both reach 2130837674.
     */
    public static final int VButton_strokeColor = 40;
    public static final int VButton_strokeScaleWidth = 41;
    public static final int VButton_strokeWidth = 42;
    public static final int VButton_subFontWeight = 43;
    public static final int VButton_vAutoApplyTheme = 44;
    public static final int VButton_vButtonAnimType = 45;
    public static final int VButton_vFollowNightSystemColor = 46;
    public static final int VButton_vIsCoverCN = 47;
    public static final int VButton_vIsRightIcon = 48;
    public static final int VButton_vLeftBottomRadius = 49;
    public static final int VButton_vLeftTopRadius = 50;
    public static final int VButton_vRightBottomRadius = 51;
    public static final int VButton_vRightTopRadius = 52;
    public static final int VButton_vSubText = 53;
    public static final int VButton_vSubTextColor = 54;
    public static final int VButton_vbuttonIconMargin = 55;
    public static final int VButton_vfollowColorAlpha = 56;
    /**
     * Position 57 is the last valid one, the array length of 58 minus one.
     */
    public static final int VButton_vlimitFontSize = 57;
    /**
     * Two entries. Position 0 holds 16842904, and customStyle at 1 holds 2130837516.
     */
    public static final int[] VCustomTextView = new int[]{16842904, 2130837516};
    public static final int VCustomTextView_android_textColor = 0;
    public static final int VCustomTextView_customStyle = 1;
    /**
     * Holds 119 IDs, so positions run from 0 to 118. The first entry is the only ID below
     * 2130837504 and is reached through VDialog_android_layout at 0. That constant is declared
     * after alertDialogTheme only because the constants follow name order.
     */
    public static final int[] VDialog = new int[]{16842994, 2130837504, 2130837505, 2130837506, 2130837507, 2130837508, 2130837512, 2130837513, 2130837514, 2130837517, 2130837518, 2130837519, 2130837520, 2130837521, 2130837522, 2130837523, 2130837524, 2130837525, 2130837526, 2130837527, 2130837528, 2130837529, 2130837530, 2130837531, 2130837532, 2130837533, 2130837534, 2130837535, 2130837536, 2130837537, 2130837538, 2130837539, 2130837540, 2130837541, 2130837542, 2130837543, 2130837544, 2130837545, 2130837546, 2130837547, 2130837548, 2130837549, 2130837550, 2130837551, 2130837552, 2130837553, 2130837554, 2130837555, 2130837556, 2130837557, 2130837558, 2130837559, 2130837560, 2130837561, 2130837562, 2130837563, 2130837564, 2130837565, 2130837566, 2130837567, 2130837568, 2130837569, 2130837570, 2130837571, 2130837572, 2130837573, 2130837574, 2130837575, 2130837576, 2130837577, 2130837578, 2130837579, 2130837580, 2130837581, 2130837582, 2130837583, 2130837584, 2130837585, 2130837586, 2130837587, 2130837588, 2130837589, 2130837590, 2130837591, 2130837592, 2130837593, 2130837594, 2130837595, 2130837596, 2130837597, 2130837598, 2130837599, 2130837600, 2130837601, 2130837602, 2130837603, 2130837604, 2130837605, 2130837606, 2130837607, 2130837620, 2130837628, 2130837629, 2130837630, 2130837631, 2130837632, 2130837661, 2130837662, 2130837676, 2130837691, 2130837692, 2130837693, 2130837694, 2130837695, 2130837696, 2130837697, 2130837698, 2130837699, 2130837700};
    /**
     * Positions 1 to 3 select 2130837504 to 2130837506. Positions 1 to 5 cover 2130837504 to
     * 2130837508, and the next ID is 2130837512, so from there the position no longer tracks the
     * ID offset.
     */
    public static final int VDialog_VDialogButton1Style = 1;
    public static final int VDialog_VDialogButton2Style = 2;
    public static final int VDialog_VDialogButton3Style = 3;
    public static final int VDialog_alertDialogStyle = 4;
    public static final int VDialog_alertDialogTheme = 5;
    public static final int VDialog_android_layout = 0;
    /**
     * Position 6 selects 2130837512, the first ID after the gap that follows 2130837508.
     */
    public static final int VDialog_bottomBackground = 6;
    public static final int VDialog_buttonIconDimen = 7;
    public static final int VDialog_centerBackground = 8;
    public static final int VDialog_dialogBackground = 9;
    public static final int VDialog_dialogBottomBoundsHeight = 10;
    public static final int VDialog_dialogBottomMargin = 11;
    public static final int VDialog_dialogButtonDividerColor = 12;
    public static final int VDialog_dialogButtonDividerWidth = 13;
    public static final int VDialog_dialogButtonPanelBottomMargin = 14;
    public static final int VDialog_dialogButtonPanelButtonEndMargin = 15;
    public static final int VDialog_dialogButtonPanelButtonMarkStartMargin = 16;
    public static final int VDialog_dialogButtonPanelButtonStartMargin = 17;
    public static final int VDialog_dialogButtonPanelDivider = 18;
    public static final int VDialog_dialogButtonPanelEndMargin = 19;
    public static final int VDialog_dialogButtonPanelStartMargin = 20;
    public static final int VDialog_dialogButtonPanelTopMargin = 21;
    public static final int VDialog_dialogButtonPanelTopStub = 22;
    public static final int VDialog_dialogCheckboxBottomPadding = 23;
    public static final int VDialog_dialogCheckboxStartPadding = 24;
    public static final int VDialog_dialogCheckboxTopPadding = 25;
    public static final int VDialog_dialogContentBottomPadding = 26;
    public static final int VDialog_dialogContentBottomPaddingNoButton = 27;
    public static final int VDialog_dialogContentEndPadding = 28;
    public static final int VDialog_dialogContentStartPadding = 29;
    public static final int VDialog_dialogContentTopPadding = 30;
    public static final int VDialog_dialogContentTopPaddingNoTitle = 31;
    public static final int VDialog_dialogDescriptionStyle = 32;
    public static final int VDialog_dialogDescriptionTextColor = 33;
    public static final int VDialog_dialogDividerColor = 34;
    public static final int VDialog_dialogDividerHeight = 35;
    public static final int VDialog_dialogElevation = 36;
    public static final int VDialog_dialogEndMargin = 37;
    public static final int VDialog_dialogIconStyle = 38;
    public static final int VDialog_dialogListItemBottomPadding = 39;
    public static final int VDialog_dialogListItemDividerBackground = 40;
    public static final int VDialog_dialogListItemEndPadding = 41;
    public static final int VDialog_dialogListItemIconSize = 42;
    public static final int VDialog_dialogListItemMultiChoiceMinHeight = 43;
    public static final int VDialog_dialogListItemMultiMinHeight = 44;
    public static final int VDialog_dialogListItemMultiRadioPadding = 45;
    public static final int VDialog_dialogListItemSingleChoiceMinHeight = 46;
    public static final int VDialog_dialogListItemSingleMinHeight = 47;
    public static final int VDialog_dialogListItemStartPadding = 48;
    public static final int VDialog_dialogListItemTopPadding = 49;
    public static final int VDialog_dialogListMainItem = 50;
    public static final int VDialog_dialogListMainItemTextColor = 51;
    public static final int VDialog_dialogListSubItem = 52;
    public static final int VDialog_dialogListSubItemTextColor = 53;
    public static final int VDialog_dialogLoadingBottomPaddingNoButton = 54;
    public static final int VDialog_dialogLoadingTopPaddingNoTitle = 55;
    public static final int VDialog_dialogMessageBottomPaddingNoTitle = 56;
    public static final int VDialog_dialogMessageCheckboxStyle = 57;
    public static final int VDialog_dialogMessageCheckboxTextColor = 58;
    public static final int VDialog_dialogMessageCheckboxTextColorRom15 = 59;
    public static final int VDialog_dialogMessageDescriptionStyle = 60;
    public static final int VDialog_dialogMessageDescriptionTextColor = 61;
    public static final int VDialog_dialogMessageIconTextColor = 62;
    public static final int VDialog_dialogMessageIconTextStyle = 63;
    public static final int VDialog_dialogMessageLoadingPaddingBottom = 64;
    public static final int VDialog_dialogMessageLoadingPaddingTop = 65;
    public static final int VDialog_dialogMessageLoadingTextColor = 66;
    public static final int VDialog_dialogMessageLoadingTextStyle = 67;
    public static final int VDialog_dialogMessagePaddingTop = 68;
    public static final int VDialog_dialogMessageProgressBarHeight = 69;
    public static final int VDialog_dialogMessageProgressMainTextStyle = 70;
    public static final int VDialog_dialogMessageProgressNumStyle = 71;
    public static final int VDialog_dialogMessageProgressNumTextColor = 72;
    public static final int VDialog_dialogMessageProgressPercentStyle = 73;
    public static final int VDialog_dialogMessageProgressPercentTextColor = 74;
    public static final int VDialog_dialogMessageProgressStyle = 75;
    public static final int VDialog_dialogMessageProgressTopMargin = 76;
    public static final int VDialog_dialogMessageStyle = 77;
    public static final int VDialog_dialogMessageTextColor = 78;
    public static final int VDialog_dialogMessageTopPaddingNoTitle = 79;
    public static final int VDialog_dialogMessageTransportStyle = 80;
    public static final int VDialog_dialogMessageTransportTextColor = 81;
    public static final int VDialog_dialogMessageVigourStyle = 82;
    public static final int VDialog_dialogMessageVigourTopPaddingNoTitle = 83;
    public static final int VDialog_dialogScrollableBottomPadding = 84;
    public static final int VDialog_dialogScrollableTopPadding = 85;
    public static final int VDialog_dialogStartMargin = 86;
    public static final int VDialog_dialogTitleBottomMargin = 87;
    public static final int VDialog_dialogTitleBottomMarginNoContent = 88;
    public static final int VDialog_dialogTitleBottomMarginNoContentWithIcon = 89;
    public static final int VDialog_dialogTitleEndMargin = 90;
    public static final int VDialog_dialogTitleMinHeight = 91;
    public static final int VDialog_dialogTitleStartMargin = 92;
    public static final int VDialog_dialogTitleStyle = 93;
    public static final int VDialog_dialogTitleTextColor = 94;
    public static final int VDialog_dialogTitleTopMargin = 95;
    public static final int VDialog_dialogTopBoundsHeight = 96;
    public static final int VDialog_dialogTopMargin = 97;
    public static final int VDialog_dialogVigourItemDividerHeight = 98;
    public static final int VDialog_dialogWidth = 99;
    public static final int VDialog_frameworkDialogTitleLayout = 100;
    public static final int VDialog_listItemLayout = 101;
    public static final int VDialog_listLayout = 102;
    public static final int VDialog_multiChoiceItemLayout = 103;
    public static final int VDialog_multiListItemLayout = 104;
    public static final int VDialog_multiTypeListItemLayout = 105;
    /**
     * Position 106 falls in the late stretch where IDs jump from 2130837607 to 2130837620 and then
     * 2130837628, so no fixed offset links position and ID here.
     */
    public static final int VDialog_showTitle = 106;
    public static final int VDialog_singleChoiceItemLayout = 107;
    public static final int VDialog_titleBackground = 108;
    public static final int VDialog_vigourCheckBoxMessageLayout = 109;
    public static final int VDialog_vigourContentLayout = 110;
    public static final int VDialog_vigourDescriptionMessageLayout = 111;
    public static final int VDialog_vigourIconMessageLayout = 112;
    public static final int VDialog_vigourLoadingLayout = 113;
    public static final int VDialog_vigourMessageLayout1 = 114;
    public static final int VDialog_vigourMessageLayout2 = 115;
    public static final int VDialog_vigourMessageLayout3 = 116;
    public static final int VDialog_vigourProgressLayout = 117;
    /**
     * Position 118 is the last valid one and selects 2130837700, the highest ID in the array.
     */
    public static final int VDialog_vigourTransportMessageLayout = 118;
    /**
     * Four entries: textSize at 0, textColor at 1, background at 2 and src at 3. The positions
     * follow ascending ID order, while the constants below are declared in name order.
     */
    public static final int[] ViewAttr = new int[]{16842901, 16842904, 16842964, 16843033};
    /**
     * Position 2 holds 16842964, which VButton_android_background reaches at 5.
     */
    public static final int ViewAttr_android_background = 2;
    public static final int ViewAttr_android_src = 3;
    public static final int ViewAttr_android_textColor = 1;
    public static final int ViewAttr_android_textSize = 0;

    /**
     * An empty private constructor: instances serve no purpose, since every member is static.
     */
    private R$styleable() {
    }
}
