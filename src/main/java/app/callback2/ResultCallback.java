/*
 * Callback pair that reports an outcome as a map of string parameters.
 */
package app.callback2;

import java.util.Map;

/**
 * 接口，返回结果<br>
 */
public interface ResultCallback {

    void onSuccess(Map<String, String> params);

    void onFailure(Map<String, String> params);
}
