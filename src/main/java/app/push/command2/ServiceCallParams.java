package app.push.command2;

import android.content.Intent;

import com.google.gson.Gson;
import com.vivo.pushcommon.model.NotificationSettings;

import app.util2.ObjectJsonUtil;
import push.message.PushCommand;
import push.message.PushRequest;

/**
 * Command 2001: a fake notice's click, carried in the notice's intent to the push service, which
 * passes it on to the app named as its package.
 */
public class ServiceCallParams extends PushCommand {

    private String servicePackage;
    private long notifyId;
    private NotificationSettings settings;
    private String notificationJson;

    public ServiceCallParams() {
        super(2001);
    }

    public ServiceCallParams(String servicePackage, long notifyId, NotificationSettings settings) {
        this();
        this.servicePackage = servicePackage;
        this.notifyId = notifyId;
        this.settings = settings;
    }

    public String getServicePackage() {
        return servicePackage;
    }

    public long getNotifyId() {
        return notifyId;
    }

    /** The notification settings read back from the intent. */
    public NotificationSettings getNotificationSettings() {
        if (settings == null && notificationJson != null) {
            settings = new Gson().fromJson(notificationJson, NotificationSettings.class);
        }
        return settings;
    }

    /** Serializes the notification settings for the intent. */
    public void prepare() {
        this.notificationJson = settings == null ? null : ObjectJsonUtil.toJson(settings);
    }

    /** Writes this command into the intent that the notice starts. */
    public void setIntent(Intent intent) {
        if (notificationJson == null) {
            prepare();
        }
        fillIntent(intent);
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.servicePackage = request.getString("service_package");
        this.notifyId = request.getLong("notify_id", -1L);
        this.notificationJson = request.getString("notification_v1");
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putString("service_package", servicePackage);
        request.putLong("notify_id", notifyId);
        request.putString("notification_v1", notificationJson);
    }

    @Override
    public String toString() {
        return "ServiceCallParams";
    }
}
