package registrar;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.PushCoreThread;
import com.vivo.push.PushServer;
import com.vivo.push.PushTask;
import com.vivo.push.restructure.PushCoreController;

import app.push.command2.PushStateInfo;
import app.push.task.PushServerFactory;
import app.util2.Logger2;
import push.manager.PushServiceInitManager;
import push.message.PushCommand;

/**
 * Hands commands to the push service they are meant for: this app's own commands go to PushServer
 * in process once our PushService runs, others (and ours before that) through a start intent to
 * the package's PushService.
 */
public class PushRegistrar {

    private static final PushServerFactory FACTORY = new PushServerFactory();

    private static volatile Context context;

    /**
     * Keeps the core's context for refresh.
     */
    public static void init() {
        context = PushCoreController.getInstance().getContext();
    }

    /**
     * After PushService was destroyed and bound again, starts the connection anew.
     */
    public static void refresh() {
        Context ctx = context;
        if (ctx != null) {
            sendCommand(ctx, ctx.getPackageName(), new PushStateInfo());
        }
    }

    public static void sendCommand(Context ctx, String pkg, PushCommand command) {
        if (ctx == null || command == null || TextUtils.isEmpty(pkg)) {
            Logger2.warn("PushRegistrar", "sendCommand ignored: " + command + " to " + pkg);
            return;
        }
        if (TextUtils.isEmpty(command.getPackageName())) {
            command.setPackageName(ctx.getPackageName());
        }
        // Until our own PushService has started the core, an own command starts that service.
        if (pkg.equals(ctx.getPackageName()) && !PushServiceInitManager.getInstance().isServiceStopped()) {
            PushServer.getInstance().sendCommand(command);
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(pkg);
        intent.setClassName(pkg, "com.vivo.push.sdk.service.PushService");
        command.fillIntent(intent);
        try {
            ctx.startService(intent);
        } catch (Exception e) {
            Logger2.warn("PushRegistrar", "start " + pkg + " failed: " + e.getMessage());
        }
    }

    /**
     * The sorting path (the server's thread setting with bit 0x2): the command's task goes to the
     * core thread as a plain runnable, so a later task with the same id does not replace it.
     */
    public static void dispatch(Context ctx, PushCommand command) {
        final PushTask task = FACTORY.createReceiverTask(command);
        if (task == null) {
            return;
        }
        if (ctx != null) {
            task.setContext(ctx);
        }
        PushCoreThread.postDelayed(task, command.getDelay());
    }
}
