package push.fakenotice;

import android.content.Context;
import android.os.Build;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;

import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.util2.CollectionUtils;

public class DeepLinkValidator implements SkipChecker {

    @Override
    public int validate(String skipContent, IPushInterface.AppIdentity pushInterface, Context context, DeviceInfoProvider pushSettings, MessageStore.StoredMessage client) {
        // A null settings argument falls back to the core settings.
        if (pushSettings == null) {
            pushSettings = DependencyManager.getInstance().getCoreSettings();
        }

        // A result of zero passes straight through. Only a failure reads the client, which must
        // then be non-null.
        int result = pushSettings.checkSkipContentParameter(skipContent, client);
        // 校验失败时：低于 Android 12 或未开启错误 deeplink 拦截，且非本地消息、已点击、目标包未安装，则放行
        return result != 0 && (Build.VERSION.SDK_INT < 31 || !DependencyManager.getInstance().getServerConfig().isInterceptErrorDeeplinkMsg()) && !client.isLocal() && client.isClicked() && !CollectionUtils.isPackageInstalled(context, client.getAppPackage()) ? 0 : result;
    }
}
