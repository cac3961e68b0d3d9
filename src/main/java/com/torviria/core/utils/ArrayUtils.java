/*
 * Returns an array's length, treating a null array as length zero.
 */
package com.torviria.core.utils;

public class ArrayUtils {
    public static <T> int safeLength(T[] array) {
        return array == null ? 0 : array.length;
    }
}
