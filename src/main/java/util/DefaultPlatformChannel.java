package util;

import android.content.Context;

import app.util2.PlatformChannel;

/**
 * The icons a client app ships for its push notifications, looked up in the app's own package:
 * drawable "push_small_icon" is the small (status bar) icon and drawable "push_notify_icon" the
 * summary icon. 0 means the app ships none.
 */
public class DefaultPlatformChannel implements PlatformChannel {
    private int smallIconRes;
    private int notifyIconRes;

    @Override
    public void init(Context context) {
        if (context == null) {
            return;
        }
        String pkgName = context.getPackageName();
        smallIconRes = context.getResources().getIdentifier("push_small_icon", "drawable", pkgName);
        notifyIconRes = context.getResources().getIdentifier("push_notify_icon", "drawable", pkgName);
    }

    @Override
    public int getChannelId() {
        return smallIconRes;
    }

    @Override
    public int getChannelType() {
        return notifyIconRes;
    }
}
