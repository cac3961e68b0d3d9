/*
 * Unsubscribes per-account topics. Every parsed account is marked disabled and written to the
 * account cache, then all of their oid/<openId> topics are removed in a single batch.
 */
package app.push.task;

import com.vivo.push.PushTask;

import java.util.List;

import app.push.command.BindSystemAccountCommand;
import app.push.settings.AccountCacheManager;
import app.model.AccountItem;
import app.util2.Logger2;
import ad.util.MqttAction;
import push.message.PushCommand;

/**
 * <p>解订阅账户信息</p>
 * 
 */
class UnsubscribeAccountTask extends PushTask
{
    /**
     * 构造函数
     *
     * @param command 命令：BindSystemAccountCommand
     */
    UnsubscribeAccountTask(PushCommand command)
    {
        super(command);
    }

    /**
     * 执行任务
     *
     * @param command BindSystemAccountCommand的实例
     */
    @Override
    protected void execute(PushCommand command)
    {
        String clients = ((BindSystemAccountCommand) command).getAccountClients();
        List<AccountItem> accounts = AccountCacheManager.getInstance(context).parseAccounts(clients);
        if (null != accounts && accounts.size() > 0)
        {
            for (AccountItem item : accounts)
            {
                // Accounts are disabled and stored before the unsubscribe call, so the cache
                // already shows them as disabled when the batch is sent.
                item.setEnabled(false);
            }
            AccountCacheManager.getInstance(context).setAccounts(accounts);

            int size = accounts.size();
            // subs is index-aligned with accounts, so subs[i] is the topic for accounts.get(i).
            String[] subs = new String[size];
            for (int i = 0; i < size; i ++)
            {
                AccountItem item = accounts.get(i);
                subs[i] = "oid" + "/" + item.getOpenId();
            }
            MqttAction.getInstance(context).unsubscribeBatch(null, subs, accounts.toArray());
        }
        else
        {
            // A null or empty parsed list only logs.
            Logger2.info(context, "需要解订阅的账户信息不存在！");
        }
    }
}
