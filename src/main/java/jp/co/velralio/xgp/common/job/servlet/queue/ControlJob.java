/*
 * Runs delete, retry, reorder and suspend requests on lists of jobs, and deletes sheltered failure
 * jobs, answering each with a small XML result. Each entry is "jobId" or "jobId,server";
 * groupByServer splits the list into per-server groups, where the local group is removed and
 * handled through the JobController while the rest go to ConnectionUtil4Job.controlJob in one
 * call. Local failures are counted, and writeResult merges that count with the remote result
 * string into OK, FAIL, PARTIAL or WARNING. Any unexpected exception is rethrown as a bare
 * IOException before any result is written.
 */
package jp.co.velralio.xgp.common.job.servlet.queue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.job.ExceptionInfo;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.JobControllerExceptionType;
import jp.co.velralio.xgp.common.job.connector.ConnectionUtil4Job;
import jp.co.velralio.xgp.common.util.InstanceProvider;

import org.apache.commons.io.FileUtils;

/**
 * ジョブ制御（各種実行）
 */
public class ControlJob {
  
  /**
   * The controller is looked up by name once, when this object is created, and is shared by every
   * call on it.
   */
  private JobController jobController = (JobController) InstanceProvider.getInstance("JobController");
  
  /**
   * ジョブを削除します。
   * @param jobs 削除ジョブID群
   * @param response HTTP Response
   * @throws IOException ネットワーク切断など
   */
  public void delete(List jobs, HttpServletResponse response) throws IOException {
    performAction(0, jobs, response);
  }

  /**
   * ジョブを停止します。
   * @param jobs 停止ジョブID群
   * @param response HTTP Response
   * @throws IOException ネットワーク切断など
   */
  public void suspend(List jobs, HttpServletResponse response) throws IOException {
    performAction(3, jobs, response);
    return;
  }
  
  /**
   * ジョブをリトライします。
   * @param jobs ジョブ群
   * @param response HTTP Response
   * @throws IOException ネットワーク切断など
   */
  public void retry(List jobs, HttpServletResponse response) throws IOException {
    performAction(1, jobs, response);
    return;
  }
  
  /**
   * ジョブ順番を変更します。
   * @param jobs ジョブID群
   * @param response HTTP Response
   * @throws IOException ネットワーク切断など
   */
  public void order(List jobs, HttpServletResponse response) throws IOException {
    performAction(2, jobs, response);
    return;
  }
  
  /**
   * 退避された異常ジョブ（job shelter）を削除します。
   * @param jobs 削除ジョブID群（「ジョブID,サーバー」形式。ジョブIDは退避フォルダ名）
   * @param response HTTP Response
   * @throws IOException ネットワーク切断など
   */
  public void deleteJobShelter(List jobs, HttpServletResponse response) throws IOException {
    // The flow mirrors performAction, but locally each ID names a directory among the controller's
    // failure-job paths.
    PrintWriter out = response.getWriter();
    int cnt_target = jobs.size();
    int cnt_fail = 0;
    String response_result = null;
    Map remote_targets = groupByServer(jobs);
    // Removing the local group leaves the map holding remote servers only, so its size decides
    // whether a remote call is needed.
    List localTargets = (List) remote_targets.remove(CSVEncoder.LOCAL_SERVER);
    try {
      if (0 < remote_targets.size()) { // 連携
        response_result = ConnectionUtil4Job.controlJob("/deleteJobShelter", remote_targets, null);
      }
      if (null != localTargets) { // ローカル
        List shelters = jobController.getFailureJobs();
        for (Iterator it = localTargets.iterator(); it.hasNext(); ) {
          String id = (String) it.next();
          boolean deleted = false;
          for (Iterator sit = shelters.iterator(); sit.hasNext(); ) {
            File dir = new File((String) sit.next());
            // A directory counts as deleted only if it no longer exists afterwards; an ID matching
            // no directory stays undeleted and counts as a failure.
            if (dir.getName().equals(id)) {
              FileUtils.deleteDirectory(dir);
              deleted = !dir.exists();
            }
          }
          if (!deleted) {
            cnt_fail++;
          }
        }
      }
    } catch (Exception e) {
      throw new IOException();
    }
    // Without local targets the failure count would stay 0, so a remote FAIL is turned into all
    // targets failed.
    if (null == localTargets && "FAIL".equalsIgnoreCase(response_result)) {
      cnt_fail = cnt_target; // ローカル対象なし：連携結果のみ
    }
    writeResult(out, cnt_target, cnt_fail, response_result);
  }

  /**
   * ジョブの実行を行います。
   * @param type 0:削除 1:リトライ 2:順位変更 3:停止
   * @param jobs ジョブID群
   * @param response HTTP Response
   * @throws IOException ネットワーク切断など
   */
  private void performAction(int type, List jobs, HttpServletResponse response) throws IOException {
    PrintWriter out =  response.getWriter();
    int cnt_target = jobs.size();
    int cnt_fail = 0;
    String response_result = null;
    // 「ジョブID,サーバー」形式の指定を分解し、サーバーごとにジョブIDをまとめる
    Map remote_targets = groupByServer(jobs);
    // The local group is read and then removed, leaving only remote servers in the map passed on
    // to controlJob.
    List localTargets = (List) remote_targets.get(CSVEncoder.LOCAL_SERVER);
    remote_targets.remove(CSVEncoder.LOCAL_SERVER);
    try {
      // 実行
      switch (type) {
      case 0:
        if (0 < remote_targets.size()) { // 連携
          response_result = ConnectionUtil4Job.controlJob("/delete", remote_targets, null);
        }
        if (null != localTargets) { // ローカル
          jobController.deleteJob(localTargets);
        }
        break;
      case 1:
        if (0 < remote_targets.size()) { // 連携
          response_result = ConnectionUtil4Job.controlJob("/retry", remote_targets, null);
        }
        if (null != localTargets) { // ローカル
          jobController.restartJob(localTargets);
        }
        break;
      case 2:
        // Reordering accepts exactly one job, which is moved to position 0 when it is local and
        // otherwise sent to the remote server.
        if (1 == cnt_target) {
          if (null != localTargets) { // ローカル
            jobController.changeJobExecutionOrder((String) localTargets.get(0), 0);
          } else {
            response_result = ConnectionUtil4Job.controlJob("/order", remote_targets, null);
          }
        } else {
          // Two or more jobs give FAIL at once; an empty list also lands here, with both counts 0,
          // and gives OK.
          writeResult(out, cnt_target, cnt_target, null);
          return;
        }
        break;
      case 3:
        if (0 < remote_targets.size()) { // 連携
          response_result = ConnectionUtil4Job.controlJob("/suspend", remote_targets, null);
        }
        if (null != localTargets) { // ローカル
          jobController.suspendJob(localTargets);
        }
        break;
      default:
        throw new IOException();
      }

    } catch (JobControllerException e) {
      // Only the multi-target exception is tolerated; it carries one ExceptionInfo per failed job,
      // and any other type aborts the request.
      if (e.getType() != JobControllerExceptionType.PLURAL_TAEGET_OPERATED_EXCEPTION) {
        throw new IOException();
      }
      List exs = e.getExceptionInfo();
      for (Iterator it = exs.iterator(); it.hasNext(); ) {
        ExceptionInfo exi = (ExceptionInfo) it.next();
        // A job that no longer exists is not counted as a failure, so deleting an already removed
        // job still reports OK.
        if (exi.getType() != JobControllerExceptionType.JOB_NOT_FOUND) {
          cnt_fail++;
        }
      }
    } catch (Exception e) {
      throw new IOException();
    }
    if (null == localTargets && "FAIL".equalsIgnoreCase(response_result)) {
      cnt_fail = cnt_target; // ローカル対象なし：連携結果のみ
    }
    writeResult(out, cnt_target, cnt_fail, response_result);
  }

  /**
   * 「ジョブID,サーバー」形式の指定をサーバーごとにまとめる（ローカル分は CSVEncoder.LOCAL_SERVER の下）
   */
  private static Map groupByServer(List targets) {
    // Splits at the first comma: ["J1,srvA", "J2", "J3, "] gives {srvA:[J1], local:[J2, J3]},
    // since a blank server also means local.
    Map remote_targets = new HashMap();
    for (int i = 0; i < targets.size(); i++) {
      String s = (String) targets.get(i);
      int pos = s.indexOf(",");
      String server = "";
      // With no comma, or a comma at position 0, the whole string is kept as the ID and the job
      // counts as local.
      if (pos > 0) {
        server = s.substring(pos + 1).trim();
        s = s.substring(0, pos).trim();
      }
      if (server.length() == 0) {
        server = CSVEncoder.LOCAL_SERVER;
      }
      List serverJobIds = null;
      if (remote_targets.containsKey(server)) {
        // 既存
        serverJobIds = (List) remote_targets.get(server);
      } else {
        // 新規サーバーのJOBグループ
        serverJobIds = new ArrayList();
      }
      serverJobIds.add(s);
      remote_targets.put(server, serverJobIds);
    }
    return remote_targets;
  }
  
  private static void writeResult(PrintWriter out, int cnt_target, int cnt_fail, String res) 
    throws IOException {
    try {
      String jobResult = "OK";
      // Local verdict first: 0 of 4 failed gives OK, 4 of 4 gives FAIL, and 2 of 4 gives PARTIAL.
      if ((0) == cnt_fail) {
        jobResult = "OK"; // 全て成功
      } else if (cnt_target == cnt_fail) {
        jobResult = "FAIL"; // 全て失敗
      } else {
        jobResult = "PARTIAL";
      }
      // The remote result then adjusts it: WARNING always wins, and a remote OK with local FAIL
      // (or the reverse) becomes PARTIAL.
      if (null != res) {
        if (res.equalsIgnoreCase("WARNING")) {
          jobResult = "WARNING";
        } else if (res.equalsIgnoreCase("PARTIAL")) {
          // 分散ジョブで、一部成功/一部失敗
          jobResult = "PARTIAL";
        } else if (res.equalsIgnoreCase("OK") && jobResult.equals("FAIL")) {
          // 分散ジョブが成功＋ローカルが全て失敗
          jobResult = "PARTIAL";
        } else if (res.equalsIgnoreCase("FAIL") && jobResult.equals("OK")) {
          // 分散ジョブが失敗＋ローカルが成功
          jobResult = "PARTIAL";
        }
      }
      out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
      out.print("<response>");
      out.print("<result>" + jobResult + "</result>");
      out.print("</response>\r\n");
    } catch (Exception e) {
      throw new IOException();
    }
  }
}
