/*
 * JNI wrapper around a native zstd library that represents encode and decode streams as long
 * handles. A caller creates a stream, feeds it buffers (whole-buffer encode or decode, in-place
 * decode into a caller buffer, or dictionary chunks), and then frees the handle. The file helpers
 * run that sequence over a file in fixed-size chunks. Library loading is tracked in static state
 * shared by all callers. Only the stream create and free methods check it before calling native
 * code.
 */
package com.vivo.vzstd;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZstdExtUtils {

    private final static String TAG = "V-AppStore.ZstdExtUtils";
    /**
     * Set once the library loads, after which isLoadReady returns true without retrying.
     */
    private static boolean sIsLoadReady = false;
    /**
     * Counts load attempts, including the one from the static block. After MAX_TRY_TIMES failures,
     * isLoadReady stops trying and keeps returning false.
     */
    private static int sTryTime = 0;
    private static final int MAX_TRY_TIMES = 5;
    static {
        // Runs at class initialization, so a successful load happens before any method of this
        // class executes.
        isLoadReady();
    }

    public static boolean isLoadReady() {
        // Retries only while the library is unloaded and under the limit. After five failures (the
        // static attempt plus four later calls), every call returns false without touching
        // loadLibrary.
        if (!sIsLoadReady && sTryTime < MAX_TRY_TIMES) {
            sTryTime ++;
            try {
                // Throwable is caught because a missing or incompatible library is reported as an
                // Error such as UnsatisfiedLinkError, not as an Exception.
                System.loadLibrary("zstd_ext");
                sIsLoadReady = true;
                Log.d(TAG, "load library finish ");

            } catch(Throwable e) {
                Log.e(TAG, "load failed ", e);
                sIsLoadReady = false;
            }
        }
        return sIsLoadReady;
    }

    /**
     * 简化流程：创建ZSTD Decode Stream，执行解码，释放Native Stream，
     * 并以byte形式直接返回解码后的数据
     *
     */
    public static byte[] zstdDecodeSimple(byte[] inputBuffer) throws ZstdException {
        // Throws ZstdException before any native work if the library is not loaded.
        long cstreamNativeP = ZstdExtUtils.zstdExtCreateDStream();
        byte[] outputBuffer;
        // The whole input goes through one decode call, and the stream is freed right after, so no
        // state carries over to later calls.
        outputBuffer = zstdExtDecode(cstreamNativeP, inputBuffer, inputBuffer.length);
        ZstdExtUtils.zstdExtFreeDStream(cstreamNativeP);

        return outputBuffer;
    }

    /**
     * native:zstdExtLoadDict
     * 向解码流的字典环境写入一段字典内容
     *
     * @param dstreamNativeP
     * 解码流
     * @param dict
     * 字典内容
     */
    public static void zstdExtLoadDict(long dstreamNativeP, byte[] dict) {
        // No load check is made here; the handle must come from zstdExtCreateDStream, which does
        // that check.
        zstdExtLoadDictNative(dstreamNativeP, dict);
    }

    /**
     * native:zstdExtLoadDictInit
     * 初始化字典环境，在此操作后调用zstdExtLoadDictFinish前，每次调用
     * zstdExtLoadDict都会向该环境里写入一段字典内容，最终获得完整字典
     *
     * @param dstreamNativeP
     * 解码流
     */
    public static void zstdExtLoadDictInit(long dstreamNativeP) {
        zstdExtLoadDictInitNative(dstreamNativeP);
    }

    /**
     * native:zstdExtLoadDictFinish
     * 结束字典写入
     *
     * @param dstreamNativeP
     * 解码流
     */
    public static void zstdExtLoadDictFinish(long dstreamNativeP) {
        zstdExtLoadDictFinishNative(dstreamNativeP);
    }

    /**
     * @throws ZstdException
     * Creates a C-style pointer to encodeStream instance via Native method.
     *
     */
    public static long zstdExtCreateCStream(int threadNum, int windowLog) throws ZstdException {
        // threadNum and windowLog are passed to the native encoder unchanged.
        if (!isLoadReady()) {
            throw (new ZstdException("loading error!"));
        }
        return zstdExtCreateCStreamNative(threadNum, windowLog);
    }

    /**
     * @throws ZstdException
     * Creates a C-style pointer to decodeStream instance via Native method.
     *
     */
    public static long zstdExtCreateDStream() throws ZstdException {
        if (!isLoadReady()) {
            throw (new ZstdException("loading error!"));
        }
        return zstdExtCreateDStreamNative();
    }    

    /**
     * Decode.
     *
     */
    public static byte[] zstdExtDecode(long dstreamNativeP, byte[] inputBuffer, int inputSize) {
        // No load check: a valid decode handle implies the library loaded when the handle was
        // created. The ZstdTestCase examples catch a ZstdException thrown from this call even
        // though none is declared.
        return zstdExtDecodeNative(dstreamNativeP, inputBuffer, inputSize);
    }

    /**
     * in place decode.
     *
     */
    public static int zstdExtDecodeInplace(long dstreamNativeP, byte[] inBuf, int i, int available, byte[] outBuf, int outOff, int len) {
        // Decodes inBuf from offset i up to the end offset available, writing into outBuf from
        // outOff for at most len bytes.
        zstdExtDecodeInplaceNative(dstreamNativeP, inBuf, i, available, outBuf, outOff, len);
        // The return value comes from a second native query; callers use it as the byte count
        // written when outOff is 0, and they read the input position through
        // zstdExtGetInplaceInputOffset.
        return zstdExtGetInplaceOutputOffset(dstreamNativeP);
    }


    /**
     * Encode.
     *
     */
    public static byte[] zstdExtEncode(long cstreamNativeP, byte[] inputBuffer, int inputSize) {
        return zstdExtEncodeNative(cstreamNativeP, inputBuffer, inputSize);
    }

    /**
     * Encode finish.
     *
     */
    public static byte[] zstdExtEncodeFinish(long cstreamNativeP) {
        // zstdEncodeSimple calls this once after the last chunk and writes its bytes before
        // freeing the stream.
        return zstdExtEncodeFinishNative(cstreamNativeP);
    }

    /**
     * @throws ZstdException
     * Frees Cstream.
     *
     */
    public static void zstdExtFreeCStream(long cstreamNativeP) throws ZstdException {
        // Freeing also calls native code, so the same load check guards it.
        if (!isLoadReady()) {
            throw (new ZstdException("loading error!"));
        }
        zstdExtFreeCStreamNative(cstreamNativeP);
    }
    
    /**
     * @throws ZstdException
     * Frees dstream.
     *
     */
    public static void zstdExtFreeDStream(long dstreamNativeP) throws ZstdException {
        if (!isLoadReady()) {
            throw (new ZstdException("loading error!"));
        }
        zstdExtFreeDStreamNative(dstreamNativeP);
    }

    /**
     * get inplace input.
     *
     */
    public static int zstdExtGetInplaceInputOffset(long dstreamNativeP) {
        // Callers compare this position with the available end to tell when a block's input has
        // been consumed.
        return zstdExtGetInplaceInputOffsetNative(dstreamNativeP);
    }

    /**
     * get inplace output.
     *
     */
    public static int zstdExtGetInplaceOutputOffset(long dstreamNativeP) {
        return zstdExtGetInplaceOutputOffsetNative(dstreamNativeP);
    }

    /**
     * Loads dstream.
     *
     */
    public static void zstdExtLoadDStream(long dstreamNativeP, byte inputBuffer[]) {
        zstdExtLoadDStreamNative(dstreamNativeP, inputBuffer);
    }


    /**
     * Saves dStream.
     *
     */
    public static byte[] zstdExtSaveDStream(long dstreamNativeP) {
        return zstdExtSaveDStreamNative(dstreamNativeP);
    }


    /**
     * Encode Simple.
     *
     */
    public static void zstdEncodeSimple(String inputPath, String outPutPath, int threadNum,
                                        int windowLog) throws ZstdException, IOException {
        // The default chunk is 1 << 22 = 4194304 bytes (4 MiB).
        zstdEncodeSimple(inputPath, outPutPath, threadNum, windowLog, 1 << 22);
    }

    /**
     * Encode Simple.
     *
     */
    public static void zstdEncodeSimple(String inputPath, String outPutPath, int threadNum,
                                        int windowLog, int buffSize) throws ZstdException, IOException {

        File inputFile = new File(inputPath);
        File outputFile = new File(outPutPath);

        // Old output is deleted before the input check, so a missing input leaves no output file.
        if (outputFile.exists()){
            outputFile.delete();
        }
        if (!inputFile.exists()) {
            Log.e(TAG,"inputPath not exist");
            return;
        }
        outputFile.createNewFile();
        FileInputStream in = new FileInputStream(inputFile);
        FileOutputStream out = new FileOutputStream(outputFile);

        // Created after both files are open; a failed library load throws here before any data is
        // read.
        long cStreamNativeP = zstdExtCreateCStream(threadNum, windowLog);
        byte[] inputBuffer = new byte[buffSize];
        byte[] outputBuffer;

        long readOffset = 0;
        int inputSize = 0;

        // The length is kept as a long, so a length of 2^31 bytes or more is read in full.
        long fileLen = inputFile.length();

        while (readOffset < fileLen) {
            // Each chunk is buffSize bytes except the last: a 10 MiB file with 4 MiB buffers is
            // read as 4, 4 and 2 MiB. The min never exceeds buffSize, so the int cast cannot
            // overflow.
            inputSize = (int) Math.min(buffSize, fileLen - readOffset);
            int alreadyRead = 0;
            // read may return fewer bytes than asked, so this loop fills the chunk before
            // encoding. If the stream ends before the expected length, error id -181 is raised.
            while (alreadyRead < inputSize) {
                int readLen = in.read(inputBuffer, alreadyRead, inputSize - alreadyRead);

                if (readLen == -1) {
                    throw (new ZstdException(-181,"Fail to read more data."));
                }
                alreadyRead += readLen;
            }
            // Only the first inputSize bytes count; past that, the buffer may still hold bytes
            // from the previous chunk.
            outputBuffer = zstdExtEncode(cStreamNativeP, inputBuffer, inputSize);
            out.write(outputBuffer, 0, outputBuffer.length);
            readOffset += inputSize;
        }

        // For an empty input file the loop never runs, and this call alone produces the output.
        outputBuffer = zstdExtEncodeFinish(cStreamNativeP);
        out.write(outputBuffer, 0, outputBuffer.length);

        // The stream is freed before the files are closed.
        ZstdExtUtils.zstdExtFreeCStream(cStreamNativeP);
        in.close();
        out.close();

    }

    
    /**
     * 解压单个zstd文件。注意：输入输出路径不能重合，缓冲区大小默认4194304 byte
     *
     */
    public static void zstdDecodeSimple(String inputPath, String outPutPath)
            throws ZstdException, IOException {
        zstdDecodeSimple(inputPath, outPutPath, 1 << 22);
    }

    /**
     * 解压单个zstd文件。注意：输入输出路径不能重合
     *
     */
    public static void zstdDecodeSimple(String inputPath, String outPutPath, int buffSize)
            throws ZstdException, IOException {

        File inputFile = new File(inputPath);
        File outputFile = new File(outPutPath);

        // If both paths name the same file, the input is deleted here and the next check returns
        // without producing output.
        if (outputFile.exists()){
            outputFile.delete();
        }
        if (!inputFile.exists()) {
            Log.e(TAG,"inputPath not exist");
            return;
        }
        outputFile.createNewFile();
        FileInputStream in = new FileInputStream(inputFile);
        FileOutputStream out = new FileOutputStream(outputFile);

        // Despite its name, this variable holds a decode stream, and it is freed with
        // zstdExtFreeDStream.
        long cStreamNativeP = zstdExtCreateDStream();

        byte[] inputBuffer = new byte[buffSize];
        byte[] outputBuffer;

        long readOffset = 0;
        int inputSize = 0;

        long fileLen = inputFile.length();

        while (readOffset < fileLen) {
            // Chunk sizing and the read loop below follow the encode path: chunks of buffSize, a
            // smaller last chunk, and error -181 on early end of input.
            inputSize = (int) Math.min(buffSize, fileLen - readOffset);

            int alreadyRead = 0;
            while (alreadyRead < inputSize) {
                int readLen = in.read(inputBuffer, alreadyRead,inputSize - alreadyRead );
                if (readLen == -1) {
                    throw (new ZstdException(-181,"Fail to read more data."));
                }
                alreadyRead += readLen;
            }

            // The same stream decodes every chunk, and each call's output is written right away
            // whatever its length.
            outputBuffer = zstdExtDecode(cStreamNativeP, inputBuffer, inputSize);
            out.write(outputBuffer, 0, outputBuffer.length);

            readOffset += inputSize;
        }
        // The decode path has no finish call; the stream is freed after the last chunk.
        ZstdExtUtils.zstdExtFreeDStream(cStreamNativeP);

        in.close();
        out.close();

    }

    /**
     * Frees Cstream via Native method.
     *
     */
    private static native void zstdExtFreeCStreamNative(long cstreamNativeP);

    /**
     * Frees dstream via Native method.
     *
     */
    private static native void zstdExtFreeDStreamNative(long dstreamNativeP);

    /**
     * Loads Dstream via Native method.
     *
     */
    private static native void zstdExtLoadDStreamNative(long dstreamNativeP, byte inputBuffer[]);

    /**
     * Loads Dict via Native method.
     *
     */
    private static native void zstdExtLoadDictNative(long dstreamNativeP, byte dict[]);

    /**
     * Finishes loading Dict via Native method.
     *
     */
    private static native void zstdExtLoadDictFinishNative(long dstreamNativeP);

    /**
     * Initializes loading Dict via Native method.
     *
     */
    private static native void zstdExtLoadDictInitNative(long dstreamNativeP);


    /**
     * Saves dStream via Native method.
     *
     */
    private static native byte[] zstdExtSaveDStreamNative(long dstreamNativeP);


    /**
     * Encodes cStream via Native method.
     *
     */
    private static native byte[] zstdExtEncodeNative(long cstreamNativeP, byte[] inputBuffer, int inputSize);
    /**
     * Native counterpart of zstdExtEncodeFinish.
     */
    private static native byte[] zstdExtEncodeFinishNative(long cstreamNativeP);

    /**
     * Decode dStream via Native method.
     *
     */
    private static native byte[] zstdExtDecodeNative(long dStreamNativeP, byte[] inputBuffer, int inputSize);


    /**
     * Creates a C-style pointer to cStream instance via Native method.
     *
     */
    private static native long zstdExtCreateCStreamNative(int threadnum, int windowlog);

    /**
     * Creates a C-style pointer to dStream instance via Native method.
     *
     */
    private static native long zstdExtCreateDStreamNative();

    /**
     * get inplace input offset from DStream Native method.
     *
     */
    private static native int zstdExtGetInplaceInputOffsetNative(long dStreamNativeP);

    /**
     * get inplace output offset from DStream Native method.
     *
     */
    private static native int zstdExtGetInplaceOutputOffsetNative(long dStreamNativeP);

    /**
     * get inplace decode.
     *
     */
    private static native void zstdExtDecodeInplaceNative(long dstreamNativeP, byte[] inBuf,
                                                          int i, int available, byte[] outBuf, int outOff, int len);


    /**
     * Invoke zstd cli in Android.
     *
     */
    public static int zstdInvokeCli(String[] args) {
        // Passes args straight to native code and returns its int result; no load check is made
        // first.
        return zstdInvokeCliNative(args);
    }
    private static native int zstdInvokeCliNative(String[] args);

}
