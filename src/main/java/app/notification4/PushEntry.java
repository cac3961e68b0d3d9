/*
 * Wraps a NotificationButtonCreator and a NotificationButtonClick, both built in the constructor,
 * and forwards each call to one of them: clicks go to the click handler, button lists come from
 * the creator.
 */
package app.notification4;

import android.content.Intent;

import com.vivo.push.docking.MessageStore.StoredMessage;
import com.vivo.pushcommon.model.NotificationButton;

import java.util.List;

public class PushEntry {
    NotificationButtonCreator helper;
    NotificationButtonClick scheduler;

    public PushEntry() {
        initComponents();
    }

    private void initComponents() {
        helper = new NotificationButtonCreator();
        scheduler = new NotificationButtonClick();
    }

    public void dispatch(Intent intent) {
        scheduler.onButtonClick(intent);
    }

    public List<NotificationButton> getNotificationButtons(StoredMessage storedMessage) {
        return helper.createButtons(storedMessage);
    }
}
