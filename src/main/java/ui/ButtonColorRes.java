/*
 * Returns colour resource ids from the button widget library's generated R class, one per button
 * role: fill and text colours for the gray, blue and alpha-blue styles, plus stroke, state-fill
 * and subtitle colours. getDefaultStrokeColor returns the same resource as getStrokeColor. The
 * values are resource ids, not colours, so they must be resolved through Android Resources.
 */
package ui;

import com.torviria.widget.button.R;

public class ButtonColorRes {
    public static int getGrayTextColor() {
        return R.color.torviria_button_fill_gray_text_color_rom13_0;
    }

    public static int getStrokeColor() {
        return R.color.torviria_button_stroke_color_rom13_0;
    }

    public static int getBlueFillColor() {
        return R.color.torviria_button_fill_blue_color_rom13_0;
    }

    public static int getBlueTextColor() {
        return R.color.torviria_button_fill_blue_text_color_rom13_0;
    }

    public static int getAlphaBlueFillColor() {
        return R.color.torviria_button_fill_alpha_blue_color_rom13_0;
    }

    public static int getAlphaBlueTextColor() {
        return R.color.torviria_button_fill_alpha_blue_text_color_rom13_0;
    }

    public static int getGrayFillColor() {
        return R.color.torviria_button_fill_gray_color_rom13_0;
    }

    public static int getStateFillColor() {
        return R.color.torviria_button_state_fill_color_rom14_0;
    }

    public static int getSubTitleColor() {
        return R.color.torviria_button_sub_title_rom15_0;
    }

    public static int getDefaultStrokeColor() {
        return R.color.torviria_button_stroke_color_rom13_0;
    }
}
