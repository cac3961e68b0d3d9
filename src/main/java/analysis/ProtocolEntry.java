/*
 * Parses a Base64 protocol header into an entry and rejects it on the first failed check. The
 * checks run in order: overall length, a CRC32 over everything after byte 12, a version that must
 * be 1, the expected tag, and the protocol package against the running app. Cipher mode, name and
 * the optional extra, data key and signature are then read from length-prefixed fields. The
 * factories decode Base64 and differ only in the tag they require. resolveCipherMode keeps parsed
 * method headers in a static cache keyed by their Base64 text.
 */
package analysis;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.zip.CRC32;

import convert.BytesConverter;

public class ProtocolEntry {
    private Context context;
    private int version;
    /**
     * Every entry is built through create by the two Base64 factories, and both pass true, so the
     * CRC check runs for all entries built here.
     */
    private boolean checkCrc = true;
    private byte[] body = null;
    private String tag = "";
    private String protocolPackage = "";
    private String protocolName = "";
    /**
     * 保留字，协议名后面跟着的字符串:"xxxx"
     */
    private String protocolExtra = "";
    /**
     * These are the tag strings a header must carry, compared as UTF-8 text against the tag field.
     * Any other tag is rejected with code 181.
     */
    public static String constructorTag = "forConstructor";
    public static String methodTag = "forMethod";
    /**
     * This stays an empty array unless the header carries the optional data-key field, so
     * getDataKey does not return null after parsing.
     */
    private byte[] dataKey = new byte[0];
    private int cipherMode;

    /**
     * The cache is filled only after a successful parse, so a header that fails to parse is
     * decoded and checked again on every resolveCipherMode call.
     */
    private static HashMap<String, ProtocolEntry> entryCache = new HashMap<>();

    /**
     * UTF-8 support is required of every Java platform, so the UnsupportedEncodingException
     * handled in parseHeader is not expected here.
     */
    String charset = "UTF-8";

    private byte[] signature = new byte[0];

    /**
     * The empty check comes before any indexing. context and expectedPackage must be assigned
     * before parseHeader, because parseFields reads both to verify the package.
     */
    private ProtocolEntry(Context context, String appPackageName, byte[] body, boolean checkCrc, String tag) throws SecurityKeyException {
        if (body == null || body.length == 0) {
            throw new SecurityKeyException("Entry body must not be empty", 1000);
        }
        this.context = context;
        this.expectedPackage = appPackageName;
        this.body = body;
        this.checkCrc = checkCrc;
        //解析头内容
        parseHeader(tag);
    }

    /**
     * 返回method协议头加解密的mode
     */
    public static int resolveCipherMode(Context context, String keyName)  {
        // A parse failure is logged and not rethrown, so callers always get an int: either the
        // parsed mode or the fallback below.
        try {
            ProtocolEntry protocolEntry = entryCache.get(keyName);
            if (protocolEntry == null) {
                protocolEntry = ProtocolEntry.fromMethodBase64(context, null, keyName);
                entryCache.put(keyName, protocolEntry);
            }
            int cipherMode = protocolEntry.getCipherMode();
            Logger.logInfo("SecurityKey", "resetVivoCipher buildProtocolPackageForMethod cipherMode=" + cipherMode +
                    ",mode=" + SecurityKeyCipher.modeToString(cipherMode));
            return cipherMode;
        } catch (SecurityKeyException e) {
            Logger.logException("SecurityKey", "Error: " + e.getMessage(), e);
        }
        // The fallback mode is returned whenever decoding or any header check fails.
        return 4;
    }

    //from base64
    public static ProtocolEntry fromConstructorBase64(Context context, String appPackageName, String base64) throws SecurityKeyException {
        try {
            byte[] body = Base64.decode(base64, Base64.NO_PADDING | Base64.NO_WRAP);
            ProtocolEntry entry = ProtocolEntry.create(context, appPackageName, body, true, ProtocolEntry.constructorTag);
            return entry;
        } catch (IllegalArgumentException e) {
            Logger.logException("SecurityKey", "Error: " + e.getMessage(), e);
            // Malformed Base64 surfaces from Base64.decode as IllegalArgumentException. It is
            // rethrown as a SecurityKeyException with code -1000, so callers handle a single
            // exception type.
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
    }

    private static ProtocolEntry create(Context context, String appPackageName, byte[] body, boolean checkCrc, String tag) throws SecurityKeyException {
        return new ProtocolEntry(context, appPackageName, body, checkCrc, tag);
    }

    public static ProtocolEntry fromEncodedHeader(Context context, String encodedHeader)
            throws SecurityKeyException {
        // Passing a null package makes parseFields require the header package to equal the running
        // app's package exactly, rather than match as a prefix.
        return ProtocolEntry.fromConstructorBase64(context, null, encodedHeader);
    }

    public static ProtocolEntry fromMethodBase64(Context context, String appPackageName, String base64) throws SecurityKeyException {

        try {
            byte[] body = Base64.decode(base64, Base64.NO_PADDING | Base64.NO_WRAP);
            ProtocolEntry entry = ProtocolEntry.create(context, appPackageName, body, true, ProtocolEntry.methodTag);
            return entry;
        } catch (IllegalArgumentException e) {
            Logger.logException("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
    }

    public void setCipherMode(int cipherMode){
        this.cipherMode = cipherMode;
    }

    /**
     * readHeaderLength must run first: it guarantees at least 12 bytes, and verifyCrc sizes its
     * buffer as body.length - 12, which would be negative for shorter bodies.
     */
    protected void parseHeader(String tag) throws SecurityKeyException {
        //verified the header length,先简单的解析长度
        this.readHeaderLength();
        // 再具体的解析：CRC
        this.verifyCrc();
        // 解析其它字段
        try {
            // An encoding failure is only logged, which would leave the entry with whatever fields
            // were set before it.
            this.parseFields(tag);
        } catch (UnsupportedEncodingException e) {
            Logger.logException("SecurityKey", "Error: " + e.getMessage(), e);
        }
    }

    public void setDataKey(byte[] dataKey) {
        this.dataKey = dataKey;
    }

    public byte[] getBody() {
        return body;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    private String expectedPackage;

    /**
     * The layout is: bytes 0-3 header length, 4-11 CRC, 12-13 version, 14-17 cipher mode, 18 tag
     * length, then the tag. After the tag come one-byte-length-prefixed package, name and the
     * optional extra, data key and signature.
     */
    protected void parseFields(String tag) throws SecurityKeyException, UnsupportedEncodingException {
        byte[] tempB;
        //verify version
        int version = this.readVersion();
        if (version != 1) {
            throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + this.getClass(),
                    181);
        } else {
            this.setVersion(version);
        }
        byte[] body = getBody();
        // This guard is checked before reading the cipher mode from bytes 14-17 and the tag length
        // from byte 18.
        if (body.length < 17) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        tempB = new byte[4];
        System.arraycopy(body, 14, tempB, 0, 4);
        int cipherMode = BytesConverter.toInt(tempB);
        setCipherMode(cipherMode);
        //1个字节 标识tag的长度
        int tagLen = BytesConverter.toInt(new byte[]{body[18]});
        byte[] tagB = new byte[tagLen];
        if (body.length < 18 + tagLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        //拷贝tag到tagB中
        System.arraycopy(body, 19, tagB, 0, tagLen);
        String tagStr = new String(tagB, charset);

        //check tag
        if (!tag.equals(tagStr)) {
            throw new SecurityKeyException("Unsupported tag=" + tagStr + " for this Header + " + this.getClass(),
                    181);
        }
        setTag(tagStr);

        //解析出Protocol PackageName和Protocol Name
        int protocolPackageLen = BytesConverter.toInt(new byte[]{body[19 + tagLen]});
        byte[] protocolPackageB = new byte[protocolPackageLen];
        if (body.length < 19 + protocolPackageLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(body, 20 + tagLen, protocolPackageB, 0, protocolPackageLen);
        String protocolPackageStr = new String(protocolPackageB, charset);

        String app_package = context.getPackageName();
        // With no expected package, the header must name this app exactly. Otherwise the header
        // package only has to be a prefix of expectedPackage, so "com.example" passes for an
        // expectedPackage of "com.example.app".
        if (TextUtils.isEmpty(expectedPackage)) {
            //verify the package Name
            if (!app_package.equals(protocolPackageStr)) {
                throw new SecurityKeyException("Unsupported protocol_packageName of:" + protocolPackageStr + " for this Header + " + this.getClass() +
                        ",expected to be app_packageName=" + app_package + ", but " + protocolPackageStr,
                        181);
            }
        } else {
            //只校验包名前缀
            if (!expectedPackage.startsWith(protocolPackageStr)) {
                throw new SecurityKeyException("Unsupported protocol_packageName of:" + protocolPackageStr + " for this Header + " + this.getClass() +
                        ",expected to be " + expectedPackage + ", but " + protocolPackageStr,
                        181);
            }
        }
        setProtocolPackage(protocolPackageStr);

        int protocolNameLen = BytesConverter.toInt(new byte[]{body[20 + tagLen + protocolPackageLen]});
        byte[] protocolNameB = new byte[protocolNameLen];
        if (body.length < 21 + tagLen + protocolPackageLen + protocolNameLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(body, 21 + tagLen + protocolPackageLen, protocolNameB, 0, protocolNameLen);
        byte[] protocolNameStr = protocolNameB;
        setProtocolName(new String(protocolNameStr, charset));

        //解析protocolExtra
        if (21 + tagLen + protocolPackageLen + protocolNameLen < body.length) {
            int protocolExtraLen = BytesConverter.toInt(new byte[]{body[21 + tagLen + protocolPackageLen + protocolNameLen]});
            byte[] protocolExtraB = new byte[protocolExtraLen];
            if (body.length < 21 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen) {
                throw new SecurityKeyException("crypto header problem", 150);
            }
            System.arraycopy(body, 22 + tagLen + protocolPackageLen + protocolNameLen, protocolExtraB, 0, protocolExtraLen);
            setProtocolExtra(new String(protocolExtraB, charset));

            if (22 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen < body.length) {
                //dataKey 存在的话，只拿一个字节，要求位数小于一个字节
                int dataKeyLen = BytesConverter.toInt(new byte[]{body[22 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen]});
                byte[] dataKeyB = new byte[dataKeyLen];
                if (body.length < 22 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen + dataKeyLen) {
                    throw new SecurityKeyException("crypto header problem", 150);
                }
                System.arraycopy(body, 23 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen, dataKeyB, 0, dataKeyLen);

                setDataKey(dataKeyB);

                if (23 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen + dataKeyLen < body.length) {
                    //签名只读一个字节表示的长度
                    int signLen = BytesConverter.toInt(new byte[]{body[23 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen + dataKeyLen]});
                    byte[] signLenB = new byte[signLen];
                    if (body.length < 23 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen + dataKeyLen + signLen) {
                        throw new SecurityKeyException("crypto header problem", 150);
                    }
                    System.arraycopy(body, 24 + tagLen + protocolPackageLen + protocolNameLen + protocolExtraLen + dataKeyLen, signLenB, 0, signLen);
                    setSignature(signLenB);
                    return;
                }
                return;
            }
        }
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /**
     * verify a CRC if necessary
     */
    public boolean verifyCrc() throws SecurityKeyException {

        // When CRC checking is off, the entry is accepted without a checksum.
        if (!checkCrc) {
            return true;
        }

        byte[] body = this.body;
        if (body == null) {
            throw new SecurityKeyException("The haeder bytes must not be empty",
                    181);
        }
        // The stored checksum occupies bytes 4-11 and covers every byte from offset 12 to the end,
        // including the version, cipher mode and all string fields.
        byte[] expectedCrcB = new byte[8];
        byte[] verifyContent = new byte[body.length - 12];

        System.arraycopy(body, 4, expectedCrcB, 0, 8);
        System.arraycopy(this.body, 12, verifyContent, 0, this.body.length - 12);

        long expectedCrc = BytesConverter.toLong(expectedCrcB);
        CRC32 crc32 = new CRC32();
        crc32.update(verifyContent);
        long crc = crc32.getValue();
        // CRC32 yields a value from 0 to 2^32-1, so the 8 stored bytes must decode to exactly that
        // value for the header to pass.
        if (expectedCrc != crc) {
            throw new SecurityKeyException("header data verify failed，expect the CRC for " + expectedCrc + " but get" + crc,
                    1000);
        }
        return true;
    }

    /**
     * Requires at least 12 bytes, enough for the length and CRC prefixes, and a declared header
     * length in 1..body.length. Anything else fails with code 181.
     */
    protected int readHeaderLength() throws SecurityKeyException {
        if (this.body.length < 12) {
            throw new SecurityKeyException("Entry length too short:" + this.body.length,
                    181);
        }
        byte[] headerLenB = new byte[4];
        System.arraycopy(this.body, 0, headerLenB, 0, 4);
        int headerLen = BytesConverter.toInt(headerLenB);
        if (headerLen <= 0) {
            throw new SecurityKeyException("Illegal header length:" + headerLen,
                    181);
        }

        if (this.body.length < headerLen) {
            throw new SecurityKeyException("Header length great than entry length,entry length:" + this.body.length + ",header length:" + headerLen,
                    181);
        }
        return headerLen;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The version is the 2-byte field at offsets 12-13, the first bytes covered by the CRC.
     */
    protected int readVersion() throws SecurityKeyException {
        byte[] versionB = new byte[2];
        System.arraycopy(this.body, 12, versionB, 0, 2);
        return BytesConverter.toInt(versionB);
    }

    public void setProtocolPackage(String protocolPackage) {
        this.protocolPackage = protocolPackage;
    }

    public int getCipherMode() {
        return cipherMode;
    }
    /**
     * Maps protection codes 0, 1 and 2 to names. Any other value yields "UNKNOWN" rather than an
     * exception.
     */
    public static String protectionName(int protection) {
        switch (protection) {
            case 0:
                return "NONE";
            case 1:
                return "SDK_PROTECTION";
            case 2:
                return "APP_PROTECTION";
        }
        return "UNKNOWN";
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getProtocolExtra() {
        return protocolExtra;
    }

    public void setProtocolExtra(String protocolExtra) {
        this.protocolExtra = protocolExtra;
    }

    public byte[] getDataKey() {
        return dataKey;
    }
}
