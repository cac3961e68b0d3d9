package app.push.command2;

import push.message.PushRequest;

/**
 * The result of an app bind or unbind, sent back to the client app: its app id, the device's
 * client id, the reg id and, on success, the token timeout. The request id is the one the app
 * sent with its request.
 */
public class ClientIdCommand extends OnReceiveCommand {

    private final boolean success;
    private String appId;
    private String clientId;
    private String regId;
    private String tokenTimeout;

    public ClientIdCommand(boolean success) {
        super(3);
        this.success = success;
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
        this.appId = request.getString("app_id");
        this.clientId = request.getString("client_id");
        this.regId = request.getString("reg_id");
        this.tokenTimeout = request.getString("token_timeout");
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        request.putBoolean("success", success);
        request.putString("app_id", appId);
        request.putString("client_id", clientId);
        request.putString("reg_id", regId);
        request.putString("token_timeout", tokenTimeout);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setTokenTimeout(String tokenTimeout) {
        this.tokenTimeout = tokenTimeout;
    }

    @Override
    public String toString() {
        return "ClientIdCommand";
    }
}
