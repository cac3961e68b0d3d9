/*
 * Declares an empty final class with no fields or methods.
 */
package com.vivo.push;

public final class PushStubM {
}
