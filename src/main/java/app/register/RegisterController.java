/*
 * Declares the registration contract. It covers the environment check, the register request and
 * its default and retry variants, and access to the stored client id, user name, password and
 * public key. It also builds encrypted connection parameters from those values.
 */
package app.register;

import app.netconfig.ConnectInfoParser;
import app.request.ConnectParams2;
import app.result.Callback;

public interface RegisterController {

    boolean isEnvironmentOk();

    String getServerRegion();

    void requestRegister(int source, Callback callback);

    void registerDefault();

    void onRegisterInfoReceived(ConnectInfoParser parser);

    boolean isRegistered();

    byte[] getRegisterSecret();

    String getClientId();

    byte[] getPassword();

    String getUserName();

    void cancelRegister();

    boolean isRegistering();

    ConnectParams2 buildConnectParams();

    void setPushState(boolean pushState);

    /**
     * Whether the session was set up over the virtual SIM network (the state setPushState stored).
     */
    boolean isVirtualSimNet();


    boolean hasValidCredentials();

    void startRegister();

    void registerWithSource(int source);

    void registerRetry();
}
