/*
 * A background thread that calls CachedConfiguration.update once per interval until stopped. The
 * halt flag is static and shared by every instance; run checks it only after each sleep, so a stop
 * takes effect up to one interval later. shutdown sets the flag and runs one last update on the
 * caller's thread, and makeReady clears the flag so a new thread can run again. Each instance also
 * registers a shutdown hook that calls CachedConfiguration.shutdown.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import jp.co.velralio.xgp.common.pal.XGPRuntime;

/**
 * GlobalConfigurationを非同期更新するためのデーモンスレッドです．
 * このデーモンスレッドは，ランタイムコンフィギュレーションファイルの更新を
 * チェックし，更新があるファイルのデータをキャッシュに反映します．
 * shutdown()によって終了します．
 * @see jp.co.velralio.xgp.common.globalconfiguration#GlobalConfiguration
 * @see jp.co.velralio.xgp.common.globalconfiguration#CachedConfiguration
 */
class GlobalSynchronizer extends Thread {
  /**
   * ファイルの更新をチェックする時間間隔(msec)．
   */
  private long _interval = 0;

  /**
   * 終了指示を出します．
   * これによって，GlobalSynchronizerは動作を停止します．
   * @see jp.co.velralio.xgp.common.globalconfiguration#GlobalSynchronizer#shutdown()
   */
  private static boolean _haltMe = false;

  /**
   * コンストラクタです．
   * CachedConfigurationを終了させるシャットダウンフックを登録します．
   * @param interval ファイルの更新チェック間隔(msec)
   */
  public GlobalSynchronizer(long interval) {
      super();
      _interval = interval;
      // Every constructed instance registers another hook, so creating several synchronizers
      // registers several hooks.
      XGPRuntime.addShutdownHook(new Thread() {
          public void run() {
              CachedConfiguration.shutdown();
          }
      });
  }

  /**
   * 動作再開には， これを呼び出す
   */
  public static void makeReady() {
      // The flag is static, so this re-enables every instance.
      _haltMe = false;
  }

  /**
   * GlobalSynchronizer の動きを停止します．
   * 停止前にキャッシュの内容を一度更新します．
   * 注：JVM終了が「不正終了」「クラッシュ」「KILL」などのときにはユーザデータの
   * セーブはできません．
   * @see jp.co.velralio.xgp.common.globalconfiguration#GlobalSynchronizer#shutdown()
   */
  public static void shutdown() {
      // The flag is set before the final update, so a running thread exits at its next wake-up
      // instead of updating again.
      _haltMe = true;
      try {
          CachedConfiguration.update();
      } catch (final Exception e) {
          // あってもとまれる
          ;
      }
  }

  /**
   * デーモンスレッドの動作を表すメソッドです．
   * 一定時間ごとにファイルの更新をチェックし，更新がチェックされたものはキャッシュに飛び
   * キャッシュを更新します．
   */
  public void run() {

      while (true) {
          try {
              // An interrupt only ends the sleep early; the loop continues unless the halt flag is
              // set.
              Thread.sleep(_interval);
          } catch (final Exception e) {
              ;
          }
          if (_haltMe) {
              return;
          }

          // ファイルに向いているキャッシュの更新
          try {
              // Errors are ignored and the update is tried again on the next pass.
              CachedConfiguration.update();
          } catch (final Exception e) {
              // 失敗しても次の周期で再試行する
          }
      }
  }

}
