/*
 * Lists the dynamic parameter types, each with a fixed integer code from 1 to 21. fromValue maps a
 * code back to its constant.
 */
package com.vivo.push.origin.notice.entity;

import com.vivo.vivoannotations.NoPorGuard;

import app.util2.Logger2;

/**
 * 动态参数类型定义
 */
@NoPorGuard
public enum LiveDynamicParamType {
    INT(1),
    INT_LIST(2),
    LONG(3),
    LONG_LIST(4),
    STRING(5),
    STRING_LIST(6),
    IMAGE(7),
    IMAGE_LIST(8),
    SKIP(9),
    SKIP_LIST(10),
    BOOLEAN(11),
    BOOLEAN_LIST(12),
    COLOR(13),
    COLOR_LIST(14),
    TEXT(15),
    TEXT_LIST(16),
    FLOAT(17),
    FLOAT_LIST(18),
    DOUBLE(19),
    DOUBLE_LIST(20),
    BUNDLE(21);

    private static final String TAG = "LiveDynamicParamType";

    private final int mValue;

    LiveDynamicParamType(int value) {
        this.mValue = value;
    }

    /**
     * Linear scan over values(). Example: 7 gives IMAGE, while 0 or 22 logs an error and returns
     * null, so callers must handle null.
     */
    public static LiveDynamicParamType fromValue(int value) {
        for (LiveDynamicParamType item : values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        Logger2.error(TAG, "Unknown LiveDynamicParamType mValue: " + value);
        return null;
    }

    public int getValue() {
        return mValue;
    }
}
