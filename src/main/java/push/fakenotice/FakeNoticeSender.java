package push.fakenotice;

import android.content.Intent;

public interface FakeNoticeSender {
    /**
     * An implementation may build its own intent and ignore the one passed.
     */
    void sendFakeNotice(Intent intent);
}
