/*
 * Input-stream filter that decompresses zstd data from the wrapped stream and pushes the decoded
 * bytes to a caller's OutputStream. Each instance owns one native decode stream, created in the
 * constructor and released by close. readToWrite reads one compressed block and drives in-place
 * decoding until that block is drained.
 */
package com.vivo.vzstd;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZstdInputStream extends FilterInputStream {
    private final static String TAG = "V-AppStore.ZstdInput";
    private long maxTime = 1000L;
    private long createDStreamNativeP;
    public ZstdInputStream(InputStream inputStream) throws ZstdException {
        super(inputStream);
        // Throws ZstdException if the native library is not loaded, so no instance exists without
        // a handle.
        this.createDStreamNativeP = ZstdExtUtils.zstdExtCreateDStream();
    }

    @Override
    public void close() throws IOException {
        try {
            // Zeroing the handle after freeing lets close run again without a second free. A
            // failed free is logged, and the wrapped stream is still closed.
            if (createDStreamNativeP != 0) {
                ZstdExtUtils.zstdExtFreeDStream(this.createDStreamNativeP);
                this.createDStreamNativeP = 0;
            }
        } catch (ZstdException e) {
            Log.e(TAG, "close error", e);
        }
        super.close();
    }


    @Override
    public int read(byte[] bArr) throws IOException {
        return super.read(bArr);
    }


    public int readToWrite(byte[] inBuffer, byte[] outBuffer, OutputStream outputStream) throws IOException {

        // The return value is the compressed byte count read, not the decoded count. -1 means the
        // wrapped stream ended and nothing is decoded.
        int count = read(inBuffer);
        if (count == -1) {
            return count;
        }
        int i = 0;
        // rounds decoded after all input was consumed, capped by maxTime
        int count2 = 0;
        while (true) {
            int outIndex = ZstdExtUtils.zstdExtDecodeInplace(this.createDStreamNativeP, inBuffer, i, count, outBuffer, 0, outBuffer.length);
            if ((i == count && outIndex == 0) || count2 > maxTime) {
                return count;
            }
            if (i == count) {
                count2++;
            }
            // The input position is updated before writing. With count 100, a first call consuming
            // all 100 bytes and yielding 4096 writes those bytes; a next call at i == 100 yielding
            // 0 returns 100.
            i = ZstdExtUtils.zstdExtGetInplaceInputOffset(this.createDStreamNativeP);
            outputStream.write(outBuffer, 0, outIndex);
        }
    }
}
