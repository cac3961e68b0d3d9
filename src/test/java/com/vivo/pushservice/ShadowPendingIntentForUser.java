package com.vivo.pushservice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The host's part of the hidden PendingIntent.getActivityAsUser, which Robolectric leaves
 * unshadowed: the same activity PendingIntent the platform builds, here for its one user.
 */
@Implements(PendingIntent.class)
public class ShadowPendingIntentForUser extends ShadowPendingIntent {
    @Implementation
    protected static PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags,
                                                     Bundle options, UserHandle user) {
        return PendingIntent.getActivity(context, requestCode, intent, flags, options);
    }
}
