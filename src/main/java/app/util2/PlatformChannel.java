package app.util2;

import android.content.Context;

/**
 * A channel is initialised with a Context and reports an integer id and type.
 */
public interface PlatformChannel {

    void init(Context context);

    int getChannelId();

    int getChannelType();

}
