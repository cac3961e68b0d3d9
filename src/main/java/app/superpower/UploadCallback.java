/*
 * Callback for the overall outcome of one upload, with the error code when it fails.
 */
package app.superpower;

public interface UploadCallback {

    void onUploadSuccess();

    void onUploadFail(int errorCode);
}
