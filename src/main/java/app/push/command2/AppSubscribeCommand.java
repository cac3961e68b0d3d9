package app.push.command2;

/**
 * 2002 binds the sending app (subscribes "app/<appId>"), 2003 unbinds it.
 */
public class AppSubscribeCommand extends BaseCommand {

    public AppSubscribeCommand(int commandId) {
        super(commandId);
    }

    public AppSubscribeCommand(boolean bind, String subToken, String packageName, int userId) {
        super(bind ? 2002 : 2003, subToken, packageName, userId);
    }

    @Override
    public String toString() {
        return "AppSubscribeCommand";
    }
}
