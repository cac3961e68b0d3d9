/*
 * Relays JobScheduler job lifecycle events to a client through a Messenger. A start intent
 * carrying the Messenger stores it first. Each started job then sends message 1 at once, and
 * message 2 about 500 ms later, after which the job is finished without reschedule. Jobs that run
 * before any start intent has delivered a Messenger only log.
 */
package com.vivo.push.sdk.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.util2.Logger2;

@TargetApi(value = 21)
public class CommonJobService extends JobService {

    private static final String logTag = CommonJobService.class.getSimpleName();
    /**
     * Set only by onStartCommand, so it stays null until a start intent supplies it; a later start
     * intent with the extra replaces it.
     */
    private Messenger messenger;

    /**
     * 通过Messenger回传消息
     *
     * @param messageID 消息编码
     * @param params    消息
     */
    private void sendToClient(int messageID, Object params) {
        if (messenger == null) {
            Logger2.d(logTag, "Service is bound, not started. There's no callback to send a message to.");
            return;
        }
        Message message = Message.obtain();
        message.what = messageID;
        message.obj = params;
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Logger2.info(logTag, "Error passing service object back to activity.");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.d(logTag, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.d(logTag, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        try {
            if (intent != null && intent.hasExtra("com.vivo.push.MESSENGER_INTENT_KEY")) {
                messenger = (Messenger) intent.getParcelableExtra("com.vivo.push.MESSENGER_INTENT_KEY");
            }
        } catch (Exception e) {
            Logger2.info(logTag, "onStartCommand: " + e.getMessage());
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        sendToClient(1, params);
        // The Handler binds to the looper of the thread calling onStartJob. Returning true keeps
        // the job running until this runnable calls jobFinished with false, so the job is not
        // rescheduled.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendToClient(2, params);
                jobFinished(params, false);
            }
        }, 500);
        Logger2.d(logTag, "on start job: " + params.getJobId());
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger2.d(logTag, "on stop job: " + params.getJobId());
        return false;
    }
}
