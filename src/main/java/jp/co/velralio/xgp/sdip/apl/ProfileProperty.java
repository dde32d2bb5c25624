package jp.co.velralio.xgp.sdip.apl;

import java.util.Map;

import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Title: ProfileProperty
 * </p>
 * <p>
 * Description: 現在ログインしているユーザの
 * プロファイル情報が格納されているクラスです。
 * </p>
 *
 */
public class ProfileProperty {

	/** プロファイルＩＤ */
	private String profileId = null;

	/** 自動ログオフタイム */
	private String autoLogoffTime = "60";

	/** ドキュメント名種別 */
	private String docNameType = null;

	/** Joblog取得モード */
	private String jobLogMode = null;

	/** ジョブログのマスクモード */
	private String jobLogMaskMode = null;

	/** 日付書式 */
	private String dateFormat = null;

	/** プロファイルのバージョン */
	private String profileVersion = "";

	/** システム情報のバージョン */
	private String systemVersion = "";

	/**
	 * コンストラクタ。
	 */
	ProfileProperty() {
		// なにもしない。
	}

	/**
	 * SSAシステムから取得した設定値を
	 * 再読み込みします。
	 *
	 * @param ssaSystemValues SSA Systemからのプロファイル設定値
	 */
	public void reloadAll(final Map ssaSystemValues) {
		// A null map keeps all previous values, including the default log-off time of "60".
		if (ssaSystemValues == null) {
			return;
		}

		// 自動ログオフタイム
		autoLogoffTime = (String) ssaSystemValues.get(SSAConstants.DIST_PROFILE_PROP_ID_LOG_OFF_TIME);
		// docName
		docNameType = (String) ssaSystemValues.get(SSAConstants.DIST_PROFILE_PROP_ID_DOC_NAME_TYPE);
		// jobLogMode
		jobLogMode = (String) ssaSystemValues.get(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MODE);
		// jobLogMaskMode
		jobLogMaskMode = (String) ssaSystemValues.get(SSAConstants.DIST_PROFILE_PROP_ID_JOB_LOG_MASK_MODE);

		// 日付書式
		dateFormat = (String) ssaSystemValues.get(SSAConstants.DIST_PROFILE_PROP_ID_DATE_FORMAT);
		// Only the date format falls back to a default; the other fields may become null when
		// their keys are missing.
		if (StringUtils.isBlank(dateFormat)) {
			dateFormat = XgAppUtil.getDefaultDateFormat();
		}

		// プロファイルのバージョン
		profileVersion = (String) ssaSystemValues.get(SSAConstants.DIST_PROFILE_PROP_ID_VERSION);

		// システム情報のバージョン
		systemVersion = (String) ssaSystemValues.get(SSAConstants.DIST_SYSTEM_PROP_ID_VERSION);
	}

	/**
	 * ジョブログ取得モードを返します。
	 *
	 * @return String ジョブログ取得モード
	 */
	public String getJobLogMode() {
		return jobLogMode;
	}

	/**
	 * ジョブログマスクモードを返します。
	 *
	 * @return String ジョブログマスクモード
	 */
	public String getJobLogMaskMode() {
		return jobLogMaskMode;
	}

	/**
	 * プロファイル ID を設定します。
	 * @param newProfileId プロファイルID
	 */
	final void setProfileId(final String newProfileId) {
		this.profileId = newProfileId;
	}

	/**
	 * プロファイル ID を取得します。
	 *
	 * @return プロファイルID
	 */
	public String getProfileId() {
		return this.profileId;
	}

	/**
	 * 自動ログオフタイムを取得します。
	 *
	 * @return autoLogoffTime 自動ログオフタイム
	 */
	public String getAutoLogoffTime() {
		return autoLogoffTime;
	}

	/**
	 * 日付書式を取得します。
	 *
	 * @return dateFormat 日付書式
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * ドキュメント名種別を取得します。
	 * 
	 * @return ドキュメント名種別
	 */
	public String getDocNameType() {
		return docNameType;
	}

	/**
	 * プロファイルのバージョンを取得します。
	 *
	 * @return プロファイルのバージョン
	 */
	public String getProfileVersion() {
		return profileVersion;
	}

	/**
	 * システム情報のバージョンを取得します。
	 *
	 * @return システム情報のバージョン
	 */
	public String getSystemVersion() {
		return systemVersion;
	}

}
