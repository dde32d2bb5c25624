package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.net.webdav.Response;
import jp.co.velralio.dsdk.net.webdav.ResponseSet;
import jp.co.velralio.dsdk.net.webdav.WebResource;
import jp.co.velralio.dsdk.net.webdav.properties.Displayname;
import jp.co.velralio.dsdk.net.webdav.properties.Resourcetype;
import jp.co.velralio.dsdk.net.webdav.xml.Name;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

public class WebDavClientAdapter implements WebdavClient {

	private CommandStack commandStack = null;

	private WebResource customRes = null;

	protected String curPath = "/"; // root path
	private String uniqueFileName = "";

	private String rootPath = null;

	private Map authInfo = new HashMap();

	private static final String KEY_AUTH_PROFILEID = "authProfileId";
	private static final String KEY_LANG = "language";
	private static final String KEY_USER_INFO = "userInfo";
	private static final String KEY_JOB_ID = "jobId";

	private final String SOURCE_NAME = "jp.co.velralio.xgp.sdip.plugin.output.towebdav.WebDavClientAdapter.java";

	/**
	 * データ構築
	 */
	public WebDavClientAdapter() {
		commandStack = new CommandStack();
	}

	/**
	 * ログイン<br>
	 * WebDAVに接続し、ログインする。
	 * 
	 * @param targetURL
	 *            WebDAVのURL
	 * @param startPoint
	 *            startPoint
	 * @param userInfo
	 *            サブジェクト
	 * @param proxy
	 *            Proxy設定情報
	 * @param jobId
	 *            ジョブID
	 * @param authType
	 *            認証種別
	 * @throws WebdavException
	 */
	public void login(TargetURL targetURL, StartPoint startPoint,
			Subject userInfo, ProxyConfiguration proxy, String jobId,
			String authType) throws WebdavException {
		login(targetURL, startPoint, userInfo, proxy, jobId,
				null/* authParam */, authType);
	}

	/**
	 * ログイン<br>
	 * 
	 * @param targetURL
	 *            WebDAVのURL
	 * @param startPoint
	 *            startPoint
	 * @param userInfo
	 *            サブジェクト
	 * @param proxy
	 *            Proxy設定情報
	 * @param jobId
	 *            ジョブID
	 * @param authParam
	 *            認証パラメータ
	 * @param authType
	 *            認証種別
	 * @throws WebdavException
	 */
	public void login(TargetURL targetURL, StartPoint startPoint,
			Subject userInfo, ProxyConfiguration proxy, String jobId,
			Map /* <String, Object> */authParam, String authType)
			throws WebdavException {
		try {
			// start point確認
			String authProfileID = startPoint.getAuthProfileID();
			// 認証情報取得
			String authmode = startPoint.getAuthMode( jobId );
			// ==================================
			// コンピュータ種別による処理分岐
			// ==================================
			// OF(Kerberos認証)の場合
			if (startPoint.isKrbAuth() && "proxyUser".equals(authmode)
					&& !"invalidId".equals(authProfileID)) {
				// 認証情報の取得
				String userId = startPoint.getUserName( jobId );
				String userPass = startPoint.getPassword();
				String defaultDomain = "";
				String defaultLocale = "en_US";

				try {
					// 認証のキックを行う。
					userInfo = AuthInfo.doAuthentication(authProfileID, userId,
							userPass, defaultDomain, defaultLocale);
				} catch (PluginException e) {
					handleExcetion(e, e.getErrorCode(), startPoint.getKrbAuthMode(), jobId);
				}
				// 取得したユーザ認証情報がnullでない場合
				if (userInfo != null) {
					// 取得したユーザ認証情報(userInfo,authProfileId,language,jobId)をauthInfoに保持する。
					authInfo.put(KEY_USER_INFO, userInfo);
					authInfo.put(KEY_AUTH_PROFILEID, authProfileID);
					authInfo.put(KEY_LANG, defaultLocale);
					authInfo.put(KEY_JOB_ID, jobId);
					
					try {
						List<String> authTypes = UserInfo.getAuthTypes(userInfo);
						List<String> ordered_authTypes = ToWebdavUtil.getOrderedAuthList( authTypes );
						// The first entry of the ordered list overrides the authType passed in by
						// the caller.
						if( null != ordered_authTypes && 0 < ordered_authTypes.size() )
						{
							authType = ordered_authTypes.get(0);
						}
					} catch ( Exception e ) {
						throw ExceptionHandler.webdavExceptionAndError(
								"WebDavClientAdapter", "login",
								54040015,
								"Invalid Authentication Infomaion because "
										+ e.getMessage(), jobId);
					}

				}
			}
			WebdavResFactory resFactory = WebdavResFactory.getInstance();
			// Create WebResource. If init failed, change to no auth info work.
			try {
				customRes = resFactory.createWebRes(targetURL, startPoint,
						userInfo, proxy, jobId, authParam, authType);
			} catch (WebdavException e) {
				if (authInfo.isEmpty()) {
					throw e;
				}
				// In KrbOnly mode this throws, so the fallback below is skipped.
				handleExcetion(e, e.getErrorCode(), startPoint.getKrbAuthMode(), jobId);
				// retry
				customRes = resFactory.createWebRes(targetURL, startPoint,
						null, proxy, jobId, authParam, null);
			}

			rootPath = ((URI) customRes.getUrl()).getPath();
			// A trailing slash is trimmed so later appendPath calls do not build double slashes,
			// for example "/dav/" becomes "/dav". The root "/" is kept as it is.
			if (!rootPath.equals("/") && rootPath.endsWith("/")) {
				rootPath = ToWebdavUtil.trimLastSplit(rootPath);
			}
			curPath = rootPath;
		} catch (URIException e) {
			throw ExceptionHandler.webdavExceptionAndError(
					"WebdavClientAdapter", "login",
					54040015,
					"Failed to login, " + e.toString() + ".", jobId);
		}
	}

	/**
	 * 例外処理を行う(KRB認証モードがKrbOnlyの場合は例外をスローする)。
	 * 
	 * @param e
	 *            例外
	 * @param errCode
	 *            エラーコード
	 * @param krbAuthMode
	 *            KRB認証モード
	 * @param jobId
	 *            ジョブID
	 * @throws WebdavException
	 */
	private void handleExcetion(Exception e, int errCode, String krbAuthMode,
			String jobId) throws WebdavException {
		// KrbOnly turns any auth failure into a thrown exception. In every other mode the failure
		// is only logged and login goes on.
		if ("KrbOnly".equals(krbAuthMode)) {
			throw ExceptionHandler.webdavException(SOURCE_NAME,
					"login", errCode, e.getMessage());
		} else if ("Test".equals(ToWebdav.handlingFunctionName)) {
			// Code 54040041 is logged with its own code at a lower level. Every other code is
			// logged as a warning, under a code that depends on handlingFunctionName.
			if (54040041 == errCode) {
				ExceptionHandler.writeInfo(SOURCE_NAME,
						"login", errCode, e
								.getMessage()
								+ " Try with other authentication information.",
						jobId);
			} else {
				ExceptionHandler.writeWarning(SOURCE_NAME,
						"login", 54040042, 0, e
								.getMessage()
								+ " Try with other authentication information.",
						jobId);
			}
		} else if("Browser".equals(ToWebdav.handlingFunctionName)){
			if (54040041 == errCode) {
				ExceptionHandler.writeDebug(SOURCE_NAME, "login", errCode, 0, e.getMessage() + " Try with other authentication information.", jobId);
			} else {
				ExceptionHandler.writeWarning(SOURCE_NAME,
						"login", 54040042, 0, e
								.getMessage()
								+ " Try with other authentication information.",
						jobId);
			}
		} else if("Search".equals(ToWebdav.handlingFunctionName)){
			if (54040041 == errCode) {
				ExceptionHandler.writeDebug(SOURCE_NAME, "login", errCode, 0, e.getMessage() + " Try with other authentication information.", jobId);
			} else {
				ExceptionHandler.writeWarning(SOURCE_NAME,
						"login", 54040008, 0, e
								.getMessage()
								+ " Try with other authentication information.",
						jobId);
			}
		} else if ("Delivery".equals(ToWebdav.handlingFunctionName)) {
			if (54040041 == errCode) {
				ExceptionHandler.writeDebug(SOURCE_NAME, "login", errCode, 0, e.getMessage() + " Try with other authentication information.", jobId);
			} else {
				ExceptionHandler.writeWarning(SOURCE_NAME,
						"login", 54040042, 0, e
								.getMessage()
								+ " Try with other authentication information.",
						jobId);
			}
		} else {
			if (54040041 == errCode) {
				ExceptionHandler.writeDebug(SOURCE_NAME, "login", errCode, 0, e.getMessage() + " Try with other authentication information.", jobId);
			} else {
				ExceptionHandler.writeWarning(SOURCE_NAME,
						"login", errCode, 0, e.getMessage()
								+ " Try with other authentication information.", jobId);
			}
		}
	}

	/**
	 * 現在のパスがフォルダかどうかの情報を取得します。<br>
	 * 
	 * @param jobID
	 *            ジョブID
	 * @return boolean trueか否かの情報を返す
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 * @see jp.co.velralio.xgp.sdip.plugin.output.towebdav.WebdavClient#isDirectory(java.lang.String)
	 */
	public boolean isDirectory(String jobID) throws WebdavException {
		// Setting to a property that needs to be acquired
		Name[] property = propertyConstruct();

		ResponseSet rs = null;

		try {
			// Issue the PROPFIND
			rs = customRes.propfindMethod(Integer.valueOf("0"), /* depth */
					property);

			// The depth-0 PROPFIND reports only the target itself. The first response with a 2xx
			// status decides the result. If none has one, the method throws 54040037 after the
			// loop.
			while (rs.hasNext()) {
				Response response = rs.next();

				if (null != response && testResponseStatus(response)) {
					Resourcetype resourceType = (Resourcetype) (response
							.getProperty(property[0]));
					return resourceType.isCollection();
				}
			}
		} catch (IOException e) {
			// 54040032
			throw ExceptionHandler
					.webdavExceptionAndError("WebdavClientAdapter",
							"isDirectory",
							54040032, e
									.toString(), jobID);
		} finally {
			// クローズとオブジェクトの破棄(ストリーム/iterator/オブジェクトを開放する)。
			if (null != rs) {
				rs.close();
			}
		}

		// 54040037
		throw ExceptionHandler
				.webdavExceptionAndError("WebdavClientAdapter", "isDirectory",
						54040037,
						"Response is null or negative.", jobID);
	}

	/**
	 * WebDAVサーバーとの接続を切断します。<br>
	 * 
	 * @see jp.co.velralio.xgp.sdip.plugin.output.towebdav.WebdavClient#logout()
	 */
	public void logout() {
		try {
			// Only a logged-in adapter has a connection manager to shut down. A second logout does
			// nothing, because customRes is then null.
			if (null != customRes) {
				// Release All HttpClient
				((SimpleHttpConnectionManager) customRes.getWebClient()
						.getHttpClient().getHttpConnectionManager()).shutdown();
				customRes = null;
				// The Subject obtained at login is released and authInfo is cleared, so a later
				// login on the same adapter begins with an empty map.
				if (!authInfo.isEmpty()) {

					// 認証後の要らなくなったUserInfoを解放する。
					AuthInfo.releaseSubject((String) authInfo.get(KEY_AUTH_PROFILEID),
							(Subject) authInfo.get(KEY_USER_INFO),
							(String) authInfo.get(KEY_LANG),
							(String) authInfo.get(KEY_JOB_ID));
					// AUTHINFOをクリアしておく。
					authInfo.clear();
				}
			}
		} catch (Exception e) {
			ExceptionHandler
					.writeDebug("WebDavClientAdapter",
							"logout",
							54040014, 0,
							"Failed to disconnect, " + e.toString(),
							null/* jobId */);
		}
	}

	/**
	 * ファイルアップロードするメソッドです。
	 * 
	 * @param localFile
	 *            アップロードファイル
	 * @param fileName
	 *            ファイル名
	 * @param jobId
	 *            ジョブID
	 * @return アップロードしたファイルのURI
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 * @see jp.co.velralio.xgp.sdip.plugin.output.towebdav.WebdavClient#upload(java.io.File,
	 *      java.lang.String, java.lang.String)
	 */
	public String upload(File localFile, String fileName, String jobId)
			throws WebdavException {
		if (null == fileName) {
			fileName = localFile.getName();
		}

		// Upload to a temporary name first
		String tmpName = UniqueFileUtil.createUniqueFileName();
		String tmpDir = ToWebdavUtil.appendPath(curPath, tmpName);

		// Uploading files
		try {
			((URI) customRes.getUrl()).setPath(tmpDir);
			customRes.putMethod(localFile);
			// Type 2 marks a file. The push comes after a successful PUT, so recovery never tries
			// to delete a file that was never written.
			commandStack.push(curPath, 2, tmpName, null /* dirName */);
		} catch (HttpException e) {
			try {
				// The URL still points at the temporary path, so this deletes the partial upload.
				customRes.deleteMethod(); // Delete if failed to upload.
			} catch (IOException e1) {
				// 54040007
				ExceptionHandler
						.writeInfo(
								"WebDavClientAdapter",
								"upload",
								54040007,
								"Failed to remove tmp file, " + e.toString(),
								jobId);
			}
			// 54040007
			throw ExceptionHandler.webdavExceptionAndError(
					"WebDavClientAdapter", "upload",
					54040007,
					"Failed to deliver tmp file" + tmpName + ", "
							+ e.getReasonCode() + ", " + e.getReason() + ", "
							+ e.toString(), jobId);
		} catch (IOException e) {
			try {
				customRes.deleteMethod(); // Delete if failed to upload.
			} catch (IOException e1) {
				// 54040007
				ExceptionHandler.writeInfo("WebDavClientAdapter",
						"upload", 54040007,
						"Failed to remove tmp file, " + e.toString(), jobId);
			}
			// 54040014
			throw ExceptionHandler.webdavExceptionAndError(
					"WebDavClientAdapter", "upload",
					54040014,
					"Failed to deliver tmp file" + tmpName + ", "
							+ e.toString() + ".", jobId);
		}

		String retUrl = "";
		// rename file name
		try {
			retUrl = renameFileName(tmpDir, fileName, jobId);
		} catch (HttpException e) {
			// 54040007
			throw ExceptionHandler.webdavExceptionAndError(
					"WebDavClientAdapter", "upload",
					54040007,
					"Failed to move " + uniqueFileName + ", "
							+ e.getReasonCode() + ", " + e.getReason() + ", "
							+ e.toString(), jobId);
		} catch (IOException e) {
			// 54040007
			throw ExceptionHandler.webdavExceptionAndError(
					"WebDavClientAdapter", "upload",
					54040007,
					"Failed to move " + uniqueFileName + ", " + e.toString(),
					jobId);
		}

		return retUrl;
	}

	/**
	 * PROPFINDのレスポンスを解析し、フォルダ一覧を作成します。
	 * 
	 * @param returnList
	 *            return list
	 * @param nextDirList
	 *            next dir list
	 * @param pageInfo
	 *            page info
	 * @param jobID
	 *            job id
	 * @param uuid
	 *            uuid
	 * @param dirNameKey
	 *            directory name key
	 * @param startPoint
	 *            start point
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	private void parseResponse(List/* Map */returnList, List/* String */nextDirList,
			PageInfo pageInfo, String jobID, String uuid, String dirNameKey,
			StartPoint startPoint) throws WebdavException {
		int startPosition = pageInfo.getReqStartPosi();
		int maxItemCount = pageInfo.getReqMaxItemCount();
		int searchedCount = pageInfo.getCount();

		Name[] property = propertyConstruct();

		ResponseSet rs = null;
		try {
			// The folder's own href is rebuilt the same way as each response href, so the two can
			// be compared to drop the folder's own entry from its depth-1 listing.
			String decodedPath = getServerHref(((URI) customRes.getUrl())
					.toString(), jobID);
			// Issue the PROPFIND
			rs = customRes.propfindMethod(1,/* depth */
					property);
			
			while (rs.hasNext()) {
				Response response = rs.next();
				if ( null == response )
				{
					continue;
				}
				String decodedFullHref = getServerHref(response.getHref(),
						jobID);
				// 自分自身の場合
				if (urlEquals(decodedFullHref, decodedPath)) {
					continue;
				}

				
				if ( testResponseStatus ( response ) )
				{
					Resourcetype resourceType = (Resourcetype) (response
							.getProperty(property[0]));
					boolean isDirectory = resourceType.isCollection();
					if ( isDirectory )
					{
						// 次のディレクトリListを設定する場合
						if (null != nextDirList) {
							nextDirList
									.add(ToWebdavUtil
											.getPathFromURL(decodedFullHref));
						}
	
						Displayname displayName = (Displayname) (response
								.getProperty(property[1]));
						// A folder without a displayname property is named by the last part of its
						// href, as the list label below is.
						String nameString = null == displayName ? getDisNameFromHref(decodedFullHref)
								: displayName.getText();

						// キーワードがない場合OKのみを出力
						// キーワードがある場合、ファイル名・フォルダ名を比較
						if (!matchKeyword(nameString, dirNameKey)) {
							continue;
						}

						// スキップ(1ページ目の場合0)
						if (searchedCount < startPosition) {
							searchedCount++;
							continue;
						}
						// 配列より多い場合
						if (returnList.size() >= maxItemCount && -1 != maxItemCount ) {
							searchedCount++;
							break;
						}

						String relativePath = ToWebdavUtil.getRelativePath(
								decodedFullHref, startPoint, jobID);
						// 次のディレクトリListを設定する場合、ディレクトリを検索する場合
						if (nextDirList != null) {
							nameString = relativePath;
						} else if (null == nameString || "".equals(nameString)) {
							nameString = getDisNameFromHref(decodedFullHref);
						}
						String userData = null;
						if (null != uuid) {
							userData = uuid + Constant.UUIDSPLIT
									+ decodedFullHref;
						} else {
							userData = decodedFullHref;
						}
						returnList.add(ToWebdavUtil.getMap4List(
								userData/* id */, userData/* value */,
								relativePath/* label */,
								nameString /* tooltip */,
								true));
						searchedCount++;
					}
				} 
			}
		} catch (IOException e) {
			// 54040015
			throw ExceptionHandler
					.webdavExceptionAndError("WebdavClientAdapter",
							"parseResponse",
							54040015,
							"Failed to acquire folder list, " + e.toString()
									+ ".", jobID);
		} finally {
			// クローズとオブジェクトの破棄(ストリーム/iterator/オブジェクトを開放する)。
			if (null != rs) {
				rs.close();
			}
		}

		pageInfo.setCount(searchedCount);
	}

	/**
	 * カラムを検索します。
	 * 
	 * @param pathForSearch
	 *            対象パス
	 * @param uuid
	 *            UUID
	 * @param jobID
	 *            ジョブID
	 * @param dirNameKey
	 *            検索対象フォルダ名
	 * @param pageInfo
	 *            ページ情報
	 * @param returnList
	 *            リターンリスト
	 * @param startPoint
	 *            スタートポイント
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	public void searchCols(String pathForSearch, String uuid, String jobID,
			String dirNameKey, PageInfo pageInfo, List returnList,
			StartPoint startPoint) throws WebdavException {
		List nextDirList = new ArrayList();

		pathForSearch = ToWebdavUtil.getPathFromURL(pathForSearch);
		nextDirList.add(pathForSearch);

		// The search is breadth first. The head of the queue is searched and new subfolders are
		// added at the tail. The loop stops when the queue is empty or a match past the max has
		// been found.
		while (0 != nextDirList.size()) {
			// doSearch
			doSearch((String) nextDirList.get(0), uuid, jobID, dirNameKey,
					pageInfo, returnList, nextDirList, startPoint);
			// This stops once parseResponse has counted a match past the max, the count that
			// shows a further page.
			if (pageInfo.getCount() > pageInfo.getReqStartPosi() + pageInfo.getReqMaxItemCount() && -1 != pageInfo.getReqMaxItemCount() ) {
				break;
			}
			nextDirList.remove(0);
		}
	}

	/**
	 * フォルダを検索します。
	 * 
	 * @param currentDir
	 *            カレントディレクトリ
	 * @param uuid
	 *            UUID
	 * @param jobID
	 *            ジョブID
	 * @param dirNameKey
	 *            検索対象フォルダ名
	 * @param pageInfo
	 *            ページ情報
	 * @param returnList
	 *            リターンリスト
	 * @param nextDirList
	 *            サブフォルダのリスト
	 * @param startPoint
	 *            スタートポイント
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	public void doSearch(String currentDir, String uuid, String jobID,
			String dirNameKey, PageInfo pageInfo, List returnList,
			List nextDirList, StartPoint startPoint) throws WebdavException {
		// Set Search path to URL
		try {
			((URI) customRes.getUrl()).setPath(currentDir);
		} catch (URIException e) {
			// 54040014
			throw ExceptionHandler.webdavExceptionAndError(
					"WebdavClientAdapter", "doSearch",
					54040014,
					"Failed to convert working dir to URL, " + e.toString(),
					jobID);
		}

		parseResponse(returnList, nextDirList, pageInfo, jobID, uuid,
				dirNameKey, startPoint);
	}

	/**
	 * リストカラムを取得します。
	 * 
	 * @param uuid
	 *            UUID
	 * @param jobID
	 *            ジョブID
	 * @param pageInfo
	 *            ページ情報
	 * @param startPoint
	 *            スタートポイント
	 * @return リスト
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	public List listCols(String uuid, String jobID, PageInfo pageInfo,
			StartPoint startPoint) throws WebdavException {
		List returnList = new ArrayList();

		parseResponse(returnList, null /* nextDirList */, pageInfo, jobID, uuid,
				null /* dirNameKey */, startPoint);

		for (int index = 0; index < returnList.size(); index++) {
			Map map = (Map) returnList.get(index);
			// 下位ノードがあるかどうかを判定
			boolean isLeaf = !hasSubCols(ToWebdavUtil
					.getPathFromURL((String) map.get("value")) /* path */,
					jobID);
			// Each listed folder costs one extra depth-1 PROPFIND, only to find out whether it has
			// subfolders.
			map.put("isLeaf", new Boolean(isLeaf).toString());
		}
		return returnList;
	}

	/**
	 * ファイルのプロパティをバインドします。
	 * 
	 * @param path
	 *            ディレクトリまたはファイルのパス
	 * @param property
	 *            プロパティ
	 * @param defaultNamespace
	 *            デフォルト名前空間
	 * @param isSet
	 *            設定するかどうか（削除の場合は false）
	 * @param targetPath
	 *            リクエスト先の絶対パス
	 * @param jobID
	 *            ジョブID
	 * @return ResponseSet 失敗の場合はnull
	 * 
	 */
	public ResponseSet bindProperty(String path, String property,
			String defaultNamespace, boolean isSet, String targetPath,
			String jobID) {
		ResponseSet rs = null;

		// A null argument returns null with no request. A failure during the request is logged,
		// and null is returned as well.
		if (path == null || property == null || defaultNamespace == null) {
			return null;
		}

		try {
			// 絶対パスを設定する
			((URI) customRes.getUrl()).setPath(targetPath);
			// プロパティ変更を行う
			rs = customRes.proppatchMethod(new URI(path).toString(), /* path */
					property, /* property */
					defaultNamespace, /* defaultNamespace */
					isSet);
		} catch (Exception e2) {
			ExceptionHandler.writeError("WebdavClientAdapter", "bindProperty",
					54040015,
					"Failed to bind property " + defaultNamespace + ", "
							+ e2.toString(), jobID);
		}

		return rs;
	}

	/**
	 * 無限ループを抑制し、ユニークなファイル名を生成します。
	 * 
	 * @param dirName
	 *            対象ファイル名
	 * @param jobID
	 *            ジョブID
	 * @param scanCount
	 *            スキャン回数
	 * @return String[] ユニークなファイル名と使用した連番
	 * @throws IOException
	 *             IO例外
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	private synchronized String[] getUniqueName(String dirName,
			String jobID, String scanCount) throws IOException,
			WebdavException {
		String[] result = new String[2];

		// A check of 0 means the bare name has not been tried yet. A higher value means the
		// numbers up to and including it were already tried.
		int check = Integer.parseInt(scanCount);

		if (0 == check) {
			// パスを取得
			((URI) customRes.getUrl()).setPath(ToWebdavUtil.appendPath(curPath,
					dirName));
			// 存在チェック
			boolean exists = customRes.exists();
			if (!exists) {
				result[0] = dirName;
				result[1] = String.valueOf(scanCount);
				return result;
			}
		}

		// The number goes before the last dot, so "a.b.txt" becomes "a.b(1).txt". A name with no
		// dot gets the number at the end.
		int index = dirName.lastIndexOf("."); // Find position before the
		// suffix

		for (int iCount = check + 1; iCount < 10000; iCount++) {

			// Add sequence after file name.
			String newDirName = addSuffixToFileName(index, dirName, iCount);

			// パスを取得
			((URI) customRes.getUrl()).setPath(ToWebdavUtil.appendPath(curPath,
					newDirName));
			boolean exists = customRes.exists();

			if (!exists) {
				result[0] = newDirName;
				result[1] = String.valueOf(iCount);
				return result;
			}
		}

		// 54040004
		throw ExceptionHandler
				.webdavExceptionAndError("WebdavClientAdapter", "getUniqueName",
						54040004,
						"File name suffix exceeds 9999.", jobID);
	}

	/**
	 * ファイル名の接尾辞追加をします。
	 * 
	 * @param index
	 *            ファイル名インデックス
	 * @param dirName
	 *            ディレクトリ名
	 * @param iCount
	 *            カウント
	 * 
	 * @return String 新しいDIR名
	 * 
	 */
	private String addSuffixToFileName(int index, String dirName, int iCount) {
		String newDirName = null;
		if (-1 != index) {
			newDirName = dirName.substring(0, index) + "(" + iCount + ")"
					+ dirName.substring(index);
		} else {
			newDirName = dirName + "(" + iCount + ")";
		}
		return newDirName;
	}

	/**
	 * プロパティを構築します。
	 * 
	 * @return Name[]
	 * 
	 */
	private Name[] propertyConstruct() {
		String[] propName = { "resourcetype", "displayname" };
		Name[] properties = new Name[propName.length];
		for (int i = 0; i < propName.length; i++) {
			Name p = new Name("DAV:", propName[i]);
			properties[i] = p;
		}
		return properties;
	}

	/**
	 * リンクから文書名を取得
	 * 
	 * @param href
	 *            HREF
	 * @return String
	 */
	private String getDisNameFromHref(String href) {
		String tmpHref = href;
		if (href.endsWith("/")) {
			tmpHref = href.substring(0, href.length() - 1);
		}

		String displayname = tmpHref.substring(tmpHref.lastIndexOf("/") + 1); // 表示名
		return displayname;
	}

	/**
	 * サブカラムがあるかを取得します。
	 * 
	 * @param path
	 *            対象パス
	 * @param jobID
	 *            ジョブID
	 * @return 結果
	 * 
	 */
	private boolean hasSubCols(String path, String jobID) {
		// プロパティの設定
		Name[] property = propertyConstruct();

		ResponseSet rs = null;

		try {
			// An empty or null path keeps whatever URL path was set last.
			if (null != path && !"".equals(path.trim())) {
				((URI) customRes.getUrl()).setPath(path);
			}
			String decodedPath = getServerHref(((URI) customRes.getUrl())
					.toString(), jobID);

			// Issue the PROPFIND
			rs = customRes.propfindMethod(1, /* depth */
					property);

			while (rs.hasNext()) {
				Response response = rs.next();
				String decodedFullHref = getServerHref(response.getHref(),
						jobID);

				if (!urlEquals(decodedFullHref, decodedPath)) {
					if (testResponseStatus(response)) {
						Resourcetype resourceType = (Resourcetype) (response
								.getProperty(property[0]));
						// サブカラムがあるとtrueを返します。
						if (resourceType.isCollection()) {
							return true;
						}
					}
				}
			}
			// サブカラムがない場合
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			// クローズとオブジェクトの破棄(ストリーム/iterator/オブジェクトを開放する)。
			if (null != rs) {
				rs.close();
			}
		}
	}

	/**
	 * キーワードがマッチするかどうかをチェックします。
	 * 
	 * @param displayName
	 *            表示名
	 * @param dirNameKey
	 *            検索対象ファイル名フォルダ
	 * @return boolean
	 */
	private boolean matchKeyword(String displayName, String dirNameKey) {
		// A null or blank keyword matches everything. Otherwise the match is a substring match
		// that ignores case. Only the keyword is checked for null here, not displayName.
		if (null == dirNameKey || "".equals(dirNameKey.trim())) {
			return true;
		} else {
			return -1 < displayName.toLowerCase().indexOf(
					dirNameKey.toLowerCase());
		}
	}

	/**
	 * ステータスをチェックします。
	 * 
	 * @param response
	 *            WebDAVより戻るService Response
	 * @return converting result
	 */
	private boolean testResponseStatus(Response response) {
		return (response.getStatusLine().getStatusCode() >= 200 && response
				.getStatusLine().getStatusCode() < 300);
	}

	/**
	 * ファイルパスがEquivalentであるか否かを比較します。
	 * 
	 * @param path1
	 *            ファイルパス1
	 * @param path2
	 *            ファイルパス2
	 * @return 比較結果
	 * 
	 */
	private boolean urlEquals(String path1, String path2) {
		String tmppath1 = ToWebdavUtil.trimSplit(path1);
		String tmppath2 = ToWebdavUtil.trimSplit(path2);

		// The compare ignores case, so two hrefs that differ only in case count as the same
		// resource.
		return tmppath1.equalsIgnoreCase(tmppath2);
	}

	/**
	 * サーバーURLを取得します。
	 * 
	 * @param href
	 *            HREF
	 * @param jobID
	 *            ジョブID
	 * @return String
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	private String getServerHref(String href, String jobID)
			throws WebdavException {
		String decoderURL = ToWebdavUtil.urlDecoder(href, jobID);
		URL mUrl = ToWebdavUtil.urlCreate(((URI) customRes.getUrl()).toString(), jobID);

		int serverPort = mUrl.getPort();
		// Use the default port of the protocol when none is given
		if (-1 == serverPort) {
			if (mUrl.getProtocol().equalsIgnoreCase("https")) {
				serverPort = 443; // If URL contains https then give the
				// default of HTTPS
			} else {
				serverPort = 80; // If URL contains http then give the default
				// of HTTP
			}
		}

		StringBuffer sBfull = new StringBuffer("");
		// 絶対パスの場合となる
		if (decoderURL.toLowerCase().startsWith("http")) {
			String path = ToWebdavUtil.getPathFromURL(decoderURL);
			sBfull.append(mUrl.getProtocol()).append("://").append(
					mUrl.getHost()).append(":").append(serverPort);
			// Start point + absolute path added with path
			sBfull.append(path);
		} else {
			sBfull.append(mUrl.getProtocol()).append("://").append(
					mUrl.getHost()).append(":").append(serverPort);
			// Start point + absolute path added with path
			sBfull.append(decoderURL);
		}
		return ToWebdavUtil.trimSplit(sBfull.toString());
	}

	/**
	 * サブフォルダを作成します。
	 * 
	 * @param folderName
	 *            対象サブフォルダ
	 * @param exitFlag
	 *            既存の場合に別名で作成するかどうか
	 * @param jobID
	 *            ジョブID
	 * @return フォルダを作成したかどうか
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	public boolean createSubFolder(String folderName, boolean exitFlag,
			String jobID) throws WebdavException {
		if (null == folderName || "".equals(folderName.trim())) {
			return false;
		}
		try {
			// True means at least one folder was created. When everything already existed and
			// exitFlag is set, a numbered sibling of the last folder is created instead.
			if (createNotExistSubFolder(folderName)) {
				return true;
			} else if (exitFlag) {
				createUniqueSubFolder(folderName, jobID);
				return true;
			}
		} catch (HttpException e) {
			// 54040003
			throw ExceptionHandler.webdavExceptionAndError(
					"WebDavClientAdapter", "createNotExistFolder",
					54040003,
					"Failed to create subfolder " + folderName + ", "
							+ e.getReasonCode() + ", " + e.getReason() + ", "
							+ e.toString() + ".", jobID);
		} catch (IOException e) {
			// 54040003
			throw ExceptionHandler.webdavExceptionAndError(
					"WebDavClientAdapter", "createNotExistFolder",
					54040003,
					"Failed to create subfolder, " + e.toString() + ".", jobID);
		}
		return false;
	}

	/**
	 * ユニークなサブフォルダ生成をします (folder(1), folder(2),...)。
	 * 
	 * @param folderName
	 *            フォルダ名
	 * @param jobID
	 *            ジョブID
	 * @throws IOException
	 *             IO例外
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	private void createUniqueSubFolder(String folderName, String jobID)
			throws IOException, WebdavException {

		String subFoldName = getLastFolderFromPath(folderName);
		String allRelativePath = getParentFolderFromPath(folderName);

		// The name given is relative to the folder createNotExistSubFolder started in. Its loop
		// has already added every part to curPath, so the code steps back one level to the parent
		// of the last part. For "a/b" started from "/r", curPath is "/r/a/b" and becomes "/r/a".
		curPath = getParentFolderFromPath(curPath);
		String lastLevalPath = curPath;

		String tmpPath = null;
		// A parent of "/" means the walk began at the root. The relative parent part of folderName
		// is added back to build the path that holds the new folder.
		if (lastLevalPath.equals("/")) {
			StringBuffer pathBuffer = new StringBuffer();
			pathBuffer.append("/").append(allRelativePath);
			lastLevalPath = pathBuffer.toString();
		}

		String newDirName = subFoldName;
		int iCount = 0;
		do {
			((URI) customRes.getUrl()).setPath(ToWebdavUtil.appendPath(
					lastLevalPath, newDirName));

			ExceptionHandler.writeDebug("WebDavClientAdapter",
					"createNotExistSubFolder", 0, 0,
					"createUniqueSubFolder is " + lastLevalPath + "/"
							+ newDirName, jobID);

			if (customRes.exists()) {
				if (iCount < 9999) {
					StringBuffer sb = new StringBuffer(subFoldName);
					// A folder numbered 9999 is the highest tried. The next collision throws
					// 54040004. Numbers are added to the bare last name, giving "name(1)",
					// "name(2)", and so on.
					sb.append("(").append(++iCount).append(")");
					newDirName = sb.toString();
				} else {
					// 54040004
					throw ExceptionHandler
							.webdavExceptionAndError("WebdavClientAdapter",
									"createSubFolder",
									54040004,
									"SubFolder name suffix exceeds 9999!", jobID);
				}
			} else {
				try {
					customRes.mkcolMethod();
				} catch (IOException e) {
					// MKCOL can fail when another writer created the same name at the same moment.
					// The loop goes round again without raising the number, so the next pass sees
					// the name exists and moves on to the next one.
					if (customRes.exists()) {
						continue;
					}
					throw e;
				}
				// 成功の場合
				tmpPath = ToWebdavUtil.appendPath(lastLevalPath, newDirName);
				// command Stack に追加
				commandStack.push(getParentFolderFromPath(tmpPath),
						1, null /* fileName */, newDirName
								/* dirName */);
				// curPathに新しいディレクトリをセットする
				curPath = tmpPath;
				return;
			}
		} while (true);
	}

	/**
	 * 最後のフォルダ名を取得します。
	 * 
	 * @param folderName
	 *            フォルダ名
	 * @return String
	 */
	private String getLastFolderFromPath(String folderName) {
		String lastFolder = folderName;
		int pos = folderName.lastIndexOf("/");
		if (-1 != pos) {
			lastFolder = folderName.substring(pos + 1);
		}
		return lastFolder;
	}

	/**
	 * 親フォルダを取得します。
	 * 
	 * @param folderName
	 *            フォルダ名
	 * @return String
	 */
	private String getParentFolderFromPath(String folderName) {
		String parentFolder = "";
		int pos = folderName.lastIndexOf("/");
		if (-1 != pos) {
			parentFolder = folderName.substring(0, pos);
		}
		return parentFolder;
	}

	/**
	 * 存在しないサブフォルダを作成します。
	 * 
	 * @param folderName
	 *            フォルダ名
	 * @return boolean
	 * @throws IOException
	 *             IO例外
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	private boolean createNotExistSubFolder(String folderName)
			throws IOException, WebdavException {
		boolean hasDirCreated = false;

		// Every part of the path is walked down from curPath, and curPath is left pointing at the
		// deepest folder even when nothing was created. Callers rely on curPath as the upload
		// target after this returns.
		StringTokenizer tokenizer = new StringTokenizer(folderName, "/");
		// 上位フォルダから存在チェックを一つ一つをロジックを開始します。
		while (tokenizer.hasMoreTokens()) {
			String subFoldName = tokenizer.nextToken();
			// フォルダ名をcurPathに加えます。
			curPath = ToWebdavUtil.appendPath(curPath, subFoldName);

			((URI) customRes.getUrl()).setPath(curPath);

			// URLに存在しないフォルダを作成します。
			if (!customRes.exists()) {
				try {
					customRes.mkcolMethod();
					// command Stack に追加
					commandStack.push(getParentFolderFromPath(curPath),
							1, null /* fileName */,
							subFoldName /* dirName */);
					hasDirCreated = true;
				} catch (IOException e) {
					// サブフォルダが最後のフォルダではない
					if (tokenizer.hasMoreTokens()) {
						throw e;
					}
					// 最後のフォルダが存在する場合(IISでは、フォルダが存在する場合。http
					// statuscodeが不正となります)
					else if (customRes.exists()) {
						hasDirCreated = false;
						continue;
					} else {
						throw e;
					}
				}
			}
		}
		return hasDirCreated;
	}

	/**
	 * ステップエントリーまでロールバックします。<br>
	 * 途中の処理が無視してもエラーがでないようになっています。
	 * 
	 * @param jobID
	 *            ジョブID
	 * 
	 */
	public void recovery(String jobID) {
		try {
			Command command = null;
			// Undo runs newest first, so files and subfolders are deleted before the folders that
			// hold them. The first failure stops the loop and is only logged at debug level, so
			// later commands are never undone.
			while (null != (command = commandStack.pop())) {
				undo(command, jobID);
			}
		} catch (Exception e) {
			// 54040014
			ExceptionHandler.writeDebug("WebdavClientAdapter", "recovery",
					54040014, 0, "Failed to recovery, "
							+ e.toString(), jobID);
		}
	}

	/**
	 * ファイルコマンドを元に戻します。
	 * 
	 * @param command
	 *            コマンド
	 * @param jobID
	 *            ジョブID
	 * @throws IOException
	 *             IO例外
	 * 
	 */
	private void undo(Command command, String jobID) throws IOException {
		String fullPath = null;
		String workingDir = command.getWorkingDir();
		if (2 == command.getType()) {
			StringBuffer sb = new StringBuffer();
			// Type 2 commands hold a file name, and every other type holds a folder name. Both are
			// joined to the working directory with "/".
			sb.append(workingDir).append("/").append(command.getFileName());
			fullPath = sb.toString();
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(workingDir).append("/").append(command.getFolderName());
			fullPath = sb.toString();
		}

		if (fullPath.endsWith("/")) {
			fullPath = fullPath.substring(0, fullPath.length() - 1);
		}
		ExceptionHandler.writeDebug("WebDavClientAdapter", "undo", 0, 0,
				"path is " + fullPath, jobID);

		// 指定したパスに変更する。
		((URI) customRes.getUrl()).setPath(fullPath);
		// 削除する。
		customRes.deleteMethod();
	}

	/**
	 * ファイル名をリネームします。
	 * 
	 * @param tmpdir
	 *            一時ファイルのパス
	 * @param rfileName
	 *            ファイル名
	 * @param jobID
	 *            ジョブID
	 * @return 移動後のURI
	 * @throws IOException
	 *             IO例外
	 * @throws WebdavException
	 *             一般的エラー
	 * 
	 */
	private String renameFileName(String tmpdir, String rfileName, String jobID)
			throws IOException, WebdavException {
		String[] setName = new String[2];
		String scanCount = "0";

		do {
			// scanCount carries the last number tried between passes. "0" first checks the bare
			// name, and on a retry with "3" the next name tried is "name(4).ext".
			setName = getUniqueName(rfileName, jobID, scanCount);
			uniqueFileName = setName[0];
			scanCount = setName[1];
			// URLを取得する。
			String dest = ToWebdavUtil.appendPath(curPath, uniqueFileName);

			try {
				// 指定したパスに変更する。
				((URI) customRes.getUrl()).setPath(tmpdir);
				// 移動する。
				customRes.moveMethod(dest);
			} catch (IOException ex) {
				// move先を設定する。
				((URI) customRes.getUrl()).setPath(dest);
				// 移動先にファイルが存在するか否か
				if (customRes.exists()) {
					// The move failed but the destination exists, most likely because another
					// writer took the name first. The loop asks getUniqueName again, starting
					// after the last used number.
					continue;
				} else {
					throw ex;
				}
			}
			// 移動に成功したら、put commandを削除する。
			commandStack.pop();
			// 移動後のファイルでput commandを登録
			commandStack.push(curPath, 2, uniqueFileName,
					null/* dirName */);

			return ((URI) customRes.getUrl()).getURI();// URLを返す。
		} while (true);
	}// renameFileNameの終わり

	/**
	 * ファイル名のユニークIDを提供します.
	 * 
	 */
	public static class UniqueFileUtil {
		/** カウンタ */
		private static int counter = 0;

		/**
		 * ユニークなファイル名を生成する
		 * 
		 * @return ユニークなファイル名
		 */
		public static String createUniqueFileName() {
			StringBuffer fn = new StringBuffer();
			String ts = String.valueOf(System.currentTimeMillis());
			fn.append(ts);
			fn.append("_");
			fn.append(formatCounter());
			return fn.toString();
		}

		/**
		 * 
		 * カウンタを4桁に整形します。
		 * 
		 * @return result
		 */
		private static synchronized String formatCounter() {
			int maxDigits = 4;
			// The counter wraps after 9999, so the part after the underscore runs from 0001 to
			// 9999 and then 0000. Two names can only collide when they share the same millisecond
			// and are 10000 calls apart.
			String cnt = String.valueOf(++counter % 10000);
			while (cnt.length() < maxDigits) {
				cnt = "0" + cnt;
			}
			return cnt;
		}
	}// public static class UniqueFileUtilの終わり

}// public class WebDavClientAdapterの終わり
