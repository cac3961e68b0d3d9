package push.fakenotice;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;

import app.push.DeviceInfoProvider;

public class UrlSkipChecker implements SkipChecker {

    private boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }

    @Override
    public int validate(String skipContent, IPushInterface.AppIdentity pushInterface, Context context, DeviceInfoProvider pushSettings, MessageStore.StoredMessage client) {
        return !isHttpUrl(skipContent) ? 2157 : 0;
    }

}
