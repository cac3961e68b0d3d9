package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

/**
 * The environment switched to, sent back to the app that asked for it (code 2016).
 */
public class DispatcherResultCommand extends PushCommand {

    private int environment;
    private int serviceType;

    public DispatcherResultCommand() {
        super(2016);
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

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public String toString() {
        return "DispatcherResultCommand";
    }
}
