package whitelist;

import com.vivo.push.restructure.PushCoreController;

import app.util2.PackageSelector;

/**
 * Packages allowed to send the service's internal commands (environment switch, reset): this app
 * and apps signed with its certificate.
 */
public class ClientWhitelist {

    private static final ClientWhitelist INSTANCE = new ClientWhitelist();

    public static ClientWhitelist getInstance() {
        return INSTANCE;
    }

    public boolean isAllowed(String packageName) {
        return PackageSelector.isPermitted(PushCoreController.getInstance().getContext(), packageName);
    }
}
