/*
 * Provider for the built-in administrator login; it wraps the common BuiltinAdminProvider through
 * ProviderBase and cannot create profiles. Its login UI is only the password placeholder, so the
 * login document gets the shared password fields and nothing else from it. Its settings UI is the
 * bare ServiceList screen, and its manipulator holds no properties.
 */
package jp.co.velralio.xgp.sdip.authentication.impl;

import java.util.Collections;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.sdip.authentication.LoginDialog;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * システム管理識者を返すプロバイダ
 */
public class BuiltinAdminProvider extends ProviderBase {

	/**
	 * コンストラクタ
	 */
	public BuiltinAdminProvider() {
		super(new jp.co.velralio.xgp.common.authentication.impl.BuiltinAdminProvider());
	}

	/**
	 * 認証方式の表示名を返す
	 *
	 * @param locale 言語名
	 * @return 表示名
	 */
	public String getDisplayName(String locale) {
		return "Builtin";
	}

	/**
	 * Profileを新規作成できるかどうか
	 *
	 * @return 常に false を返す
	 */
	public boolean isCreatable() {
		return false;
	}

	/**
	 * プロファイル生成設定画面を生成して返す
	 *
	 * @param category カテゴリコード
	 * @param locale 言語
	 * @return ＵＩの document
	 */
	public Document getUI(String category, String locale) {
		return AuthSettingUIHelper.createUI(null, category, null);
	}

	/**
	 * Returning the placeholder alone makes AuthEntryUI set hasPassword and keep no elements of
	 * its own.
	 */
	public Element[] getLoginUI(Profile profile, String language) {
		if (profile == null || language == null) {
			throw new NullPointerException("Some parameters are null.");
		}

		//ログイン画面には必ずパスワードフィールドを配置する。
		return new Element[] { LoginDialog.PASSWORD_ID };
	}

	/**
	 * {@link ProfileManipulator}を返す
	 *
	 * @param profile
	 * @param rule
	 * @param language
	 */
	protected ProfileManipulator doGetManipulator(Profile profile, String rule,
			String language) {
		return new BuiltinManipulator(profile, language);
	}

	/**
	 * Nothing to edit: it reports the immutable empty map and ignores any properties it is given.
	 */
	private static final class BuiltinManipulator extends Manipulator {

		private BuiltinManipulator(Profile profile, String locale) {
			super(profile, locale);
		}

		public Map getProperties() {
			return Collections.EMPTY_MAP;
		}

		public void setProperties(Map properties) {
			//No-op
		}
	}
}
