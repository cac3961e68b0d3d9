/*
 * Turns incoming push requests into work. getCommandCode reads a numeric code from the request,
 * createReceiverCommand builds the matching command and fills it from the request, and
 * createReceiverTask picks the task class that will execute that command. Several codes share one
 * command class but get separate tasks, so the task switch is keyed on the command's own id.
 * createContentMessage is a separate path that parses a JSON payload from a Bundle and picks a
 * loader by a field of the parsed item; unknown codes yield null at each step.
 */
package app.push.task;

import android.os.Bundle;

import com.vivo.push.PushTask;

import org.json.JSONException;

import app.content.BundleLoader;
import app.json.JsonArrayCursor;
import app.cybelia.CybeLiaDialogTask;
import app.push.command.BindSystemAccountCommand;
import app.push.command.BindSystemVersionCommand;
import app.push.command.ConnectCommand;
import app.push.command.ExtensionPushCommand;
import app.push.command.PackageChangeCommand;
import app.push.command.PushVersionCheckCommand;
import app.push.command.RegisterClientCommand;
import app.push.command.RetryCommand;
import app.push.command2.AliasSubscribeCommand;
import app.push.command2.AppSubscribeCommand;
import app.push.command2.ConfigUpdateCommand;
import app.push.command2.DispatcherCommand;
import app.push.command2.MsgArriveCommand;
import app.push.command2.PushDCommand;
import app.push.command2.PushModeCommand;
import app.push.command2.PushStateInfo;
import app.push.command2.ResetCommand;
import app.push.command2.ServiceCallParams;
import app.push.command2.StatEvent;
import app.push.command2.StopServiceCommand;
import app.push.command2.TagCommand;
import app.switchsync.SyncSwitchTask;
import app.util2.Logger2;
import msg.cache.QueryRecentMsgTask;
import push.clientdata.AppStatusItem;
import push.message.CommandCodeMapper;
import push.message.PushCommand;
import push.message.PushRequest;
import push.usecase.UseCaseReportTask;
import sync.SyncProfileInfoTask;

public class PushServerFactory {

    private static final String TAG = "PushServerFactory";

    /**
     * Returns null for a null request or for a code with no case; otherwise the command type is
     * chosen by code, and readFromBundle runs only on a non-null command, so callers must
     * null-check the result before passing it to createReceiverTask.
     */
    public PushCommand createReceiverCommand(PushRequest bundleWapper) {
        PushCommand command = null;
        if (bundleWapper == null) {
            Logger2.warn(TAG, "createReceiverCommand error : bundleWapper is null");
            return null;
        }
        // The code comes from the numeric "command" entry or, when that is negative or absent,
        // from the "method" name through getCommandCode.
        int code = getCommandCode(bundleWapper);
        switch (code) {
            case 2001:
                command = new ServiceCallParams();
                break;
            // Paired codes (1001/1002, 2002/2003, 2004/2005, 2006/2007 and 1006 to 1008) pass the
            // code into one shared command class, and createReceiverTask later splits them into
            // distinct tasks.
            case 1001:
            case 1002:
                command = new BindSystemAccountCommand(code);
                break;
            case 1000:
                command = new BindSystemVersionCommand();
                break;
            case 2002:
            case 2003:
                command = new AppSubscribeCommand(code);
                break;
            case 2004:
            case 2005:
                command = new AliasSubscribeCommand(code);
                break;
            case 2006:
            case 2007:
                command = new TagCommand(code);
                break;
            case 0:
                command = new PushStateInfo();
                break;
            case 1003:
                command = new RegisterClientCommand();
                break;
            case 1005:
                command = new RetryCommand();
                break;
            case 1004:
                command = new ConnectCommand();
                break;
            case 2008:
                command = new StopServiceCommand();
                break;
            case 1006:
            case 1007:
            case 1008:
                command = new PackageChangeCommand(code);
                break;
            case 2024:
                command = new ExtensionPushCommand();
                break;
            case 2009:
                command = new ConfigUpdateCommand();
                break;
            case 2000:
                command = new PushVersionCheckCommand();
                break;
            case 2011:
                command = new PushModeCommand();
                break;
            case 2012:
                command = new ResetCommand();
                break;
            case 2013:
                command = new StatEvent();
                break;
            case 5:
                command = new MsgArriveCommand();
                break;
            case 2014:
                command = new PushDCommand();
                break;
            case 2015:
                command = new DispatcherCommand();
                break;
            default:
                break;
        }
        if (command != null) {
            command.readFromBundle(bundleWapper);
        }
        return command;
    }

    /**
     * The command must be non-null because getCommandId is called on it directly. Each code that
     * createReceiverCommand handles also has a case here; any other id logs a warning and returns
     * null.
     */
    public PushTask createReceiverTask(PushCommand command) {
        PushTask task = null;
        switch (command.getCommandId()) {
            case 2001:
                task = new ServiceCallTask(command);
                break;
            // Example: a request with command 1002 builds BindSystemAccountCommand(1002) and, if
            // its id reads back as 1002, lands on UnsubscribeAccountTask instead of
            // SubscribeAccountTask.
            case 1001:
                task = new SubscribeAccountTask(command);
                break;
            case 1002:
                task = new UnsubscribeAccountTask(command);
                break;
            case 1000:
                task = new SubscribeSystemTask(command);
                break;
            case 2002:
                task = new BindAppTask(command);
                break;
            case 2003:
                task = new UnbindAppTask(command);
                break;
            case 2004:
                task = new BindAliasTask(command);
                break;
            case 2005:
                task = new UnbindAliasTask(command);
                break;
            case 2006:
                task = new BindTagsTask(command);
                break;
            case 2007:
                task = new UnbindTagsTask(command);
                break;
            case 0:
                task = new DefaultTask(command);
                break;
            case 2009:
                task = new ConnectConfigUpdateTask(command);
                break;
            case 1005:
                task = new RetryByCodeTask(command);
                break;
            case 1004:
                task = new PushConnectTask(command);
                break;
            // Codes 1006, 1007 and 1008 all carry a PackageChangeCommand and route to
            // PackageAddTask, PackageRemovedTask and PackageReplaceTask in that order.
            case 1006:
                task = new PackageAddTask(command);
                break;
            case 1007:
                task = new PackageRemovedTask(command);
                break;
            case 1008:
                task = new PackageReplaceTask(command);
                break;
            case 2008:
                task = new StopServiceTask(command);
                break;
            case 1003:
                task = new RegisterClientTask(command);
                break;
            case 2000:
                task = new VersionCheckTask(command);
                break;
            case 2024:
                task = new OnExtensionNotificationTask(command);
                break;
            case 2011:
                task = new PushModeTask(command);
                break;
            case 2012:
                task = new ResetTask(command);
                break;
            case 2013:
                task = new ReporterTask(command);
                break;
            case 5:
                task = new MsgArriveTask(command);
                break;
            case 2014:
                task = new PushLogDumpTask(command);
                break;
            case 2015:
                task = new DispatcherTask(command);
                break;
            default:
                break;
        }
        if (task == null) {
            Logger2.warn(TAG, "createTask null, command = " + command);
        }
        return task;
    }

    /**
     * message must be non-null since getString is called on it directly. The "cf_content" string
     * is parsed as a JSON array into an AppStatusItem; a JSONException only prints its trace,
     * which leaves item null so the method returns null.
     */
    public BundleLoader createContentMessage(Bundle message, int cmd) {
        BundleLoader process = null;
        AppStatusItem item = null;
        
        try {
            item = AppStatusItem.CREATOR.create(new JsonArrayCursor(message.getString("cf_content")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(item != null){
            // The loader is picked by the parsed item's getUserId value; any value other than the
            // five listed returns null.
            switch(item.getUserId()){
                case 2017:
                    process = new SyncSwitchTask(message, cmd);
                    break;
                case 2019:
                    process = new UseCaseReportTask(message, cmd);
                    break;
                case 2020:
                    process = new SyncProfileInfoTask(message, cmd);
                    break;
                case 2021:
                    process = new QueryRecentMsgTask(message, cmd);
                    break;
                case 2022:
                    process = new CybeLiaDialogTask(message, cmd);
                    break;
                default:
                    break;
            }
        }
        return process;
    }

    /**
     * Prefers the integer under "command"; a missing entry falls back to the default -1, and any
     * negative value sends the lookup to CommandCodeMapper with the "method" string.
     */
    public int getCommandCode(PushRequest wapper) {
        if (wapper == null) {
            Logger2.warn(TAG, "createReceiverCommand error : bundleWapper is null");
            return -1;
        }
        int code = wapper.getInt("command", -1);
        // The test is < 0 rather than <= 0 because 0 is a real code, mapped to PushStateInfo and
        // DefaultTask. Example: command=2011 returns 2011 directly, while a request with no
        // command entry gives -1, so the method name decides.
        if (code < 0) {
            String method = wapper.getString("method");
            return CommandCodeMapper.toCommandCode(method);
        } else {
            return code;
        }

    }

}
