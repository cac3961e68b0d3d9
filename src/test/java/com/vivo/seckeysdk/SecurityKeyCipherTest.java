package com.vivo.seckeysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/** A constructor token must name this app's package; another package, or a body too short for a header, is refused with 181. */
@RunWith(RobolectricTestRunner.class)
public class SecurityKeyCipherTest {

    @Test
    public void tokenOfAnotherPackageIsRefused() throws Exception {
        try {
            SecurityKeyCipher.getInstance(RuntimeEnvironment.getApplication(), header("com.example.other"));
            fail("token of another package accepted");
        } catch (SecurityKeyException e) {
            assertEquals(181, e.getErrorCode());
        }
    }

    @Test
    public void tokenShorterThanItsHeaderFieldsIsRefused() throws Exception {
        byte[] body = ByteBuffer.allocate(6).putInt(6).array();
        try {
            SecurityKeyCipher.getInstance(RuntimeEnvironment.getApplication(),
                    Base64.encodeToString(body, Base64.NO_WRAP | Base64.NO_PADDING));
            fail("short token accepted");
        } catch (SecurityKeyException e) {
            assertEquals(181, e.getErrorCode());
        }
    }

    /** Header layout read by analysis.ProtocolEntry: length, CRC32, version, mode, tag, package, name. */
    private static String header(String pkg) {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        fields.writeBytes(new byte[]{0, 1, 0, 0, 0, 4});
        for (String field : new String[]{"forConstructor", pkg, "name"}) {
            byte[] bytes = field.getBytes(StandardCharsets.UTF_8);
            fields.write(bytes.length);
            fields.writeBytes(bytes);
        }
        byte[] rest = fields.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(rest);
        ByteBuffer body = ByteBuffer.allocate(12 + rest.length);
        body.putInt(12 + rest.length).putLong(crc.getValue()).put(rest);
        return Base64.encodeToString(body.array(), Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
