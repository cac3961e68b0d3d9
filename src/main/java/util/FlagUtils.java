package util;

/**
 * Bit tests on integer flag settings.
 */
public class FlagUtils {

    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
}
