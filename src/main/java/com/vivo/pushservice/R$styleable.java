/*
 * Holds the attribute tables that view code passes to obtainStyledAttributes, and the index
 * constants used to read each attribute back from the returned TypedArray. Each int[] table lists
 * attribute resource IDs in ascending order. Each constant named Table_attr is that attribute's
 * position within Table. The tables are filled once, in the static initializer, when the class is
 * first loaded, while the index constants are compile-time values that Java inlines into callers.
 * A constant and its table entry must change together, or reads silently return another
 * attribute's value.
 */
package com.vivo.pushservice;

/**
 * Indices below are grouped by table. Within each table the android_-prefixed attributes take the
 * lowest positions, because their IDs sort below the package's own IDs in every table that mixes
 * both.
 */
public final class R$styleable {
    /**
     * AnimLayout positions 0 to 16 cover 17 attributes, matching the 17-slot table built in the
     * static block; for example AnimLayout_durationUp = 4 reads the value stored for
     * AnimLayout[4].
     */
    public static final int AnimLayout_alpahEnd = 0;
    public static final int AnimLayout_animType = 1;
    public static final int AnimLayout_cornerFillet = 2;
    public static final int AnimLayout_durationDown = 3;
    public static final int AnimLayout_durationUp = 4;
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
    public static final int AnimLayout_strokeWidth = 16;
    /**
     * Table passed as the attrs argument when styling this layout; filled in the static block with
     * 17 entries.
     */
    public static final int[] AnimLayout;
    /**
     * The only index into ButtonBarLayout, a one-entry table, so any TypedArray obtained with it
     * has just position 0.
     */
    public static final int ButtonBarLayout_allowStacking = 0;
    public static final int[] ButtonBarLayout;
    /**
     * LayoutAttr holds only platform attributes, so its positions follow the ascending framework
     * IDs rather than the names: android_padding is 0 while android_height is 12.
     */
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
     * A 20-entry table; positions 0 to 19 are each taken exactly once by the LayoutAttr_ constants
     * above.
     */
    public static final int[] LayoutAttr;
    public static final int NestedScrollLayout_disallowintercept_enable = 0;
    public static final int NestedScrollLayout_touch_enable = 1;
    /**
     * Two-entry table read through the two constants above; 0 and 1 are its only valid indices.
     */
    public static final int[] NestedScrollLayout;
    /**
     * Ten indices, 0 through 9. The matching table entries form one consecutive run of IDs, so
     * table order and name order agree here.
     */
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
    public static final int[] NestedScrollRefreshLoadMoreLayout;
    /**
     * Indices for the two-entry RecycleListView table, whose two IDs are consecutive.
     */
    public static final int RecycleListView_paddingBottomNoButtons = 0;
    public static final int RecycleListView_paddingTopNoTitle = 1;
    public static final int[] RecycleListView;
    /**
     * ShadowLayout positions 0 to 11. The table skips one ID between positions 3 and 4, the one
     * stored at AnimLayout[11] for AnimLayout_shadowColorEnd, so the shadow IDs are not one
     * contiguous block.
     */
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
     * A 12-entry table matching the ShadowLayout_ indices above.
     */
    public static final int[] ShadowLayout;
    /**
     * VButton positions 0 to 17 are platform attributes sorted by ID, which is why android_enabled
     * (0) and android_textSize (1) are out of name order.
     */
    public static final int VButton_android_alpha = 15;
    public static final int VButton_android_background = 5;
    public static final int VButton_android_backgroundTint = 16;
    public static final int VButton_android_ellipsize = 3;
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
    public static final int VButton_android_textColor = 2;
    public static final int VButton_android_textFontWeight = 17;
    public static final int VButton_android_textSize = 1;
    /**
     * Package attributes start at 18, right after the 18 platform entries. Several share an ID
     * with AnimLayout, so one XML attribute feeds both views: VButton_enableAnim = 20 reads
     * VButton[20], the same ID stored at AnimLayout[5].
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
     * scaleX and scaleY at 32 and 33 reuse the IDs stored at AnimLayout[9] and AnimLayout[10].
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
     * strokeColor (40) and strokeWidth (42) reuse the IDs at AnimLayout[13] and AnimLayout[16];
     * strokeScaleWidth at 41 sits between them in ID order.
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
    public static final int VButton_vlimitFontSize = 57;
    /**
     * A 58-entry table whose length must stay equal to the highest VButton_ index plus one, 57 +
     * 1.
     */
    public static final int[] VButton;
    /**
     * Platform text color takes position 0 and the package's customStyle takes position 1. The
     * text color ID is the same one stored at VButton[2] and ViewAttr[1].
     */
    public static final int VCustomTextView_android_textColor = 0;
    public static final int VCustomTextView_customStyle = 1;
    public static final int[] VCustomTextView;
    /**
     * VDialog position 0 is the platform layout attribute, so the custom button styles begin at 1.
     */
    public static final int VDialog_VDialogButton1Style = 1;
    public static final int VDialog_VDialogButton2Style = 2;
    public static final int VDialog_VDialogButton3Style = 3;
    public static final int VDialog_alertDialogStyle = 4;
    public static final int VDialog_alertDialogTheme = 5;
    /**
     * Declared after the button-style constants but holds position 0, since the constants here are
     * listed by name, not by index.
     */
    public static final int VDialog_android_layout = 0;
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
    public static final int VDialog_vigourTransportMessageLayout = 118;
    /**
     * 119 entries, positions 0 to 118; apart from position 0, every entry is a package attribute.
     */
    public static final int[] VDialog;
    /**
     * ViewAttr has four positions ordered by platform ID: textSize 0, textColor 1, background 2,
     * src 3.
     */
    public static final int ViewAttr_android_background = 2;
    public static final int ViewAttr_android_src = 3;
    public static final int ViewAttr_android_textColor = 1;
    public static final int ViewAttr_android_textSize = 0;
    /**
     * Its first two IDs match VButton[1] and VButton[2], so textSize and textColor can be read
     * through either table.
     */
    public static final int[] ViewAttr;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private R$styleable() {
    }

    static {
        // AnimLayout is filled slot by slot. The IDs are kept in ascending order, which
        // obtainStyledAttributes expects, and slot i must hold the attribute whose AnimLayout_
        // constant equals i.
        int[] iArr = new int[17];
        iArr[0] = 2130837510;
        iArr[1] = 2130837511;
        iArr[2] = 2130837515;
        iArr[3] = 2130837610;
        iArr[4] = 2130837611;
        iArr[5] = 2130837613;
        iArr[6] = 2130837616;
        iArr[7] = 2130837623;
        iArr[8] = 2130837624;
        iArr[9] = 2130837646;
        iArr[10] = 2130837647;
        iArr[11] = 2130837652;
        iArr[12] = 2130837669;
        iArr[13] = 2130837670;
        iArr[14] = 2130837671;
        iArr[15] = 2130837672;
        iArr[16] = 2130837674;
        // Stores the filled array in the final field. The local iArr is later pointed at a fresh
        // array for the next table, so no two tables share storage.
        AnimLayout = iArr;
        // Single-entry table for ButtonBarLayout_allowStacking at position 0.
        ButtonBarLayout = new int[]{2130837509};
        // All 20 IDs are platform attributes in ascending order, and index i matches the
        // LayoutAttr_ constant whose value is i: LayoutAttr[12] is the ID for android_height.
        LayoutAttr = new int[]{16842965, 16842966, 16842967, 16842968, 16842969, 16842998, 16842999, 16843000, 16843001, 16843002, 16843071, 16843072, 16843093, 16843097, 16843699, 16843700, 16843701, 16843702, 16844091, 16844092};
        // Two package IDs that are far apart, at positions 0 and 1.
        NestedScrollLayout = new int[]{2130837608, 2130837677};
        // Ten consecutive IDs, one per NestedScrollRefreshLoadMoreLayout_ constant.
        NestedScrollRefreshLoadMoreLayout = new int[]{2130837636, 2130837637, 2130837638, 2130837639, 2130837640, 2130837641, 2130837642, 2130837643, 2130837644, 2130837645};
        // Two consecutive IDs for RecycleListView indices 0 and 1.
        RecycleListView = new int[]{2130837633, 2130837634};
        // New 12-slot array for ShadowLayout. AnimLayout already holds the earlier array, and
        // reassigning the local leaves that array in place.
        iArr = new int[12];
        iArr[0] = 2130837648;
        iArr[1] = 2130837649;
        iArr[2] = 2130837650;
        iArr[3] = 2130837651;
        iArr[4] = 2130837653;
        iArr[5] = 2130837654;
        iArr[6] = 2130837655;
        iArr[7] = 2130837656;
        iArr[8] = 2130837657;
        iArr[9] = 2130837658;
        iArr[10] = 2130837659;
        iArr[11] = 2130837660;
        ShadowLayout = iArr;
        // 58 slots: 18 platform IDs first, then 40 package IDs, all ascending.
        iArr = new int[58];
        iArr[0] = 16842766;
        iArr[1] = 16842901;
        iArr[2] = 16842904;
        iArr[3] = 16842923;
        iArr[4] = 16842927;
        iArr[5] = 16842964;
        iArr[6] = 16842970;
        iArr[7] = 16842971;
        iArr[8] = 16843039;
        iArr[9] = 16843072;
        iArr[10] = 16843087;
        iArr[11] = 16843091;
        iArr[12] = 16843101;
        iArr[13] = 16843103;
        iArr[14] = 16843293;
        iArr[15] = 16843551;
        iArr[16] = 16843883;
        iArr[17] = 16844165;
        // From here on the entries are package attributes. Several repeat IDs already placed in
        // AnimLayout: 2130837613, 2130837646, 2130837647, 2130837670 and 2130837674.
        iArr[18] = 2130837609;
        iArr[19] = 2130837612;
        iArr[20] = 2130837613;
        iArr[21] = 2130837614;
        iArr[22] = 2130837615;
        iArr[23] = 2130837617;
        iArr[24] = 2130837618;
        iArr[25] = 2130837619;
        iArr[26] = 2130837621;
        iArr[27] = 2130837622;
        iArr[28] = 2130837625;
        iArr[29] = 2130837626;
        iArr[30] = 2130837627;
        iArr[31] = 2130837635;
        iArr[32] = 2130837646;
        iArr[33] = 2130837647;
        iArr[34] = 2130837663;
        iArr[35] = 2130837664;
        iArr[36] = 2130837665;
        iArr[37] = 2130837666;
        iArr[38] = 2130837667;
        iArr[39] = 2130837668;
        iArr[40] = 2130837670;
        iArr[41] = 2130837673;
        iArr[42] = 2130837674;
        iArr[43] = 2130837675;
        iArr[44] = 2130837678;
        iArr[45] = 2130837679;
        iArr[46] = 2130837680;
        iArr[47] = 2130837681;
        iArr[48] = 2130837682;
        iArr[49] = 2130837683;
        iArr[50] = 2130837684;
        iArr[51] = 2130837685;
        iArr[52] = 2130837686;
        iArr[53] = 2130837687;
        iArr[54] = 2130837688;
        iArr[55] = 2130837689;
        iArr[56] = 2130837690;
        iArr[57] = 2130837701;
        // VButton assigned. A shifted or missing entry here would make a VButton_ index read the
        // wrong attribute without any error.
        VButton = iArr;
        // Platform text color ID at 0, then the package's customStyle ID at 1.
        VCustomTextView = new int[]{16842904, 2130837516};
        // 119 slots for VDialog: one platform ID, then 118 package IDs in ascending order.
        iArr = new int[119];
        iArr[0] = 16842994;
        // Positions 1 to 99 come from one ascending run that skips IDs used by other tables:
        // 2130837509 goes to ButtonBarLayout and 2130837510 and 2130837511 go to AnimLayout, so
        // slot 6 jumps to 2130837512.
        iArr[1] = 2130837504;
        iArr[2] = 2130837505;
        iArr[3] = 2130837506;
        iArr[4] = 2130837507;
        iArr[5] = 2130837508;
        iArr[6] = 2130837512;
        iArr[7] = 2130837513;
        iArr[8] = 2130837514;
        iArr[9] = 2130837517;
        iArr[10] = 2130837518;
        iArr[11] = 2130837519;
        iArr[12] = 2130837520;
        iArr[13] = 2130837521;
        iArr[14] = 2130837522;
        iArr[15] = 2130837523;
        iArr[16] = 2130837524;
        iArr[17] = 2130837525;
        iArr[18] = 2130837526;
        iArr[19] = 2130837527;
        iArr[20] = 2130837528;
        iArr[21] = 2130837529;
        iArr[22] = 2130837530;
        iArr[23] = 2130837531;
        iArr[24] = 2130837532;
        iArr[25] = 2130837533;
        iArr[26] = 2130837534;
        iArr[27] = 2130837535;
        iArr[28] = 2130837536;
        iArr[29] = 2130837537;
        iArr[30] = 2130837538;
        iArr[31] = 2130837539;
        iArr[32] = 2130837540;
        iArr[33] = 2130837541;
        iArr[34] = 2130837542;
        iArr[35] = 2130837543;
        iArr[36] = 2130837544;
        iArr[37] = 2130837545;
        iArr[38] = 2130837546;
        iArr[39] = 2130837547;
        iArr[40] = 2130837548;
        iArr[41] = 2130837549;
        iArr[42] = 2130837550;
        iArr[43] = 2130837551;
        iArr[44] = 2130837552;
        iArr[45] = 2130837553;
        iArr[46] = 2130837554;
        iArr[47] = 2130837555;
        iArr[48] = 2130837556;
        iArr[49] = 2130837557;
        iArr[50] = 2130837558;
        iArr[51] = 2130837559;
        iArr[52] = 2130837560;
        iArr[53] = 2130837561;
        iArr[54] = 2130837562;
        iArr[55] = 2130837563;
        iArr[56] = 2130837564;
        iArr[57] = 2130837565;
        iArr[58] = 2130837566;
        iArr[59] = 2130837567;
        iArr[60] = 2130837568;
        iArr[61] = 2130837569;
        iArr[62] = 2130837570;
        iArr[63] = 2130837571;
        iArr[64] = 2130837572;
        iArr[65] = 2130837573;
        iArr[66] = 2130837574;
        iArr[67] = 2130837575;
        iArr[68] = 2130837576;
        iArr[69] = 2130837577;
        iArr[70] = 2130837578;
        iArr[71] = 2130837579;
        iArr[72] = 2130837580;
        iArr[73] = 2130837581;
        iArr[74] = 2130837582;
        iArr[75] = 2130837583;
        iArr[76] = 2130837584;
        iArr[77] = 2130837585;
        iArr[78] = 2130837586;
        iArr[79] = 2130837587;
        iArr[80] = 2130837588;
        iArr[81] = 2130837589;
        iArr[82] = 2130837590;
        iArr[83] = 2130837591;
        iArr[84] = 2130837592;
        iArr[85] = 2130837593;
        iArr[86] = 2130837594;
        iArr[87] = 2130837595;
        iArr[88] = 2130837596;
        iArr[89] = 2130837597;
        iArr[90] = 2130837598;
        iArr[91] = 2130837599;
        iArr[92] = 2130837600;
        iArr[93] = 2130837601;
        iArr[94] = 2130837602;
        iArr[95] = 2130837603;
        iArr[96] = 2130837604;
        iArr[97] = 2130837605;
        iArr[98] = 2130837606;
        iArr[99] = 2130837607;
        // After position 99 the IDs jump, since many values in between belong to other tables,
        // such as 2130837608 in NestedScrollLayout and 2130837609 in VButton.
        iArr[100] = 2130837620;
        iArr[101] = 2130837628;
        iArr[102] = 2130837629;
        iArr[103] = 2130837630;
        iArr[104] = 2130837631;
        iArr[105] = 2130837632;
        iArr[106] = 2130837661;
        iArr[107] = 2130837662;
        iArr[108] = 2130837676;
        iArr[109] = 2130837691;
        iArr[110] = 2130837692;
        iArr[111] = 2130837693;
        iArr[112] = 2130837694;
        iArr[113] = 2130837695;
        iArr[114] = 2130837696;
        iArr[115] = 2130837697;
        iArr[116] = 2130837698;
        iArr[117] = 2130837699;
        iArr[118] = 2130837700;
        // VDialog assigned; its index constants run from 0 to 118 with no gaps.
        VDialog = iArr;
        // Last table: four platform IDs in ascending order for ViewAttr_ indices 0 to 3.
        ViewAttr = new int[]{16842901, 16842904, 16842964, 16843033};
    }
}
