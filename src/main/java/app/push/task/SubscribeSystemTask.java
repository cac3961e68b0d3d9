/*
 * Subscribes the push connection to the topic for the system version named in the command, and
 * logs instead when the version is empty.
 */
package app.push.task;

import android.text.TextUtils;

import com.vivo.push.PushTask;

import app.push.command.BindSystemVersionCommand;
import push.message.PushCommand;
import app.util2.Logger2;
import ad.util.MqttAction;

class SubscribeSystemTask extends PushTask
{
    /**
     * 构造函数
     *
     * @param command 命令：BindSystemVersionCommand
     */
    SubscribeSystemTask(PushCommand command)
    {
        super(command);
    }

    /**
     * 执行任务
     *
     * @param command BindSystemVersionCommand的实例
     */
    @Override
    protected void execute(PushCommand command)
    {
        String clients = ((BindSystemVersionCommand) command).getSystemVersion();
        if (!TextUtils.isEmpty(clients))
        {
            // The topic is sver/ followed by the version, so version 9 gives sver/9, and the same
            // string is passed as the subscribe argument.
            String[] subs = { "sver/" + clients };
            MqttAction.getInstance(context).subscribe(null, subs, subs[0]);
        }
        else
        {
            Logger2.info(context, "需要订阅的系统信息不存在！");
        }
    }
}
