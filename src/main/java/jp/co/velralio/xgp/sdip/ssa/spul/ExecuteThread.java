/*
 * Runs one upload through a ScreenAgent while holding that agent's monitor, and turns the outcome
 * into a status on the shared UploadInfo via finish. Success and most failures call finish, which
 * stores the result, marks completion and, for Connector agents, clears the per-uploadId entries
 * kept in SettingInfoGetter. When a Connector throws SSAException before its reupload has expired,
 * run polls SettingInfoGetter's transmitted-file count against the Connector's transmit status
 * map. It then either finishes or records an execute exception type without finishing. The finally
 * block always drops the transmitted counter and the map entry for Connector agents, and releases
 * the energy lock if it was taken.
 */
package jp.co.velralio.xgp.sdip.ssa.spul;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.sdip.ssa.CommonConsts;
import jp.co.velralio.xgp.sdip.ssa.CommonUtils;
import jp.co.velralio.xgp.sdip.ssa.Connector;
import jp.co.velralio.xgp.sdip.ssa.ScreenAgent;
import jp.co.velralio.xgp.sdip.ssa.SettingInfoGetter;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;
import jp.co.velralio.xgp.sdip.ssa.type.impl.DefaultSimpleResult;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.kxml2.kdom.Document;

/**
 * アップロード処理を実行するクラス
 */
public class ExecuteThread implements Runnable {
  /** スクリーンエージェント */
  private final ScreenAgent agent;
  /** アップロードID */
  private final String uploadId;
  /** 画面名 */
  private final String screenId;
  /** 文書プロパティ */
  private final Map docProps;
  /** XML文書 */
  private final Document document;
  /** パラメータ */
  private final Map params;
  /** 実行主体 */
  private final Subject subject;
  /** アップロード情報 */
  private final UploadInfo uploadInfo;

  /**
   * コンストラクタ
   *
   * @param agent スクリーンエージェント
   * @param uploadInfo アップロード情報
   * @param uploadId アップロードID
   * @param screenId 画面名
   * @param docProps 文書プロパティ
   * @param document XML文書
   * @param params パラメータ
   * @param subject 実行主体
   */
  public ExecuteThread(ScreenAgent agent, UploadInfo uploadInfo, String uploadId, String screenId, Map docProps, Document document, Map params, Subject subject) {
    this.agent = agent;
    this.uploadInfo = uploadInfo;
    this.uploadId = uploadId;
    this.screenId = screenId;
    this.docProps = docProps;
    this.document = document;
    this.params = params;
    this.subject = subject;
  }

  /**
   * スレッドを実行する（同期化する）
   */
  public void run() {
    // Set only after ec.lock() returns, so the finally block never unlocks a lock that was not
    // obtained.
    boolean isLock = false;

    // Runs that share one agent are serialized, and the monitor stays held for the whole polling
    // wait below.
    synchronized (agent) {
      DefaultSimpleResult result = new DefaultSimpleResult();

      XGPEnergyControl ec = new XGPEnergyControl();

      try {
        try {
          // If lock() throws, isLock stays false and agent.execute is never called.
          ec.lock();
          isLock = true;

          agent.execute(uploadId, screenId, docProps, document, params, subject);

          if (SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ExecuteThread", "run - upload is succeded!!!(no exception)******************************* ");
          result.setResult(SSAConstants.UPLOAD_STATUS_SUCCESS);
          // An IllegalStateException thrown from finish here reaches the outer handler, which then
          // finishes again with an unknown-error result.
          finish(result);
        }
        // SSAExcetionの場合の処理
        catch (SSAException e) {

          if (SettingInfoGetter.getIsDebug())
            CommonUtils.logWrite("ExecuteThread", "run - exception is throwed******************************* ");
          e.printStackTrace();
          // Connector agents whose reupload has not expired go through the transmit-count check;
          // expired Connectors and every other agent go to the else branch.
          if (agent instanceof Connector && !SettingInfoGetter.getReuploadExpired(uploadId)) {
            DefaultSimpleResult lastResult = null;
            SSAExceptionType lastSModuleException = null;

            if (SettingInfoGetter.getIsDebug())
              CommonUtils.logWrite("ExecuteThread", "run - sa.execute exception is throwed !!!******************************* ");

            if (e.getType().equals(SSAExceptionType.INTERNAL_SERVER_ERROR)) {
              // Recorded per uploadId in SettingInfoGetter; finish deletes this flag later.
              SettingInfoGetter.setIsInternalServerErrorExisted(uploadId, true);
            }

            /** 送信されたファイルの数を取得します*/
            final String transmitedFileNumber = SettingInfoGetter.getTransmittedNumber(uploadId);

            /** connectorからstatusProsessorに保存するデータを取得します*/
            final java.util.Map transmitStatusMap = ((Connector)agent).getTransmitStatusMap();
            // Stays 0 when the status map has no entry for this uploadId, and the else branch of
            // the count check then applies.
            int AllFileNumber = 0;
            /** connectorから送信されたファイルの数を取得します*/
            if (transmitStatusMap.containsKey(uploadId)) {
              // The map stores the total file count as a String.
              AllFileNumber = Integer.parseInt((String)transmitStatusMap.get(uploadId));
            }

            String localTransmitedFileNumber = transmitedFileNumber;
            // ファイルは送信され、該当キーのステータスマップもある場合のみ次の処理を行います
            if (AllFileNumber >= 1) {

              final int milisecondWaitFor1File = 5000;
              int totalWaitRound = 0;
              // ファイルの送信が全部完了するまで待ちます
              // 但、クライアント側がタイムアウトになる時間まで
              boolean isTimeOut = false;
              if (SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ExecuteThread", "run - before while loop, transmitedFileNumber: " + localTransmitedFileNumber + " AllFileNumber: " + AllFileNumber);
              // Polls every 5000 ms until the counts match or the limit is passed. For example,
              // with getCommunicationTimeOut() = 20000 and 3 files the limit is 60000; round 12
              // gives 60000, which is not greater, so the loop stops after round 13 (65000).
              while (Integer.parseInt(localTransmitedFileNumber) != AllFileNumber && !isTimeOut) {

                if (SettingInfoGetter.getIsDebug())
                  CommonUtils.logWrite("ExecuteThread", "run - in while loop, transmitedFileNumber: " + localTransmitedFileNumber + " AllFileNumber: " + AllFileNumber);
                totalWaitRound++;
                try {
                  // An interruption is only printed; the loop carries on and the timeout still
                  // bounds the wait.
                  Thread.sleep(milisecondWaitFor1File);
                } catch (InterruptedException ex) {
                  ex.printStackTrace();
                }
                // スリープ終了後、処理
                // transmitedFileNumberを最新データに更新する
                localTransmitedFileNumber = SettingInfoGetter.getTransmittedNumber(uploadId);

                // タイムアウトを管理する
                if (totalWaitRound * milisecondWaitFor1File > SettingInfoGetter.getCommunicationTimeOut() * AllFileNumber) {
                  if (SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ExecuteThread", "run - there are " + localTransmitedFileNumber + " response received from server when timout raised after " + SettingInfoGetter.getCommunicationTimeOut() * AllFileNumber + " miliseconds");
                  isTimeOut = true;
                }
              }

              if (SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ExecuteThread", "run - after while loop, transmitedFileNumber: " + localTransmitedFileNumber + " AllFileNumber: " + AllFileNumber);
            // 該当キーのステータスマップがない場合は、送信完了されたファイルの数を0とする
            } else {
              // With AllFileNumber at 0 this makes the next comparison 0 == 0, so the per-file
              // result branch runs.
              localTransmitedFileNumber = "0";
            }
            // 送信されたファイルの数と、送信しようとしたファイルの数が同じか
            if (Integer.parseInt(localTransmitedFileNumber) != AllFileNumber) {
              if (SettingInfoGetter.getIsDebug())
                CommonUtils.logWrite("ExecuteThread", "run - successfully transmitted file is not equal to all file number, and reupload will be executed");
              // The counts differ, so no finish is called here; the debug message calls this the
              // reupload case, and COMMUNICATION_ERROR is left for code that reads the execute
              // exception type.
              SettingInfoGetter.setExecuteExceptionType(uploadId, SSAExceptionType.COMMUNICATION_ERROR);
            // 送信されたファイルの数と、送信しようとしたファイルの数が同じ場合
            // 各ファイル毎の送信結果を取得
            } else {
              // NONE_ERROR here means the transmissions reported no error, so the exception thrown
              // by execute decides the outcome.
              final SSAExceptionType modExcType = SettingInfoGetter.getTransmitExeceptionType(uploadId);
              if (modExcType.equals(SSAExceptionType.NONE_ERROR)) {
                lastSModuleException = e.getType();
                lastResult = result;
                // ソケットタイムアウトが起きたら、成功にする
                if (lastSModuleException.equals(SSAExceptionType.UPLOAD_SOCKET_TIME_OUT)) {
                  if (SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ExecuteThread", "socketTimeOut exception is throwed");
                  // All files were counted as transmitted, so a socket timeout from execute is
                  // still reported as success.
                  lastResult.setResult(SSAConstants.UPLOAD_STATUS_SUCCESS);
                  finish(lastResult);
                }
                // UCPluginでエラーが起きた場合
                else if (lastSModuleException.equals(SSAExceptionType.UPLOAD_ERROR_UCPLUGIN_FAILED)) {
                  if (SettingInfoGetter.getIsDebug())
                    CommonUtils.logWrite("ExecuteThread", "run - sa.execute UPLOAD_ERROR_UCPLUGIN_FAILED is throwed!!!******************************* ");
                  // Only this failure and the else-branch failures below are written to the system
                  // log before finishing.
                  lastResult.setResult(SSAConstants.UPLOAD_STATUS_FAILED_UCPLUGIN_ERROR);
                  writeSystemLog(lastResult);
                  finish(lastResult);
                } else {
                  // An exception whose own type is NONE_ERROR is also treated as success.
                  if (lastSModuleException.equals(SSAExceptionType.NONE_ERROR)) {
                    if (SettingInfoGetter.getIsDebug())
                      CommonUtils.logWrite("ExecuteThread", "run - sa.execute succeded!!!******************************* ");
                    lastResult.setResult(SSAConstants.UPLOAD_STATUS_SUCCESS);
                    finish(lastResult);
                  } else {
                    if (SettingInfoGetter.getIsDebug())
                      CommonUtils.logWrite("ExecuteThread", "run - sa.execute has error!!!******************************* ");
                    // Like the count mismatch, this path records COMMUNICATION_ERROR without
                    // calling finish.
                    SettingInfoGetter.setExecuteExceptionType(uploadId, SSAExceptionType.COMMUNICATION_ERROR);
                  }
                }
              } else {
                if (SettingInfoGetter.getIsDebug())
                  CommonUtils.logWrite("ExecuteThread", "run - sa.execute transmit has error!!!******************************* ");
                // The transmit error is copied into the execute exception type, and no finish is
                // called.
                SettingInfoGetter.setExecuteExceptionType(uploadId, SettingInfoGetter.getTransmitExeceptionType(uploadId));
              }

            }
            // Resets the transmit exception type to NONE_ERROR after it has been read, on every
            // Connector path through this branch.
            SettingInfoGetter.setTransmitExceptionType(uploadId, SSAExceptionType.NONE_ERROR);
          } else {
            if (agent instanceof Connector) {
              // For a Connector this branch means the reupload has expired: the flag is cleared
              // and the result is reported as reupload failed.
              SettingInfoGetter.setReuploadExpired(uploadId, false);
              result.setResult(SSAConstants.UPLOAD_STATUS_FAILED_REUPLOAD_FAILED);
            }
            else {

              // Non-Connector agents get UCPlugin failures as their own status and every other
              // exception type as an unknown error.
              if (e.getType().equals(SSAExceptionType.UPLOAD_ERROR_UCPLUGIN_FAILED))
                result.setResult(SSAConstants.UPLOAD_STATUS_FAILED_UCPLUGIN_ERROR);
              else
                result.setResult(SSAConstants.UPLOAD_STATUS_FAILED_UNKNOWN_ERROR);

            }
            // Every result set in this else branch is logged and then finished.
            writeSystemLog(result);
            finish(result);
          }
        } catch (IllegalStateException e) {
          // On IllegalStateException run() is not entered again; the upload is ended once as an
          // unknown error, and a further IllegalStateException from that ending is ignored.
          e.printStackTrace();
          // A new result is used rather than the local one, which may already hold a status set
          // before the exception.
          DefaultSimpleResult failedResult = new DefaultSimpleResult();
          failedResult.setResult(SSAConstants.UPLOAD_STATUS_FAILED_UNKNOWN_ERROR);
          try {
            // finish may already have run and thrown this same exception; a second failure is
            // dropped so that the finally block still runs.
            finish(failedResult);
          } catch (IllegalStateException ignored) {
          }
        }
      } finally {
        // Runs even when finish was not called, so the transmitted counter and the status-map
        // entry for this uploadId are always removed.
        if (agent instanceof Connector) {
          SettingInfoGetter.deleteTransmittedNumber(uploadId);
          final Map transmitStatusMap = ((Connector) agent).getTransmitStatusMap();
          if (transmitStatusMap != null) {
            transmitStatusMap.remove(uploadId);
          }
        }

        // Unlock failures are swallowed so they cannot replace the outcome already recorded.
        if (isLock) {
          try {
            ec.unlock();
          } catch (Exception ignored) {
          }
        }
      }
    }
  }

  /**
   * 終了処理を行う
   * 
   * 1.アップロード情報へ結果をセットする。 
   * 2.アップロード情報へ終了を通知する。 3.アップロード情報の終了を通知された後に、
   * アップロード情報内の保存データが削除される。
   * 
   * @param result アップロード結果
   */
  private void finish(SimpleResult result) {
    // finish can run twice for one upload when the first call throws IllegalStateException from
    // the outer handler.
    uploadInfo.setResult(result);
    uploadInfo.completed();
    uploadInfo.deleteSavedUploadData();

    // Only Connector agents keep per-uploadId state in SettingInfoGetter, so only they clear it
    // here.
    if(agent instanceof Connector) {
    SettingInfoGetter.deleteCurrentServerUrl(this.uploadId);
    SettingInfoGetter.deleteIsFirstTimeUploadForId(this.uploadId);
    SettingInfoGetter.deleteIsReuploadProcess(this.uploadId);
    SettingInfoGetter.deleteTransmitExeceptionType(this.uploadId);
    SettingInfoGetter.deleteExecuteExeceptionType(this.uploadId);
    SettingInfoGetter.deleteIsInternalServerErrorExisted(this.uploadId);
    SettingInfoGetter.deleteLoadBalanceUrlsWithJobInfo(this.uploadId);
    SettingInfoGetter.deleteReuploadTimes(this.uploadId);
    SettingInfoGetter.deleteSocketTimeOutExisted(this.uploadId);
    SettingInfoGetter.deleteCommunicationTimeout(this.uploadId);
    SettingInfoGetter.deleteReuploadExpired(uploadId);
    }
  }

  /**
   * SystemLogに情報を出力する
   * @param result アップロード結果
   */
  private void writeSystemLog(SimpleResult result) {
    if (SettingInfoGetter.getIsDebug())
      CommonUtils.logWrite("ExecuteThread", "write sysLog!!!******************************* ");
    // The logger is looked up on every call; the fixed component, source, position and error code
    // fields follow.
    final Category systemLogger = Logger.getLogger(ExecuteThread.class);
    SystemLogInfo subloginfo = new SystemLogInfo();
    subloginfo.setComponentID("sdipprsc");
    subloginfo.setSource("jp.co.velralio.xgp.sdip.ssa.spul.ExecuteThread.java");
    subloginfo.setPosition("run()");
    subloginfo.setErrorCode(30500001);

    /** アプリケーションの種類 */
    final String applicationType = (String) docProps.get(CommonConsts.DOC_BASIC_PROP_APPLICATION_KEY);
    // The note starts as "type:" plus the application type. Extra key:value pairs follow only for
    // fax or scan documents; other types get just the type.
    StringBuffer sb = new StringBuffer(20);
    sb.append("type:");
    sb.append(applicationType);

    // アプリケーションの種類がFaxの時
    if (applicationType.equalsIgnoreCase(CommonConsts.DOC_BASIC_PROP_APPLICATION_FAX)) {
      // FAXジョブのジョブ番号
      sb.append(", ");
      // Each extra property is written as ", key:value" using the property key constant itself as
      // the label.
      sb.append(CommonConsts.DOC_BASIC_PROP_FAX_JOB_ID);
      sb.append(":");
      sb.append(docProps.get(CommonConsts.DOC_BASIC_PROP_FAX_JOB_ID));
    }
    // アプリケーションの種類がScanの時
    else if (applicationType.equalsIgnoreCase(CommonConsts.DOC_BASIC_PROP_APPLICATION_SCAN)) {
      // ジョブの生成日時
      sb.append(", ");
      // Scan documents add three pairs: generation date, page count and host name.
      sb.append(CommonConsts.DOC_BASIC_PROP_GENERATION_DATE);
      sb.append(":");
      sb.append(docProps.get(CommonConsts.DOC_BASIC_PROP_GENERATION_DATE));
      // スキャン文書のページ枚数
      sb.append(", ");
      sb.append(CommonConsts.DOC_BASIC_PROP_SCAN_PAGE_COUNT);
      sb.append(":");
      sb.append(docProps.get(CommonConsts.DOC_BASIC_PROP_SCAN_PAGE_COUNT));
      // スキャンアプリケーションが動作したホスト名
      sb.append(", ");
      sb.append(CommonConsts.DOC_BASIC_PROP_HOST_NAME);
      sb.append(":");
      sb.append(docProps.get(CommonConsts.DOC_BASIC_PROP_HOST_NAME));
    }

    // 結果が文字列の場合、エラーの詳細情報を入力する
    if (result.getResultType() == 1) {
      // Only the three failure statuses below add error detail; any other status, or a null one,
      // leaves the note as built so far.
      final String tmpStatus = (String) result.getResult();
      if (tmpStatus != null) {
        // With a reupload ceiling of 3, the note gains "; SSA error info: reupload failed after 3
        // times of retry."
        if (tmpStatus.equals(SSAConstants.UPLOAD_STATUS_FAILED_REUPLOAD_FAILED)) {
          sb.append("; SSA error info: reupload failed after ");
          sb.append(SettingInfoGetter.getReuploadCeiling());
          sb.append(" times of retry.");
        }
        else if (tmpStatus.equals(SSAConstants.UPLOAD_STATUS_FAILED_UCPLUGIN_ERROR)) {
          sb.append("; SSA error info: exception throwed from UCPlugin.");
        }
        else if (tmpStatus.equals(SSAConstants.UPLOAD_STATUS_FAILED_UNKNOWN_ERROR)) {
          sb.append("; SSA error info: unknown error happened in upload process.");
        }
      }
    }

    // SystemLog出力
    subloginfo.setNote(sb.toString());
    // Written at error level, with the SystemLogInfo object as the log message.
    systemLogger.error(subloginfo);
  }
}
