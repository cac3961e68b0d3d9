/*
 * Carries one account-clients string under the "account_clients" key: writeTo stores the field and
 * readFrom restores it on the other side. The command id comes either from a bind flag or from a
 * caller that already knows it.
 */
package app.push.command;

import push.message.PushCommand;
import push.message.PushRequest;

public class BindSystemAccountCommand extends PushCommand {
    private String accountClients;

    /**
     * Example: passing false gives command id 1002.
     */
    public BindSystemAccountCommand(boolean bind) {
        super(bind ? 1001 : 1002);
    }

    public BindSystemAccountCommand(int commandId) {
        super(commandId);
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.accountClients = request.getString("account_clients");
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putString("account_clients", accountClients);
    }

    public String getAccountClients() {
        return accountClients;
    }

    public void setAccountClients(String accountClients) {
        this.accountClients = accountClients;
    }

    @Override
    public String toString() {
        return "BindSystemAccountCommand";
    }
}
