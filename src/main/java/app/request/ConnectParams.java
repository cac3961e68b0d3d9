/*
 * Mutable holder for one connection's identity, password bytes and server IP list, filled and read
 * by ConnectParamManager. Setters store the given references as they are, so the IP list is the
 * same object passed in, not a copy.
 */
package app.request;

import java.util.List;

public class ConnectParams {
    private String clientId = null;
    private String userName = null;
    private String publicKey = null;
    /**
     * Current and previous connection passwords; the previous one is null unless the manager just
     * generated a password and an earlier one existed.
     */
    private byte[] passwordBytes;
    private byte[] oldPasswordBytes;
    private List<String> ips;
    private boolean ready = false;
    public String getClientId() {
        return clientId;
    }

    public List<String> getIps() {
        return ips;
    }

    public byte[] getOldPasswordBytes() {
        return oldPasswordBytes;
    }

    public byte[] getPasswordBytes() {
        return passwordBytes;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isReady() {
        return ready;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public void setOldPasswordBytes(byte[] oldPasswordBytes) {
        this.oldPasswordBytes = oldPasswordBytes;
    }

    public void setPasswordBytes(byte[] passwordBytes) {
        this.passwordBytes = passwordBytes;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String toString() {
        // Password bytes and IPs are left out of the text.
        return "ConnectParams{mClientId=" + this.clientId + ", mUserName=" + this.userName + ", mPublicKey=" + this.publicKey + '}';
    }
}
