/*
 * Command with the fixed id 2008 that names a package to stop; both constructors share the id, and
 * the name moves under the "package_name" key.
 */
package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

public class StopServiceCommand extends PushCommand {
    private String packageName;

    /**
     * The package name stays null here until readFrom fills it.
     */
    public StopServiceCommand() {
        super(2008);
    }

    public StopServiceCommand(String packageName) {
        super(2008);
        this.packageName = packageName;
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.packageName = request.getString("package_name");
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putString("package_name", this.packageName);
    }

    public String getStopPackageName() {
        return this.packageName;
    }

    @Override
    public String toString() {
        return "StopServiceCommand";
    }
}
