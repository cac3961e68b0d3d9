/*
 * Receives the parsed config map when any subscribed key changes.
 */
package app.push.config;

import java.util.Map;

public interface ConfigListener {

  /** 调用此接口用于加载已配置的Key */
  String[] getSubscribedKeys();

  /** 配置更新通知 */
  void onConfigUpdated(Map<String, String> configs);
}
