/*
 * Hook that ConfigManager invokes through notifyChanged after dispatching config updates.
 */
package app.push.config;

public interface ConfigCallback {

  /**
   * 是否需要刷新
   */
  boolean shouldNotify();

  void notifyChanged();
}
