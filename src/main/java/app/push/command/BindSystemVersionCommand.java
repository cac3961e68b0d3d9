/*
 * Carries the system version string under the "sver" key with the fixed command id 1000. writeTo
 * stores the field and readFrom restores it, so setSystemVersion must run before sending or
 * writeTo passes null to putString.
 */
package app.push.command;

import push.message.PushCommand;
import push.message.PushRequest;

public class BindSystemVersionCommand extends PushCommand {
    private String systemVersion;

    public BindSystemVersionCommand() {
        super(1000);
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.systemVersion = request.getString("sver");
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putString("sver", systemVersion);
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    @Override
    public String toString() {
        return "BindSystemVersionCommand";
    }
}
