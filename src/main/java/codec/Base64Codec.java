package codec;

/**
 * Base64 codec.
 */

public class Base64Codec {

    /**
     * Alphabet for BASE64.
     */
    private static final char ALPHABET[] = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();


    /**
     * Decodes a Base64 string.
     *
     * @param s Base64 encoded string
     * @return byte array
     */
    public static byte[] decode(final String s) {
        byte[] b = s.getBytes();

        int r = b.length;
        // Input is unpadded: 4 chars give 3 bytes, a trailing 3 or 2 chars give 2 or 1. E.g. 7
        // chars -> 7*3/4 = 5 bytes; one leftover char yields nothing.
        int v = r * 3 / 4;

        byte[] result = new byte[v];

        long a;
        int x = 0;
        int j = 0;

        while (r >= 4) {
            a = decodeChunk(b, x, 4);
            r -= 4;
            x += 4;

            // decodeChunk puts the first char in the low 6 bits, so the low byte of a is the last
            // of the three bytes; fill from the end.
            for (int i = 2; i >= 0; i--) {
                result[j + i] = (byte) (a & 255);
                a >>= 8;
            }

            j += 3;
        }

        // 3 chars carry 18 bits; only the low 16 form the two bytes.
        if (r == 3) {
            a = decodeChunk(b, x, 3);

            for (int i = 1; i >= 0; i--) {
                result[j + i] = (byte) (a & 255);
                a >>= 8;
            }
        }

        if (r == 2) {
            a = decodeChunk(b, x, 2);

            // 2 chars carry 12 bits; only the low 8 form the single byte.
            a &= 255;

            result[j] = (byte) a;
        }

        return result;
    }


    /**
     * Encodes byte array.
     *
     * @param b byte array
     * @return BASE64 encoded string
     */
    public static String encode(final byte[] b) {
        int r = b.length;

        // This is only the buffer capacity; output is unpadded, e.g. 1 byte -> 2 chars, 2 bytes ->
        // 3 chars.
        int v = ((r + 2) / 3) * 4;

        StringBuffer sb = new StringBuffer(v);
        int x = 0;

        while (r >= 3) {
            // Packs three bytes big-endian into 24 bits; & 255 keeps negative bytes from
            // sign-extending.
            int nb = (b[x] & 255);
            nb <<= 8;

            nb |= (b[x + 1] & 255);
            nb <<= 8;

            nb |= (b[x + 2] & 255);

            // Characters come out low 6 bits first, the reverse of the packing order; decodeChunk
            // reads them back the same way.
            String s = encodeChunk(nb, 4);

            sb.append(s);

            x += 3;
            r -= 3;
        }

        if (r == 2) {
            int nb = (b[x] & 255);
            nb <<= 8;
            nb |= (b[x + 1] & 255);

            String s = encodeChunk(nb, 3);

            sb.append(s);
        }

        if (r == 1) {
            int nb = (b[x] & 255);

            String s = encodeChunk(nb, 2);

            sb.append(s);
        }

        return sb.toString();
    }


    /**
     * Processes a chunk of BASE64 stream.
     *
     * @param b     byte array
     * @param o     offset
     * @param count number of bytes
     * @return unpacked value
     */
    private static final long decodeChunk(byte b[], int o, int count) {
        long a = 0;
        int i = 0;

        while (count > 0) {
            byte x = b[o++];

            long nx = 0;

            // '.' stays 0 as the default, '/' is 1, digits 2-11, upper case 12-37, lower case
            // 38-63, matching ALPHABET.
            if (x == '/') {
                nx = 1;
            }

            if (x >= '0' && x <= '9') {
                nx = x - '.';
            }

            if (x >= 'A' && x <= 'Z') {
                nx = x - 'A' + 12;
            }

            if (x >= 'a' && x <= 'z') {
                nx = x - 'a' + 38;
            }

            // Char k of the chunk lands at bit 6*k, mirroring encodeChunk.
            nx <<= i;

            i += 6;

            a += nx;

            count--;
        }

        return a;
    }


    /**
     * Encodes packed bytes into characters.
     *
     * @param a      packed bytes
     * @param nchars number of output characters
     * @return BASE64 string
     */
    private static final String encodeChunk(long a, int nchars) {
        StringBuffer sb = new StringBuffer(nchars);

        while (nchars > 0) {
            int v = (int) (a & 63);

            char c = ALPHABET[v];

            sb.append(c);

            a >>= 6;

            nchars--;
        }

        return sb.toString();
    }
}
