/*
 * Mails an error report to the user whose job failed, one mail per message with no batching.
 * isTargetMessage and send both get the recipient list from isNotifiable, which reads the job's
 * Subject and asks UserInfo for e-mail addresses. A message is accepted only when that list is
 * non-empty and the shared job-log rules of MailSenderBase pass. The send-error-to-user switch
 * gates both isTargetMessage and open, and open also needs the base SMTP settings.
 */
package jp.co.velralio.xgp.sdip.log.appender.notification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.log.appender.notification.Configuration;
import jp.co.velralio.xgp.common.log.appender.notification.Message;
import jp.co.velralio.xgp.common.log.appender.notification.PutJob;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

/**
 * エラーログSMTP送信機能。
 *
 */
public class UserSMTPSender extends MailSenderBase {
	private Configuration configuration = null; // Configurationクラスオブジェクト
	private File spoolFile = null; // spoolFile

	/**
	 * 初期化
	 * 
	 * @param configuration
	 *            Configurationクラスオブジェクト
	 * @param spoolFile
	 *            スプール用ファイル
	 */
	public void init(Configuration configuration ,File spoolFile) {
		super.init(configuration);
		this.configuration = configuration;
		this.spoolFile = spoolFile;
	}

	/**
	 * 設定スインターフェースの引数に対応する処理を行う。
	 * 
	 * @param message
	 * @return 処理対象ならtrue
	 */
	public boolean isTargetMessage(Object message) {

		// 通知先アドレスを持つユーザのジョブログのみ対象
		if (!prepareSmtpSession()) {
			return false;
		}

		if (message instanceof SdipJobLogInfo) {
			// A log whose owner has no usable address is rejected before the base notify, type and
			// status checks.
			if (null == isNotifiable((JobLogInfo) message)) {
				return false;
			}
			return super.isTargetSdipJobLog((SdipJobLogInfo) message);

		} else if (message instanceof JobLogInfo) {
			if (null == isNotifiable((JobLogInfo) message)) {
				return false;
			}
			return super.isTargetJobLog((JobLogInfo) message);
		}
		return false;
	}

	/**
	 * SMTPセッションの準備
	 * 
	 * @return 送信設定が有効ならtrue
	 */
	private boolean prepareSmtpSession() {
		// エンドユーザ向けエラー通知の設定が無効の場合は何もしない
		if (null != configuration
				&& configuration.getBoolean(
						"system-settings.administrator.send-error-to-user",
						false)) {
			return true;
		}
		return false;
	}

	/**
	 * エラー発生したユーザに通知するかのチェックをします。
	 * 
	 * @param info
	 * @return 通知先のメールアドレス、通知しないならnull
	 */
	private List isNotifiable(final JobLogInfo info) {

		// Without a Subject the job cannot be traced to a user, so null is returned.
		final Subject subject = info.getSubject();
		if (null == subject) {
			return null;
		}

		// UserInfoプラグインからユーザのメールアドレスを取得
		final List userInfo;
		try {
			// Any failure from UserInfo is treated the same as having no addresses.
			userInfo = UserInfo.getEmailAddresses(subject);
			if (null == userInfo) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}

		List addresses = new ArrayList();
		for (int i = 0; i < userInfo.size(); i++) {
			try {
				// Each entry is read as a String array whose second element is the address;
				// entries that are not arrays, are too short or hold an empty address are skipped
				// by the catch or the check.
				String[] info_ = (String[]) userInfo.get(i);
				if (null != info_[1] && info_[1].length() > 0) {
					addresses.add(info_[1]);
				}
			} catch (Exception e) {
				continue;
			}
		}
		if (addresses.size() > 0) {
			// Duplicates are removed before returning, so [p, q, p] gives [p, q].
			if (removeDuplicateAddresses(addresses).size() > 0) {
				return removeDuplicateAddresses(addresses);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * オープン
	 * 
	 * @param sequenceNumber
	 * @return true
	 * @throws IOException
	 */
	public boolean open(int sequenceNumber) throws IOException {

		if (!prepareSmtpSession()) {
			return false;
		}

		return super.open(sequenceNumber);
	}

	/**
	 * 送信
	 * 
	 * @param sequenceNumber
	 * @param message
	 * @throws IOException
	 */
	public void send(int sequenceNumber, Message message) throws IOException {

		try {
			final JobLogInfo jobLog = (JobLogInfo) message.getMessage();
			List sendEmailAddress = isNotifiable(jobLog);

			if (null != sendEmailAddress) {
				MailBodyBuilder builder = new MailBodyBuilder(configuration);
				builder.appendLog(message.getMessage(),
						message.getErrorDetailLogList());
				// The body holds only this one log and is sent to every address found for its
				// user.
				PutJob.put(spoolFile, sendEmailAddress, builder.getBody(), this);
			}
			// The message is marked done whether or not a mail was put.
			message.done(sequenceNumber);
		} catch (Exception e) {
			// Any failure, including a message that is not a JobLogInfo, becomes an IOException.
			throw new IOException();
		}
	}

	/**
	 * 重複のあるメールアドレスを削除
	 * 
	 * @param addresses
	 * @return 削除後のメールアドレス
	 */
	private static List removeDuplicateAddresses(List addresses) {
		List result = new ArrayList();
		for (int i = 0; i < addresses.size(); i++) {
			String s1 = (String) addresses.get(i);
			boolean match = false;
			for (int j = 0; j < result.size(); j++) {
				String s2 = (String) result.get(j);
				// compareTo returns 0 only for identical strings, so matching is case-sensitive
				// and each address keeps the position of its first occurrence.
				if (s1.compareTo(s2) == 0) {
					match = true;
					break;
				}
			}
			if (!match) {
				result.add(s1);
			}
		}
		return result;
	}
}
