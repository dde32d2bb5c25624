package jp.co.velralio.xgp.common.authentication.spi;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;

/**
 * プロバイダインタフェース。
 */
public interface Provider {
	/**
	 * プロバイダのコンフィグレーションを取得する。
	 * 
	 * @return プロバイダのコンフィグレーション。
	 */
	Configuration getConfiguration();

	/**
	 * プロバイダの Principal クラスを取得する。
	 * 
	 * @return プロバイダの Principal クラス。
	 */
	Class getPrincipalClass();

	/**
	 * プロバイダ内で使用される LoginModule クラスを取得する。
	 * 
	 * @return 使用される LoginModule クラス。
	 */
	String getLoginModuleClass();

	/**
	 * ディレクトリ情報を取得するためのツールを提供する。
	 * 
	 * @param p_subject {@link Subject}。
	 * @param p_domain 対象ドメイン名。
	 * @param p_authType 認証方式。
	 * @param p_profileId プロファイル ID。
	 * @param p_map オプションのマップ (例: "GSSAPI")。
	 * @return {@link DirectoryTool}。
	 * @throws NamingException 属性を設定している時に発生する例外。
	 * @see DirectoryTool
	 */
	DirectoryTool getDirectoryTool(Subject p_subject, String p_domain,
		String p_authType, String p_profileId, Map p_map)
		throws NamingException;

	/**
	 * プロバイダ独自のプロファイルを生成する。
	 * 
	 * @param p_profile プロファイル。
	 * @return プロバイダ独自のプロパティ。
	 */
	Map setUpProfile(Profile p_profile);

	/**
	 * プロバイダ独自のプロファイルを作成する際に使用したファイルのクリーンアップをする。
	 * 
	 * @param p_profile プロファイル。
	 * @exception IOException 例外。
	 */
	void cleanUpProfile(Profile p_profile) throws IOException;

	/**
	 * 指定された principal を正規化する。
	 * 
	 * @param p_principal 正規化対象の Principal。
	 * @return p_principal の正規化された表現。
	 */
	String normalizePrincipal(String p_principal);

	/**
	 * {@link DirectoryTool} が有効かを検査する。
	 * 
	 * @return true の場合、{@link DirectoryTool} が有効な場合。
	 */
	boolean hasDirectoryTool();
}
