/*
 * Lazily builds one shared GlobalConfigurationRealImpl under the class lock and gives each caller
 * a fresh WeakGlobalConfiguration that wraps it. forceInit drops the shared instance, so the next
 * getInstance builds a new one.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

/**
 * Globalconfigureのインスタンスを取得するファクトリークラスです。
 */
public class GlobalConfigurationFactory {
  /**
   * Globalconfigureのインスタンス
   */
  private static GlobalConfigurationExtension INSTANCE = null;

  /**
   * Globalconfigureのインスタンスを取得する。
   * 
   * @return Globalconfigureインターフェース
   * @throws GlobalConfigurationException
   */
  public synchronized static GlobalConfigurationExtension getInstance()
      throws GlobalConfigurationException {

    if (null == INSTANCE) {
      try {
        INSTANCE = new GlobalConfigurationRealImpl();
      } catch (GlobalConfigurationException fault) {
        // A GlobalConfigurationException from construction is passed on unchanged; any other
        // exception becomes INIT_ERROR.
        throw fault;
      } catch (Exception fault) {
        INSTANCE = null;
        throw new GlobalConfigurationException(
            GlobalConfigurationExceptionType.INIT_ERROR);
      }
    }

    // A new wrapper is returned on every call, so two callers never receive the same wrapper
    // object even though they share INSTANCE.
    return new WeakGlobalConfiguration(INSTANCE);
  }

  /**
   * Globalconfigureのインスタンスを破棄。次回のgetInstance()のときに新しくインスタンスを作成する。
   */
  synchronized static void forceInit() {
    INSTANCE = null;
  }
}
