package app.request;

import android.text.TextUtils;

/**
 * The encrypted connect credentials that RegisterControllerImpl builds for the MQTT CONNECT:
 * Base64 of the AES-encrypted client id and user name, and of the RSA-encrypted AES key and IV.
 */
public class ConnectParams2 {
    private final String clientId;
    private final String userName;
    private final String password;
    private final String iv;

    public ConnectParams2(String clientId, String userName, String password, String iv) {
        this.clientId = clientId;
        this.userName = userName;
        this.password = password;
        this.iv = iv;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getIv() {
        return iv;
    }

    /**
     * True when all four values are non-empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(userName)
                && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(iv);
    }
}
