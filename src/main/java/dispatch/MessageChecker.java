/*
 * Contract for a checker that returns a result code and dispatches a message with a result
 * callback.
 */
package dispatch;

import com.vivo.push.docking.MessageStore.StoredMessage;

public interface MessageChecker {
    public int check(StoredMessage message);

    public void dispatch( StoredMessage message, ResultCallback callback);

}
