/*
 * Entry point that receives the keys of configs that changed.
 */
package app.push.config;

public interface ConfigUpdateHandler {

  /**
   * 用于处理配置更新带来的刷新动作
   */
  void onConfigUpdated(String[] keys);

}
