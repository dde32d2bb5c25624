/*
 * Wraps a job's start-point settings map and turns its string entries into typed values for
 * writing files to a WebDAV destination: flags, URL, credentials, proxy settings, bind properties,
 * and subfolder and file names. Subfolder and file names pass through similar steps: re-encoding
 * with the configured encoding, replacing forbidden path characters with underscores, rejecting
 * reserved names, and replacing a leading or trailing dot with an underscore. The Kerberos flag
 * and mode come from the constructor and are kept outside the map. The Kerberos decision either
 * checks the Subject for a ticket or asks the device SDK for a token. setAuthMode and
 * setAuthProfileID write back into the same map, so later reads see the new values.
 */
package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SDHHelper;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

/**
 * 開始地点設定
 */
public class StartPoint {

	/**
	 * StartPoint設定項目
	 */
	private Map startPoint = null;

	/**
	 * is_krbauth
	 */
	private boolean isKrbAuth = false;

	/**
	 * krb_auth_mode
	 */
	private String krbAuthMode = "KrbFirst";
	
	/**
	 * JobId
	 */
	private String jobId = null;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param startPoint
	 *            StartPoint固有情報
	 * @param isKrbAuth
	 *            is_krbauth
	 * @param krbAuthMode
	 *            KerberosAuthMode
	 * @param jobId
	 *            JobId
	 */
	public StartPoint(Map startPoint, boolean isKrbAuth, String krbAuthMode, String jobId) {
		// The map is held by reference, so setters write into the caller's map. Methods that call
		// get or put on it directly throw NullPointerException when it is null.
		this.startPoint = startPoint;
		// JobID設定(設定されない場合は空文字)
		this.jobId = jobId;
		if (this.jobId == null) {
			this.jobId = "";
		}

		// JobId,is_krbauth,krbAuthModeの設定(StartPoint情報無関係)
		this.setIsKrbAuth(isKrbAuth);
		// setKrbAuthMode calls compareToIgnoreCase on its argument, so a null mode makes the
		// constructor throw NullPointerException.
		this.setKrbAuthMode(krbAuthMode);
	}

	/**
	 * サブフォルダ作成判断。
	 * 
	 * @return サブフォルダ作成判断(true:作成する false:作成しない)
	 */
	public boolean isCreateSubFolder() {
		boolean result = false;

		// Only "1" (in any case) enables this. A missing key yields null, which equalsIgnoreCase
		// treats as unequal, so the default is false.
		if ("1"
				.equalsIgnoreCase((String) startPoint
						.get("createSubFolder"))) {
			result = true;
		}
		return result;
	}

	/**
	 * サブフォルダのサフィックス作成判断。
	 * 
	 * @return サブフォルダのサフィックス作成判断(true:作成する false:作成しない)
	 */
	public boolean isAddSuffixForSubFolder() {
		boolean result = false;

		// Same rule as isCreateSubFolder: only "1" turns it on, and an absent key means false.
		if ("1"
				.equalsIgnoreCase((String) startPoint
						.get("addSuffixForSubFolder"))) {
			result = true;
		}
		return result;
	}

	/**
	 * サブフォルダ名取得。
	 * 
	 * @param targetUrl
	 *            ターゲットURL
	 * @param jobId
	 *            JobId
	 * @return サブフォルダ名(サブフォルダを作成しない場合はnull)
	 * @throws WebdavException
	 *             Webdav例外
	 */
	public String getSubFolderName(String targetUrl, String jobId)
			throws WebdavException {
		// When subfolder creation is off, this stays null and the method returns null before any
		// encoding work.
		String[] tmpSubFolderName = null;
		StringBuffer subFolderName = new StringBuffer(
				"");
		// subFolderName が存在する場合は、固定値と置き換えながらサブフォルダ名を設定
		if (isCreateSubFolder()) {
			String tmpStringSubFolderName = ToWebdavUtil.getStringOptionalParam(
					startPoint, "subFolderName",
					"");
			// The result is treated below as an array of path segments, each processed on its own
			// and then joined with "/".
			tmpSubFolderName = SDHHelper.convertName(tmpStringSubFolderName, "/",
					"\\/:*?\"<>|", "_");
		}
		// An empty array also means no subfolder.
		if (tmpSubFolderName == null || tmpSubFolderName.length == 0) {
			return null;
		}

		int subFolderNameCount = tmpSubFolderName.length;

		// エンコーディングを取得
		String encoding = this.getEncoding();

		for (int i = 0; i < subFolderNameCount; i++) {
			// \/:*?"<>|をreplaceする
			tmpSubFolderName[i] = this.getEncodedContent(tmpSubFolderName[i],
					encoding, jobId);

			// 予約語をチェックする
			if (ToWebdavUtil.isReserveName(tmpSubFolderName[i])) {
				// 例外
				String errorMsg = "Subfolder name "
						+ tmpSubFolderName[i] + " is illegal.";
				// Throws the exception built by the handler, which stops the whole name build at
				// the first reserved segment.
				throw ExceptionHandler.webdavExceptionAndError(
						"StartPoint",
						"getSubFolderName",
						54040019,
						errorMsg, jobId);
			}

			// 先頭・末尾のピリオドと空白は_に置き換える
			if (tmpSubFolderName[i].startsWith(".")
					|| tmpSubFolderName[i]
							.startsWith(" ")) {
				// Only one character at each end is replaced: "..a" becomes "_.a" and "a " becomes
				// "a_". A segment of just "." becomes "_" here and is not changed again by the end
				// check.
				StringBuffer subFolderNameReplace = new StringBuffer(
						"_");
				subFolderNameReplace.append(tmpSubFolderName[i]
						.substring(1));
				tmpSubFolderName[i] = subFolderNameReplace.toString();
			}
			if (tmpSubFolderName[i].endsWith(".")
					|| tmpSubFolderName[i].endsWith(" ")) {
				StringBuffer subFolderNameReplace = new StringBuffer(
						tmpSubFolderName[i].substring(
								0,
								tmpSubFolderName[i].length()
										- 1));
				subFolderNameReplace.append("_");
				tmpSubFolderName[i] = subFolderNameReplace.toString();
			}

			// Each segment gets a trailing "/", which the return strips again: segments "a" and
			// "b" give "a/b/" and then "a/b".
			subFolderName.append(tmpSubFolderName[i]).append(
					"/");
		}

		// ターゲットフォルダに対するサブフォルダ名を戻す
		return this.getSubFolderNameNoInTargetFolder(targetUrl, subFolderName
				.substring(
						0,
						subFolderName.length()
								- 1).toString());
	}

	/**
	 * URL取得。
	 * 
	 * @param jobId
	 *            JobId
	 * @return Url
	 */
	public String getUrl(String jobId) {
		// URLデコード
		String url = ToWebdavUtil.urlDecoder(ToWebdavUtil
				.getStringOptionalParam(startPoint, "url",
						""), jobId);
		// URLの形式を正しく直す
		return ToWebdavUtil.trimLastSplit(url);
	}

	/**
	 * 表示名取得。
	 * 
	 * @return 表示名
	 */
	public String getDisplayName() {
		return ToWebdavUtil.getStringOptionalParam(startPoint,
				"displayName",
				"");
	}

	/**
	 * ファイル名取得。
	 * 
	 * @param documentHandler
	 *            ドキュメントハンドラ
	 * @param jobId
	 *            JobId
	 * @return ファイル名List
	 * @throws WebdavException
	 *             Webdav例外
	 */
	public List getFileName(DocumentHandler documentHandler, String jobId)
			throws WebdavException {
		String keyname = ToWebdavUtil.getStringOptionalParam(startPoint,
				"fileName", null);
		// This list is changed in place and returned, so the caller gets back the same list object
		// returned by getSectionNames.
		List fileNames = SDHHelper.getSectionNames(keyname, documentHandler,
				"\\/:*?\"<>|", "_");

		// エンコーディングを取得
		String encoding = this.getEncoding();

		for (int i = 0; i < fileNames.size(); i++) {
			String fileName = (String) fileNames.get(i);
			// \/:*?"<>|をreplaceする
			fileName = this.getEncodedContent(fileName, encoding, jobId);

			// 拡張子を除いた部分において 予約語をチェックする
			int extensionIndex = fileName
					.lastIndexOf(".");
			// The check applies to the text before the last dot: for "report.v2.txt" it sees
			// "report.v2".
			if ((-1 != extensionIndex)
					&& (ToWebdavUtil.isReserveName(fileName.substring(0,
							extensionIndex)))) {
				// 例外
				String errorMsg = "File name "
						+ fileName + " is illegal.";
				throw ExceptionHandler.webdavExceptionAndError("StartPoint",
						"getFileName",
						54040019,
						errorMsg, jobId);
			}

			// 先頭・末尾のピリオドは_に置き換える
			if (fileName.startsWith(".")) {
				// Unlike subfolder names, spaces at either end are left as they are here; only a
				// leading or trailing dot becomes "_".
				StringBuffer fileNameReplace = new StringBuffer(
						"_");
				fileNameReplace.append(fileName
						.substring(1));
				fileName = fileNameReplace.toString();
			}
			if (fileName.endsWith(".")) {
				StringBuffer fileNameReplace = new StringBuffer(fileName
						.substring(0, fileName
								.length()
								- 1));
				fileNameReplace.append("_");
				fileName = fileNameReplace.toString();
			}
			fileNames.set(i, fileName);
		}
		return fileNames;
	}

	/**
	 * 認証方式(基本・ダイジェスト)を取得。
	 * 
	 * @param defaultAuthMode
	 *            既定の認証方式
	 * @return 認証方式
	 * @throws WebdavException
	 *             Webdav例外
	 */
	public String getAuthMode(String defaultAuthMode) throws WebdavException {
		return ToWebdavUtil.getStringMandatoryParam(startPoint,
				"authMode", defaultAuthMode);
	}

	/**
	 * 認証方式(基本・ダイジェスト)を設定。
	 * 
	 * @param authMode
	 *            認証方式
	 */
	public void setAuthMode(String authMode) {
		// Writes into the shared map, so a later getAuthMode returns this value.
		startPoint.put("authMode", authMode);
	}

	/**
	 * ユーザ名取得。
	 * 
	 * @param jobId
	 *            JobId
	 * @return ユーザ名
	 * @throws WebdavException
	 *             Webdav例外
	 */
	public String getUserName(String jobId) throws WebdavException {
		return ToWebdavUtil.getStringOptionalParam(startPoint,
				"userName", "");
	}

	/**
	 * パスワード取得。
	 * 
	 * @return パスワード
	 */
	public String getPassword() {
		return ToWebdavUtil.getStringOptionalParam(startPoint,
				"password", "");
	}

	/**
	 * フォルダ内のファイルを移動するかの設定を取得。
	 * 
	 * @return フォルダ内のファイルを移動するかの設定
	 */
	public boolean isMoveIntoSubFolder() {
		boolean result = true;

		// The default is the opposite of the other flags: only "0" turns moving off, so an absent
		// key means true.
		if ("0"
				.equalsIgnoreCase((String) startPoint
						.get("moveIntoSubFolder"))) {
			result = false;
		}
		return result;
	}

	/**
	 * 端末のプロキシポート設定を取得。
	 * 
	 * @param inputStartPoint
	 *            固有情報
	 * @return 端末のプロキシポート設定
	 */
	private static int getProxyPort(Map inputStartPoint) {
		String port = ToWebdavUtil.getStringOptionalParam(inputStartPoint,
				"proxyPort", "");
		// An empty or missing value falls back to port 8080. Any other text goes to
		// Integer.parseInt, which throws NumberFormatException when it is not a decimal integer.
		if ((port == null) || ("".equals(port))) {
			return 8080;
		}
		return Integer.parseInt(port);
	}

	/**
	 * UUIDの設定取得。
	 * 
	 * @return UUID
	 */
	public String getUUID() {
		return ToWebdavUtil.getStringOptionalParam(startPoint,
				"uuid", null);
	}

	/**
	 * プロキシ設定を取得。
	 * 
	 * @param inputStartPoint
	 *            固有情報
	 * @return プロキシ設定
	 */
	public static ProxyConfiguration getProxyConfguration(Map inputStartPoint) {

		String proxyHost = ToWebdavUtil.getStringOptionalParam(
				inputStartPoint, "proxyHost", null);
		// No proxy host means no proxy: null is returned, and port, user, password and non-proxy
		// host are never read.
		if ((proxyHost == null)
				|| ("".equals(proxyHost))) {
			/** プロキシの設定は有効ではない */
			return null;
		}
		int proxyPort = StartPoint.getProxyPort(inputStartPoint);
		String proxyUser = ToWebdavUtil.getStringOptionalParam(
				inputStartPoint, "proxyUserName",
				"");
		String proxyPassword = ToWebdavUtil.getStringOptionalParam(
				inputStartPoint, "proxyPassword",
				"");
		String nonProxyHost = ToWebdavUtil.getStringOptionalParam(
				inputStartPoint, "nonProxyHost",
				"");
		return new ProxyConfiguration(proxyHost, proxyPort, proxyUser,
				proxyPassword, nonProxyHost);
	}

	/**
	 * サブフォルダ名取得。
	 * 
	 * @param targetUrl
	 *            targetUrl
	 * @param oldSubFolderName
	 *            FolderName
	 * @return Folder
	 */
	private String getSubFolderNameNoInTargetFolder(String targetUrl,
			String oldSubFolderName) {
		String resultSubFolderName;

		String subFolderName = oldSubFolderName;
		// Adds a leading slash so the subfolder path can be compared with the end of the target
		// URL's path.
		if (!subFolderName.startsWith("/")) {
			StringBuffer subFolderNameAddSlash = new StringBuffer(
					"/");
			subFolderNameAddSlash.append(subFolderName);
			subFolderName = subFolderNameAddSlash.toString();
		}

		String subFolderNameLowerCase = subFolderName.toLowerCase();

		String targetUrlLowerCase = ToWebdavUtil.getPathFromURL(targetUrl)
				.toLowerCase();
		// Drops trailing segments of the subfolder path, ignoring case, until what is left matches
		// the end of the target path. Example: with target path "/share/a/b" and subfolder "/b/c",
		// it first tests "/b/c", then "/b", which matches.
		while (!targetUrlLowerCase.endsWith(subFolderNameLowerCase)) {
			int lastSlashPos = subFolderNameLowerCase
					.lastIndexOf("/");
			// A last slash at position 0 means only one unmatched segment remains, so the two
			// paths do not overlap at all.
			if ((-1 == lastSlashPos) || (0 == lastSlashPos)) {
				/** ターゲットURLと重なる部分がない */
				subFolderNameLowerCase = null;
				break;
			}
			/** ターゲットURLの末尾と一致するまで、末尾のフォルダを切り落とす */
			subFolderNameLowerCase = subFolderNameLowerCase.substring(
					0, lastSlashPos);
		}

		// There are three outcomes. With no overlap, the whole subfolder is returned without its
		// leading slash. With a full match, "" is returned because the target already ends with
		// the subfolder. With a partial overlap, only the unmatched tail is returned: "/b/c" with
		// "/b" matched gives "c". Results keep the configured letter case, since they are cut from
		// subFolderName rather than the lowercased copy.
		if (null == subFolderNameLowerCase) {
			resultSubFolderName = subFolderName
					.substring(1);
		} else if (subFolderNameLowerCase.equalsIgnoreCase(subFolderName)) {
			resultSubFolderName = "";
		} else {
			String subFolderNameInTargetUrl = subFolderName
					.substring(subFolderNameLowerCase.length());
			resultSubFolderName = subFolderNameInTargetUrl
					.substring(1);
		}

		return resultSubFolderName;
	}

	/**
	 * バインドプロパティ取得。
	 * 
	 * @return バインドプロパティリスト(BindPropertyListParser)
	 */
	public List getPropertyBindList() {
		Object obj = startPoint.get("bindProperty");
		if (null == obj) {
			/** 文書分類プロパティは存在しない */
			return null;
		}
		// Only a List value counts. Any other object is treated as absent and null is returned.
		if (obj instanceof List) {
			return (List) obj;
		} else {
			/** 文書分類プロパティは存在しない */
			return null;
		}
	}	
	
	/**
	 * バインドプロパティの選択値取得。
	 * 
	 * @return バインド選択値
	 */
	public int getSelectedBind() {
		String strSelectedBindNum = (String) startPoint
				.get("bindProperty_adds");
		// The entry must be present and numeric. A missing key passes null to parseInt, which
		// throws NumberFormatException, as does non-numeric text.
		return Integer.parseInt(strSelectedBindNum);
	}

	/**
	 * Same as {@code isKrbAuth(subject, false)}: no token is asked of the device SDK.
	 */
	public boolean isKrbAuth(Subject subject) {
		return isKrbAuth(subject, false);
	}

	/**
	 * ファイル出力にKRBAuth(SSDK経由)が必要か否かを判断する。
	 * 
	 * @param subject
	 *            Subject(javax.security.auth.Subject)
	 * @param checkToken
	 *            この引数をtrueにするとSSDKにTokenを要求します
	 * @return ファイル出力にKRBAuthが必要か否か(true:必要とする false:必要としない)
	 */
	public boolean isKrbAuth(Subject subject, boolean checkToken) {
		boolean krbAuth = false;
		// トークンを取って受け取った証とさせていただきます。
		if (checkToken) {
			if (!isKrbAuth) {
				krbAuth = false;
			} else {
				krbAuth = (getSsdkToken(subject) != null);
			}
		} else {
			// Otherwise the ticket check decides, and this instance's jobId (never null after
			// construction) goes to its debug log.
			krbAuth = Krb5AuthConditionChecker.isKrb5AuthCondition(subject,isKrbAuth,jobId);
		}
		return krbAuth;
	}

	/**
	 * is_krbauthを返す。
	 * 
	 * @return is_krbauth(不正な場合はfalse)
	 */
	public boolean isKrbAuth() {
		return this.isKrbAuth;
	}

	/**
	 * krb_auth_modeを返す。
	 * 
	 * @return KerberosAuthMode
	 */
	public String getKrbAuthMode() {
		return krbAuthMode;
	}

	/**
	 * is_krbauthを設定する。
	 * 
	 * @param isKrbAuth
	 *            is_krbauth
	 */
	public void setIsKrbAuth(boolean isKrbAuth) {
		this.isKrbAuth = isKrbAuth;
	}

	/**
	 * KerberosAuthModeを設定する。
	 * 
	 * @param krbAuthMode
	 *            KerberosAuthMode
	 */
	public void setKrbAuthMode(String krbAuthMode) {
		// Accepts "KrbFirst" or "KrbOnly" in any case and keeps the caller's spelling, so
		// "krbonly" is stored as "krbonly". Anything else, including an empty string, becomes
		// "KrbFirst".
		if (0 == krbAuthMode.compareToIgnoreCase(
				"KrbFirst")
				|| 0 == krbAuthMode.compareToIgnoreCase(
						"KrbOnly")) {
			this.krbAuthMode = krbAuthMode;
		} else {
			// default
			this.krbAuthMode = "KrbFirst";
		}
	}

	/**
	 * Tokenを取得するがエラーが発生した場合はnullを返す
	 * 
	 * @param subject
	 *            ssdkからmainthreadへの受け渡しならnullをセット
	 * @return ssdkToken文字列
	 */
	public String getSsdkToken(Subject subject) {
		String ssdkToken = null;
		try {
			ssdkToken = UserInfo.getSsdkToken(subject);
		} catch (PluginException e) {
			// A failure is only logged as a warning, never rethrown, and null is returned to the
			// caller.
			SystemLog.writeWarning(
					null,
					null,
					"StartPoint",
					"isKrbAuth",
					0,
					( new StringBuffer("Failed to get ssdkToken. Caused by ") )
							.append( e.toString() ).toString() );
		}
		return ssdkToken;
	}

	/**
	 * エンコーディング取得。
	 * 
	 * @return エンコーディング
	 */
	public String getEncoding() {
		String encoding = null;
		encoding = ToWebdavUtil.getStringOptionalParam(startPoint,
				"encoding", "UTF-8");
		return encoding;
	}

	/**
	 * 符号化コンテンツ取得。
	 * 
	 * @param content
	 *            コンテンツ
	 * @param encoding
	 *            エンコード
	 * @param jobId
	 *            JobId
	 * @return 符号化コンテンツ
	 */
	private String getEncodedContent(String content, String encoding,
			String jobId) {
		// 符号化するターゲット
		String Encoded = null;

		// If either content or encoding is null, all work is skipped and null is returned.
		if ((null != content) && (null != encoding)) {
			// encodingする
			try {
				// Round-trips the text through bytes of the given encoding, so characters that
				// encoding cannot represent are replaced by its substitute before forbidden path
				// characters are replaced.
				Encoded = new String(content.getBytes(encoding), encoding);
			} catch (UnsupportedEncodingException e) {
				// Encodingエラーの場合はメッセージを吐いて、置き換え対応をしない
				String errorMsg = "Encoding "
						+ encoding + " is illegal.";
				ExceptionHandler
						.writeError(
								"StartPoint",
								"getEncodedContent",
								54040015,
								errorMsg, jobId);
			}

			// nullの場合はEncodingされないで、そのままを返す
			if (null == Encoded) {
				Encoded = content;
			} else {
				// Encodingする場合は、書き込める文字列のみに変換する
				Encoded = SDHHelper.replaceUnavailableChars(Encoded,
						"\\/:*?\"<>|", "_");
			}
		}

		return Encoded;
	}

	/**
	 * 認証プロファイルID取得。
	 * 
	 * @return String authProfID
	 */
	public String getAuthProfileID() {
		return (String) startPoint.get("authProf");
	}

	/**
	 * 認証プロファイルID設定。
	 * 
	 * @param authProfID
	 *            認証プロファイルID
	 * @return String 以前の設定（プロパティが無い場合はnull）
	 */
	public String setAuthProfileID(String authProfID) {
		return (String) startPoint.put("authProf", authProfID);
	}
}
