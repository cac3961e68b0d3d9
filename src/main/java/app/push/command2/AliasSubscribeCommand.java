package app.push.command2;

import java.util.ArrayList;

import push.message.PushRequest;

/**
 * 2004 binds the aliases under "alias", 2005 unbinds them.
 */
public class AliasSubscribeCommand extends BaseCommand {

    private ArrayList<String> aliases;

    public AliasSubscribeCommand(int commandId) {
        super(commandId);
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
        this.aliases = request.getStringArrayList("alias");
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        request.putStringArrayList("alias", aliases);
    }

    public ArrayList<String> getAliasList() {
        return aliases;
    }

    @Override
    public String toString() {
        return "AliasSubscribeCommand";
    }
}
