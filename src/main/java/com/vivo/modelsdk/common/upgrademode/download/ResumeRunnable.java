/*
 * Asks the task's resumer whether downloading may resume, passing the running flag, and calls
 * download on the inner task when the answer is 0. Any other answer reposts this runnable on the
 * task's handler to try again 30 seconds later, and this repeats until it succeeds.
 */
package com.vivo.modelsdk.common.upgrademode.download;

import android.util.Log;

final class ResumeRunnable implements Runnable {
    final DownloadSupportWaitTask waitTask;

    ResumeRunnable(DownloadSupportWaitTask waitTask) {
        this.waitTask = waitTask;
    }

    @Override
    public final void run() {
        DownloadSupportWaitTask task = this.waitTask;
        DownloadResumer resumer = task.resumer;
        int resumeState = task.waitState;
        resumeState = resumer.checkCondition(task.isRunning());
        if (resumeState == 0) {
            Log.e("DownloadSupportWaitTask", task.taskTag + "resume periodically, resume success");
            if (task.downloadTask != null) {
                task.downloadTask.download();
            }
        } else {
            Log.e("DownloadSupportWaitTask", task.taskTag + "resume periodically, resume failed,resumeState = " + resumeState);
            task.handler.postDelayed(this, 30000);
        }
    }
}
