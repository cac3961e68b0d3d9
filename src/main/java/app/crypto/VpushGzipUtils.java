/*
 * Compresses and decompresses byte arrays in GZIP format entirely in memory. Both public methods
 * return null instead of throwing on null input or on any failure. Every stream is closed through
 * closeQuietly, which logs close errors rather than passing them on.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.util2.Logger2;

public class VpushGzipUtils {
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger2.exception("VpushGzipUtils", "closeQuietly", e);
            }
        }
    }

    /**
     * 使用gzip进行压缩
     */
    public static byte[] compress(byte[] srcBytes) {
        if(srcBytes == null){
            Logger2.debug("VpushGzipUtils", "compress payload is null");
            return null;
        }
        try {
            byte[] outBytes = compressGzip(srcBytes);
            // Logs the sizes before and after; the after size is 0 when compression produced
            // nothing.
            Logger2.infoValues("VpushGzipUtils", "before compress str length :", srcBytes.length , "GZIP的 after compress size :", outBytes == null ? 0 : outBytes.length);
            return outBytes;
        } catch (Throwable th) {
            Logger2.exception("VpushGzipUtils", "gzip compress error :", th);
        }
        return null;
    }

    /**
     * 使用gzip进行压缩
     */
    private static byte[] compressGzip(byte[] data) {
        if(data == null){
            Logger2.debug("VpushGzipUtils", "compressGzip is null");
            return null;
        }
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // finish writes the remaining compressed data and the GZIP trailer into bos before its
            // bytes are copied; without it the output would be cut short.
            gzip.finish();
            return bos.toByteArray();
        } catch (Throwable th) {
            Logger2.exception("VpushGzipUtils", "gzip compressGzip error :", th);
        } finally {
            // The GZIP stream is closed before the buffer it writes into.
            closeQuietly(gzip);
            closeQuietly(bos);
        }
        return null;
    }

    /**
     * 解压gzip数据
     */
    public static byte[] decompress(byte[] data) {
        ByteArrayInputStream bis = null;
        GZIPInputStream gzip = null;
        ByteArrayOutputStream bos = null;
        try {
            // Input that lacks a GZIP header makes this constructor throw, and the catch turns
            // that into a null result.
            bis = new ByteArrayInputStream(data);
            gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            bos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read reports end of stream with -1. The collected
            // bytes are returned from inside the try, and the finally block still closes all three
            // streams.
            while (true) {
                int num = gzip.read(buf);
                if (num <= 0) {
                    return bos.toByteArray();
                }
                bos.write(buf, 0, num);
            }
        } catch (Throwable th) {
            Logger2.exception("VpushGzipUtils", "gzip decompress error :", th);
        } finally {
            closeQuietly(bos);
            closeQuietly(gzip);
            closeQuietly(bis);
        }
        return null;
    }
}
