package convert;

/**
 * Reads big-endian unsigned numbers from header bytes: one byte gives 0..255, two or four bytes an
 * int, eight bytes a long.
 */
public class BytesConverter {
    public static int toInt(byte[] bytes) {
        return (int) toLong(bytes);
    }

    public static long toLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
