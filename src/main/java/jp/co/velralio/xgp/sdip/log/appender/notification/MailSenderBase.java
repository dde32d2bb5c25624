/*
 * Shared base for the SMTP notification senders: it turns configuration into SMTP plugin settings,
 * writes them as XML fragments and holds the rules for which logs are notifiable. init records the
 * configuration and plugin id. open reloads the mail server settings and returns whether they are
 * usable, which fills smtpSettings and adminMailAddress; the write and get methods read those
 * fields. When smtpSettings is null those methods write nothing or return null. Job logs are
 * notifiable only when flagged, not of type system and in error or fatal status; system logs need
 * only their notify flag.
 */
package jp.co.velralio.xgp.sdip.log.appender.notification;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.job.JobControllerConsts;
import jp.co.velralio.xgp.common.log.appender.notification.Configuration;
import jp.co.velralio.xgp.common.log.appender.notification.Message;
import jp.co.velralio.xgp.common.log.appender.notification.NotificationSender;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.log.types.XMLBinder;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;

/**
 * エラーログ送信機能
 *
 */
abstract class MailSenderBase implements NotificationSender {
	/**
	 * Default used until init reads smtp.pluginID; it names the plugin in every XML fragment
	 * produced here.
	 */
	private String pluginId = "@ToSMTP"; // プラグインID
	private SmtpConfigLoader configLoader = new SmtpConfigLoader(); // メール設定読み込みクラス
	private Configuration configuration; // Configurationクラスオブジェクト
	private String adminMailAddress = null; // 管理者のメールアドレス
	/**
	 * Key-value pairs from the mailserver configuration, adjusted by prepareSmtpSession; null
	 * while the settings are missing or unusable.
	 */
	private Map smtpSettings = null; // メールに必要な情報

	/**
	 * 初期化
	 * 
	 * @param configuration
	 *            Configurationクラスオブジェクト
	 */
	public void init(Configuration configuration) {
		this.configuration = configuration;
		// init must run before open, since prepareSmtpSession reads configuration without a null
		// check.
		this.pluginId = configuration.getSenderStringConfig("smtp", "pluginID",
				"@ToSMTP");
	}

	/**
	 * オープン
	 * 
	 * @param sequenceNumber
	 * @return SMTP設定を取得できればtrue
	 * @throws IOException
	 */
	public boolean open(int sequenceNumber) throws IOException {
		// Each open reloads the settings from configuration rather than reusing the last result.
		return prepareSmtpSession();
	}

	/**
	 * クローズ
	 * 
	 * @param sequenceNumber
	 * @throws IOException
	 */
	public void close(int sequenceNumber) throws IOException {
	}

	/**
	 * SMTPセッションの準備
	 * 
	 * @return SMTP設定を取得できればtrue
	 */
	private boolean prepareSmtpSession() {
		// 管理者メールアドレス取得
		adminMailAddress = configuration.getFirstAdminMailAddress();
		// Without an administrator address the mail server settings are not loaded and open
		// returns false.
		if (null == adminMailAddress) {
			return false;
		} else {
			try {
				// SMTP設定情報取得
				smtpSettings = configLoader.loadMailServerSettings();
				// A missing server key makes trim throw, and a blank one throws explicitly; both
				// reach the catch, which nulls the settings so open returns false.
				String server = (String) smtpSettings.get("SmtpServerAddress");
				if (0 == server.trim().length())
					throw new NullPointerException();
			} catch (Exception e) {
				smtpSettings = null;
			}
		}
		if (null == smtpSettings) {
			return false;
		} else {
			// Any configured SmtpBody is dropped because writeSetting writes its own SmtpBody
			// property after the loop.
			smtpSettings.remove("SmtpBody");
			final String from = (String) smtpSettings.get("SmtpFrom");
			// From
			if (null == from || 0 == from.length()) {
				// An empty or missing sender falls back to the first administrator address.
				smtpSettings.put("SmtpFrom", adminMailAddress);
			}

			// attachmentType comes from smtp.attach, defaulting to none, and is written out with
			// the other settings.
			smtpSettings.put("attachmentType", configuration
					.getSenderStringConfig("smtp", "attach", "none"));
		}
		return true;
	}

	/**
	 * メタデータを書き出す。
	 * 
	 * @param writer
	 * @throws IOException
	 */
	public void writeMetadata(Writer writer) throws IOException {
		writer.write("      <property id=\"adminMailAddress\">\r\n");
		writer.write("        <value>");
		// Uses the address stored by the last prepareSmtpSession call.
		writer.write(XMLBinder.xmlEncode(adminMailAddress));
		writer.write("</value>\r\n");
		writer.write("      </property>\r\n");
	}

	/**
	 * フローコンポーネントの設定を書き出す。
	 * 
	 * @param writer
	 * @param body
	 * @throws IOException
	 */
	public void writeSetting(Writer writer, String body) throws IOException {
		if (null == smtpSettings)
			return;

		// Each setting becomes a type 1 property in HashMap iteration order, so the order of
		// properties in the output is not fixed.
		Iterator itr = smtpSettings.keySet().iterator();
		String key, value;

		writer.write("<plugin id=\"");
		writer.write(pluginId);
		writer.write("\" type=\"output\" index=\"0\" required=\"false\">\r\n");
		while (itr.hasNext()) {
			key = (String) itr.next();
			value = (String) smtpSettings.get(key);
			writer.write("  <property id=\"");
			writer.write(key);
			writer.write("\" type=\"1\" required=\"false\">\r\n");
			writer.write("    <value>");
			writer.write(XMLBinder.xmlEncode(value));
			writer.write("</value>\r\n");
			writer.write("  </property>\r\n");
		}
		writer
				.write("  <property id=\"SmtpBody\" type=\"1\" required=\"false\">\r\n");
		writer.write("    <value>");
		// The body is written without encoding, unlike the setting values above.
		writer.write(body);
		writer.write("</value>\r\n");
		writer.write("  </property>\r\n");
		writer.write("</plugin>\r\n");
	}

	/**
	 * ユーザ入力を書き出す。
	 * 
	 * @param writer
	 * @param addresses
	 * @throws IOException
	 */
	public void writeUserInput(Writer writer, List addresses) throws IOException {
		if (null == smtpSettings)
			return;

		writer.write("<plugin id=\"");
		writer.write(pluginId);
		writer.write("\" index=\"0\" required=\"false\">\r\n");
		writer
				.write("  <property id=\"SmtpTo\" type=\"2\" required=\"true\">\r\n");
		// All addresses go into one SmtpTo property as repeated value elements; an empty list
		// gives the property with no values.
		for (int i = 0; i < addresses.size(); i++) {
			String address = (String) addresses.get(i);
			writer.write("    <value>");
			writer.write(XMLBinder.xmlEncode(address));
			writer.write("</value>\r\n");
		}
		writer.write("  </property>\r\n");
		writer
				.write("  <property id=\"SmtpSubject\" type=\"1\" required=\"true\">\r\n");
		writer.write("    <value>");
		// getSubject(null) selects the default locale's subject.
		writer.write(XMLBinder.xmlEncode(configuration.getSubject(null)));
		writer.write("</value>\r\n");
		writer.write("  </property>\r\n");
		writer.write("</plugin>\r\n");
	}

	/**
	 * 開始ポイントを返す。
	 * 
	 * @return 開始ポイント
	 */
	public String getStartPoint() {
		if (null == smtpSettings)
			return null;
		// Returns null when the settings were not loaded, as the other fragment methods do.
		return "<nextPlugin id=\"" + pluginId + "\" index=\"0\"/>\r\n";
	}

	/**
	 * フローエントリを返す。
	 * 
	 * @return フローエントリ
	 */
	public String getFlowEntry() {
		if (null == smtpSettings)
			return null;
		return "<plugin id=\"" + pluginId + "\" index=\"0\" type=\"output\" displayName=\"To Email Plug-in\"/>\r\n";
	}

	/**
	 * Job履歴にて通知対象ログか否かを判定する。
	 * 
	 * @param message
	 * @return
	 */
	protected boolean isTargetSdipJobLog(SdipJobLogInfo message) {
		return isNotifiable(message);
	}

	/**
	 * Job履歴にて通知対象ログか否かを判定する。
	 * 
	 * @param message
	 * @return
	 */
	protected boolean isTargetJobLog(JobLogInfo message) {
		return isNotifiable(message);
	}

	private static boolean isNotifiable(JobLogInfo message) {
		// Checks run in order: notify flag, then job type, then status; for a flagged log, type
		// must be non-null, and for a non-system one, status must be too.
		if (!message.getNotify())
			return false;
		String type, status;
		type = message.getJobType();
		if (type.equalsIgnoreCase("system"))
			return false;
		status = message.getJobStatus();
		// Status is compared case-insensitively with JOB_ERROR and JOB_FATAL; any other status is
		// not notified.
		if (!status.equalsIgnoreCase(JobControllerConsts.JOB_ERROR)
				&& !status.equalsIgnoreCase(JobControllerConsts.JOB_FATAL))
			return false;
		return true;
	}

	/**
	 * System履歴にて通知対象ログか否かを判定する。
	 * 
	 * @param message
	 * @return
	 */
	protected boolean isTargetSysLog(SystemLogInfo message) {
		if(message.getNotify()){
			return true;
		}
		return false;
	}

	/**
	 * Detail履歴にて通知対象ログか否かを判定する。
	 * 
	 * @param message
	 * @return 常にfalse
	 */
	protected boolean isTargetDetailLog(SdipDetailLogInfo message) {
		// Detail logs are never notified on their own.
		return false;
	}

	/**
	 * メッセージ送信
	 * 
	 * @param sequenceNumber
	 * @param message
	 * @throws IOException
	 */
	abstract public void send(int sequenceNumber, Message message)
			throws IOException;

	/**
	 * 設定スインターフェースの引数に対応する処理を行う。
	 * 
	 * @param message
	 * @return 処理対象ならtrue
	 */
	abstract public boolean isTargetMessage(Object message);

	/**
	 * 初期化
	 * 
	 * @param configuration
	 *            Configurationクラスオブジェクト
	 * @param spoolFile
	 *            スプール用ファイル
	 */
	public abstract void init(Configuration configuration, File spoolFile);
}
