/*
 * Hooks that inspect a message around dispatch, each returning a DelayResult, plus a per-app flag
 * for skipping content checks.
 */
package dispatch;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore.StoredMessage;

public interface MessageInterceptor {
    DelayResult checkBeforeDispatch(StoredMessage message);

    boolean isSkipContent(IPushInterface.AppIdentity appIdentity);

    DelayResult checkDelay(StoredMessage message);

    DelayResult checkIntercept(StoredMessage message);

    DelayResult checkAfterDispatch(StoredMessage message);

}
