/*
 * Routes this package's system log entries to a log4j Logger named after this class. Each call
 * packs its arguments into a SystemLogInfo with the fixed component ID "platform" and passes it to
 * the Logger method for the chosen level. writeSystemLogError is the shorthand used in this
 * package, with the package name as source, the error level and action code 0.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.Logger;

/**
 * ログ出力のラッパークラス<br>
 * 提供パッケージ等のシステムログ運用方針に合わせてLogger以外からはこのクラスを介してログを出力すること。
 */
public class LogWrapper {
  /**
   * ログレベル：debug
   */
  final static String LOG_DEBUG = "debug";
  /**
   * ログレベル：info
   */
  final static String LOG_INFO = "info";
  /**
   * ログレベル：warning
   */
  final static String LOG_WARNING = "warning";
  /**
   * ログレベル：error
   */
  final static String LOG_ERROR = "error";
  /**
   * ログレベル：fatal
   */
  final static String LOG_FATAL = "fatal";

  /**
   * コンポーネントID (パッケージごとに一意)
   */
  private static final String COMPONENT_ID = "platform";
  /**
   * ソース情報 (パッケージ(クラス名ではない))
   */
  private static final String SOURCE = "jp.co.velralio.xgp.common.globalconfiguration";

  /**
   * ログ情報を出力する(Error)<br>
   * @param position エラー発生箇所の位置情報
   * @param errorCode エラーコード
   * @param note メモ
   */
  public static void writeSystemLogError(String position, int errorCode, String note) {
    // Always logs at error level with the package name as source and with no job ID.
    writeSystemLog(LOG_ERROR, SOURCE, position, errorCode, note, 0);
  }

  //****************************************************************************************
  // For XGP Runtime
  //****************************************************************************************

  /**
   * システムログ出力を行う.
   * 
   * @param level ログレベル（LOG_DEBUG, LOG_INFO, LOG_WARNING, LOG_ERROR, LOG_FATAL定数のいずれか一つ）
   * @param source ログ出力パッケージ名称
   * @param position ログ出力位置
   * @param errorCode ログ出力理由を表すコード(各部品毎にコードを一意、部品内では一意でなくてもかまわない
   *          (上位２桁が部品コード、その次の２桁が階層コード、続く残り４桁が事象コード)
   * @param note (ログファイルにおけるNOTE欄)
   * @param actionCode ユーザの対処コード(0 : NULL（対処コード無し）, 10 : RETRY（リトライを実行せよ），20 : REBOOT
   *          （再起動せよ，30 : MAINTENANCE（保守窓口に連絡せよ）)
   */
  public static void writeSystemLog(String level, String source, String position, int errorCode, String note, int actionCode) {
    // jobId is passed as null, so createSyslogInfo leaves the job ID unset.
    SystemLogInfo writeLogInfo = createSyslogInfo(null, source, position, errorCode, note, actionCode);

    // システムログ出力を行う．
    Logger logger = getLogger();

    // Every failure, including an unknown level, is caught below and only printed, so logging
    // never throws to the caller.
    try {
      if (LOG_DEBUG.equals(level)) {
        logger.debug(writeLogInfo);
      }
      else if (LOG_INFO.equals(level)) {
        logger.info(writeLogInfo);
      }
      else if (LOG_WARNING.equals(level)) {
        logger.warn(writeLogInfo);
      }
      else if (LOG_ERROR.equals(level)) {
        logger.error(writeLogInfo);
      }
      else if (LOG_FATAL.equals(level)) {
        logger.fatal(writeLogInfo);
      }
      else {
        // An unknown level logs nothing; this exception only ends up printed by the catch below.
        throw new RuntimeException(level + " is invalid log level");
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private static SystemLogInfo createSyslogInfo(String jobId, String source, String position, int errorCode, String note, int actionCode) {
    SystemLogInfo writeLogInfo = new SystemLogInfo();
    // The job ID is set only when one is given.
    if (jobId != null) {
      writeLogInfo.setJobId(jobId);
    }
    writeLogInfo.setComponentID(COMPONENT_ID);
    writeLogInfo.setSource(source);
    writeLogInfo.setPosition(position);
    writeLogInfo.setErrorCode(errorCode);
    writeLogInfo.setNote(note);
    writeLogInfo.setActionCode(actionCode);
    return writeLogInfo;
  }

  /**
   * デバッグレベルのログ出力が有効かどうかを返す
   * 
   * @return デバッグレベルが有効な場合 true
   */
  public static boolean isDebugEnabled() {
    // Uses the same Logger as writeSystemLog, so the answer follows that logger's configured
    // level.
    return getLogger().isDebugEnabled();
  }

  //****************************************************************************************
  // PRIVATE
  //****************************************************************************************
  private static Logger getLogger() {
    // The Class object is loaded on first use and cached in logWrapperClass; threads racing here
    // all load the same class, so the result is the same.
    return Logger.getLogger((logWrapperClass == null) ? (logWrapperClass = loadClass("jp.co.velralio.xgp.common.globalconfiguration.LogWrapper")) : logWrapperClass);
  }

  static Class logWrapperClass;

  /**
   * A ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked error.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
