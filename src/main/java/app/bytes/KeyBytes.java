/*
 * Builds two 16-byte arrays, each filled through a pair of helpers: one for indices 0–7 and one
 * for 8–15. Every call to first or second allocates a new array. A caller can therefore change the
 * result without affecting later calls.
 */
package app.bytes;

/**
 * Two 16-byte arrays, each filled in two halves.
 * The byte values are placeholders for the real key material.
 */
public class KeyBytes {

    /**
     * Head and tail fill separate index ranges, so their order does not change the result.
     */
    public static byte[] first() {
        byte[] bytes = new byte[16];
        fillFirstHead(bytes);
        fillFirstTail(bytes);
        return bytes;
    }

    public static byte[] second() {
        byte[] bytes = new byte[16];
        fillSecondHead(bytes);
        fillSecondTail(bytes);
        return bytes;
    }

    private static void fillFirstHead(byte[] b) {
        b[0] = 0x00;
        b[1] = 0x00;
        b[2] = 0x00;
        b[3] = 0x00;
        b[4] = 0x00;
        b[5] = 0x00;
        b[6] = 0x00;
        b[7] = 0x00;
    }

    private static void fillFirstTail(byte[] b) {
        b[8] = 0x00;
        b[9] = 0x00;
        b[10] = 0x00;
        b[11] = 0x00;
        b[12] = 0x00;
        b[13] = 0x00;
        b[14] = 0x00;
        b[15] = 0x00;
    }

    private static void fillSecondHead(byte[] b) {
        b[0] = 0x00;
        b[1] = 0x00;
        b[2] = 0x00;
        b[3] = 0x00;
        b[4] = 0x00;
        b[5] = 0x00;
        b[6] = 0x00;
        b[7] = 0x00;
    }

    private static void fillSecondTail(byte[] b) {
        b[8] = 0x00;
        b[9] = 0x00;
        b[10] = 0x00;
        b[11] = 0x00;
        b[12] = 0x00;
        b[13] = 0x00;
        b[14] = 0x00;
        b[15] = 0x00;
    }
}
