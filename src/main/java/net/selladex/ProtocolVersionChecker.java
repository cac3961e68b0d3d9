/*
 * Tells whether an integer lies in the inclusive range 1 to 2.
 */
package net.selladex;

public class ProtocolVersionChecker {
    public static boolean isInRange(int value) {
        return value >= 1 && value <= 2;
    }
}
