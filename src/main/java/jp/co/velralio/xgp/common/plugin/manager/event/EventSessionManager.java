/*
 * Keeps an in-memory table of sessions keyed by session ID, each holding a target ID, a timeout in
 * seconds, a GMT update time and the path of a small XML file that mirrors it in one directory.
 * initialize must run first: it records the directory and rebuilds the table from the files found
 * there. startSession, keepSession and stopSession change the table and write, rewrite or delete
 * the session's file through helpers that hold an XGPEnergyControl lock while touching the file.
 * getTimeoutSessions and getActiveSessin only read the table, and every public method synchronizes
 * on the instance, so the table and directoryPath are never changed by two calls at once.
 */
package jp.co.velralio.xgp.common.plugin.manager.event;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.accessor.KDomUtil;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.plugin.event.EventExceptionType;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * EventSessionを管理するクラス.<br/>
 * EventSessionの開始、保持、終了機能を提供する.<br/>
 * EventSessionの情報は、保持と共にファイルに保存される.<br/>
 * 
 * <ul>
 * <li>複数のスレッドにより状態へのアクセスがされるため、全パブリックメソッドを同期化している.<br/>
 * これによりメソッド内でのインデパンデントな情報の整合性が保証される.<br/></li>
 * </ul>
 */
public class EventSessionManager {
	/** Log. */
    private final LogWriter logger = new LogWriter(getClass(), "EventSession.java");
    
	/** EventSession保持用マップ. */
	private final Map/* <String,EventSession> */sessions = new HashMap();
	
    /** ディレクトリパス. */
	private String directoryPath;
	
	/**
	   * 日付の文字列表現のためのフォーマット（スレッドローカル）.
	 * <p>
	   * SimpleDateFormatは不変オブジェクトでないため、スレッドローカルに保持する.<br/>
	 */
	private static final ThreadLocal dateFormats = new ThreadLocal() {
        // Runs once per thread on its first dateFormats.get(), so each thread gets its own
        // formatter; callers still set the zone to GMT before each use because the trailing Z in
        // the pattern is a quoted literal, not a zone field.
        protected final synchronized Object initialValue() {
            // Produces eight date digits, a T, six time digits and a literal Z; createSessionFile2
            // writes this form and parseCalendar2 reads the same form back.
            return new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        }
    };
    
	/**
	 * セッション管理の初期化を行う.
	 * 
	 * <ul>
	 * <li>EventSessionFileを読み込み.</li>
	 * </ul>
	 * 
	 * @param directoryPath ディレクトリパス
	 * @throws EventPluginManagerException ディレクトリを生成できない場合
	 */
	public synchronized void initialize(final String directoryPath) throws EventPluginManagerException {
		String method = "initialize()";
		logger.writeDebug(method, "Start");
		// The debug message is built only when debug output is on, so no string work is done
		// otherwise.
		if (logger.isDebug()) {
			StringBuffer buf = new StringBuffer();
			buf.append("Sessin file path")
                   .append(" [").append(directoryPath).append("]");
			logger.writeDebug(method, buf.toString());
		}

		// 渡されたディレクトリパスからディレクトリインスタンスを生成
		File directory = new File(directoryPath);
		// ディレクトリが存在しない場合ディレクトリを生成
		if (!directory.isDirectory() && !directory.mkdirs()) {
			// Reached only when the path is not an existing directory and mkdirs also fails, for
			// example when the path names a regular file; directoryPath and the table are changed
			// only after this check, so a failed call leaves them as they were.
			StringBuffer buf = new StringBuffer();
			buf.append("Can't create session directory");
			buf.append("  Path").append(" [").append(directoryPath).append("]");
			this.logger.writeError(method,
					"platform", 57000001, 0, buf.toString());
			throw new EventPluginManagerException(EventExceptionType.UNKNOWN_ERROR,
					"platform", 57000001, 0);
		}

		// フィールドにディレクトリパス保持
		this.directoryPath = directory.getPath();

		// 既存のEventSessionクリア
		this.sessions.clear();

		// ディレクトリ内のファイル単位でループ
		File[] files = directory.listFiles();
		// listFiles gives entries in no guaranteed order, so when two files carry the same session
		// ID, whichever is listed first is kept and the later one is deleted.
		for (int i = 0, c = files.length; i < c; i++) {
			File file = files[i];
			// ディレクトリの場合は無視
			if (!file.isFile()) {
				// Subdirectories and other entries that are not regular files are skipped and left
				// in place.
				continue;
			}

			// ファイルからEventSessionをロード
			EventSession session = null;
			// Any EventPluginManagerException from reading, parsing or checking the file lands
			// here; session stays null and the loop moves on to the next file.
			try {
				session = loadSession2(file.getPath());
			} catch (EventPluginManagerException e) {
				// ロードに失敗した場合、エラーログを出力して、次のファイルを対象とする
				StringBuffer buf = new StringBuffer();
				buf.append("Can't load session from file");
				buf.append("  File").append(" [").append(file.getPath()).append("]");
                logger.writeError(method,
                                      "platform", 57000002, 0, buf.toString(), e);
				// ファイルフォーマットが未対応の場合は、ファイルを削除
				if (e.getType() == EventExceptionType.NOT_SUPPORTED_FILE_FORMAT) {
					// Only files rejected by loadSession2's field check are removed; unreadable
					// files, malformed XML and bad number or date text raise UNEXPECTED_EXCEPTION
					// instead, so those files stay on disk and are tried again on the next
					// initialize.
					file.delete();
				}
			}

			if (session == null) {
				continue;
			}

			// 既に存在する場合エラーログを出力して、次のファイルを対象とする
			// ※TargetIdの一意性は検査しない
			if (sessions.containsKey(session.getSessionId())) {
				// The session already in the table keeps its file and only this later file is
				// deleted; two files with different session IDs but the same target ID are both
				// loaded.
				StringBuffer buf = new StringBuffer();
				buf.append("Load session is already exists");
				buf.append("  File").append(" [").append(file.getPath()).append("]");
				buf.append("  Session ID").append(" [").append(session.getSessionId()).append("]");
				buf.append("  Target ID").append(" [").append(session.getTargetId()).append("]");
                this.logger.writeError(method,
                                      "platform", 57000001, 0, buf.toString());

				// 重複したファイルを削除する
				file.delete();
				continue;
			}

			// EventSessionを登録
			sessions.put(session.getSessionId(), session);
		}

		logger.writeDebug(method, "End");
	}
	
	/**
	 * セッションを開始する.<br/>
	 * 
	 * <ul>
	 * <li>既に指定されたセッションIDが存在する場合エラーログ出力.</li>
	 * <li>EventSessionファイルを生成</li>
	 * <li>EventSessionを登録</li>
	 * </ul>
	 * 
	 * @param sessionId セッションID
	 * @param targetId ターゲットID
	 * @param timeout タイムアウト値（単位：秒）
	 * @throws EventPluginManagerException 指定されたセッションIDが既に存在する場合
	 */
	public synchronized void startSession(final String sessionId, final String targetId, final int timeout) throws EventPluginManagerException {
		String method = "startSession()";
		logger.writeDebug(method, "Start");

		// 既に存在する場合エラーログを出力して例外をスロー
		if (sessions.containsKey(sessionId)) {
			// A duplicate session ID is rejected before any file is written, so the existing
			// session and its file stay untouched.
			StringBuffer buf = new StringBuffer();
			buf.append("Can't start session. because already exists");
                        buf.append("  Session ID").append(" [").append(sessionId).append("]");
			buf.append("  Target ID").append(" [").append(targetId).append("]");
                        this.logger.writeError(method,
                                      "platform", 57000001, 0, buf.toString());
			throw new EventPluginManagerException(EventExceptionType.UNKNOWN_ERROR,
					"platform", 57000001, 0);
		}

		// 現在時刻
		Calendar updateTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// セッションファイル生成
		String filePath = null;
		try {
			// The same Calendar is written to the file and stored in the session, so both hold one
			// update time. If file creation fails the error is only logged and filePath stays
			// null: the session is still registered, but with no file it is lost on the next
			// initialize, and stopSession and keepSession find no file to delete for it.
			filePath = createSessionFile2(sessionId, targetId, timeout, updateTime);
		} catch (EventPluginManagerException e) {
			// ログ出力して処理を続行
			StringBuffer buf = new StringBuffer();
			buf.append("Can't create session file");
			this.logger.writeError(method,
					"platform", 57000002, 0, buf.toString(), e);
		}

		// EventSessionを生成
		EventSession session = new EventSession(sessionId, targetId, timeout, updateTime, filePath);
		
		// EventSessionを登録
		sessions.put(sessionId, session);

		if (logger.isDebug()) {
			StringBuffer buf = new StringBuffer();
			buf.append("Start session");
			buf.append("  Sessin ID").append(" [").append(session.getSessionId()).append("]");
			buf.append("  Target ID").append(" [").append(session.getTargetId()).append("]");
			logger.writeDebug(method, buf.toString());
		}

		logger.writeDebug(method, "End");
	}
	
	/**
	 * セッションを停止する.
	 * 
	 * <ul>
	 * <li>EventSessionが存在しない場合、エラーログを出力</li>
	 * <li>EventSessionファイルが存在する場合、EventSessionファイル削除</li>
	 * <li>EventSessionを削除</li>
	 * </ul>
	 * 
	 * @param sessionId セッションID
	 */
	public synchronized void stopSession(final String sessionId) throws EventPluginManagerException {
		String method = "stopSession()";
		logger.writeDebug(method, "Start");

		// EventSessionが存在しない場合、エラーログを出力して終了
		EventSession session = (EventSession)sessions.get(sessionId);
		// An unknown session ID is logged at debug level and the call returns without changing
		// anything, so stopping the same session twice has no further effect.
		if (session == null) {
			StringBuffer buf = new StringBuffer();
			buf.append("Can't stop session. because not found session ID");
			buf.append("  Session ID").append(" [").append(sessionId).append("]");
                        this.logger.writeDebug(method,
                                      "platform", 57000001, 0, buf.toString());

			logger.writeDebug(method, "End");
			return;
		}

		// EventSessionファイルが存在する場合、EventSessionファイル削除
		String filePath = session.getFilePath();
		// A null path means no file was written for this session; a false result from
		// deleteSessionFile2 is ignored, so the session is removed from the table even when its
		// file could not be deleted.
		if (filePath != null) {
			deleteSessionFile2(filePath);
		}

		if (logger.isDebug()) {
			StringBuffer buf = new StringBuffer();
			buf.append("Stop session");
			buf.append("  Sessin ID").append(" [").append(session.getSessionId()).append("]");
			buf.append("  Target ID").append(" [").append(session.getTargetId()).append("]");
			logger.writeDebug(method, buf.toString());
		}

		// EventSessionを削除
		sessions.remove(sessionId);

		logger.writeDebug(method, "End");
	}
	
	/**
	 * セッションを保持する.
	 * 
	 * <ul>
	 * <li>EventSessionが存在しない場合、終了</li>
	 * <li>EventSession更新時間を現在時刻に変更</li>
	 * <li>EventSessionファイルが存在する場合、EventSessionファイル削除</li>
	 * <li>EventSessionファイル生成</li>
	 * <li>EventSessionにセッションファイルのパスを設定</li>
	 * </ul>
	 * 
	 * @param sessionId セッションID
	 */
	public synchronized void keepSession(final String sessionId) throws EventPluginManagerException {
		String method = "keepSession()";
		logger.writeDebug(method, "Start");

		// EventSessionが存在しない場合、エラーログを出力して終了
		EventSession session = (EventSession)sessions.get(sessionId);
		// An unknown session ID is logged at debug level only; no session and no file are created.
		if (session == null) {
			StringBuffer buf = new StringBuffer();
			buf.append("Can't keep session. because not found session ID");
			buf.append("  Session ID").append(" [").append(sessionId).append("]");
                        this.logger.writeDebug(method,
                                      "platform", 57000001, 0, buf.toString());
			return;
		}

		// 現在時刻
		Calendar updateTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// EventSession更新時間を設定
		session.setUpdateTime(updateTime);
		
		// EventSessionファイルが存在する場合、EventSessionファイル削除
		String filePath = session.getFilePath();
		// ファイルが存在しない場合でもエラーにならない
		if (filePath != null) {
			// The old file is deleted before the new one is written, and createSessionFile2 takes
			// the first free name, so a session in ABC.xml is rewritten to ABC.xml; if the
			// deletion fails, the old file remains and the new one gets a numbered name such as
			// ABC_1.xml.
			deleteSessionFile2(filePath);
		}

		// セッションファイル生成
		filePath = null;
		try {
			// The in-memory update time has already been refreshed above; if writing fails,
			// filePath is null and is stored below, so the session then lives only in memory.
			filePath = createSessionFile2(sessionId, session.getTargetId(), session.getTimeout(), updateTime);
		} catch (EventPluginManagerException e) {
			// ログ出力して処理を続行
			StringBuffer buf = new StringBuffer();
			buf.append("Can't create session file");
			this.logger.writeError(method,
					"platform", 57000002, 0, buf.toString(), e);
		}

		// EventSessionにセッションファイルのパスを設定
		session.setFilePath(filePath);
		
		if (logger.isDebug()) {
			StringBuffer buf = new StringBuffer();
			buf.append("Keep session");
			buf.append("  Sessin ID").append(" [").append(session.getSessionId()).append("]");
			buf.append("  Target ID").append(" [").append(session.getTargetId()).append("]");
			logger.writeDebug(method, buf.toString());
		}

		logger.writeDebug(method, "End");
	}
	
	/**
	 * タイムアウトしたセッションを取得.
	 * 
	 * @return Timeoutセッション
	 */
	public synchronized Map getTimeoutSessions() {
		String method = "getTimeoutSessions()";
		logger.writeDebug(method, "Start");
		Map result = new HashMap();

		// EventSessionが保持する各セッションに対して実行
		Set keySet = sessions.keySet();
		// A session whose isActive() returns false is added to the result as session ID mapped to
		// target ID. Nothing is removed from the table here, so the same session is reported on
		// every call until stopSession removes it. The result is a new map, separate from the
		// table.
		for (Iterator iter = keySet.iterator(); iter.hasNext(); ) {
			String key = (String)iter.next();
			EventSession session = (EventSession)sessions.get(key);

			// セッションがアクティブの場合、次のセッション対象とする
			if (!session.isActive()) {
				StringBuffer buf = new StringBuffer();
				buf.append("Session isn't active");
				buf.append("  Session ID").append(" [").append(key).append("]");
				logger.writeDebug(method, buf.toString());

				result.put(session.getSessionId(), session.getTargetId());
			}
		}

		logger.writeDebug(method, "End");
		return result;
	}
	
	/**
	 * 指定されたTargetIDに対するSessionIDを取得する.<br/>
	 * 
	 * @param targetId ターゲットID
	 * @return セッションID
	 */
	public synchronized String getActiveSessin(final String targetId) {

		// EventSessionを検索
		Set keySet = sessions.keySet();
		// Returns the session ID of the first session whose target ID equals targetId, in HashMap
		// order, which is unspecified; target IDs are not checked for uniqueness, so with several
		// matches any one of them may come back. Expired and live sessions are both matched, and
		// null is returned when none match.
		Iterator iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = (String)iter.next();
			EventSession session = (EventSession)sessions.get(key);

			// TargetIDが等しい場合、セッションIDを返す
			if (session.getTargetId().equals(targetId)) {
				return session.getSessionId();
			}
		}

		return null;
	}
	
	/**
	 * セッションファイルを読込み、EventSessionを生成する.<br/>
	 * 
	 * @param filePath セッションファイルのパス
	 * @return セッション
	 * @throws EventPluginManagerException セッションファイルが未対応フォーマットの場合
	 */
	private EventSession loadSession2(final String filePath)
			throws EventPluginManagerException {
		String method = "loadSession()";
		logger.writeDebug(method, "Start");

		// ファイル読込み、解析
		Document doc = parseXml2(filePath);

        // Each field starts at a value that the check below treats as missing, so a file that
        // lacks a tag is rejected.
        String sessionId = null;
		String targetId = null;
        Calendar updateTime = null;
		int timeout = 0;		
		
		// sessionタグ取得
		Node sessionTag = null;
		// Takes the first top-level element named session; other top-level nodes are ignored.
		Node parent = doc;
		int c1 = parent.getChildCount();
		for (int i = 0; i < c1; i++) {
			Object obj1 = parent.getChild(i);
			if (obj1 instanceof Element) {
                Element elem = (Element) obj1;
                String tagName = elem.getName();
				if (tagName.equals("session")) {
					sessionTag = (Element) obj1;
					break;
				}
			}
		}
		
		// 上記で取得した要素に対して実行
		parent = sessionTag;
		// With no session element parent is null and every field keeps its initial value, which
		// fails the check below. Inside session, unknown tags are ignored and a repeated tag
		// overwrites the earlier value.
		if (parent != null) {
			int c2 = parent.getChildCount();
			for (int j = 0; j < c2; j++) {
				Object obj2 = parent.getChild(j);
				if (obj2 instanceof Element) {
					Element elem = (Element) obj2;
					String tagName = elem.getName();
					if (tagName.equals("sessionId")) {
						sessionId = KDomUtil.getText(elem);
					} else if (tagName.equals("targetId")) {
						targetId = KDomUtil.getText(elem);
					} else if (tagName.equals("timeout")) {
						// parseTimeout and parseCalendar2 throw UNEXPECTED_EXCEPTION on bad text,
						// which ends the load before the check below.
						timeout = parseTimeout(KDomUtil.getText(elem));
					} else if (tagName.equals("updateTime")) {
						updateTime = parseCalendar2(KDomUtil.getText(elem));
					}
				}
			}
		}
			
		// データ整合性確認
		if (sessionId == null || sessionId.equals("")
                || targetId == null || targetId.equals("")
				|| timeout == 0
				|| updateTime == null) {
			// Missing or empty IDs, a timeout of 0 or a missing update time give
			// NOT_SUPPORTED_FILE_FORMAT, the only type that initialize answers by deleting the
			// file; a negative timeout passes this check.
			StringBuffer buf = new StringBuffer();
			buf.append("Invalid session file");
			buf.append(" File").append(" [").append(filePath).append("]");
			logger.writeError(method,
					"platform", 57000001, 0, buf.toString());
			throw new EventPluginManagerException(EventExceptionType.NOT_SUPPORTED_FILE_FORMAT,
					"platform", 57000001, 0);
		}
		// The session records the path it was loaded from, so a later keepSession or stopSession
		// deletes this same file.
		EventSession session = new EventSession(sessionId, targetId, timeout, updateTime, filePath);

		logger.writeDebug(method, "End");
		return session;
	}
	
	/**
	 * セッション情報を保持するファイルを生成する.<br/>
	 * 
	 * @param sessionId セッションID
	 * @param targetId ターゲットID
	 * @param timeout タイムアウト値（単位：秒）
	 * @param updateTime 更新時間
	 * @return セッションファイルのパス
	 * @throws EventPluginManagerException ファイル生成に失敗した場合
	 */
	private String createSessionFile2(final String sessionId, final String targetId, final int timeout, final Calendar updateTime)
			throws EventPluginManagerException {
		String method = "createSessionFile()";
		logger.writeDebug(method, "Start");
		
		String fileName = null;

		// ファイル生成
		XGPEnergyControl ec = new XGPEnergyControl();
		// Set only after lock() returns, so the finally block unlocks only a lock that was
		// actually taken.
		boolean energyControlLock = false;
		try {
			ec.lock();
			energyControlLock = true;

			// ファイル名文字列生成
			StringBuffer buf = new StringBuffer(sessionId);

			// ファイル名禁止文字「"<>|:*?\/」をアンダーバー(_)に変換
			String ngStr = "\"<>|:*?\\/";
			// Each listed character is looked up in sessionId and replaced by an underscore at the
			// same index in buf; a replacement swaps one character for one, so indexes in
			// sessionId and buf stay aligned.
			for (int i = 0, c = ngStr.length(); i < c; i++) {
				char ng = ngStr.charAt(i);
				int pos = 0;
				while (true) {
					pos = sessionId.indexOf(ng, pos + 1);
					if (pos == -1) {
						break;
					}
					buf.replace(pos, pos + 1, "_");
				}
			}
			
			// Tries the plain name, then numbered ones: for a session ID s1 the candidates are
			// s1.xml, s1_1.xml, s1_2.xml and so on up to s1_99.xml, and the first name with no
			// existing file wins. If the hundredth candidate (i = 99) also exists, fileName is set
			// to null.
			for (int i = 0; true; i++) {
				StringBuffer buf2 = new StringBuffer(buf.toString());

				// 連番+拡張子を追加
				if (i != 0) buf2.append("_").append(i);
				buf2.append(".xml");

				// ファイルが既に存在する場合、新しい連番+拡張子でファイル生成
				fileName = directoryPath;
	            StringBuffer buf3 = new StringBuffer(fileName);
	            // A slash is added only when directoryPath does not already end with one.
	            if (!fileName.endsWith("/")) buf3.append("/");
	            buf3.append(buf2.toString());
	            fileName = buf3.toString();
				File file = new File(fileName);
				if (!file.exists()) {
					break;
				}			

				// 一定数の最大連番に達した場合、終了
				if (i + 1 >= 100) {
					fileName = null;
					break;
				}
			}
			
			// ファイル生成できない場合はエラーを出力して終了
			if (fileName == null) {
				// All 100 names are taken; the exception thrown here is not caught below, but the
				// finally block still releases the lock.
				StringBuffer buf1 = new StringBuffer();
				buf1.append("Can't create session file name.");
				buf1.append(" Session ID [").append(sessionId).append("]");
				this.logger.writeError(method,
						"platform", 57000001, 0, buf1.toString());
				throw new EventPluginManagerException(EventExceptionType.UNKNOWN_ERROR,
						"platform", 57000001, 0);
			}

			// Builds one session element holding sessionId, targetId, timeout and updateTime text
			// children, the layout loadSession2 reads back.
			Document doc = new Document();
			doc.setEncoding("UTF-8");

			// XMLファイルの作成
			// sessionタグ
			Element sessionTag = new Element();
			sessionTag.setName("session");
			doc.addChild(Element.ELEMENT, sessionTag);

			// sessionIdタグ
			Element sessionIdTag = new Element();
			sessionIdTag.setName("sessionId");
			sessionIdTag.addChild(Element.TEXT, sessionId);
			sessionTag.addChild(Element.ELEMENT, sessionIdTag);

			// targetIdタグ
			Element targetIdTag = new Element();
			targetIdTag.setName("targetId");
			targetIdTag.addChild(Element.TEXT, targetId);
			sessionTag.addChild(Element.ELEMENT, targetIdTag);
			
			// timeoutタグ
			Element timeoutTag = new Element();
			timeoutTag.setName("timeout");
			timeoutTag.addChild(Element.TEXT, String.valueOf(timeout));
			sessionTag.addChild(Element.ELEMENT, timeoutTag);
			
			// updateTime
			Element updateTimeTag = new Element();
			// The per-thread formatter's zone is set to GMT each time, as in parseCalendar2, so
			// the written text is the GMT wall-clock time of updateTime.
			DateFormat df = (DateFormat)dateFormats.get();
			df.setTimeZone(TimeZone.getTimeZone("GMT"));			
			updateTimeTag.setName("updateTime");
			updateTimeTag.addChild(Element.TEXT, df.format(updateTime.getTime()));
			sessionTag.addChild(Element.ELEMENT, updateTimeTag);

			// The file is written as UTF-8 with indented output, and the writers are closed from
			// outermost to innermost once the document is written.
			FileOutputStream fos = new FileOutputStream(fileName);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
			KXmlSerializer ser = new KXmlSerializer();
			ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			ser.setOutput(bw);
			doc.write(ser);

			bw.close();
            osw.close();
			fos.close();
		} catch (FileNotFoundException e) {
			// Open, encoding and write failures are logged and rethrown as UNEXPECTED_EXCEPTION
			// with the cause attached; startSession and keepSession log that and keep the session
			// in memory without a file.
			StringBuffer buf1 = new StringBuffer();
			buf1.append("Exception occurred.");
			buf1.append(" File").append(" [").append(fileName).append("]");
			logger.writeError(method, "platform", 57000001, 0,
					buf1.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		} catch (UnsupportedEncodingException e) {
			StringBuffer buf2 = new StringBuffer();
			buf2.append("Exception occurred.");
			buf2.append(" File").append(" [").append(fileName).append("]");
			logger.writeError(method, "platform", 57000001, 0,
					buf2.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		} catch (IOException e) {
			StringBuffer buf2 = new StringBuffer();
			buf2.append("Exception occurred.");
			buf2.append(" File").append(" [").append(fileName).append("]");
			logger.writeError(method, "platform", 57000001, 0,
					buf2.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		} catch (IllegalStateException e) {
			// Clearing the flag makes the finally block skip unlock() for this exception.
			energyControlLock = false;
			StringBuffer buf2 = new StringBuffer();
			buf2.append("Exception occurred.");
			buf2.append(" File").append(" [").append(fileName).append("]");
			logger.writeError(method, "platform", 57000002, 0,
					buf2.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		} finally {
			// Errors from unlock() are swallowed, so they cannot replace the returned path or an
			// exception already being thrown.
			if (energyControlLock) {
				try {
					ec.unlock();
				} catch (Exception e2) {
					// ignored
				}
			}
		}

		logger.writeDebug(method, "End");
		return fileName;
	}
	
	/**
	 * セッション情報を保持するファイルを削除する.<br/>
	 * 
	 * @param filePath セッションファイルのパス
	 * @return IllegalStateExceptionが発生した場合false、それ以外はtrue
	 */
	private boolean deleteSessionFile2(final String filePath) {
		XGPEnergyControl ec = new XGPEnergyControl();
		boolean energyControlLock = false;
		try {
			ec.lock();
			energyControlLock = true;

			// ファイルを削除、削除に失敗した場合はエラーログ出力
			File file = new File(filePath);
			// A false result from File.delete, for a missing file or one that cannot be removed,
			// is only logged and the method still returns true; only an IllegalStateException
			// gives false.
			if (!file.delete()) {
				StringBuffer buf1 = new StringBuffer();
				buf1.append("Can't delete session file");
				buf1.append("  File").append(" [").append(filePath).append("]");
				this.logger.writeError("deleteSessionFile()",
						"platform", 57000001, 0, buf1.toString());
			}
		} catch (IllegalStateException e) {
			// Clearing the flag makes the finally block skip unlock() for this exception.
			energyControlLock = false;
			// 例外はスローせずログを出力
			StringBuffer buf2 = new StringBuffer();
			buf2.append("Exception occurred.");
			this.logger.writeError("deleteSessionFile()",
                                   "platform", 57000002, 0, buf2.toString(), e);
			return false;
		} finally {
			if (energyControlLock) {
				try {
					ec.unlock();
				} catch (Exception e2) {
					// ignored
				}
			}
		}

		return true;
	}
	
	/**
	 * タイムアウトの変換処理.<br/>
	 * 
	 * @param s タイムアウト
	 * @return タイムアウト
	 */
	private int parseTimeout(final String s) throws EventPluginManagerException {
		// Text such as 30 gives 30, while 30s, empty text or null raise NumberFormatException,
		// rethrown as UNEXPECTED_EXCEPTION.
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			StringBuffer buf = new StringBuffer();
			buf.append("Exception occurred.");
			buf.append(" Data").append(" [").append(s).append("]");
			this.logger.writeError("parseInt()",
                                   "platform", 57000001, 0, buf.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		}
	}
	
	/**
	 * 時間の変換処理.
	 * 
	 * @param s 時間
	 * @return 時間
	 */
	private Calendar parseCalendar2(final String s) throws EventPluginManagerException {
		try {
			// Uses the same per-thread formatter as createSessionFile2 with the zone reset to GMT,
			// so text written there parses back to the same instant. The returned Calendar uses
			// the default zone but holds that instant. SimpleDateFormat is lenient by default, so
			// an out-of-range field such as month 13 rolls over instead of failing.
			SimpleDateFormat df = (SimpleDateFormat)dateFormats.get();
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date date = df.parse(s);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		} catch (ParseException e) {
			StringBuffer buf = new StringBuffer();
			buf.append("Exception occurred.");
			buf.append(" Data").append(" [").append(s).append("]");
			this.logger.writeError("parseCalendar()",
                                   "platform", 57000001, 0, buf.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		}
	}

	
	/**
	 * ファイルのロード.<br/>
	 * 
	 * @param filePath ファイルパス
	 * @return ファイルの内容
	 */
	private String loadFile2(final String filePath)
			throws EventPluginManagerException {
		try {
			// Reads the file as UTF-8 line by line and rejoins the lines with CRLF, so the text
			// given to the parser differs from the file only in line endings, and a last line
			// without a terminator still gets one.
			FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
			StringBuffer buf = new StringBuffer();
			String line = null;
			while ((line = br.readLine()) != null) {
				buf.append(line);
				buf.append("\r\n");
			}

			br.close();
            isr.close();
			fis.close();
			return buf.toString();
        } catch (FileNotFoundException e) {
			StringBuffer buf = new StringBuffer();
			buf.append("Exception occurred.");
			buf.append(" File").append(" [").append(filePath).append("]");
			this.logger.writeError("loadFile()",
                                   "platform", 57000001, 0, buf.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		} catch (IOException e) {
			StringBuffer buf = new StringBuffer();
			buf.append("Exception occurred.");
			buf.append(" File").append(" [").append(filePath).append("]");
			this.logger.writeError("loadFile()",
                                   "platform", 57000001, 0, buf.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		}
	}
	
	/**
	 * XMLの解析.
	 * <p>
	 * ファイルを読み込んで、XMLデータに変換する.<br/>
	 * 
	 * @param filePath ファイルパス
	 * @return XMLドキュメント
	 */
	private Document parseXml2(final String filePath)
			throws EventPluginManagerException {
		try {
			// loadFile2's own exceptions pass through unchanged; only XML errors and I/O errors
			// raised while parsing are wrapped here, both as UNEXPECTED_EXCEPTION.
			String data = loadFile2(filePath);
			StringReader reader = new StringReader(data);
			KXmlParser parser = new KXmlParser();
			parser.setInput(reader);
			Document doc = new Document();
			// Reads the whole input into the document tree, whose children loadSession2 then
			// walks.
			doc.parse(parser);
			return doc;
		} catch (XmlPullParserException e) {
			StringBuffer buf = new StringBuffer();
			buf.append("Exception occurred.");
			buf.append(" File").append(" [").append(filePath).append("]");
			this.logger.writeError("parseXml()",
                                   "platform", 57000001, 0, buf.toString(), e);
			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		} catch (IOException e) {
			StringBuffer buf = new StringBuffer();
			buf.append("Exception occurred.");
			buf.append(" File").append(" [").append(filePath).append("]");
			this.logger.writeError("parseXml()",
                                   "platform", 57000001, 0, buf.toString(), e);

			throw new EventPluginManagerException(EventExceptionType.UNEXPECTED_EXCEPTION, null,
					"platform", 57000002, 0, null, e);
		}
	}
}
