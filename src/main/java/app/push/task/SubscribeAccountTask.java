/*
 * Subscribes the push connection to per-account topics. The account list in the command is parsed
 * and each account is checked against the account cache. Only accounts that are not cached, or are
 * cached as disabled, are enabled and subscribed in one batch.
 */
package app.push.task;

import java.util.ArrayList;
import java.util.List;

import com.vivo.push.PushTask;

import app.push.command.BindSystemAccountCommand;
import app.push.settings.AccountCacheManager;
import app.model.AccountItem;
import push.message.PushCommand;
import app.util2.Logger2;
import ad.util.MqttAction;

class SubscribeAccountTask extends PushTask
{
    /**
     * 构造函数
     *
     * @param command 命令：BindSystemAccountCommand
     */
    SubscribeAccountTask(PushCommand command)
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
            int size = accounts.size();
            List<Object> argList = new ArrayList<Object>();
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < size ; i++)
            {
                String openId = accounts.get(i).getOpenId();
                AccountItem item = AccountCacheManager.getInstance(context).findAccount(openId);
                // Accounts already cached and enabled are skipped; for example, with A cached as
                // enabled and B absent, only oid/B is subscribed.
                if (null == item || !item.isEnabled())
                {
                    if (null == item)
                    {
                        item = new AccountItem(openId);
                    } 
                    else
                    {
                        // A disabled cached entry is removed from the cache before it is
                        // re-enabled and subscribed.
                        AccountCacheManager.getInstance(context).removeAccount(item);
                    }
                    item.setEnabled(true);
                   
                    // Topics take the form oid/<openId>, and list and argList stay index-aligned,
                    // so each topic pairs with its account item.
                    list.add("oid" + "/" + openId);
                    argList.add(item);
                }
            }
            if (list.size() > 0)
            {
                // One batch call is made, and only when at least one topic was collected.
                MqttAction.getInstance(context).subscribeBatch(null, list.toArray(new String[list.size()]),
                        argList.toArray());
            }
        }
        else
        {
            Logger2.info(context, "需要订阅的账户信息不存在！");
        }
    }
}
