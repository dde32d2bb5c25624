/*
 * Serves the sync web service: POST requests are dispatched by the prefix of their path info to
 * profile sync (server and client variants), plugin install, version query, initialization,
 * job-entry messaging, remote-site lookup and config set/delete, each answered with a small XML
 * document. Every POST first takes a file-based SharedLock; most branches release it in a finally
 * block, while sync and install pass it to a background thread they start. The static syncCounter
 * is incremented after each /sync or /csync call, reported by /getVersion, and must be embedded in
 * the encrypted credential of the next sync request as deviceId/counter. Config requests rewrite
 * the message.service.default entries of the global configuration and echo the affected elements.
 * GET only reports that the service is alive, optionally reloading ProfileSyncThread settings.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import com.velralio.ris.xgp.sdip.apl.iceland.IcelandManager;
import com.velralio.ris.xgp.sdip.apl.system.XGPSystem;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceManager;
import jp.co.velralio.xgp.common.messagebus.MessageBus;
import jp.co.velralio.xgp.common.pal.XGPServlet;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.uc.ApplicationContext;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SharedLock;
import jp.co.velralio.xgp.sdip.accessor.KDomUtil;
import jp.co.velralio.xgp.sdip.accessor.KPullParserWrapper;
import jp.co.velralio.xgp.sdip.accessor.RpcRequestGetter;
import jp.co.velralio.xgp.sdip.apl.SystemMessageReceiver;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.plugin.management.synchronize.PluginSynchronizer;
import jp.co.velralio.xgp.sdip.plugin.manager.systemsettings.SystemSettingsPluginManagement;
import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;
import jp.co.velralio.xgp.sdip.util.XMLBuffer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.log4j.Logger;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * サービスインターフェース 同期処理
 *
 */
public class SyncService extends XGPServlet {

	private static final long serialVersionUID = -7231886380904095999L;

	/**
	 * 同期処理要求数カウンタ
	 */
	private static long syncCounter = 0;

	/**
	 * Folder under the xgp.dataPath property where uploads are written; acquireLock builds its
	 * lock path from the same literal "tmp".
	 */
	private final String LOCK_FOLDER = "tmp";
	private final String LOCK_FILE_NAME = "SYNC_PROF_LOCK";

	/**
	 * Branches are tested with startsWith in order, so for example "/sync/extra" is handled as a
	 * server sync and an unmatched or missing path falls through to 400.
	 */
	@Override
	protected void doPostEx(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// Set before any writer is obtained so the UTF-8 charset applies to every XML body written
		// below.
		response.setContentType("application/xml; charset=UTF-8");

		SharedLock lock = null;

		// ロックファイルオブジェクト獲得
		try {
			// The lock is taken before the path is inspected, so even a bad request waits for it;
			// failure answers with the ERROR_GET_LOCK body plus status 500 and stops.
			lock = acquireLock();
		} catch (Exception e) {
			e.printStackTrace();
			writeErrorCode(response, SyncConsts.ERROR_GET_LOCK);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		// A missing path info becomes "" so the startsWith checks do not fail on null and the
		// request ends in the final 400 branch.
		String path = request.getPathInfo();
		if (null == path) {
			path = "";
		}
		if (path.startsWith("/sync")) {
			/** プロファイル同期 (サーバ向け) */
			try {
				// Server sync: clientSync false, the credential is verified, and action "profile"
				// selects ProfileSyncThread.
				handleSyncRequest(lock, request, response, false, true,
						"profile");
			} catch (Exception e) {
				e.printStackTrace();
				writeErrorCode(response, SyncConsts.ERROR_SYNC);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				if (null != lock) {
					lock.unlock();
				}
				// Runs whether the sync succeeded or failed, so the next credential must carry the
				// new counter value.
				syncCounter++;
			}

		} else if (path.startsWith("/csync")) {
			/** プロファイル同期 (クライアント向け) */
			try {
				// Same as /sync except that clientSync is true, which is passed on to
				// ProfileSyncThread.
				handleSyncRequest(lock, request, response, true, true,
						"profile");
			} catch (Exception e) {
				e.printStackTrace();
				writeErrorCode(response, SyncConsts.ERROR_CSYNC);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				if (null != lock) {
					lock.unlock();
				}
				syncCounter++;
			}

		} else if (path.startsWith("/getVersion")) {
			/** バージョン情報取得 */
			try {
				// The XML header and opening tag are printed first, then the version elements, the
				// plugin status and the closing tag, all on this one writer.
				PrintWriter pw = response.getWriter();
				pw.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
				pw.print("<response>\r\n");

				try {
					/** RSA暗号 公開鍵情報取得 */
					String publicExponent = CryptUtil.toHexString(CryptUtil
							.getPublicExponent());
					String publicModulus = CryptUtil.toHexString(CryptUtil
							.getPublicModulus());

					/** プロファイル同期バージョン情報取得 */
					VersionInfo vinfo = collectVersionInfo();

					/** XML作成 */
					XMLBuffer buf = new XMLBuffer();
					buf.start(SyncConsts.TAG_ARCH_VER).append(vinfo.archVersion).close();
					buf.start(SyncConsts.TAG_APP_VER).append(vinfo.appVersion).close();
					buf.start(SyncConsts.TAG_SYSTEM_VER).append(vinfo.systemVersion)
							.close();
					buf.start(SyncConsts.TAG_PROFILE_ID).append(vinfo.profileId).close();
					buf.start(SyncConsts.TAG_PROFILE_VER).append(vinfo.profileVersion)
							.close();
					buf.start(SyncConsts.TAG_ADMIN_VER).append(vinfo.adminVersion).close();
					// The current counter is published so a caller can build the next credential
					// deviceId/counter checked in handleSyncRequest.
					buf.start(SyncConsts.TAG_COUNTER).append(syncCounter + "").close();
					buf.start(SyncConsts.TAG_EXPONENT).append(publicExponent).close();
					buf.start(SyncConsts.TAG_MODULUS).append(publicModulus).close();

					PrintWriter writer = response.getWriter();
					writer.print(buf.toString());
				} catch (Exception e) {
					// A failure here sends 500 but execution still continues to the plugin status
					// and closing tag.
					e.printStackTrace();
					response
							.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}

				/** プラグインステータス */
				writePluginStatus(response);

				pw.print("</response>\r\n");
			} catch (Exception e) {
				e.printStackTrace();
				writeErrorCode(response, SyncConsts.ERROR_GET_VERSION);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				if (null != lock) {
					lock.unlock();
				}
			}

		} else if (path.startsWith("/initialize")) {
			/** UC-App初期化 */
			try {
				try {
					// Initialization is refused while an Iceland panel session has user info; the
					// check only runs when the Iceland class is available.
					if (XGPSystem
							.isClassAvailable("com.velralio.iceland.embedded.api.Iceland")) {
						if (IcelandManager.getPanelSession().getUserInfo() != null) {
							throw new IOException(
									"[SyncService] initializeAllSetting() : The user is using the application.");
						}
					}

					// do maintenance
					MaintenanceManager manager = (MaintenanceManager) InstanceProvider
							.getInstance("MaintenanceManager2");
					// Runs the initialize maintenance type with an empty parameter map on the
					// instance registered as "MaintenanceManager2".
					manager.execute(MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE,
							new HashMap<String, String>());

				} catch (Exception ex) {
					// Every failure, including the user-in-use case, becomes a message-less
					// IOException, so the caller sees only ERROR_INITIALIZE and 500.
					throw new IOException();
				}
				PrintWriter pw = response.getWriter();
				pw
						.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<response>\r\n<isSuccess>true</isSuccess>\r\n</response>\r\n");
			} catch (Exception e) {
				e.printStackTrace();
				writeErrorCode(response, SyncConsts.ERROR_INITIALIZE);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				if (null != lock) {
					lock.unlock();
				}
			}

		} else if (path.startsWith("/pluginInstall")) {
			/** プラグインインストール */
			handleSyncRequest(lock, request, response, true, false, "install");

		} else if (path.startsWith("/sendMessage")) {
			/** ジョブ受付メッセージ送信 */
			boolean isSuccess = false;
			// Stays empty on success; on failure it receives the IOException message and is
			// returned in the message element.
			String message = "";

			try {
				try {
					/** Execute the specified method. */
					InputStream is = null;

					String methodName = null;
					try {
						is = request.getInputStream();
						RpcRequestGetter reader = new RpcRequestGetter();
						// The body is read as an RPC request, of which only the method name is
						// used; the stream is closed in the finally either way.
						reader.init(is);

						methodName = reader.getMethodName();
					} catch (IOException ioe) {
						throw ioe;
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}

					if (methodName == null) {
						throw new IOException(
								"[SyncService] sendMessage(): encryptMethodStr is null");
					}

					String methodStr = null;
					try {
						// The method name must decrypt with the common key to exactly
						// "retrieveFaxJob"; a decryption failure is reported as not authorized.
						methodStr = CryptUtilWrapper
								.decryptByCommonKeyForPerpetuatedData(methodName);
					} catch (Exception ex) {
						throw new IOException(
								"[SyncService] sendMessage(): Failed to decrypt. Your server is not authorized");
					}

					if (!"retrieveFaxJob".equals(methodStr)) {
						throw new IOException(
								"[SyncService] sendMessage(): Unkown method name.");
					}

					MessageBus messageBus = null;
					try {
						messageBus = (MessageBus) InstanceProvider
								.getInstance("MessageBus");
					} catch (Exception mbe) {
						throw new IOException(
								"[SyncService] sendMessage(): Failed to get [MessageBus] instance");
					}

					/** ジョブ受付停止 */
					try {
						// START_ENTRY is sent in the finally so job entry is restarted even if
						// stopping failed; if restarting throws, its IOException replaces the one
						// from STOP_ENTRY. Return values are not checked here.
						messageBus.sendMessage("STOP_ENTRY");
					} catch (Exception mbe) {
						throw new IOException(
								"[SyncService] sendMessage(): Failed to call MessageBus.sendMessage(STOP_ENTRY)");

					} finally {
						try {
							messageBus.sendMessage("START_ENTRY");
						} catch (Exception mbe) {
							throw new IOException(
									"[SyncService] sendMessage(): Failed to call MessageBus.sendMessage(START_ENTRY)");
						}
					}

					isSuccess = true;

				} catch (IOException e) {
					// Only IOException is converted to a message and an isSuccess false reply; any
					// other exception reaches the outer catch and yields an error code body with
					// 500.
					message = e.getMessage();
				}

				String isSuccessStr = "false";
				if (isSuccess) {
					isSuccessStr = "true";
				}

				String xmlResponse = "";
				xmlResponse = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
						+ "<response>\r\n"
						+ "<isSuccess>"
						+ isSuccessStr
						+ "</isSuccess>\r\n"
						+ "<message>"
						+ message
						+ "</message>\r\n" + "</response>\r\n";

				PrintWriter writer = response.getWriter();
				writer.print(xmlResponse);
			} catch (Exception e) {
				e.printStackTrace();
				writeErrorCode(response, SyncConsts.ERROR_PLUGIN_INSTALL);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				if (null != lock) {
					lock.unlock();
				}
			}

		} else if (path.startsWith("/getRemoteSite")) {
			/** リモートサイトURL取得 */
			try {
				PrintWriter writer = response.getWriter();

				GlobalConfiguration config = null;
				try {
					// A configuration failure becomes IllegalStateException, which the outer catch
					// turns into a bare 500 with no error code body.
					config = GlobalConfigurationFactory.getInstance();
				} catch (GlobalConfigurationException cge) {
					throw new IllegalStateException();
				}
				// Defaults to an empty array, in which case the reply has no remote-site element;
				// when several are configured only the first is returned.
				String[] remoteSite = config.getStringArray(
						"common.remoteSites",
						new String[] {});

				String configElement = null;
				if (0 < remoteSite.length) {
					XMLBuffer buf = new XMLBuffer();
					buf.start(SyncConsts.TAG_REMOTE_SITE).append(remoteSite[0]).close();
					configElement = buf.toString();
				}

				/** レスポンス作成 */
				writer
						.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<response>\r\n");

				/** 設定情報を出力 */
				if (configElement != null) {
					writer.print(configElement);
				}

				writer.print("</response>\r\n");

			} catch (Exception e) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				if (null != lock) {
					lock.unlock();
				}
			}

		} else if (path.startsWith("/config")) {

			try {
				// The remainder after "/config", e.g. "/config/set" gives "/set" and
				// "/config/delete" gives "/delete".
				final String subPath = path.substring("/config".length());
				PrintWriter pw = response.getWriter();
				if (subPath.startsWith("/set")) {
					try {
						// Mode 2 applies values and mode 3 deletes them, as interpreted in
						// processConfigXml.
						handleConfigRequest(2, request,
								pw);
					} catch (Exception e) {
						response
								.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					}

				} else if (subPath.startsWith("/delete")) {
					try {
						handleConfigRequest(3,
								request, pw);
					} catch (Exception e) {
						response
								.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					}

				} else {
					// An unknown subpath sends 400, yet execution still continues to the repaint
					// message below.
					response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}

				/** (再)表示要求メッセージ送信 */
				SystemMessageReceiver mr = new SystemMessageReceiver();
				try {
					mr.recvMessage("REPAINT_SCREEN");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			} catch (Exception e) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				if (null != lock) {
					lock.unlock();
				}
			}

		} else {
			// No handler matched, so the lock taken above is released here directly.
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			if (null != lock) {
				lock.unlock();
			}
		}
	}

	/**
	 * エラーを送信
	 *
	 * @param response
	 *            レスポンス・オブジェクト
	 * @param errorCode
	 *            エラーコード
	 * @throws IOException
	 *             例外
	 */
	private static void writeErrorCode(HttpServletResponse response,
			final String errorCode) throws IOException {

		// The code is followed by a space inside the element, e.g. code "E1" gives "<errorCode>E1
		// </errorCode>".
		String xmlResponse =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
			+ "<response>\r\n"
			+ "<errorCode>"
			+ errorCode
			+ " </errorCode>\r\n"
			+ "</response>\r\n";

		PrintWriter writer = response.getWriter();
		writer.print(xmlResponse);
	}

	/**
	 * ロックファイルオブジェクト獲得
	 *
	 * @return SharedLockオブジェクト
	 */
	private static SharedLock acquireLock() throws IllegalStateException {

		// The property is concatenated without a separator, so it must end in one: "/data/" gives
		// "/data/tmp", the same folder handleSyncRequest builds with new File(dataPath, "tmp").
		String path = System.getProperty("xgp.dataPath") + "tmp";

		SharedLock lock = new SharedLock(path, "SYNC_PROF_LOCK", 1, 1);
		try {
			lock.lock();
		} catch (Exception e) {
			// Any locking failure is rethrown without its cause; doPostEx maps it to
			// ERROR_GET_LOCK.
			throw new IllegalStateException();
		}
		return lock;
	}

	/**
	 * プラグインステータスのXMLを加工して返却.
	 *
	 * @param response
	 *            レスポンス・オブジェクト
	 * @throws IOException
	 *             IOエラー
	 */
	private static void writePluginStatus(HttpServletResponse response)
			throws IOException {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try {
			is = PluginSynchronizer.getPluginStatus();
			//// 内容を取得
			if (is == null) {
				// A null status stream only leaves out the plugin status element; it is not
				// treated as an error.
				return; // elementが生成されないだけで、エラーとはしない
			}
			isr = new InputStreamReader(is, "UTF-8");
			br = new BufferedReader(isr);

			StringBuffer sb = new StringBuffer();
			String read = null;
			// readLine drops line terminators, so a multi-line status document is joined into one
			// line inside TAG_PLUGIN_STATUS.
			while (null != (read = br.readLine())) {
				sb.append(read);
			}

			String configElement = sb.toString();

			XMLBuffer buf = new XMLBuffer();
			buf.start(SyncConsts.TAG_PLUGIN_STATUS).append(configElement).close();
			PrintWriter writer = response.getWriter();
			writer.print(buf.toString());
		} catch (IOException e) {
			// A read failure sends 500 and returns; the finally still closes each stream, sending
			// 500 again if a close fails.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					response
							.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}

			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					response
							.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}

			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					response
							.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			}
		}
	}

	/**
	 * プロファイル同期・プラグインインストール リクエスト処理
	 *
	 * @param lock
	 *            SharedLockオブジェクト
	 * @param request
	 *            リクエスト・オブジェクト
	 * @param response
	 *            レスポンス・オブジェクト
	 * @param clientSync
	 *            同期種別 サーバ向け / クライアント向け
	 * @param verifyCredential
	 *            同期クレデンシャル 有り / 無し
	 * @param action
	 *            同期動作 profile / install
	 * @throws IOException
	 *             IOエラー
	 */
	private void handleSyncRequest(SharedLock lock,
			HttpServletRequest request, HttpServletResponse response,
			boolean clientSync, boolean verifyCredential, final String action)
			throws IOException {

		// Collects the multipart parts: field "request" becomes the raw XML, field "properties" is
		// parsed as an RPC request for applicationId and a properties map, and each file part
		// becomes a temporary zip in upFiles.
		ArrayList<UploadedFile> upFiles = new ArrayList<UploadedFile>();
		String xml = null;
		Map properties = null;
		// Starts true and is cleared by any failure below; each later stage runs only while it is
		// still true.
		boolean isSuccess = true;
		String applicationId = null;

		try {

			boolean isMultipart = ServletFileUpload.isMultipartContent(request);
			// A non-multipart request lands in the catch below, so the reply is isSuccess false
			// rather than an HTTP error.
			if (!isMultipart)
				throw new IOException();

			// ServletFileUploadを生成
			ServletFileUpload upload = new ServletFileUpload();

			// リクエストを解析
			FileItemIterator iter = upload.getItemIterator(request);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				String name = item.getFieldName();
				InputStream in = item.openStream();

				try {
					if (item.isFormField()) {
						// Field names match case-insensitively, other form fields are ignored, and
						// a repeated field overwrites the earlier value.
						if (name.equalsIgnoreCase("request")) {
							xml = Streams.asString(in);
						} else if (name.equalsIgnoreCase("properties")) {
							RpcRequestGetter reader = new RpcRequestGetter();
							reader.init(in);

							applicationId = reader.getArgumentValueByString("applicationId");
							properties = reader.getArgumentValueByMap("properties");
						}
					} else {
						OutputStream out = null;
						try {
							// The folder is created if missing; createTempFile gives each part a
							// unique "ucsync…zip" name, so repeated file fields never collide.
							File dir = new File(System
									.getProperty("xgp.dataPath"), LOCK_FOLDER);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							File upFile = File.createTempFile("ucsync",
									".zip", dir);
							out = new BufferedOutputStream(
									new FileOutputStream(upFile),
									16 * 256);
							// Copies with a 4096-byte buffer; the true flag closes out once the
							// copy ends, and the finally closes it too.
							Streams.copy(in, out, true, new byte[4096]);

							UploadedFile info = new UploadedFile();
							info.fieldName = name;
							info.file = upFile;
							upFiles.add(info);
						} finally {
							if (null != out) {
								try {
									out.close();
								} catch (Exception ignore) {
									// ignore
								}
							}
						}
					}
				} finally {
					try {
						in.close();
					} catch (Exception ignore) {
						// ignore
					}
				}
			}

		} catch (Exception e) {
			// Files already written stay in upFiles; for the profile action they are deleted
			// further down.
			isSuccess = false;
		}

		/** リクエストXMLに含まれるクレデンシャルを検証 */
		if (isSuccess && verifyCredential) {
			try {
				// The TAG_CRED value is hex-decoded and decrypted, then compared
				// case-insensitively with deviceId/syncCounter; e.g. device "ABC" with counter 5
				// must decrypt to "ABC/5". Any exception in the check clears isSuccess.
				String credentialEncrypted = ProfileSyncThread.extractTagValue(
						xml, SyncConsts.TAG_CRED);
				byte[] credentialBytesEncryped = CryptUtil
						.toByteArray(credentialEncrypted);
				String credentialDecrypted = CryptUtil
						.decryptString(credentialBytesEncryped);
				StringBuffer matchCredential = new StringBuffer();
				matchCredential.append(ProfileSyncThread.extractTagValue(xml,
						SyncConsts.TAG_DEVICE_ID));
				matchCredential.append("/");
				matchCredential.append(syncCounter);
				// 期待値
				if (!(isSuccess = matchCredential.toString().equalsIgnoreCase(
						credentialDecrypted))) {
					// システムログを記録.
					String methodName = "sync()";
					String errorLogKey = "Failed to check the credential that contains the synchronization counter.";
					int errorCode = 52020005;
					try {
						StringBuffer strBuffer = null;
						// The log source becomes "[Profile Sync Service] " followed by the simple
						// class name taken after the last dot.
						String thisClassName = this.getClass().getName();
						Logger thisLogger = Logger.getLogger(this.getClass());
						SystemLogInfo logInfo = new SystemLogInfo();
						logInfo.setComponentID("sdipprsc");
						logInfo.setErrorCode(errorCode);
						logInfo.setNote(errorLogKey);
						strBuffer = new StringBuffer();
						strBuffer.append("[");
						strBuffer.append("Profile Sync Service");
						strBuffer.append("] ");
						strBuffer.append(thisClassName.substring(thisClassName
								.lastIndexOf('.') + 1));
						logInfo.setSource(strBuffer.toString());
						logInfo.setPosition(methodName);
						// Logging failures are swallowed so they cannot change the check result.
						thisLogger.error(logInfo);
					} catch (Exception se) {
						// ignore
					}
				}
			} catch (Exception e) {
				isSuccess = false;
			}
		}

		// Compared case-insensitively; any action other than "install" is handled as profile sync.
		if (action.equalsIgnoreCase("install")) {

			if (isSuccess) {
				/** プラグインインストール処理起動 */
				try {
					// On success the lock goes to the install thread together with the file list
					// and is not released here.
					PluginInstallThread t = new PluginInstallThread(lock,
							upFiles);
					t.start();

				} catch (Exception e) {
					isSuccess = false;
				}
			}
			// The lock is released here only when install fails.
			if (!isSuccess && null != lock) {
				lock.unlock();
			}

		} else {

			// The MessageBus lookup sits outside the try, so a failure there propagates to the
			// /sync or /csync catch in doPostEx.
			if (isSuccess) {
				/** ジョブ受付の停止 */
				MessageBus messageBus = (MessageBus) InstanceProvider
						.getInstance("MessageBus");
				try {
					String retStopEntry = messageBus
							.sendMessage("STOP_ENTRY");
					// Only a "SUCCESS" reply (any case) lets ProfileSyncThread start; otherwise
					// 500 is sent and the IllegalStateException is handled by the catch below.
					if (!"SUCCESS"
							.equalsIgnoreCase(retStopEntry)) {
						response
								.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						throw new IllegalStateException(
								"Failed in stopping the job entry. ");
					} else {

						/** プロファイル同期処理起動 */
						ProfileSyncThread t = new ProfileSyncThread(lock,
								upFiles, xml, clientSync, request
										.getServerName(), request
										.getRemoteAddr(), properties, applicationId);
						t.start();
					}
				} catch (Exception e) {
					/** ジョブ受付の開始 */
					try {
						// Job entry is restarted whenever stopping it or starting the thread
						// fails, and the failure is reported as isSuccess false.
						messageBus.sendMessage("START_ENTRY");
					} catch (Exception me1) {
						// ignore
					}
					isSuccess = false;
				}

			} else {

				/** アップロード・ファイルを削除 */
				for (int i = 0; i < upFiles.size(); i++) {
					// Temporary uploads are deleted when the profile request failed; delete
					// failures are ignored.
					UploadedFile info = upFiles.get(i);

					try {
						info.file.delete();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}

		/** 処理結果をレスポンス */
		String xmlResponse =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
			+ "<response>\r\n"
			+ "<isSuccess>"
			+ isSuccess
			+ "</isSuccess>\r\n"
			+ "</response>\r\n";

		// isSuccess true only means a worker thread was started, not that the sync or install has
		// finished.
		PrintWriter writer = response.getWriter();
		writer.print(xmlResponse);
	}

	/**
	 * アップロードされたファイルの一時保存情報
	 */
	public class UploadedFile {

		/**
		 * Temporary zip written for one uploaded part; fieldName keeps the multipart field it came
		 * from.
		 */
		File file;
		String fieldName;
	}

	/**
	 * インストール済みプラグインバージョン応答値.
	 */
	private final class VersionInfo {
		/**
		 * Defaults are reported for any value that cannot be obtained; "0" matches the default
		 * passed to getLong below.
		 */
		String archVersion = "0";
		String systemVersion = "-1";
		String profileId = "-1";
		String profileVersion = "-1";
		String adminVersion = "-1";
		String appVersion = "-1";
	}

	/**
	 * プロファイル同期・バージョン情報取得用 バージョン情報の収集.
	 *
	 * @return バージョン情報
	 * @throws IOException
	 *             IOエラー
	 */
	private VersionInfo collectVersionInfo() throws IOException {

		VersionInfo info = new VersionInfo();
		try {
			GlobalConfiguration config = GlobalConfigurationFactory
					.getInstance();
			long value = config.getLong(
					"local.uc-app.arch-version", 0);
			info.archVersion = value + "";

			DistSettingManager distSettingManager = (DistSettingManager)InstanceProvider.getInstance("DistSettingManager");
			// A missing manager or setting aborts collection; the catch below rewraps it into an
			// IOException with no message.
			if( distSettingManager == null ) {
				throw new IOException();
			}
			DistSetting distSetting = distSettingManager.createDistSetting();
			if( distSetting == null ) {
				throw new IOException();
			}
			List devices = distSetting.getItemList( DistSettingConsts.ItemType.DEVICE );
			// Only a single device fills the three device versions; zero or several devices leave
			// them at "-1".
			if( null != devices && 1 == devices.size() ) {
				// デバイス情報が1件の場合のみ取得する
				Device device = (Device)devices.get( 0 );
				info.systemVersion = device.getSystemVersion();
				info.profileId = device.getProfile();
				info.profileVersion = device.getProfileVersion();
			}

			SystemSettingsPluginManagement systemSettingsPluginManager
							=  (SystemSettingsPluginManagement)InstanceProvider
							.getInstance( "SystemSettingsPluginManager" );

			if( null == systemSettingsPluginManager ) {
				throw new IOException();
			}
			info.adminVersion = systemSettingsPluginManager.getSystemSettingsModificationDate();

			// A missing application or property leaves appVersion at "-1" instead of failing the
			// whole query.
			try {
				// appVersion情報 取得.
				info.appVersion = ApplicationContext.getApplication(SyncConsts.XG_APPLICATION_ID)
						.getPropertyValue("app_version");
			} catch (Exception e) {
				//ignore. バージョン通知のない処理系ではデフォルトの"-1"を通知するものとする.
			}

			return info;
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure surfaces as an IOException carrying only the original message, which
			// the /getVersion inner catch turns into 500.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * 待受けサービス状態表示
	 *
	 * @param request
	 *            リクエストオブジェクト
	 * @param response
	 *            レスポンスオブジェクト
	 */
	@Override
	protected void doGetEx(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Content-Type設定
		response.setContentType("text/html; charset=UTF-8");
		String pathInfo = request.getPathInfo();
		// Only "/postReload", matched case-insensitively, triggers
		// ProfileSyncThread.reloadSettings before the status page; other paths just report alive.
		if (null != pathInfo && pathInfo.equalsIgnoreCase("/postReload")) {
			ProfileSyncThread.reloadSettings();

			PrintWriter pw = response.getWriter();
			pw.println("<HTML>");
			pw.println("<HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
			pw.println("<TITLE>Sync Web Service</TITLE>");
			pw.println("</HEAD>");
			pw.println("<BODY>");
			pw.println("The Sync Web Service is alive.<P>");
			pw.println("[RELOAD] message was posted.<P>");
			pw.println("</BODY>");
			pw.println("</HTML>");
			return;
		}
		// 待ち受けサービス状態表示
		PrintWriter pw = response.getWriter();
		pw.println("<HTML>");
		pw.println("<HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
		pw.println("<TITLE>Sync Web Service</TITLE>");
		pw.println("</HEAD>");
		pw.println("<BODY>");
		pw.println("The Sync Web Service is alive.");
		pw.println("</BODY>");
		pw.println("</HTML>");
	}

	/**
	 * サーバ向け同期処理結果反映 (Config) リクエスト処理
	 *
	 * @param mode
	 *            動作種別 設定 / 削除
	 * @param request
	 *            リクエスト・オブジェクト
	 * @param writer
	 *            レスポンス・オブジェクト
	 * @throws IOException
	 *             IOエラー
	 */
	private void handleConfigRequest(final int mode,
			HttpServletRequest request, PrintWriter writer)
			throws IOException {

		BufferedReader reader = null;

		try {
			InputStream is = request.getInputStream();
			// The body is decoded as UTF-8 whatever charset the request declares.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); // XMLは常にUTF-8と決め打ち

			processConfigXml(mode, reader, writer);

		} finally {
			if (null != reader) {
				// Closing the reader also closes the request stream, even when processing throws.
				reader.close();
			}
		}
	}

	/**
	 * サーバ向け同期処理結果反映 (Config) 処理
	 *
	 * @param mode
	 *            動作種別 設定 / 削除
	 * @param reader
	 *            BufferedReader オブジェクト
	 * @param writer
	 *            PrintWriterオブジェクト
	 * @throws IOException
	 *             IOエラー
	 */
	private void processConfigXml(int mode, BufferedReader reader,
			PrintWriter writer) throws IOException {

		ArrayList<Element> deletedKeyList = new ArrayList<Element>();

		// The root tag is written before parsing, and the finally writes the closing tag, so a
		// parse error still leaves a well-formed wrapper before IOException reaches the caller.
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.println("<response>");

		try {
			KXmlParser xpp = new KXmlParser();
			xpp.setInput(reader);
			KPullParserWrapper xppw = new KPullParserWrapper(xpp);

			String searchTag = "config";
			// Each "config" element in the body is read in turn into a DOM element.
			while (xppw.findParser(searchTag)) {
				// 一旦、設定情報を要素ごとに取り出す
				Element rooote = xppw.parseElement();

				// Both modes act only on key message.service.default: mode 2 clears and rewrites
				// its values, mode 3 clears them and echoes the element; other keys are silently
				// skipped.
				if (2 == mode) {
					// 設定の場合、そのままglobalにあてる
					applyDefaultMessageService(rooote, writer);
				} else if (3 == mode) {
					final Element keyElement = KDomUtil.findChildElement(rooote,
							"key");
					if (keyElement != null) {
						final String key = KDomUtil.getText(keyElement);
						if ("message.service.default"
								.equals(key)) {
							clearConfigKeys(key);
							persist(rooote, writer);
						}
					}
				}
			}
		} catch (XmlPullParserException ppe) {
			throw new IOException();
		} finally {
			try {
				writer.println("</response>");
				deletedKeyList.clear();
			} catch (Exception ignore) {
				// ignore
			}
		}
	}

	/**
	 * プロファイルの config element から、デフォルトの送信先設定を抜き出し、globalと同期する。
	 *
	 * @param root
	 *            (引数) プロファイルより取得した, 処理中要素.
	 * @param writer
	 *            出力(Writer)インスタンス
	 * @throws IOException
	 *             プロファイルの値設定異常
	 */
	private void applyDefaultMessageService(Element root, PrintWriter writer)
			throws IOException {
		// 設定値段の key と value を抜き出す
		final Element keyElement = KDomUtil.findChildElement(root, "key");
		// Old entries are cleared first so stale ones do not survive; three value elements are
		// stored as message.service.default.n0, .n1 and .n2.
		if (keyElement != null) {
			final String key = KDomUtil.getText(keyElement);
			if ("message.service.default"
					.equals(key)) {
				// 一旦、従来の設定は削除
				clearConfigKeys(key);

				// 今回の設定をapplyする
				final Element[] valueElements = KDomUtil.getChildElements(root,
						"value");

				// This can be null when the configuration cannot be loaded, and setString then
				// throws; the caller in doPostEx answers 500.
				final GlobalConfiguration configContainer = loadGlobalConfiguration();

				for (int i = 0; i < valueElements.length; ++i) {
					String value = KDomUtil.getText(valueElements[i]);
					configContainer.setString("message.service.default" + ".n" + i,
							value);
				}

				// 要素をwriterに出力する.
				persist(root, writer);
			}
		}
	}

	/**
	 * globalから key に対応する設定値群を削除する
	 *
	 * @param key
	 *            配下のＤＵを消す際のキー条件．
	 */
	private static void clearConfigKeys(String key) {
		final GlobalConfiguration configContainer = loadGlobalConfiguration();

		// Each key returned by getKeys for the given key is removed from the global configuration.
		String[] child = configContainer.getKeys(key);

		for (int i = 0; i < child.length; ++i) {
			configContainer.clearProperty(child[i]);
		}
	}

	/**
	 * 要素を writer に出力する
	 *
	 * @param th
	 *            処理中 要素.
	 * @param writer
	 *            出力(Writer)インスタンス
	 * @throws IOException
	 *             出力エラー
	 */
	public void persist(Element th, Writer writer) throws IOException {
		KXmlSerializer xmlSerializer = new KXmlSerializer();
		// Indented output is switched on before the element writes itself through the serializer
		// onto the supplied writer.
		xmlSerializer.setFeature(
		    "http://xmlpull.org/v1/doc/features.html#indent-output", true);
		xmlSerializer.setOutput(writer);

		th.write(xmlSerializer);
	}

	/**
	 * GlobalConfiguration を取得する
	 *
	 * @return グローバルコンフィグ（取得失敗時はnull）
	 */
	private static GlobalConfiguration loadGlobalConfiguration() {
		GlobalConfigurationExtension config = null;
		try {
			// Returns null after printing the trace when the factory fails, so callers must cope
			// with null.
			config = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException cfge) {
			cfge.printStackTrace();
		}
		return config;
	}
}
