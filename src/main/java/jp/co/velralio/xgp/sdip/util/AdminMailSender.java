/*
 * Builds and sends two kinds of administrator mail: a system report, whose server settings come
 * from GlobalConfiguration and whose text gives job counts, delivery state, version, time and host
 * address, and a test mail, whose settings come from a caller's map. Both paths first pass the
 * settings to getEmailAccordingToAuthenticationMode, which validates them and returns an Email set
 * up for SSL/TLS and the chosen authentication mode. They then build subject and body from
 * ResourceMapper strings for a locale and hand everything to sendMail, which splits the address
 * string, drops blanks and duplicates, and sends. A send failure is logged and rethrown unchanged.
 */
package jp.co.velralio.xgp.sdip.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.CSVHelper;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.util.smtp.Email;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.SMTPAuthMode;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

/**
 * システム報告メール送信/テストメール送信を行う。
 */
public class AdminMailSender {

	/**
	 * Keys the caller puts in the systemInfo map: both job counts must be Integer values, and the
	 * delivery state's toString is looked up as a resource key.
	 */
	public static final String NUM_OF_WAITING_JOBS = "numOfWaitingJobs";
	public static final String NUM_OF_ERROR_JOBS = "numOfErrorJobs";
	public static final String DELIVERY_STATE = "deliveryState";
	/** GlobalConfiguration */
	private GlobalConfiguration globalConfiguration;

	/**
	 * コンストラクタ
	 */
	public AdminMailSender() {
		// Looked up by name once; the mail settings are read from it on every sendSystemReportMail
		// call rather than kept in fields.
		globalConfiguration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
	}

	/**
	 * システム報告メール送信
	 * 
	 * @param systemInfo
	 *            報告メールに含めるSDiPのシステム状態
	 * @throws EmailException メール送信処理で例外が発生した場合。
	 */
	public void sendSystemReportMail(Map systemInfo) throws EmailException, IllegalArgumentException {
		// GlobalConfigからメールサーバの設定項目を取得
		String mailAddress = globalConfiguration.getString("system-settings.administrator.mail-address"); // 通知先メールアドレス
		String smtpUseSSL = globalConfiguration.getString("system-settings.administrator.mailserver.SmtpUseSSL"); // SMTPサーバSSL利用
		String smtpServerName = globalConfiguration.getString("system-settings.administrator.mailserver.SmtpServerAddress"); // SMTPサーバアドレス
		String smtpPortNumber = globalConfiguration.getString("system-settings.administrator.mailserver.SmtpServerPort"); // SMTPサーバポート番号
		String smtpAuthMode = globalConfiguration.getString("system-settings.administrator.mailserver.authMode"); // SMTP AUTHENTICATION
		String smtpUserName = globalConfiguration.getString("system-settings.administrator.mailserver.SmtpUsername"); // SMTPユーザ名
		String smtpPassword = globalConfiguration.getString("system-settings.administrator.mailserver.SmtpPassword"); // SMTPパスワード
		String popServerName = globalConfiguration.getString("system-settings.administrator.mailserver.Pop3Server"); // POPサーバ名
		// Null checks happen in getEmailAccordingToAuthenticationMode, so a missing address, SSL
		// setting, server, port or auth mode throws IllegalArgumentException before any text is
		// built.
		String popPortNumber = globalConfiguration.getString("system-settings.administrator.mailserver.Pop3ServerPort"); // POPポート番号

		// Email オブジェクトを生成
		Email email = getEmailAccordingToAuthenticationMode(mailAddress, smtpUseSSL, smtpServerName, smtpPortNumber, smtpAuthMode, smtpUserName, smtpPassword,
				popServerName, popPortNumber);

		// One locale serves both subject and body.
		String localeCode = globalConfiguration.getString("system-settings.general.default-language");

		String mailSubject = makeSystemReportMailSubject(systemInfo, localeCode);
		String mailBody = makeSystemReportMailBody(systemInfo, localeCode);

		// メール送信
		try {
			sendMail(email, mailAddress, mailSubject, mailBody);

		} catch (EmailException e) {
			// The logged text depends on the error code; the exception is then rethrown so the
			// caller still sees it.
			if (e.getErrorCode() == 54020006) {
				SystemLog.writeError("", "platform", "AdminMailSender.java", "sendMailToAdmin()", 10300004,
						"Invalid format of the email address");
			} else {
				SystemLog.writeError("", "platform", "AdminMailSender.java", "sendMailToAdmin()", 10300004,
						"Failed to send a report mail");
			}
			throw e;
		}
	}

	/**
	 * システム報告メールの件名を生成
	 * 
	 * @param systemInfo
	 *            報告メールに含めるSDiPのシステム状態
	 * @return システム報告メールの件名
	 */
	private static String makeSystemReportMailSubject(Map systemInfo, String localeCode) {
		StringBuffer buffer = new StringBuffer();
		ResourceMapper resourceMapper = new ResourceMapper();
		List argList = new ArrayList();

		// 機種名
		String modelName = System.getProperty("gsnx.displayName");
		// Arguments reach the subject resource in this order: model name, IP address, waiting-job
		// count, error-job count; the model name is null if the property is unset.
		argList.add(modelName);

		// IPアドレス
		try {
			String ipAddress = String.valueOf(InetAddress.getLocalHost().getHostAddress());
			argList.add(ipAddress);
		} catch (UnknownHostException e) {
			SystemLog.writeError("", "platform", "AdminMailSender.java", "makeSystemReportMailSubject()", 10300005,
					"Failed to get the IP address");
			// An empty string keeps the two counts at their positions when the host address cannot
			// be read.
			argList.add(String.valueOf(""));
		}

		// 待ち合わせ中のジョブ数
		argList.add(String.valueOf(systemInfo.get(NUM_OF_WAITING_JOBS)));

		// 失敗したジョブ数
		argList.add(String.valueOf(systemInfo.get(NUM_OF_ERROR_JOBS)));

		// String.valueOf turns a missing count into the text null instead of failing, unlike the
		// body, which unboxes the counts.
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02556", "{0}", argList));

		return buffer.toString();

	}

	/**
	 * システム報告メールの本文を生成
	 * 
	 * @param systemInfo
	 *            報告メールに含めるSDiPのシステム状態
	 * @return システム報告メールの本文
	 */
	private String makeSystemReportMailBody(Map systemInfo, String localeCode) {
		StringBuffer buffer = new StringBuffer();
		// systemInfo must hold Integer values under both job-count keys and a delivery state: the
		// counts are unboxed before any text is built, so a missing one throws
		// NullPointerException.
		ResourceMapper resourceMapper = new ResourceMapper();

		// 待ち合わせ中のジョブ数
		int numOfWaitingJobs = (Integer) systemInfo.get(NUM_OF_WAITING_JOBS);
		// 失敗したジョブ数
		int numOfErrorJobs = (Integer) systemInfo.get(NUM_OF_ERROR_JOBS);

		// 本文開始
		// 文章１
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02557"));
		// Lines of the body are separated with CRLF throughout.
		buffer.append("\r\n");
		// 文章２
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02558"));
		buffer.append("\r\n");
		// 空白行
		buffer.append("\r\n");
		// バージョン
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_00890"));
		buffer.append(": ");
		// A missing version property appends the text null.
		buffer.append(System.getProperty("gsnx.version.major"));
		buffer.append(".");
		buffer.append(System.getProperty("gsnx.version.minor"));
		buffer.append("\r\n");
		// 現在日時
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_00549"));
		buffer.append(": ");
		// The configured date pattern gets a time appended, e.g. yyyy/MM/dd becomes yyyy/MM/dd
		// HH:mm; an invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
		String dateFormatString = globalConfiguration.getString("system-settings.general.date-format") + " HH:mm";
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
		Date today = Calendar.getInstance().getTime();
		String dateString = dateFormat.format(today);
		buffer.append(dateString);
		buffer.append("\r\n");
		// アドレス
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_01195"));
		buffer.append(": ");
		try {
			String ipAddress = InetAddress.getLocalHost().getHostAddress();
			buffer.append(ipAddress);
		} catch (UnknownHostException e) {
			// On failure, the address line is left blank after its label.
			SystemLog.writeError("", "platform", "AdminMailSender.java", "makeSystemReportMailBody()", 10300005,
					"Failed to get the IP address");
		}
		buffer.append("\r\n");
		// 状態
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02561"));
		buffer.append(": ");
		ResourceMapper resource = new ResourceMapper();
		// The delivery state's toString is used as a resource key, so the line shows the localized
		// text for that state; a missing state throws NullPointerException.
		buffer.append(resource.getString("platform", localeCode, systemInfo.get(DELIVERY_STATE).toString()));
		buffer.append("\r\n");
		// 空白行
		buffer.append("\r\n");

		// 待ち合わせ中のジョブ
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02559"));
		buffer.append(": ");
		if(systemInfo.get(NUM_OF_WAITING_JOBS) instanceof Integer){
			buffer.append(numOfWaitingJobs);
		} else {
			SystemLog.writeError("", "platform", "AdminMailSender.java", "makeSystemReportMailSubject()", 10300005,
					"Failed to get the number of waiting jobs");
		}
		buffer.append("\r\n");

		// 失敗したジョブ
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02560"));
		buffer.append(": ");
		if(systemInfo.get(NUM_OF_ERROR_JOBS) instanceof Integer){
			buffer.append(numOfErrorJobs);
		} else {
			SystemLog.writeError("", "platform", "AdminMailSender.java", "makeSystemReportMailSubject()", 10300005,
					"Failed to get the number of error jobs");
		}
		// The body ends right after the error-job count, with no trailing line break.
		return buffer.toString();
	}

	/**
	 * テストメール送信
	 * 
	 * @param testMailInfo
	 *            テストメールの送信先およびメールサーバの設定
	 * @param localeCode
	 *            システムの言語コード
	 * @throws EmailException メール送信処理で例外が発生した場合。
	 */
	public void sendTestMail(Map testMailInfo, String localeCode) throws EmailException, IllegalArgumentException {

		String mailSubject, mailText;
		// Unlike the report, every server setting comes from the caller's map, and each value must
		// be a String or the cast throws ClassCastException.
		String mailAddress, smtpUseSSL, smtpServerName, smtpPortNumber, smtpAuthMode, smtpUserName, smtpPassword, popServerName, popPortNumber;

		// testMailInfoからメールサーバの設定項目を取得
		mailAddress = (String) testMailInfo.get("admin_address"); // 通知先メールアドレス
		smtpUseSSL = (String) testMailInfo.get("smtpUseSSL"); // SMTPサーバSSL利用
		smtpServerName = (String) testMailInfo.get("smtpServerAddress"); // SMTPサーバアドレス
		smtpPortNumber = (String) testMailInfo.get("smtpServerPort"); // SMTPサーバポート番号
		smtpAuthMode = (String) testMailInfo.get("smtpAuthMode"); // SMTP AUTHENTICATION
		smtpUserName = (String) testMailInfo.get("smtpUserName"); // SMTPユーザ名
		smtpPassword = (String) testMailInfo.get("smtpPassword"); // SMTPパスワード
		popServerName = (String) testMailInfo.get("popServerAddress"); // POPサーバ名
		popPortNumber = (String) testMailInfo.get("popServerPort"); // POPポート番号

		// Email オブジェクトを生成
		Email email = getEmailAccordingToAuthenticationMode(mailAddress, smtpUseSSL, smtpServerName, smtpPortNumber, smtpAuthMode, smtpUserName, smtpPassword,
				popServerName, popPortNumber);

		mailSubject = makeTestMailSubject(localeCode);
		mailText = makeTestMailText(localeCode);

		try {
			sendMail(email, mailAddress, mailSubject, mailText);

		} catch (EmailException e) {
			// Same handling as the report mail, but with its own log codes for the two cases.
			if (e.getErrorCode() == 54020006) {
				SystemLog.writeError("", "platform", "AdminMailSender.java", "sendMailToAdmin()", 10300003,
						"Invalid format of the email address");
			} else {
				SystemLog.writeError("", "platform", "AdminMailSender.java", "sendMailToAdmin()", 10300002,
						"Failed to send a test mail");
			}
			throw e;
		}

	}

	/**
	 * テストメールの件名を生成
	 * 
	 * @param localeCode
	 *            システムの言語コード
	 * @return テストメールの件名
	 */
	private static String makeTestMailSubject(String localeCode) {
		StringBuffer buffer = new StringBuffer(300);

		ResourceMapper resourceMapper = new ResourceMapper();
		List argList = new ArrayList();

		// 機種名
		String modelName = System.getProperty("gsnx.displayName");
		argList.add(modelName);

		// 件名1
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02119"));
		buffer.append(" ");
		// The subject is the SDiP_Admin_02119 text, a space, then SDiP_Admin_02114 filled with the
		// model name.
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02114", "{0}", argList));

		return buffer.toString();
	}

	/**
	 * テストメールの本文を生成
	 * 
	 * @param localeCode
	 *            システムの言語コード
	 * @return テストメールの本文
	 */
	private static String makeTestMailText(String localeCode) {
		StringBuffer buffer = new StringBuffer(600);

		// The body is two resource texts framed by separator lines and blank lines, with every
		// line CRLF-terminated except the last text.
		ResourceMapper resourceMapper = new ResourceMapper();

		// 区切り線
		buffer.append("=============================================================\r\n");
		// 空白行
		buffer.append("\r\n");
		// 文章１
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02120"));
		buffer.append("\r\n");
		// 空白行
		buffer.append("\r\n");
		// 区切り線
		buffer.append("=============================================================\r\n");
		// 空白行
		buffer.append("\r\n");
		// 文章２
		buffer.append(resourceMapper.getString("platform", localeCode, "SDiP_Admin_02115"));

		// すべてのデータを連結して返す
		return buffer.toString();
	}

	/**
	 * メールの宛先を確認し、Email オブジェクトへ設定し、送信を行う。
	 * 
	 * @param email
	 *            使用するEmail オブジェクト
	 * @param mailAddress
	 *            通知先メールアドレス
	 * @param mailSubject
	 *            メールの件名
	 * @param mailBody
	 *            メールの本文
	 * @throws EmailException メール送信処理で例外が発生した場合。
	 */
	private void sendMail(Email email, String mailAddress, String mailSubject, String mailBody) throws EmailException {

		// Both callers validate the address before calling this, so mailAddress is not null here
		// and the list is always built; the first address also becomes the sender, and if every
		// field was blank the empty list makes get(0) throw IndexOutOfBoundsException, which the
		// callers' EmailException handlers do not catch.
		List mailAddressList = null;

		// addressの区切り -> 重複adressの削除 -> クォートの削除
		if (null == mailAddress) {
			mailAddressList = null;
		} else {
			// mailAddressList
			mailAddressList = new ArrayList();

			int index;
			String[] eachAddressStr;
			String eachAddress;

			// addressの区切り
			index = 0;
			// index ends at the first value for which CSVHelper.indexOf returns -1 and is then
			// passed to CSVHelper.values to split the address string.
			while (CSVHelper.indexOf(mailAddress, index) != -1) {
				index++;
			}
			eachAddressStr = CSVHelper.values(mailAddress, index);
			for (int i = 0; i < eachAddressStr.length; i++) {
				// 重複addressの削除
				eachAddress = eachAddressStr[i].trim();
				// Entries are trimmed first, so blank fields are dropped and duplicates that
				// differ only in surrounding spaces collapse to one.
				if (!eachAddress.equals("")) {
					if (!mailAddressList.contains(eachAddress)) {
						mailAddressList.add(eachAddress);
					}
				}
			}
		}

		// TO設定
		for (Iterator iter = mailAddressList.iterator(); iter.hasNext();) {
			// Every address becomes a recipient, with quotes removed.
			String toAddress = (String) iter.next();
			email.addTo(CSVHelper.trimQuote(toAddress));
		}
		// Fromを設定
		email.setFrom(CSVHelper.trimQuote((String) mailAddressList.get(0)));

		// 件名設定
		email.setSubject(mailSubject.toString());

		// 本文設定
		email.addTextBody(mailBody.toString(), "text/palin");

		// メール送信
		email.send();

		// Logged only after send returns without an exception.
		SystemLog.writeDebug("", "", "AdminMailSender.java", "sendMailToAdmin()", 0,
				"Sending an e-mail has been completed.");
	}

	/**
	 * メール送信に使用するEmail オブジェクトを生成する。<br>
	 * SMTP AUTHENTICATION(smtpAuthMode)が、popBeforeSmtpであれば、POP
	 * BEFORE SMTPモード、smtpAuthであれば、SMTP AUTHモード、noneであれば、SMTP
	 * AUTHENTICATION OFF のEmail オブジェクトが生成される。<br>
	 * SMTPポート番号が不正であるか、必須の引数がnullであるか、又は 不正なsmtpAuthModeが設定されていた場合
	 * IllegalArgumentException が発生する。
	 * 
	 * @param adminMailAddress
	 *            システム管理者のメールアドレス
	 * @param smtpUseSSL
	 *            SMTPサーバがSSLを利用するかどうか
	 * @param smtpServerName
	 *            SMTPサーバ名
	 * @param smtpPortNumber
	 *            SMTPポート番号
	 * @param smtpAuthMode
	 *            SMTP AUTHENTICATION
	 * @param smtpUserName
	 *            SMTP ユーザ名
	 * @param smtpPassword
	 *            SMTP パスワード
	 * @param popServerName
	 *            POP サーバ名
	 * @param popPortNumber
	 *            POP ポート番号
	 * @return 生成されたEmail オブジェクト
	 * @throws IllegalArgumentException
	 *             不正な引数があった場合
	 */
	private static Email getEmailAccordingToAuthenticationMode(String adminMailAddress, String smtpUseSSL, String smtpServerName, String smtpPortNumber,
			String smtpAuthMode, String smtpUserName, String smtpPassword, String popServerName, String popPortNumber) throws IllegalArgumentException {

		// These five are needed in every mode; user name, password and POP settings are checked
		// later, only for the modes that use them.
		if (adminMailAddress == null || smtpUseSSL == null || smtpServerName == null || smtpPortNumber == null || smtpAuthMode == null) {
			SystemLog.writeError("", "platform", "AdminMailSender.java", "sendTestMail()", 10300005,
					"Missing admin mail address, SMTP use SSL, SMTP Server name, SMTP Port Number or SMTP auth mode");
			throw new IllegalArgumentException("Missing admin mail address, SMTP use SSL, SMTP Server name, SMTP Port Number or SMTP auth mode");
		}

		int intSmtpPortNumber = 0;
		// SMTPポート番号の変換
		try {
			// Only the format is checked; a number outside the port range, e.g. 70000, passes
			// here.
			intSmtpPortNumber = Integer.parseInt(smtpPortNumber);
		} catch (NumberFormatException e) {
			SystemLog.writeError("", "platform", "AdminMailSender.java", "getEmailAccordingToAuthenticationMode()", 10300005,
					"Invalid format of SMTP Server Port");
			throw new IllegalArgumentException("Invalid format of SMTP Server Port");
		}

		// Email オブジェクトを生成
		Email email = new Email(smtpServerName, intSmtpPortNumber, "UTF-8");

		// Matching is exact and case-sensitive: ssl and tls set the matching transport, none
		// leaves the Email as constructed, and anything else, such as SSL, throws
		// IllegalArgumentException.
		if (smtpUseSSL.equals("ssl")) {
			email.setTLS("ssl");
		} else if (smtpUseSSL.equals("tls")) {
			email.setTLS("tls");
		} else if (!smtpUseSSL.equals("none")) {
			SystemLog.writeError("", "platform", "AdminMailSender.java", "getEmailAccordingToAuthenticationMode()", 10300005,
					"Missing SMTP use SSL");
			throw new IllegalArgumentException("Missing SMTP use SSL");
		}

		// POP BEFORE SMTPモード
		if (smtpAuthMode.equals("popBeforeSmtp")) {
			// POP before SMTP needs the credentials plus the POP server and port; a non-numeric
			// POP port throws IllegalArgumentException, as the SMTP port does.
			if (smtpUserName == null || smtpPassword == null || popServerName == null || popPortNumber == null) {
				SystemLog.writeError("", "platform", "AdminMailSender.java", "getEmailAccordingToAuthenticationMode()", 10300005,
						"Missing SMTP user name or SMTP Password");
				throw new IllegalArgumentException("Missing SMTP user name or SMTP Password");
			}
			SMTPAuthMode authMode;
			int intPopPortNumber = 0;
			// POPポート番号の変換
			try {
				intPopPortNumber = Integer.parseInt(popPortNumber);
			} catch (NumberFormatException e) {
				SystemLog.writeError("", "platform", "AdminMailSender.java", "getEmailAccordingToAuthenticationMode()", 10300005,
						"Invalid format of POP Server Port");
				throw new IllegalArgumentException("Invalid format of POP Server Port");
			}
			authMode = new SMTPAuthMode();
			authMode.setAuthInfo(smtpUserName, smtpPassword);
			authMode.setAuthModePopBeforeSMTP(popServerName, intPopPortNumber);

			email.setAuthenticationMode(authMode);

			// SMTP AUTHモード
		} else if (smtpAuthMode.equals("smtpAuth")) {
			// SMTP AUTH needs only the user name and password; any POP settings passed are
			// ignored.
			if (smtpUserName == null || smtpPassword == null) {
				SystemLog.writeError("", "platform", "AdminMailSender.java", "getEmailAccordingToAuthenticationMode()", 10300005,
						"Missing SMTP user name or SMTP Password");
				throw new IllegalArgumentException("Missing SMTP user name or SMTP Password");
			}
			SMTPAuthMode authMode;

			authMode = new SMTPAuthMode();
			authMode.setAuthModeSMTPAuth();
			authMode.setAuthInfo(smtpUserName, smtpPassword);

			email.setAuthenticationMode(authMode);

			// SMTP AUTHENTICATION OFF
		} else if (!smtpAuthMode.equals("none")) {
			SystemLog.writeError("", "platform", "AdminMailSender.java", "getEmailAccordingToAuthenticationMode()", 10300005,
					"Missing SMTP use SSL");
			throw new IllegalArgumentException("Missing SMTP use SSL");
		}

		return email;
	}

}
