/*
 * Three usage examples for ZstdExtUtils. Two feed a made-up 16-byte buffer to whole-buffer and
 * in-place decoding and log the error id of any ZstdException. The third decompresses a file chunk
 * by chunk through in-place decoding. Each one creates a decode stream first and frees it at the
 * end.
 */
package com.vivo.vzstd;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZstdTestCase {

//Example of how to catch a zstd exception
    public static void ExceptionTest() throws ZstdException {
        long dStreamNativeP = ZstdExtUtils.zstdExtCreateDStream();
        byte[] inputBuffer = new byte[16];//fake buff
        inputBuffer[1] = 5;//change 1 byte
        try {
            // the native decoder throws ZstdException without declaring it
            if (false) {
                // The dead throw is needed because the compiler rejects a catch clause for a
                // checked exception that nothing in the try can throw.
                throw (ZstdException) null;
            }
            ZstdExtUtils.zstdExtDecode(dStreamNativeP, inputBuffer,inputBuffer.length );
        } catch (ZstdException z) {
            // ErrorId is the numeric code carried by the exception, 0 when none was parsed or
            // given.
            Log.e("ZstdTestCase", String.valueOf(z.ErrorId()));
            z.printStackTrace();
        }
        // Placed after the catch, so the handle is released whether or not decoding threw a
        // ZstdException.
        ZstdExtUtils.zstdExtFreeDStream(dStreamNativeP);
    }

    //Example of how to catch a zstd exception in inplace decode
    public static void InplaceExceptionTest() throws ZstdException {
        long dStreamNativeP = ZstdExtUtils.zstdExtCreateDStream();
        byte[] inputBuffer = new byte[16];//fake buff
        byte[] outputBuffer = new byte[100];//fake buff
        inputBuffer[1] = 5;//change 1 byte
        try {
            // the native decoder throws ZstdException without declaring it
            if (false) {
                // Same compile-time reason as in ExceptionTest.
                throw (ZstdException) null;
            }
            // Starts at input offset 0, with all 16 bytes available and the full 100-byte output
            // buffer.
            ZstdExtUtils.zstdExtDecodeInplace(dStreamNativeP, inputBuffer,0, inputBuffer.length,outputBuffer, 0, outputBuffer.length );
        } catch (ZstdException z) {
            Log.e("ZstdTestCase", String.valueOf(z.ErrorId()));
            z.printStackTrace();
        }
        ZstdExtUtils.zstdExtFreeDStream(dStreamNativeP);
    }

    //Example of how to decompress zstd file in inplace mode
    public static void zstdDecodeInplaceTest(String inputPath, String outPutPath)
            throws ZstdException, IOException {

        File inputFile = new File(inputPath);
        File outputFile = new File(outPutPath);

        if (outputFile.exists()){
            outputFile.delete();
        }
        if (!inputFile.exists()) {
            Log.e("ZstdTestCase","inputPath not exist");
            return;
        }
        outputFile.createNewFile();
        FileInputStream in = new FileInputStream(inputFile);
        FileOutputStream out = new FileOutputStream(outputFile);

        long dStreamNativeP = ZstdExtUtils.zstdExtCreateDStream();

        // 4194304 bytes is 4 MiB, the same as the 1 << 22 default in ZstdExtUtils.
        byte[] inputBuffer = new byte[4194304];
        byte[] outputBuffer = new byte[4194304];

        long readOffset = 0;
        int inputSize = 0;

        long fileLen = inputFile.length();

        while (readOffset < fileLen) {

            // The last chunk is shorter; a 9 MiB file is read as 4, 4 and 1 MiB.
            inputSize = (int) Math.min(4194304, fileLen - readOffset);
            int alreadyRead = 0;
            while(alreadyRead < inputSize) {
                // read may stop short, so this loop fills the chunk; early end of input raises
                // error id -181.
                int readLen = in.read(inputBuffer, alreadyRead, inputSize - alreadyRead);
                if (readLen == -1) {
                    throw (new ZstdException(-181,"Fail to read more data."));
                }
                alreadyRead += readLen;
            }
            // Each new chunk starts decoding at offset 0.
            int inputOff = 0;
            while (true) {
                // A chunk may take several passes while the stream keeps reporting output; i is
                // the byte count placed in outputBuffer on this pass.
                int i = ZstdExtUtils.zstdExtDecodeInplace(dStreamNativeP, inputBuffer, inputOff,
                        inputSize,outputBuffer, 0, outputBuffer.length);
                // stop once the input is consumed and no more output comes
                if (inputOff == inputSize && i == 0) {
                    break;
                }
                // The new input position is read before writing, so the next pass resumes where
                // decoding stopped.
                inputOff = ZstdExtUtils.zstdExtGetInplaceInputOffset(dStreamNativeP);
                out.write(outputBuffer, 0, i);
            }
            readOffset = readOffset + inputSize;
        }
        // Freed only after every chunk is drained.
        ZstdExtUtils.zstdExtFreeDStream(dStreamNativeP);
        in.close();
        out.close();

    }
}
