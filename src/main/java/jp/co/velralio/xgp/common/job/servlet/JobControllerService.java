/*
 * Implements a servlet that answers XML POST requests to view and control a job queue and to
 * download job data. doPostEx reads the data path once, then hands the path info to doSubCommand.
 * doSubCommand parses the request body into a RequestData, takes an admin lock unless the sender
 * is the settings component, and dispatches on the path prefix. Job IDs may carry a ",server"
 * suffix: local jobs are served from JobData, and other servers are reached through
 * ConnectionUtil4Job. Archive commands stream zip files built from local directories, remote
 * downloads staged as temporary files, and CSV entries. The error-job list filled by "/list" is
 * kept on the servlet and later read by "/export-multi".
 */
package jp.co.velralio.xgp.common.job.servlet;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.job.JobControllerException;
import jp.co.velralio.xgp.common.job.connector.ConnectionUtil4Job;
import jp.co.velralio.xgp.common.job.servlet.queue.CSVEncoder;
import jp.co.velralio.xgp.common.job.servlet.queue.ControlJob;
import jp.co.velralio.xgp.common.job.servlet.queue.DevList;
import jp.co.velralio.xgp.common.job.servlet.queue.JobData;
import jp.co.velralio.xgp.common.job.servlet.queue.ListQueue;
import jp.co.velralio.xgp.common.pal.XGPEncoding;
import jp.co.velralio.xgp.common.pal.XGPServlet;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.admin.AdminLockHandler;
import jp.co.velralio.xgp.sdip.util.admin.exception.AdminLockHandlerException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * 出力ログサービスは，REST型のインタフェースでジョブ情報と出力ファイルを提供する。
 */
public class JobControllerService extends XGPServlet {
  /**
   * Immutable holder for the values read from the request XML by parseRequestData, which always
   * returns one, even when parsing stops early.
   */
  public class RequestData {
    // Job ID spec list
    private List _jobList;
    // User locale
    private String _locale;
    // Encode for download file contents
    private String _encoding;
    // Zip file contents by job
    private String _logFileRange;
    // User time zone
    private String _timeZone;
    // Sender
    private String _sender;
    // Target job queue name
    private String _target;
    // Child Job flag
    private boolean _childJob;
    // Admin credentials flag
    private boolean _admin;

    /**
     * The constructor takes admin before childJob, the reverse of the field order, so callers must
     * pass them in this order.
     */
    public RequestData(List jobList, String locale, 
        String encoding, String logFileRange, String timeZone, 
        String sender, String target, boolean admin, boolean childJob) {
      _jobList = jobList;
      _locale = locale;
      _encoding = encoding;
      _logFileRange = logFileRange;
      _timeZone = timeZone;
      _sender = sender;
      _target = target;
      _childJob = childJob;
      _admin = admin;
    }

    public List getJobList() {
      return _jobList;
    }

    public String getLocale() {
      return _locale;
    }

    public String getEncoding() {
      return _encoding;
    }

    public String getLogFileRange() {
      return _logFileRange;
    }

    public String getTimeZone() {
      return _timeZone;
    }

    public String getSender() {
      return _sender;
    }

    public String getTarget() {
      return _target;
    }

    public boolean getChildJob() {
      return _childJob;
    }

    public boolean isAdmin() {
      return _admin;
    }
  }

  /**
   * Shared by every request; it supplies the failed-job directories for the job shelter and local
   * Job objects for the error CSV.
   */
  private JobController jobController = 
    (JobController) InstanceProvider.getInstance("JobController");
  private static final long serialVersionUID = 5089739465820523544L;
  /**
   * Replaced on the first successful POST by the xgp.dataPath system property; it is the root for
   * the temporary download directories.
   */
  private String _dataPath = "logs/joblog";
  /**
   * Set only once xgp.dataPath is found; until then each POST checks the property again.
   */
  private boolean isInitialized = false;

  // Remote error job's informations
  private List remoteErrorJobInfoList = new ArrayList();

 
	/**
	 * Maps exceptions from the sub-command to HTTP statuses, so callers see 403, 404 or 400 rather
	 * than a stack trace; servlet and I/O errors propagate.
	 */
	protected void doPostEx(HttpServletRequest request,
	                        HttpServletResponse response)
	                        throws ServletException, IOException {
    String pathInfo = request.getPathInfo();
        
    // 初期化が済んでいなかったら
    if(!isInitialized){
    	// ﾃﾞｰﾀﾊﾟｽを取得
    	_dataPath = System.getProperty("xgp.dataPath");
    	// With no xgp.dataPath property this stays false, and the request below fails with a plain
    	// IOException.
    	isInitialized = (null!=_dataPath);
    }
    
    // 初期化されていない場合
    if(!isInitialized) {
      throw new IOException();
    }

    try {
      doSubCommand(pathInfo, request, response);
    }
    catch (AccessControlException ace) {
      // AccessControlException is a runtime security exception, so it must be caught here, before
      // the general Exception handler would turn it into a 400.
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
    catch (FileNotFoundException fnfe) {
      // This catch sits above the IOException catch because FileNotFoundException is a subclass;
      // reversing them would rethrow instead of sending 404.
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
    catch (IllegalArgumentException iae) {
      // Includes NumberFormatException from an unparsable timezone value in "/export-multi".
      response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }
    catch (ServletException se) {
      throw se;
    }
    catch (IOException ioe) {
      throw ioe;
    }
    catch (Exception e) {
      // Any other runtime failure in a sub-command is reported as a bad request.
      response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }
  }
  
  /**.
   * POST メソッドによるサブコマンド実行を振り分ける
   * @param command
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
  private void doSubCommand(String command,
                            HttpServletRequest request, 
                            HttpServletResponse response) 
                            throws ServletException, IOException {
    // 排他フラグ
    boolean isLogOut = false;
    
    // Event ログ用
    String ip = request.getRemoteAddr();

    // 送信されたデータを解析する
    RequestData rdata = readRequestData(request);
    // ジョブ ID のリスト
    List jobList = rdata.isAdmin() ? rdata.getJobList() : null;
    // SettingDataから送られた？
    String sender = rdata.getSender();
    // クライアントのロケール
    String locale = rdata.getLocale();
    // 子ジョブを取得
    boolean isChild = rdata.getChildJob();

    // Requests whose sender is "xg-sd" skip the admin lock. Every other request must obtain it
    // first, and getLock may throw AdminLockHandlerException, which is handled at the end.
    try {
    	// SettingDataからの要求でないなら
    	if (!"xg-sd".equals(sender)) {
    		// 排他ロック
    		AdminLockHandler.getLock(AdminLockHandler.ModeType.MODE_LOCK_JOB);
    		// Records that this call owns the lock, so the finally block releases it only when it
    		// was taken.
    		isLogOut = true;
    	}	

    	// ジョブキューの取得
    	if (command.startsWith("/list")) {
    		// error jobの情報を格納する変数の初期化
    		if (remoteErrorJobInfoList.size() != 0) {
    			// The list is kept across requests; it is emptied before each listing so that only
    			// the latest "error" listing is left for "/export-multi" to read.
    			remoteErrorJobInfoList.clear();
    		}

    		// 管理者権限があれば
    		if (rdata.isAdmin()) {
    			// コンテントタイプを XML に
    			response.setContentType(CONTENT_TYPE_XML);

    			// 出力ストリームの取得
    			PrintWriter pout = response.getWriter();
    			// ジョブキューの取得対象
    			String target = rdata.getTarget();
    			// ジョブ一覧の取得
    			ListQueue listQueue = new ListQueue(locale);

    			// Error Jobの場合のみ,remoteServerの情報を格納する
    			if (target.equalsIgnoreCase("error")) {
    				// Only the "error" target passes the shared list, so ListQueue can record
    				// remote error-job data in it. The date format is passed upper-cased, e.g.
    				// "MM/dd/yyyy" becomes "MM/DD/YYYY".
    				listQueue.list(isChild, pout, target,
    						getDateFormat().toUpperCase(), remoteErrorJobInfoList);
    			} else {
    				listQueue.list(isChild, pout, target,
    						getDateFormat().toUpperCase(), null);
    			}			
    		}
    		else {
    			// Surfaces as 403 through doPostEx.
    			throw new AccessControlException("privilege violation for listing job queue");
    		}
    	}
    	////////////// job shelter //////////////
    	else if (command.startsWith("/deleteJobShelter")) {
    		// コンテントタイプを XML に
    		response.setContentType(CONTENT_TYPE_XML);
    		// ジョブを削除
    		ControlJob deleteJob = new ControlJob();
    		// This prefix must be tested before "/delete", because "/deleteJobShelter" also starts
    		// with "/delete".
    		deleteJob.deleteJobShelter(jobList, response);
    	}
    	//////////////////////////////////////

    	// ジョブを削除
    	else if (command.startsWith("/delete")) {
    		// jobList is null whenever the request lacked admin credentials, so a null list here
    		// means the privilege check failed, not that no IDs were sent.
    		if (null != jobList) {
    			// コンテントタイプを XML に
    			response.setContentType(CONTENT_TYPE_XML);
    			// ジョブを削除
    			ControlJob deleteJob = new ControlJob();
    			deleteJob.delete(jobList, response);
    		}
    		else {
    			// 指定されたジョブ ID が無ければ
    			throw new AccessControlException("privilege violation for deleting job");
    		}
    	}
    	// ジョブを一時停止する
    	else if (command.startsWith("/suspend")) {
    		if (null != jobList) {
    			// コンテントタイプを XML に
    			response.setContentType(CONTENT_TYPE_XML);
    			// ジョブを一時停止
    			ControlJob deleteJob = new ControlJob();
    			deleteJob.suspend(jobList, response);
    		}
    		else {
    			// 指定されたジョブ ID が無ければ
    			throw new AccessControlException("privilege violation for suspending job");
    		}
    	}
    	// ジョブを再開する
    	else if (command.startsWith("/retry")) {
    		if (null != jobList) {
    			// コンテントタイプを XML に
    			response.setContentType(CONTENT_TYPE_XML);
    			// ジョブを再開
    			ControlJob deleteJob = new ControlJob();
    			deleteJob.retry(jobList, response);
    		}
    		else {
    			// 指定されたジョブ ID が無ければ
    			throw new AccessControlException("privilege violation for retrying job");
    		}
    	}
    	// ジョブの順番を入れ替える
    	else if (command.startsWith("/order")) {
    		if (null != jobList) {
    			// コンテントタイプを XML に
    			response.setContentType(CONTENT_TYPE_XML);
    			// ジョブの順番を入れ替える
    			ControlJob deleteJob = new ControlJob();
    			deleteJob.order(jobList, response);
    		}
    		else {
    			// 指定されたジョブ ID が無ければ
    			throw new AccessControlException("privilege violation for ordering job");
    		}
    	}
    	// サムネイル画像をダウンロードする
    	else if (command.startsWith("/page")) {
    		// ジョブ ID のリストに要素が無いなら
    		if (null == jobList) {
    			// A page is served for exactly one job: no admin gives 403, and two or more IDs
    			// give 400 through the final else.
    			throw new AccessControlException("privilege violation for getting page");
    		}
    		else if (1 == jobList.size()) {
    			// サーバー名とジョブ ID を分離する
    			Map jobSpec = parseJobSpec((String) jobList.get(0));
    			String server = (String) jobSpec.get("server");

    			// Only a server named "local" (in any case) is read from local storage; any other
    			// name is forwarded to that server.
    			if ("local".equalsIgnoreCase(server)) {
    				// デフォルトのページは 1 ページ目
    				int pageNumber = 1;
    				// ジョブデータを操作
    				JobData jobData = new JobData((String)jobSpec.get("jobId"));
    				// Only the first page is ever requested. A null content type means no page
    				// file, which becomes a 404.
    				String pageType = jobData.getContentType(pageNumber);
    				// ページ ファイルがあるなら
    				if (null != pageType) {
    					// コンテントタイプを設定
    					response.setContentType(pageType);
    					// ファイル名を取得
    					File pageFile =
    						            new File(jobData.getLastFileName(pageNumber));
    					// ファイルダウンロード時のファイル名を設定
    					response.setHeader("Content-Disposition",
    							"attachment; filename=\"" + pageFile.getName() + "\"");
    					// ページの情報をダウンロード
    					jobData.writeFile(response.getOutputStream(),
    							pageNumber);
    				}
    				// ページ ファイルが無いなら
    				else {
    					// ファイルが無い例外を通知
    					throw new FileNotFoundException();
    				}
    			}
    			else {
    				// 別のサーバーにデータがあるなら ConnectionUtil4Job に処理を投げる
    				ConnectionUtil4Job.download("/page", response, server, (String) jobSpec.get("jobId"), null);
    			}
    		}
    		else {
    			// ジョブ ID のリストに要素が多いなら例外通知
    			throw new IllegalArgumentException();
    		}
    	}
    	// 複数ジョブの詳細情報一覧をZIP形式でダウンロードする
    	else if (command.startsWith("/export-multi")) {
    		// コンテントタイプを設定
    		response.setContentType("application/zip");

    		// ジョブ ID のリストに要素が無いなら
    		if (null == jobList) {
    			throw new AccessControlException("privilege violation for getting page");
    		}
    		else {
    			// "/export-multi" is tested before "/export" for the same prefix reason as the
    			// delete commands. The two arrays are parallel: index i holds the job ID and
    			// server of list entry i.
    			String[] jobIds = new String[jobList.size()];
    			String[] servers = new String[jobList.size()];

    			splitJobSpecs(jobList, jobIds, servers);

    			String encoding = rdata.getEncoding();
    			String logFileRange = rdata.getLogFileRange();
    			String timeZone = rdata.getTimeZone();
    			int tzOffset = 0;
    			if (timeZone != null) {
    				// The timezone text must be a plain integer, such as "540" or "-300"; anything
    				// else throws NumberFormatException and the request ends as a 400.
    				tzOffset = Integer.parseInt(timeZone);
    			}

    			// 日付と時分秒の形式を使用してフォーマットを取得
    			String dateFormatHMS =  getDateFormat() + " HH:mm:ss.SSS";

    			// With the default format this passes "MM/dd/yyyy HH:mm:ss.SSS" for the CSV
    			// timestamps.
    			writeErrorJobsZip(response,
    					          jobIds, servers,
    					          locale,
    					          encoding,
    					          tzOffset,
    					          dateFormatHMS,
    					          logFileRange);
    		}
    	}
    	// ジョブの詳細情報をZIP形式でダウンロードする
    	else if (command.startsWith("/export")) {
    		// コンテントタイプを設定
    		response.setContentType("application/zip");

    		// ジョブ ID のリストに要素が無いなら
    		if (null == jobList) {
    			throw new AccessControlException("privilege violation for getting page");
    		}
    		else if (1 == jobList.size()) {
    			// サーバー名とジョブ ID を分離する
    			Map jobSpec = parseJobSpec((String) jobList.get(0));
    			String server = (String) jobSpec.get("server");
    			// The zip download name is the bare job ID, e.g. "42.zip".
    			String jobId = (String) jobSpec.get("jobId");

    			if ("local".equalsIgnoreCase(server)) {
    				// ファイルダウンロード時のファイル名を設定
    				response.setHeader("Content-Disposition",
    						           "attachment; filename=\"" + jobId + ".zip\"");
    				// ジョブデータを操作
    				ServletOutputStream sos = response.getOutputStream();
    				// archive writes the whole job as a zip straight to the servlet output stream.
    				JobData jobData = new JobData(jobId);
    				// ジョブの情報をダウンロード
    				jobData.archive(sos);
    			}
    			else {
    				// 別のサーバーにデータがあるなら ConnectionUtil4Job に処理を投げる
    				ConnectionUtil4Job.download("/export", response, server, (String) jobSpec.get("jobId"), null);
    			}
    		}
    		else {
    			// ジョブ ID のリストに要素が多いなら例外通知
    			throw new IllegalArgumentException("bad job id parameter");
    		}
    	}
    	// デバイス一覧を XML で提供する。
    	else if (command.startsWith("/devlist")) {
    		// コンテントタイプを XML に
    		response.setContentType(CONTENT_TYPE_XML);
    		// 出力ストリームの取得
    		PrintWriter out = response.getWriter();
    		// デバイス一覧取得
    		DevList devlist = new DevList();
    		// 一覧取得
    		devlist.write(out, true);
    	}
    	// 登録されている公開鍵を取得する
    	else if (command.startsWith("/pubkey")) {
    		// 1. 鍵を取得する
    		response.setContentType(CONTENT_TYPE_XML);
    		PrintWriter out = response.getWriter();
    		try {
    			// The key XML comes from the inherited servlet class and is wrapped in a response
    			// element with an OK result.
    			String publicKeyXML = super.getPublicKeyXML();
    			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    			out.println("<response>");
    			out.println(publicKeyXML);
    			out.println("<result>OK</result>");
    			out.println("</response>");
    		}
    		catch (Exception ex) {
    			// Any failure, including writing, is reported as a ServletException without the
    			// cause.
    			throw new ServletException();
    		}
    	}
    	// 利用可能なエンコーディングの一覧を XML で提供する
    	else if (command.startsWith("/enclist")) {
    		try {
    			response.setContentType(CONTENT_TYPE_XML);
    			PrintWriter out = response.getWriter();
    			// Each list entry is a String array indexed by the XGPEncoding constants; the
    			// label is what the client shows, and the data value is the Java charset name it
    			// sends back as "encoding".
    			List list = XGPEncoding.getEncodings();
    			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    			out.println("<response>");
    			out.println("<encodings>");
    			for (int i=0; i<list.size(); ++i) {
    				String[] dat = (String[]) list.get(i);
    				out.println("<encoding>");
    				out.println("<label>");
    				out.println(dat[XGPEncoding.DISPLAY_NAME]);
    				out.println("</label>");
    				out.println("<data>");
    				out.println(dat[XGPEncoding.JAVA_ENCODING]);
    				out.println("</data>");
    				out.println("</encoding>");
    			}
    			out.println("</encodings>");
    			out.println("<result>OK</result>");
    			out.println("</response>");
    		}
    		catch (Exception ex) {
    			throw new ServletException();
    		}
    	}
    	// job shelterファイルをダウンロードする
    	else if (command.startsWith("/getJobShelter")) {
    		// 管理者権限が無ければ
    		if (!rdata.isAdmin()) {
    			throw new AccessControlException("privilege violation for getting job shelter");
    		}
    		// コンテントタイプを設定
    		response.setContentType("application/zip");
    		// This check is independent of jobList; only the admin flag from the credentials is
    		// tested.
    		writeJobShelterZip(response);
    	}
    	else {
    		// A path matching no prefix above is answered with 400.
    		throw new IllegalArgumentException("unknown command");
    	}
    }
    catch (AdminLockHandlerException e) {
    	// Reached only when the admin lock cannot be taken. The error is logged with the caller's
    	// address and returned as an NG XML response rather than an HTTP error status.
    	SystemLog.writeError("", e.getComponentID(),
    			"JoblogService", "doSubCommand",
    			e.getErrorCode(), e.getActionCode(),
    			"[" + ip + "]" + e.getMessage());
    	// コンテントタイプを XML に
    	response.setContentType(CONTENT_TYPE_XML);
    	PrintWriter out = response.getWriter();
    	ResourceMapper mapper = new ResourceMapper();
    	String errorCode = Integer.toString(e.getErrorCode());
    	// An action code of zero means there is no action message, so only the error message line
    	// is written.
    	String actionCode =
    		e.getActionCode() != 0 ? Integer.toString(e.getActionCode()) :
    			null;
    	try {
    		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    		out.println("<response>");
    		out.println("<result>NG</result>");
    		out.println("<message>");
    		out.println(mapper.getString(e.getComponentID(), locale,
    				errorCode));
    		if (null != actionCode) {
    			out.println(mapper.getString(e.getComponentID(), locale,
    					actionCode));
    		}
    		out.println("</message>");
    		out.println("</response>");
    	} catch (Exception ex) {
    		// Failures while looking up or writing the localized messages are reported as a
    		// ServletException without the cause.
    		throw new ServletException();
    	}
    }
    finally {
    	if (isLogOut) {
    		// Runs on every path, including exceptions from the sub-commands, so a failed command
    		// never leaves the job lock held.
    		AdminLockHandler.releaseLock();
    	}
    }
  }
  
  /**.
   * リクエストされたデータを取得、解析します
   * 戻り値 ジョブ、ジョブキュー等の情報
   * @param request リクエストデータ
   * @return 解析されたデータ
   */
  private RequestData readRequestData(HttpServletRequest request) 
          throws IOException {
    BufferedReader br = null;
    try {
      // The body is read through the request's reader, which is closed after parsing whether or
      // not parsing succeeds.
      br = request.getReader();
      return parseRequestData(br);
    }
    finally {
      if(null != br) {
        br.close();
      }
    }
  }

  /**.
   * 文字列を解析
   * @param br リクエストデータを読み込んだ BufferedReader オブジェクト
   * @return 解析されたデータ
   */
  private RequestData parseRequestData(BufferedReader br) {
    List jobList = new ArrayList();
    String locale = null;
    String encoding = null;
    String logFileRange = null;
    String timeZone = null;
    String sender = null;
    String target = null;
    // When the request has no getChildJob element, child jobs are included.
    boolean childJob = true;
    // Stays false unless a cred element is found and the inherited check accepts it.
    boolean isAdmin = false;

    try {
      // リクエストデータから、ジョブ ID を解析し、リストを生成して。
      KXmlParser parser = new KXmlParser();
      XmlPullParser xpp = parser;
      xpp.setInput(br);
      int event = xpp.getEventType();
      String jobSpec = null;
      // Pull-parses the body, keeping the last text seen before each end tag; any element whose
      // name is not known is ignored.
      while( event != XmlPullParser.END_DOCUMENT )
      {
        switch( event )
        {
        	case XmlPullParser.START_TAG:
        		jobSpec = null;
        		// On a "cred" start tag the parser itself is passed to the inherited admin check,
        		// together with the tag name.
        		String tag = xpp.getName();
        		// cred フィールドを読む
        		if (tag.equalsIgnoreCase("cred")) {
        			// Admin 権限があるかどうか
        			// *第 2 引数にタグの名前を渡す。
        			isAdmin = super.isAdmin(xpp, "cred");
        		}
        	break;
        	case XmlPullParser.TEXT:
        		// Text is trimmed, so whitespace-only text becomes "" rather than null; a job
        		// element holding only whitespace therefore adds an empty job ID.
        		jobSpec = xpp.getText().trim();
        	break;
        	case XmlPullParser.END_TAG:
        		tag = xpp.getName();
        		if (tag.equalsIgnoreCase("job")) {
        			if (null != jobSpec) {
        				// Each job element appends one entry in document order, and duplicates are
        				// kept, so the list order decides the order of results and zip entries.
        				jobList.add(jobSpec);
        			}
        		}
        		else if (tag.equalsIgnoreCase("locale")) {
        			locale = jobSpec;					
        		}
        		else if (tag.equalsIgnoreCase("encoding")) {
        			encoding = jobSpec;
        		}
        		else if (tag.equalsIgnoreCase("logFileRange")) {
        			logFileRange = jobSpec;
            }
        		else if (tag.equalsIgnoreCase("timezone")) {
        			timeZone = jobSpec;
        		}  
        		else if (tag.equalsIgnoreCase("sender")) {
        			sender = jobSpec;
        		}
        		else if (tag.equalsIgnoreCase("target")) {
        			target = jobSpec;
        		}
        		else if (tag.equalsIgnoreCase("getChildJob")) {
        			// Only the exact text "true" enables child jobs. An empty element leaves
        			// jobSpec null, so equals throws and the catch below ends parsing with the
        			// values read so far.
        			if (jobSpec.equals("true")) {
        				childJob = true;
        			} else {
        				childJob = false;
        			}
        		}
        		// Clearing after each end tag keeps text from one element from being taken by the
        		// next end tag, as with a closing parent after its children.
        		jobSpec = null;
        	break;
        }
        // A malformed body throws from next, which also lands in the catch below.
        event = xpp.next();
      }
    }
    catch (Exception ex) {
      // 解析エラーは無視し、それまでに取得した値を使う
    }
    RequestData rdata = null;
    rdata =
      new RequestData(jobList, locale,
  		                encoding, logFileRange, timeZone, 
  		                sender, target, isAdmin, childJob);
    return rdata;
  }

  /**.
   * 日付の表示形式を取得する
   * @return 日付の表示形式
   */
  private static String getDateFormat() {
    // Used when the global configuration cannot be loaded or has no date-format setting.
    String dateFormat = "MM/dd/yyyy";

    try {
      GlobalConfigurationExtension conf =
        GlobalConfigurationFactory.getInstance();
      // The configured value is used as a SimpleDateFormat-style pattern, since callers append "
      // HH:mm:ss.SSS" to it.
      dateFormat = conf.getString("system-settings.general.date-format",
          dateFormat);
    }
    catch (Exception ex) {
    }

    return dateFormat;
  }

  /**.
   * GET メソッド
   */
	protected void doGetEx(HttpServletRequest request,
	                       HttpServletResponse response)
	                       throws ServletException, IOException {
	  // Returns a fixed HTML page that only confirms the service responds; no GET command is
	  // processed.
	  response.setContentType("text/html; charset=UTF-8");
	  PrintWriter out = response.getWriter();
		out.println("<HTML>");
		out.println("<HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		out.println("<TITLE>Job Controller Web Service</TITLE>");
		out.println("</HEAD>");
		out.println("<BODY>");
		out.println("The Job Controller Web Service is alive.");
		out.println("</BODY>");
		out.println("</HTML>");
	}

	/**.
	 * ジョブ ID の文字列をサーバー名とジョブ ID に分離する
	 * @param jobSpec ジョブ ID の文字列
	 * @return ジョブ ID とサーバー名のマップ
	 */
	private static Map parseJobSpec(String jobSpec) {
		// Splits at the first comma: "42, hostA" gives jobId "42" and server "hostA". A spec with
		// no comma is returned untrimmed with server "local".
		Map result = new HashMap();

		// カンマで区切る
		String server = "";
		int commaPos = jobSpec.indexOf(",");
		// A comma at index 0 is not treated as a separator, so ",hostA" becomes the whole job ID
		// with server "local".
		if (commaPos > 0) {
			server = jobSpec.substring(commaPos + 1).trim();
			jobSpec = jobSpec.substring(0, commaPos).trim();
		}

		// サーバー名が無いなら
		if (0 == server.length()) {
			// サーバー名を設定する
			server = "local";
		}

		// ジョブ ID とサーバーをマップに設定
		result.put("jobId", jobSpec);
		result.put("server", server);

		return result;
	}

	/**.
	 * ジョブ ID の文字列をサーバー名とジョブ ID に分離する
	 * @param jobList ジョブ ID の文字列のリスト
   * @param jobIds ジョブ ID の配列
   * @param servers サーバー名の配列
	 * @return なし
	 */
	private static void splitJobSpecs(List jobList,
	                                  String[] jobIds,
	                                  String[] servers) {
	  // Same splitting rule as parseJobSpec, but it writes into caller-supplied arrays that must
	  // hold at least jobList.size() entries.
	  for (int idx=0; idx<jobList.size(); ++idx) {
	    String jobSpec = (String) jobList.get(idx);
		  // カンマで区切る
		  String server = "";
		  String jobId = jobSpec;
		  int commaPos = jobSpec.indexOf(",");
		  // Text after a trailing comma that trims to empty, as in "42,", also falls back to
		  // server "local".
		  if (commaPos > 0) {
			  server = jobSpec.substring(commaPos + 1).trim();
			  jobId = jobSpec.substring(0, commaPos).trim();
		  }

		  // サーバー名が無いなら
		  if (0 == server.length()) {
			  // サーバー名を設定する
			  server = "local";
		  }

		  // ジョブ ID とサーバーを配列に設定
		  jobIds[idx] = jobId;
		  servers[idx] = server;
	  }
	}

	/**.
	 * 複数ジョブの詳細情報をZIP形式でダウンロードする
	 * @param response HTTP レスポンス
	 * @param jobIds   ジョブ ID の配列
   * @param servers  サーバー名の配列
	 * @param locale   ロケール情報
	 * @return なし
	 */
  private void writeErrorJobsZip(HttpServletResponse response,
                                 String[] jobIds,
                                 String[] servers,
                                 String locale,
                                 String encoding,
                                 int tzOffset,
                                 String dateFormatHMS,
                                 String logFileRange) throws IOException {
  
    // Collects "jobId,server" strings for jobs whose data could not be added, written last as a
    // log entry.
    List failedDownload = new ArrayList();
    // ファイルダウンロード時のファイル名を設定
    response.setHeader("Content-Disposition",
                       "attachment; filename=\"error_jobs.zip\"");
    // ジョブデータを操作
    ServletOutputStream sos = response.getOutputStream();
    // ZIP 形式で出力
    ZipOutputStream outStream = null;

    // All entries go under this prefix: the CSV summary, one folder per job ID, and the download
    // error log.
    String eStr = "error_jobs/";
    try {
      outStream = new ZipOutputStream(sos);
      // For Job unit.
      if (logFileRange.equalsIgnoreCase("job")) {
        // The CSV summary is written only when logFileRange is "job" (any case), and it always
        // comes first in the zip.
        writeErrorJobLog(eStr, jobIds, servers, locale,
                         encoding,
                         tzOffset, dateFormatHMS,
                         outStream);
      }
      // All job status
      for (int idx = 0; idx < jobIds.length; idx++) {
        // The two arrays are read by the same index, so they must come from the same splitJobSpecs
        // call.
        String jobId = jobIds[idx];
        String server = servers[idx];

        // Each job's entries sit under "error_jobs/<jobId>/", e.g. "error_jobs/42/".
        String jobEntryStr = eStr + "" + jobId + "/";

        // A failure for one job is recorded and the loop goes on, so one bad job does not cancel
        // the whole zip.
        try {
          if("local".equalsIgnoreCase(server)) {
            JobData jobData = new JobData(jobId);
            // ジョブの情報をダウンロード
            jobData.archive(jobEntryStr,
                            outStream);
          } else {
            addRemoteExportToZip(outStream, server, jobId, jobEntryStr);
          }
        } catch (Exception ex) {
          // 取得に失敗したジョブを記録する
          failedDownload.add("" + jobId + "," + server);
        }
      }
      // The error log entry is added only when at least one job failed.
      if (failedDownload.size() > 0) {
        writeDownloadErrorLog(eStr, failedDownload, encoding, outStream);
      }

    } finally {
      // Closing the zip stream writes the zip's central directory and closes the servlet output
      // stream; without it the client would receive an incomplete archive.
      if (null != outStream) {
        outStream.close();
      }
    }
  }
  /**.
   * job shelterファイルをダウンロードする
   * @param response HTTP レスポンス
   * @return なし
   */
  private void writeJobShelterZip(HttpServletResponse response)
                                 throws IOException {
    // ファイルダウンロード時のファイル名を設定
    response.setHeader("Content-Disposition",
                       "attachment; filename=\"SavedJobs.zip\"");
    // ジョブデータを操作
    ServletOutputStream sos = response.getOutputStream();
    List fileNameList =  new ArrayList();
    List failureJobs = null;
    try {
      // If the failed-job list cannot be read, the request ends as a 404 before any zip data is
      // written.
      failureJobs = jobController.getFailureJobs();
    } catch (Exception ex) {
      throw new FileNotFoundException();
    }

    // ZIP 形式で出力
    ZipOutputStream outStream = null;

    try {
      outStream = new ZipOutputStream(sos);
      // local job shelter files
      for(int i = 0; i < failureJobs.size(); i++ ) {
        // Each element is treated as a directory path, and its contents appear under
        // "job-shelter/<directory name>".
        File targetDirectory = new File((String) failureJobs.get(i));

        // ディレクトリ文字列作成
        String eStr = "job-shelter/" + targetDirectory.getName();
        // 再帰的に設定
        addDirectoryToZip(outStream, targetDirectory, eStr);
      }

      // 取得したことがあるサーバーのリストを取得
      Set serverSet = ConnectionUtil4Job.getServerUrls();
      /*
       * 他のサーバーから job情報を取得し、設定する
       */
      if (null != serverSet && serverSet.size() != 0) {
        // The shelters of servers that ConnectionUtil4Job has contacted before are added after the
        // local ones, with their entry names unchanged.
        addShelterJobsFromServers(outStream, serverSet);
      }

    } finally {
      if (null != outStream) {
        outStream.close();
      }
    }
  }

  /** ディレクトリ以下のファイルをまとめて Zip ファイルに設定する
   * @param zos       Zip 出力ストリーム
   * @param targetDir 対象ディレクトリ
   * @param targetDirName Zip 内のディレクトリ名
   */
  private void addDirectoryToZip(ZipOutputStream zos, File targetDir,
                                 String targetDirName)
                                 throws IOException {

    // Walks the directory depth first. Subdirectories keep their names, and files are renamed to a
    // four-digit number plus their extension.
    File[] files = targetDir.listFiles();
    int counter = 1;
    for (int i = 0; i < files.length; i++) {
      String name = "";
      if (files[i].isDirectory()) {
        // Directory entries end with "/", which marks them as directories inside the zip.
        name = targetDirName + "/" + files[i].getName() + "/";
        ZipEntry zipEntry = new ZipEntry(name);
        zos.putNextEntry(zipEntry);

        // サブディレクトリのファイル一覧取得
        addDirectoryToZip(zos, files[i], targetDirName + "/" + files[i].getName());

      } else {
        String postfix = "";
        int index = files[i].getName().lastIndexOf('.');

        // The extension is kept only when the dot is not the first character, so "a.log" keeps
        // ".log" while ".hidden" gets none.
        if (index > 0) {
          postfix = files[i].getName().substring(index);
        }

        // The counter is per directory and counts files only. The third file gives "00003", cut to
        // its last four characters "0003", so "report.pdf" becomes "0003.pdf"; beyond 9999 only
        // the last four digits remain.
        String fileName = "0000" + (counter++);
        fileName = fileName.substring(fileName.length() - 4);
        name = targetDirName + "/" + fileName + postfix;
        ZipEntry zipEntry = new ZipEntry(name);
        zos.putNextEntry(zipEntry);

        BufferedInputStream szis = null;
        byte[] buffer = new byte[4096];

        try {
          szis = new BufferedInputStream(new FileInputStream(files[i]));
          int nLength = 0;
          while ((nLength = szis.read(buffer)) != -1) {
            zos.write(buffer, 0, nLength);
          }
        } finally {
          if (null != szis) {
            szis.close();
          }
        }
      }
      // For a directory, the recursive call's putNextEntry has already closed its entry, so this
      // call has no entry left to close.
      zos.closeEntry();
    }
  }

  /**
   * 他のサーバーから shelter JOBを取得し、設定する
   * @param zos       Zip 出力ストリーム
   * @param serverSet サーバー URL の集合
   *
   */
  private void addShelterJobsFromServers(ZipOutputStream zos, Set serverSet)
                                        throws IOException{
    // Each server's shelter is downloaded into its own numbered temporary zip (1.zip, 2.zip, ...)
    // under the data path, and its entries are copied into the response zip.
    int counter = 0;
    Iterator itr = serverSet.iterator();
    while(itr.hasNext()) {
      // 受け取ったzipファイルを一時的に保存するところ
      File zipDir = new File(_dataPath,"tmp/jobConSrv/exportJobShelter");
      zipDir.mkdirs();

      // 一時ファイルを新しい連番で作成する
      counter++;
      // createNewFile leaves an existing file in place, and the FileOutputStream below then
      // truncates it.
      File zipFile = new File(_dataPath,"tmp/jobConSrv/exportJobShelter/" + counter +".zip");
      zipFile.createNewFile();

      FileOutputStream fos = new FileOutputStream(zipFile);
      // The download result string decides below whether this server's data is used at all.
      String result = ConnectionUtil4Job.download_jobShelter("/getJobShelter", fos, (String) itr.next(), null);
      fos.close();

      /*
       * 取得に失敗した場合はスキップする
       */
      if (result != "OK") {
        // The temporary file is removed, and the server is left out without failing the request.
        zipFile.delete();
        continue;
      }

      /*
       * 取得した一時ファイルの各エントリーを出力 Zip にコピーする
       */
      ZipFile zzp = new ZipFile(zipFile);
      // Entries are copied in the downloaded zip's own order under their original names.
      Enumeration entries = zzp.entries();
      // 対象のzipファイル内のエントリーのループ
      while (entries.hasMoreElements()) {
        // zipファイル内のエントリーを取得
        ZipEntry zEntry = (ZipEntry) entries.nextElement();
        //保存先のファイルを設定
        ZipEntry entry = new ZipEntry(zEntry.getName());
        // Directory entries are recreated empty; only file entries have their bytes copied.
        zos.putNextEntry(entry);

        // 対象のzipファイルからzipエントリーのInputStreamを取得
        if (!zEntry.isDirectory()) {
          // 読み込みストリームを取得
          BufferedInputStream zis = null;
          byte[] buf = new byte[4096];
          try {
            zis = new BufferedInputStream(zzp.getInputStream(zEntry));
            // 読み込み
            int nLength = 0;
            while ((nLength = zis.read(buf)) != -1) {
              zos.write(buf, 0, nLength);
            }
          } finally {
            if (null != zis) {
              zis.close();
            }
          }
        }
        zos.closeEntry();
      }
      zzp.close();
      // The temporary zip is closed before being deleted, so the delete is not blocked by an open
      // handle.
      zipFile.delete();
    }
  }

  /**.
   * ファイルがディレクトリの直下以下にあるかを判定する
   * @param dir  ディレクトリ
   * @param file 対象ファイル
   * @return ディレクトリ内にあれば true
   * @throws IOException
   */
  private static boolean isInsideDirectory(File dir, File file)
                                           throws IOException {
    // Both paths are canonicalized, so "." and ".." segments and links are resolved before the
    // comparison.
    String base = dir.getCanonicalPath();
    String target = file.getCanonicalPath();
    // The separator stops a sibling with the same prefix from matching: "/d/export2/x.zip" does
    // not start with "/d/export/", while "/d/export/42.zip" does.
    return target.startsWith(base + File.separator);
  }

  /**.
	 * 一つのジョブ情報ファイルを zip に設定する
	 * @param zos    zip 出力ストリーム
	 * @param server サーバー名
	 * @param jobId  ジョブ ID
	 * @param jobEntryStr ジョブ単位のエントリー
	 * @return なし
	 * @throws IOException
	 */
	private void addRemoteExportToZip(ZipOutputStream zos,
	                          String server,
	                          String jobId,
	                          String jobEntryStr)
	                          throws IOException {

		// 受け取ったzipファイルを一時的に保存するところ
		File zipDir = new File(_dataPath,"tmp/jobConSrv/export");
		// Downloads one remote job's export to a temporary file named after the job ID, then
		// copies its entries under jobEntryStr. Any failure throws, which the caller records as a
		// failed download.
		zipDir.mkdirs();

		File zipFile = new File(_dataPath,"tmp/jobConSrv/export/" + jobId +".zip");
		// A job ID that resolves outside the export directory, for example one holding "../"
		// segments, is refused as not found before any file is created.
		if (!isInsideDirectory(zipDir, zipFile)) {
			throw new FileNotFoundException();
		}
		zipFile.createNewFile();

	    FileOutputStream fos = new FileOutputStream(zipFile);
		// jobEntryStr is also passed to the remote download call along with the job ID.
		String result = ConnectionUtil4Job.download_multi("/export", fos, server, jobId, jobEntryStr, null);
		fos.close();

		// A result other than "OK" deletes the partial file and throws, so the job goes into
		// download_error.log.
		if (result != "OK") {
			zipFile.delete();
			throw new FileNotFoundException();
		}

		ZipFile zzp = new ZipFile(zipFile);

		Enumeration entries = zzp.entries();

		// 対象のzipファイル内のエントリーのループ
		while (entries.hasMoreElements()) {
		   // zipファイル内のエントリーを取得
		   ZipEntry zEntry = (ZipEntry) entries.nextElement();
		   //保存先のファイルを設定
		   ZipEntry entry =
			   new ZipEntry(jobEntryStr + zEntry.getName());
		      // Prefixing keeps each remote job's files inside its own "error_jobs/<jobId>/"
		      // folder, as with local jobs.
		      zos.putNextEntry(entry);

		      // 対象のzipファイルからzipエントリーのInputStreamを取得
		      if (!zEntry.isDirectory()) {
		      // 読み込みストリームを取得
			      BufferedInputStream zis = null;
			      byte[] buf = new byte[4096];
			      try {
				      zis =
					      new BufferedInputStream(zzp.getInputStream(zEntry));
				      // 読み込み
				      int nLength = 0;
				      while ((nLength = zis.read(buf)) != -1) {
					      zos.write(buf, 0, nLength);
				      }
			      }
			      finally {
				      if (null != zis) {
					      zis.close();
				      }
			      }
		      }
		      zos.closeEntry();
		    }
		zzp.close();
		// The temporary file is deleted only after a full copy; if copying throws, the file stays
		// in the export directory.
		zipFile.delete();
	}

	/**.
	 * 各エラージョブの情報をZIP形式でダウンロードする
	 * @param eStr         Error job まとめて取得用の一時的なPath
   * @param jobIds       ジョブ ID の配列
   * @param servers      サーバー名の配列
	 * @param locale       ロケール情報
   * @param encoding     ファイルの文字コード
   * @param tzOffset　   タイムゾーンのオフセット
   * @param dateFormat   日時の表示形式
   * @param outStream    ZIP 出力ストリーム
	 * @return なし
	 */
  private void writeErrorJobLog(String eStr,
                                String[] jobIds,
                                String[] servers,
                                String locale,
                                String encoding,
                                int tzOffset,
                                String dateFormat,
                                ZipOutputStream outStream) throws IOException {

    // ZIP ファイルのエントリー要素
    ZipEntry ze = new ZipEntry(eStr + "error_joblog.csv");

    // Writes a CSV entry with a header and one row per job that can be resolved. The entry is
    // opened first, because every CSV byte must be written while it is the current zip entry.
    try {
      outStream.putNextEntry(ze);
    } catch(IOException ioe) {
      throw ioe;
    }
    // ListQueueクラス
    ListQueue listQueue = new ListQueue(locale);

    try {
      // The writer wraps the zip stream, so it is only flushed and never closed; closing it would
      // close the whole zip.
      PrintWriter sjout =
        new PrintWriter(new BufferedWriter(
          new OutputStreamWriter(outStream, encoding)));
      CSVEncoder.writeHeader(sjout);
      sjout.flush();

      // Counts only rows actually written, so row numbers stay consecutive when a job is skipped.
      int listIndex = 0;
      for (int idx = 0; idx < jobIds.length; idx++) {
        // エラージョブ詳細情報の更新
        try {
          String jobId = jobIds[idx];
          String server = servers[idx];

          // Local jobs come from the job controller, and their values are localized before
          // writing. Remote jobs are looked up in the shared list from the last "/list" of the
          // "error" target, so their rows depend on that earlier request.
          if("local".equalsIgnoreCase(server)) {
            // ローカルサーバのジョブ情報の取得
	          Job job = jobController.getJob(jobId);
            // Localizes the job's display values before the row is written.
            listQueue.addLocalizedValues(job);
            CSVEncoder.write(sjout, job, listIndex, tzOffset, dateFormat);
          } else {
            // その他サーバのジョブ情報 (リモートエラージョブ情報) の取得
            CSVEncoder.write(sjout, listQueue.getJobInfo(jobId, remoteErrorJobInfoList), listIndex, tzOffset, dateFormat);
          }
          sjout.flush();
          // A JobControllerException skips the job: no row is written, and the index is not
          // advanced.
          listIndex++;
        } catch (JobControllerException jce) {}
      }

    } catch (UnsupportedEncodingException e) {
      // An unknown encoding name is only printed, and the entry is then closed with no content.
      e.printStackTrace();
    }
    // Closes the CSV entry so the caller can add the per-job folders next.
    outStream.closeEntry();
  }

  /**.
	 * ジョブのダウンロードのエラー情報をZIP形式でダウンロードする
	 * @param eStr           Error job まとめて取得用の一時的なPath
   * @param failedDownload ダウンロード失敗した情報
   * @param encoding       ファイルの文字コード
	 * @return なし
	 */
  private static void writeDownloadErrorLog(String eStr,
      List failedDownload,
      String encoding,
      ZipOutputStream outStream) throws IOException {

    // ZIP ファイルのエントリー要素
    ZipEntry ze = new ZipEntry(eStr + "download_error.log");

    try {
      outStream.putNextEntry(ze);
    } catch(IOException ioe) {
      throw ioe;
    }

    try {
      // The writer is flushed but not closed, for the same reason as in writeErrorJobLog: closing
      // it would end the zip.
      PrintWriter sjout =
        new PrintWriter(new BufferedWriter(
            new OutputStreamWriter(outStream, encoding)));
      for (int i = 0; i < failedDownload.size();i++ ) {
        // Each line is one "jobId,server" pair, in the order the downloads failed.
        sjout.println(failedDownload.get(i));
      }
      sjout.flush();

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // Closes the log entry; the caller closes the zip stream itself.
    outStream.closeEntry();
  }
}
