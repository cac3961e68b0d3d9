/*
 * Stand-in for the result type of the device maker's keystore extension on API 27 and below
 * (android.security.keymaster, in its framework only). This app runs on a later API, where the
 * code never receives it; it is here so the app's type check compiles.
 */
package android.security.keymaster;

public class VivoSecurityKeyResult {
    public int resultCode;
    public byte[] operateData;
    public int keyVersion;
    public String uniqueId;
    public byte[] publicKeyHash;
    public int needUpdateKey;
}
