/*
 * Gathers named integer constants, one per style key, grouped by underscore-separated prefixes
 * such as AnimLayout, VAnimation, VButton, VDialogButtonCommon, VTextAppearance and Vigour. Every
 * value is a literal static final int, so the compiler copies it into each caller, and a changed
 * number only takes effect after those callers are rebuilt. Each value in the class is distinct,
 * which lets callers compare them directly.
 */
package com.vivo.pushcore;

public final class R$style {
    /**
     * The AnimLayout group runs from 2131427328 to 2131427336 in steps of one, one value per named
     * variant.
     */
    public static final int AnimLayout = 2131427328;
    public static final int AnimLayout_Alpha = 2131427329;
    public static final int AnimLayout_Alpha_Stroke = 2131427330;
    public static final int AnimLayout_Scale = 2131427331;
    public static final int AnimLayout_Scale_Shadow = 2131427332;
    public static final int AnimLayout_Scale_Small = 2131427333;
    public static final int AnimLayout_Scale_Stroke = 2131427334;
    public static final int AnimLayout_Shadow = 2131427335;
    public static final int AnimLayout_Small = 2131427336;
    /**
     * The value after AnimLayout_Small's 2131427336 is 2131427338, not 2131427337, so callers
     * should refer to these names rather than assume the numbers are consecutive.
     */
    public static final int VAlertDialog = 2131427338;
    public static final int VAnimation = 2131427339;
    public static final int VAnimation_Dialog = 2131427340;
    public static final int VAnimation_Dialog_Center = 2131427341;
    public static final int VAnimation_Dialog_Center_Loading = 2131427342;
    public static final int VAnimation_Dialog_Menu = 2131427343;
    public static final int VAnimation_Dialog_Menu_Ime = 2131427344;
    public static final int VAnimation_Dialog_Menu_Rom14 = 2131427345;
    public static final int VAnimation_Dialog_Menu_Special = 2131427346;
    /**
     * The sized VButton variants take 2131427348 through 2131427353, while the plain VButton name,
     * declared after them, holds the lower 2131427347, so declaration order does not follow
     * numeric order.
     */
    public static final int VButton_L = 2131427348;
    public static final int VButton_M = 2131427349;
    public static final int VButton_PAD = 2131427350;
    public static final int VButton_S = 2131427351;
    public static final int VButton_State = 2131427352;
    public static final int VButton_XL = 2131427353;
    public static final int VButton = 2131427347;
    public static final int VButtonBar = 2131427354;
    /**
     * The dialog button constants continue directly after VButtonBar's 2131427354, and each longer
     * name is built by appending suffixes to VDialogButtonCommon.
     */
    public static final int VDialogButtonCommon = 2131427355;
    public static final int VDialogButtonCommon_Mark = 2131427356;
    public static final int VDialogButtonCommon_Mark_Del = 2131427357;
    public static final int VDialogButtonCommon_Mark_Single = 2131427358;
    public static final int VDialogButtonCommon_Theme = 2131427359;
    /**
     * Some text appearance names carry Rom14_0 or Rom15_0 suffixes, and each suffixed name has its
     * own value, so callers choose a variant by naming its constant, not by computing a number.
     */
    public static final int VTextAppearance_Vigour = 2131427360;
    public static final int VTextAppearance_Vigour_DescriptionTitle = 2131427361;
    public static final int VTextAppearance_Vigour_DescriptionTitle_Rom14_0 = 2131427362;
    public static final int VTextAppearance_Vigour_DescriptionTitle_Rom15_0 = 2131427363;
    public static final int VTextAppearance_Vigour_DialogMessage = 2131427364;
    public static final int VTextAppearance_Vigour_DialogMessage_Description = 2131427365;
    public static final int VTextAppearance_Vigour_DialogMessage_Plain = 2131427366;
    public static final int VTextAppearance_Vigour_DialogMessage_Transport = 2131427367;
    public static final int VTextAppearance_Vigour_DialogTitle = 2131427368;
    public static final int VTextAppearance_Vigour_ImageText = 2131427369;
    public static final int VTextAppearance_Vigour_LoadingText = 2131427370;
    public static final int VTextAppearance_Vigour_MainItem = 2131427371;
    public static final int VTextAppearance_Vigour_MainItem_Rom14_0 = 2131427372;
    public static final int VTextAppearance_Vigour_MainItem_Rom15_0 = 2131427373;
    public static final int VTextAppearance_Vigour_ProgressNum = 2131427374;
    public static final int VTextAppearance_Vigour_ProgressPercent = 2131427375;
    public static final int VTextAppearance_Vigour_ProgressWithoutText = 2131427376;
    public static final int VTextAppearance_Vigour_SubItem = 2131427377;
    public static final int VTextAppearance_Vigour_SubItem_Rom14_0 = 2131427378;
    public static final int VTextAppearance_Vigour_SubItem_Rom15_0 = 2131427379;
    public static final int VTextAppearance_Vigour_TitleIcon = 2131427380;
    /**
     * Vigour and the names built on it fill 2131427381 to 2131427397, the highest value in the
     * class, with one value per name.
     */
    public static final int Vigour = 2131427381;
    public static final int Vigour_VDialog = 2131427382;
    public static final int Vigour_VDialog_Alert = 2131427383;
    public static final int Vigour_VDialog_Alert_List = 2131427384;
    public static final int Vigour_VDialog_Alert_List_Mark = 2131427385;
    public static final int Vigour_VDialog_Alert_List_Mark_CheckBox = 2131427386;
    public static final int Vigour_VDialog_Alert_List_Mark_CheckBox_Multi = 2131427387;
    public static final int Vigour_VDialog_Alert_List_Mark_CheckBox_Single = 2131427388;
    public static final int Vigour_VDialog_Alert_List_Mark_Del = 2131427389;
    public static final int Vigour_VDialog_Alert_List_Mark_Double = 2131427390;
    public static final int Vigour_VDialog_Alert_List_Mark_RadioBtn = 2131427391;
    public static final int Vigour_VDialog_Alert_List_Mark_RadioBtn_Multi = 2131427392;
    public static final int Vigour_VDialog_Alert_List_Mark_RadioBtn_Single = 2131427393;
    public static final int Vigour_VDialog_Alert_Mark = 2131427394;
    public static final int Vigour_VDialog_Alert_Mark_Del = 2131427395;
    public static final int Vigour_VDialog_Alert_Mark_Double = 2131427396;
    public static final int Vigour_VDialog_Alert_ProgressDialog = 2131427397;

    /**
     * The private constructor keeps the class from being instantiated, so its constants are
     * reached only through the class name.
     */
    private R$style() {
    }
}
