/*
 * Holds one piece of display text with an optional text colour and background colour. The text is
 * fixed at construction, while both colours start null and are set later through the setters, so
 * an unset colour reads as null.
 */
package com.vivo.push.origin.notice.entity;

import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class CustomTextContent {
    private String mBgColor;
    private String mColor;
    private String mText;

    public CustomTextContent(String text) {
        this.mText = text;
    }

    public String getBgColor() {
        return this.mBgColor;
    }

    public String getColor() {
        return this.mColor;
    }

    public String getText() {
        return this.mText;
    }

    public void setBgColor(String bgColor) {
        this.mBgColor = bgColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }
}
