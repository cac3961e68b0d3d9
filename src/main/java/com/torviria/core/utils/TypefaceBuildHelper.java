/*
 * Provides an empty prepare hook that getOrCreateTypeface calls before each Typeface.Builder use.
 */
package com.torviria.core.utils;

/**
 * 构建Typeface前调用，当前为空实现
 */
public final class TypefaceBuildHelper {

    public static void prepare() {
    }
}
