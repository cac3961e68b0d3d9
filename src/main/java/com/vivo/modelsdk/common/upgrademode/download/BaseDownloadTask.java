/*
 * Downloads one model file over HTTPS into a temporary file and reports the outcome through a
 * callback. run calls beforeDownload2 to check preconditions, then download. download first posts
 * the deploy id and hash to the update URL in resolveRealUrl to get a redirect target.
 * innerDownload2 then fetches that target, resuming with a Range header when a partial file
 * exists. transferData streams bytes to disk while watching the deadline and the cancel and pause
 * flags, then renames the temporary file to the final name. Each step records its result with
 * updateState, and afterDownload2 runs last to turn that state into one callback.
 */
package com.vivo.modelsdk.common.upgrademode.download;

import android.text.TextUtils;

import com.vivo.httpdns.HttpDnsSDKService;
import com.vivo.modelsdk.common.log.Logger;
import com.vivo.modelsdk.common.core.FileStorage;
import com.vivo.modelsdk.common.http.CommonParams;
import com.vivo.modelsdk.common.net.HttpConnector;
import com.vivo.modelsdk.common.net.PinnedSslSocketFactory;
import com.vivo.modelsdk.common.utils.IoUtils;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public abstract class BaseDownloadTask implements DownloadTask, Runnable {
    protected DownloadCallback callback;
    protected ProgressListener progressListener;
    protected DownloadConfig config;
    DownloadResumer resumer;
    protected String modelId;
    protected  String taskTag;
    private String requestParams;
    String downloadUrl;
    ModelUpdateInfo updateInfo;
    File targetFile;
    /**
     * Expected byte count from the update info, with non-positive sizes stored as 0; it is used
     * for progress ratios, for the progress step and for the final size check.
     */
    private long totalSize;

    protected long startTime;
    /**
     * Address of the real download, set by resolveRealUrl from the redirect Location header;
     * innerDownload2 reads it, so it must only run after resolveRealUrl has returned true.
     */
    private URL currentUrl;
    /**
     * Absolute time in epoch milliseconds after which transferData stops with code 8;
     * TaskBuilder.build sets it to the start time plus the configured timeout.
     */
    protected long deadline;

    protected DownloadState downloadState;
    protected DownloadStatusHolder unusedState;

    /**
     * These flags are volatile because cancel, and whatever sets paused, can run on other threads
     * than the download loop, which polls them between reads.
     */
    protected volatile boolean paused;
    protected volatile boolean finished;
    protected volatile boolean completed;
    private volatile boolean cancelled;
    /**
     * Set by DownloadManager.addTask from network availability, and passed to the resumer's
     * condition check in ResumeRunnable.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Holds the last socket or I/O exception from innerDownload2; disk-full errors and other
     * failures leave it unchanged.
     */
    protected Exception lastException;

    /**
     * Records the outcome that afterDownload2 reports.
     */
    protected void updateState(DownloadState state) {
        Logger.debug("BaseDownloadTask", this.taskTag + "download state=" + state);
        this.downloadState = state;
    }

    /**
     * Receives the written bytes divided by totalSize; this class always passes false as
     * playDirectly.
     */
    public interface ProgressListener {
        void onProgressUpdate(float percent, boolean playDirectly);
    }

    /**
     * Thrown from the transfer loop when paused is set, so innerDownload2 can record code 29
     * instead of a failure code.
     */
    private class DownloadPausedException extends Exception {
        private DownloadPausedException() {
        }
    }

    /**
     * Posts the common parameters plus deployId and hash as JSON to downloadUrl and expects a
     * redirect. For 301, 302, 303 or 307, the Location header, resolved against the current URL,
     * becomes currentUrl and true is returned. A 200 reply is read, logged and recorded as code
     * 27, and any other status is also recorded as code 27. Unknown hosts and socket errors record
     * code 28, and other exceptions record code 27; each of these returns false. The connection is
     * disconnected in every case.
     */
    private boolean resolveRealUrl() {
        boolean result = true;
        Logger.debug("BaseDownloadTask", this.taskTag + "on requestRealDownloadURL()");

        HttpsURLConnection connection = null;
        try {
            Map<String, Object> params = CommonParams.create();
            params.put("deployId", this.updateInfo.deployId);
            params.put("hash", this.updateInfo.hash);
            this.requestParams = new JSONObject(params).toString();

            this.currentUrl = new URL(this.downloadUrl);
            Logger.info("BaseDownloadTask", this.taskTag + "download first request params=" + this.requestParams);

            connection = HttpConnector.connect(this.currentUrl, this.requestParams, 10000, 10000);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                switch (responseCode) {
                    case 301:
                    case 302:
                    case 303:

                        break;
                    default:
                        // 301 to 303 break out to the Location handling after the switch; 307
                        // reaches the same handling by skipping this early return.
                        if (responseCode != 307) {
                            updateState(new DownloadState(27, "response code=" + responseCode));

                            return false;
                        }
                }
                String location = connection.getHeaderField("Location");
                this.currentUrl = new URL(this.currentUrl, location);
                Logger.info("BaseDownloadTask", this.taskTag + "redirect: location=" + location);
            } else {
                String response = HttpConnector.readResponse(connection);
                Logger.error("BaseDownloadTask", this.taskTag + "download first request,fail,response=" + response);
                updateState(new DownloadState(27, response));

                result = false;
            }

        } catch (UnknownHostException e) {
            Logger.error("BaseDownloadTask", this.taskTag + "download first request network error: " + e);
            updateState(new DownloadState(28, "unknown host"));

            result = false;
        } catch (SocketException e) {
            Logger.error("BaseDownloadTask", this.taskTag + "download first request network error:" + e);
            updateState(new DownloadState(28, "Exception:" + e));

            result = false;
        } catch (Exception e) {
            Logger.error("BaseDownloadTask", this.taskTag + "download first request error: " + e);
            updateState(new DownloadState(27, "unknown error"));

            result = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * innerDownload2 runs only when the redirect was resolved, because it reads currentUrl.
     */
    public void download() {
        if (resolveRealUrl()) {
            innerDownload2();
        }
    }

    /**
     * Code 0 passes the renamed targetFile to onDownloadSuccess, code 5 calls onDownloadCancel,
     * and every other code calls onDownloadFailed. A missing state is treated as code 4. The task
     * is removed from DownloadManager unless cancel already did so, and completed is set only
     * after the callback returns.
     */
    public void afterDownload2() {
        Logger.debug("BaseDownloadTask", this.taskTag + "on afterDownload(),download state=" + this.downloadState);
        if (!this.cancelled) {
            DownloadManager.getInstance().removeTask(this.updateInfo.getModelId());
        }
        if (this.downloadState == null) {
            this.downloadState = new DownloadState(4, "unknown error");
        }
        switch (this.downloadState.getCode()) {
            case 0:
                File saveFile = this.targetFile;
                if (this.callback != null) {
                    this.callback.onDownloadSuccess(saveFile);
                }
                break;
            case 5:
                if (this.callback != null) {
                    this.callback.onDownloadCancel();
                }
                break;
            default:
                DownloadState state = this.downloadState;
                if (this.callback != null) {
                    this.callback.onDownloadFailed(state);
                }
        }
        this.completed = true;
    }

    /**
     * Opens currentUrl, resuming from the current length of targetFile, and acts on the status. A
     * 200 reply rewrites the file from the start, 206 appends, 416 deletes the temporary file so
     * the next attempt starts from zero, and other codes record code 1. Exceptions map to codes:
     * missing file 3, socket error 2, disk full 3, other I/O 2, pause 29, anything else 4.
     */
    final void innerDownload2() {
        HttpsURLConnection connection = null;
        try {
            Logger.debug("BaseDownloadTask", this.taskTag + "on innerDownload()");

            long tmpFileLength = 0L;
            if (this.targetFile.isDirectory()) {
                FileStorage.getInstance().clearDir(this.targetFile.getAbsolutePath());
            }
            // The length of an existing partial file becomes the resume offset; for example, 5000
            // bytes on disk sends Range bytes=5000-.
            if (this.targetFile.exists()) {
                tmpFileLength = this.targetFile.length();
            } else {
                FileStorage.getInstance().createFile(this.targetFile);
            }
                connection = (HttpsURLConnection) this.currentUrl.openConnection();
                    String host = currentUrl.getHost();
                    //使用HttpDns服务
                    String[] ips = HttpDnsSDKService.getIpsByHostSync("com.vivo.modelsdk", host);
                    Logger.debug("BaseDownloadTask", "ips = " + Arrays.toString(ips));
                    // When HttpDns returns addresses, the first one replaces the host name in the
                    // URL and a new connection is opened; otherwise the connection opened by name
                    // is kept.
                    if (ips!= null && ips.length > 0) {
                        String url = currentUrl.toString().replaceFirst(host, ips[0]);
                        Logger.debug("BaseDownloadTask", "new url is " + url);
                        connection = (HttpsURLConnection) new URL(url).openConnection();
                    }

                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (tmpFileLength > 0) {
                        connection.addRequestProperty("Range", "bytes=" + tmpFileLength + "-");
                        Logger.info("BaseDownloadTask", this.taskTag + "continue download " + this.targetFile + " current bytes is " + tmpFileLength);
                    }
                    // Redirects are not followed here, so a 3xx reply goes to the default case and
                    // records code 1.
                    connection.setInstanceFollowRedirects(false);

                    if (!TextUtils.isEmpty(host)) {
                        // keep the original host for the Host header and the certificate check
                        connection.setRequestProperty("Host", host);
                        connection.setHostnameVerifier(new PinnedHostnameVerifier(this, host));
                        connection.setSSLSocketFactory(new PinnedSslSocketFactory(connection));

                    }
                    int responseCode = connection.getResponseCode();
                    Logger.info("BaseDownloadTask", this.taskTag + "get ResponseCode " + responseCode + " content Length" + connection.getContentLength());

                    switch (responseCode) {
                        case 200 :
                            transferData(connection, false);
                            break;
                        case 206:
                            transferData(connection, true);
                            break;
                        case 416:
                            Logger.info("BaseDownloadTask", this.taskTag + connection.getResponseMessage() + ", delete temp file.");
                            this.targetFile.delete();
                            updateState(new DownloadState(1, "http range error"));
                            break;
                        default:
                            updateState(new DownloadState(1, "default http response code " + responseCode));
                            break;
                    }
                connection.disconnect();
        } catch (FileNotFoundException e) {
            Logger.error("BaseDownloadTask", this.taskTag + "Exception:" + e);
            updateState(new DownloadState(3, "Exception:" + e));
            if (connection != null) {
                connection.disconnect();
            }
        } catch (SocketException e2) {
            Logger.error("BaseDownloadTask", this.taskTag + "Socket Exception:" + e2);
            this.lastException = e2;
            updateState(new DownloadState(2, "Exception:" + e2));
            if (connection != null) {
                connection.disconnect();
            }
        } catch (IOException e3) {
            Logger.error("BaseDownloadTask", this.taskTag + "Exception:" + e3);
            // Only an I/O message containing ENOSPC counts as storage failure code 3; a null or
            // empty message is treated as a network error.
            if (TextUtils.isEmpty(e3.getMessage()) || !e3.getMessage().contains("ENOSPC")) {
                this.lastException = e3;
                updateState(new DownloadState(2, "Exception:" + e3));
            } else {
                updateState(new DownloadState(3, "Exception:" + e3));
            }
            if (connection != null) {
                connection.disconnect();
            }
        } catch (DownloadPausedException e4) {
            updateState(new DownloadState(29, "Exception:" + e4));
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e5) {
            Logger.error("BaseDownloadTask", this.taskTag + "Exception:" + e5);
            updateState(new DownloadState(4, "Exception:" + e5));
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Throwable th) {
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
    }

    /**
     * Progress is dropped once the task is cancelled.
     */
    private void notifyProgress(float percent) {
        if (this.progressListener != null && !this.cancelled) {
            this.progressListener.onProgressUpdate(percent, false);
        }
    }

    public final boolean isRunning() {
        return this.running.get();
    }

    public abstract void onDownloadStart();

    public abstract void onDownloadStop();

    /**
     * Only sets the flag and unregisters the task. A running transfer notices the flag on its next
     * loop pass and records code 5, and a task not yet started records code 5 in beforeDownload2.
     */
    public void cancel() {
        Logger.debug("BaseDownloadTask", this.taskTag + "cancel download");
        this.cancelled = true;
        DownloadManager.getInstance().removeTask(this.updateInfo.getModelId());
    }

    @Override
    public void run() {
        if (beforeDownload2()) {
            download();
        }
        afterDownload2();
    }

    /**
     * The checks run in this order, so a cancelled task reports code 5 even when its size is 0 or
     * it has no target file.
     */
    public boolean beforeDownload2() {
        Logger.debug("BaseDownloadTask", this.taskTag + "on beforeDownload()");
        if (this.cancelled) {
            updateState(new DownloadState(5, "cancel download"));

            return false;
        } else if (this.totalSize == 0) {
            updateState(new DownloadState(4, "total download is 0"));

            return false;
        } else if (this.targetFile == null) {
            updateState(new DownloadState(4, "unknown error"));

            return false;
        } else {
            return true;
        }
    }

    private void transferData(HttpURLConnection connection, boolean isContinue) throws DownloadPausedException, IOException {
        InputStream bis = null;
        OutputStream out = null;
        try {
            Logger.info("BaseDownloadTask", this.taskTag + "start transferData,isContinue= " + isContinue);
            bis = connection.getInputStream();
            // Opening without append truncates the file, so after a 200 reply the length read next
            // is 0; with append it is the resume offset.
            out = new FileOutputStream(this.targetFile, isContinue);

            long fileWrittenLength = this.targetFile.length();
            notifyProgress(((float) fileWrittenLength) / ((float) this.totalSize));

            byte[] buffer = new byte[8192];
            int len = 0;
            int totalReadSize = 0;
            // Progress is reported about every one percent of the file, but never more often than
            // every 2048 bytes. A totalSize of 1,000,000 gives steps of 10,000 bytes, while
            // 100,000 gives 1,000, which is raised to 2048.
            int minWriteSize = (int) (this.totalSize / 100);
            if (minWriteSize < 2048) {
                minWriteSize = 2048;
            }
            while (true) {
                // Timeout and cancel return normally with their state and leave the temporary file
                // in place; pause throws so the caller can tell it apart.
                if (System.currentTimeMillis() >= this.deadline) {
                    updateState(new DownloadState(8, "download timeout"));
                    return;
                } else if (this.cancelled) {
                    updateState(new DownloadState(5, "cancel download"));
                    return;
                } else if (this.paused) {
                    throw new DownloadPausedException();
                } else {
                    len = bis.read(buffer);
                    if (len == -1) {
                        break;
                    } else {
                        out.write(buffer, 0, len);

                        totalReadSize += len;
                        fileWrittenLength += (long) len;

                        // A report also fires once the written length reaches totalSize, even when
                        // the step is not full.
                        if ((totalReadSize >= minWriteSize || fileWrittenLength >= this.totalSize) && !this.cancelled && this.totalSize != 0) {
                            notifyProgress(((float) fileWrittenLength) / ((float) this.totalSize));
                            Logger.info("BaseDownloadTask", this.taskTag +
                                    "transferData(),isContinue= " + isContinue + ", after read,len=" + len + ",totalReadSize=" + totalReadSize + ",fileWrittenLength=" + fileWrittenLength);

                            totalReadSize = 0;
                        }

                    }
                }
            }
            // The final name from the update info must resolve inside the temporary file's
            // directory before the rename. After renaming, the file's length must equal totalSize
            // for code 0, else code 23 is recorded.
            File downLoadFile = new File(this.targetFile.getParentFile(), this.updateInfo.filename);
            if (!isInsideDir(this.targetFile.getParentFile(), downLoadFile)) {
                updateState(new DownloadState(4, "invalid file name"));
            } else if (this.targetFile.renameTo(downLoadFile)) {
                this.targetFile = downLoadFile;
                if (this.targetFile.exists()) {
                    if (this.targetFile.length() == this.totalSize) {
                        updateState(new DownloadState(0, "success"));
                    } else {
                        updateState(new DownloadState(23, "file size is error"));
                    }
                } else {
                    updateState(new DownloadState(4, "target file not exist"));
                }
            } else {
                updateState(new DownloadState(4, "rename fail"));
            }
        } finally {
            // Both streams are closed on every exit, including the pause exception.
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(out);
        }
    }

    public final void setRunning(boolean isRunning) {
        this.running.set(isRunning);
    }

    /**
     * Compares canonical paths, so segments such as .. are resolved first. The directory gets a
     * trailing separator, so /data/dlx/a is not accepted for /data/dl. The path must also be
     * strictly longer, so the directory itself is rejected. A null argument or an I/O error gives
     * false.
     */
    private static boolean isInsideDir(File dir, File file) {
        if (dir == null || file == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix) && path.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fills the package-private fields of a new task; the setters must run before build, because
     * build derives the target file, size, URL and deadline from updateInfo and config. Only
     * DownloadSupportWaitTask.class creates a task; any other class leaves task null.
     */
    public static final class TaskBuilder {
        BaseDownloadTask task;
        String savePath;

        public TaskBuilder(Class<? extends BaseDownloadTask> clz) {
            if (clz.equals(DownloadSupportWaitTask.class)) {
                this.task = new DownloadSupportWaitTask();
            }
        }

        public final TaskBuilder setUpdateInfo(ModelUpdateInfo updateInfo) {
            this.task.updateInfo = updateInfo;
            return this;
        }

        public final TaskBuilder setModelId(String modelId) {
            this.task.modelId = modelId;
            this.task.taskTag = "upgrade task[" + modelId + "] ,in download module,";
            return this;
        }

        public final TaskBuilder setConfig(DownloadConfig config) {
            this.task.config = config;
            return this;
        }

        public final TaskBuilder setCallback(DownloadCallback callback) {
            this.task.callback = callback;
            return this;
        }

        public final TaskBuilder setProgressListener(ProgressListener progressListener) {
            this.task.progressListener = progressListener;
            return this;
        }

        public final TaskBuilder setResumer(DownloadResumer resumer) {
            this.task.resumer = resumer;
            return this;
        }

        public final TaskBuilder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public final BaseDownloadTask build() {
            if (this.task.updateInfo != null) {
                // Both the temporary name (filename plus _temp) and the final name must resolve
                // inside the download directory; otherwise targetFile stays null and
                // beforeDownload2 later records code 4.
                File downloadDir = new File(FileStorage.getInstance().getDownloadDir(), ".");
                File tempFile = new File(FileStorage.getInstance().getDownloadDir(), this.task.updateInfo.filename + "_temp");
                File finalFile = new File(FileStorage.getInstance().getDownloadDir(), this.task.updateInfo.filename);
                if (isInsideDir(downloadDir, tempFile) && isInsideDir(downloadDir, finalFile)) {
                    this.task.targetFile = tempFile;
                }
                // Non-positive sizes become 0, which beforeDownload2 rejects with code 4.
                this.task.totalSize = this.task.updateInfo.size <= 0 ? 0 : this.task.updateInfo.size;
                this.task.downloadUrl = this.task.updateInfo.durl;
                this.task.startTime = System.currentTimeMillis();
                BaseDownloadTask baseDownloadTask = this.task;
                long j = this.task.startTime;
                // Without a config the timeout defaults to 7,200,000 ms, two hours, so a task
                // started at time T must finish before T plus two hours.
                long j2 = this.task.config == null ? 7200000 : this.task.config.getDownloadTimeout();
                baseDownloadTask.deadline = j2 + j;
            }

            return this.task;
        }
    }
}
