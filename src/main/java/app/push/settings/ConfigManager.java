package app.push.settings;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.provider.Settings;

import app.util2.Logger2;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MessageStore;

/**
 * Settings the service reads from the system and refreshes with the server config: the name of
 * the default notification ringtone that notifications for client apps carry.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private Context context;
    private volatile String defaultRingtoneName;
    /** End of the server's connect window (CWP, "07:00-23:00") in ms after midnight; -1 unread. */
    private volatile long displayEndOffset = -1L;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void load(Context context) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_NOTIFICATION_URI);
            defaultRingtoneName = ringtone == null ? null : ringtone.getTitle(context);
        } catch (Exception e) {
            Logger2.warn("ConfigManager", "load default ringtone error: " + e.getMessage());
        }
    }

    public void refreshConfig(Context context) {
        load(context);
    }

    public String getDefaultRingtoneName() {
        if (defaultRingtoneName == null && context != null) {
            load(context);
        }
        return defaultRingtoneName;
    }

    /** Reads the end of the CWP window; an unreadable window leaves 0, so callers use 23:00. */
    public void refreshCwpConfig(Context context) {
        long offset = 0L;
        try {
            String window = ServerConfigManagerImpl.getInstance(context).getWindowPeriod();
            String[] end = window.substring(window.indexOf('-') + 1).trim().split(":");
            offset = (Long.parseLong(end[0].trim()) * 60L + Long.parseLong(end[1].trim())) * 60000L;
        } catch (Exception e) {
            Logger2.warn("ConfigManager", "refreshCwpConfig error: " + e.getMessage());
        }
        displayEndOffset = offset;
    }

    public long getDisplayEndOffset() {
        if (displayEndOffset < 0L && context != null) {
            refreshCwpConfig(context);
        }
        return Math.max(displayEndOffset, 0L);
    }

    /**
     * A pass-through message may still be handed on while the time now lies in its display window
     * (1017, "not in the window", otherwise). An unset start or end leaves that side open.
     */
    public boolean isTransparentAllowed(MessageStore.StoredMessage message) {
        long now = System.currentTimeMillis();
        long start = message.getReceiveTime();
        long end = message.getDisplayEndTime();
        return (start <= 0L || now >= start) && (end <= 0L || now <= end);
    }
}
