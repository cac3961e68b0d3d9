package push.fakenotice;

import android.content.Context;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;

import app.push.DeviceInfoProvider;

/**
 * 校验跳转内容，返回 0 表示通过，否则返回错误码
 */
public interface SkipChecker {
    /**
     * Implementations read only the arguments they need. UrlSkipChecker uses only skipContent.
     */
    int validate(String skipContent, IPushInterface.AppIdentity pushInterface, Context context, DeviceInfoProvider pushSettings, MessageStore.StoredMessage client);
}
