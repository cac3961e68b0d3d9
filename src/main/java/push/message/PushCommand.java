package push.message;

import android.content.Intent;
import android.text.TextUtils;

/**
 * A command between a client app and the push service. Its id picks the command and the task in
 * PushServerFactory, and is the "command" extra on the wire; the sending package travels as
 * "client_pkgname". Subclasses carry their own extras in readFrom/writeTo.
 */
public abstract class PushCommand {

    private final int commandId;
    private String packageName;
    private int userId;

    public PushCommand(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }

    /**
     * Task ids are the command ids.
     */
    public int getTaskId() {
        return commandId;
    }

    public long getDelay() {
        return 0L;
    }

    /** The sending package. */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Upstage commands run only through UpstageService; PushService refuses them.
     */
    public boolean isInternalCommand() {
        return false;
    }

    /**
     * Fills the command from a received request: sender, user, then the subclass's extras.
     */
    public final void readFromBundle(PushRequest request) {
        this.packageName = request.getPkgName();
        this.userId = request.getUserId();
        readFrom(request);
    }

    /**
     * Writes the command into the intent's extras, keeping extras already on it.
     */
    public final void fillIntent(Intent intent) {
        PushRequest request = new PushRequest(packageName, intent.getPackage(), intent.getExtras(), userId);
        request.putInt("command", commandId);
        if (!TextUtils.isEmpty(packageName)) {
            request.putString("client_pkgname", packageName);
        }
        writeTo(request);
        intent.putExtras(request.getBundle());
    }

    protected abstract void readFrom(PushRequest request);

    protected abstract void writeTo(PushRequest request);
}
