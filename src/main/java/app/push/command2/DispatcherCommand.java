package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

/**
 * Command 2015: switch the server environment of a service type.
 */
public class DispatcherCommand extends PushCommand {

    private int environment;
    private int serviceType;

    public DispatcherCommand() {
        super(2015);
    }

    /** Environments 1 to 4; 1 to 3 are the debug ones. */
    public static boolean isValidEnvironment(int environment) {
        return environment >= 1 && environment <= 4;
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.environment = request.getInt("environment", -1);
        this.serviceType = request.getInt("service_type", -1);
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putInt("environment", environment);
        request.putInt("service_type", serviceType);
    }

    public int getEnvironment() {
        return environment;
    }

    public int getServiceType() {
        return serviceType;
    }

    @Override
    public String toString() {
        return "DispatcherCommand";
    }
}
