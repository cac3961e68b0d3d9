/*
 * Mutable holder for timer display settings: a count-down flag, a base time and several format
 * strings. The started flag defaults to true and minUnit defaults to "M", and only base and
 * countDown have accessors.
 */
package com.vivo.pushservice.core.notification.bean;

public class TimerFormat {
    public boolean countDown;
    public long base;
    public String elapsedFormatMS;
    public String elapsedFormatHMS;
    public String elapsedFormatS;
    public boolean started = true;
    public String minUnit = "M";
    public String contentFormat;

    public void setBase(long base) {
        this.base = base;
    }

    public void setCountDown(boolean countDown) {
        this.countDown = countDown;
    }

    public long getBase() {
        return base;
    }

    public boolean isCountDown() {
        return countDown;
    }
}
