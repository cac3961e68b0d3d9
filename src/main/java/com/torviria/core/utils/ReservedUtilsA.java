/*
 * Declares an empty final class with no fields or methods.
 */
package com.torviria.core.utils;

public final class ReservedUtilsA {
}
