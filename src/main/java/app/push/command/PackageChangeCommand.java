/*
 * Carries a package name under "package_name", with a command id derived from a change type. The
 * changed flag is not touched by readFrom or writeTo, so it stays local to this object.
 */
package app.push.command;

import push.message.PushCommand;
import push.message.PushRequest;

public class PackageChangeCommand extends PushCommand {
    private String packageName;
    public boolean changed = false;

    public PackageChangeCommand(int type, String packageName, int userId) {
        // Example: type 2 gives id 1007, while any type other than 1, 2 or 3 gives -1.
        super(toCommandId(type));
        this.packageName = packageName;
        setUserId(userId);
    }

    public PackageChangeCommand(int commandId) {
        // Used when the id is already known. packageName stays null until readFrom fills it.
        super(commandId);
    }

    /**
     * Maps types 1 to 3 onto the consecutive ids 1006 to 1008.
     */
    private static int toCommandId(int type) {
        switch (type) {
            case 1:
                return 1006;
            case 2:
                return 1007;
            case 3:
                return 1008;
            default:
                return -1;
        }
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.packageName = request.getString("package_name");
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putString("package_name", packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public String toString() {
        return "PackageChangeCommand";
    }
}
