package jp.co.velralio.xgp.common.authentication.spi;

import java.util.Map;

import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;

/**
 * 内部プロバイダインタフェース。
 */
public interface InternalProvider extends Provider {
	/**
	 * プロバイダ内の認証モジュールクラスを取得する。
	 * 
	 * @return 認証モジュールクラス。
	 */
	String getPrepareLoginModuleClass();

	/**
	 * プロバイダ内の認証モジュールに渡されるオプションを取得する。
	 * 
	 * @param p_profile プロファイル。
	 * @return 認証モジュールに渡されるオプション。
	 */
	Map getPrepareLoginModuleOptions(final Profile p_profile);

	/**
	 * Kerberos を使用するかを調べる。
	 * 
	 * @return true の場合、Kerberos を使用する。
	 */
	boolean isKerberos();

	/**
	 * ドメインの情報を取得する。
	 * 
	 * @return {@link DomainInfo}
	 */
	DomainInfo getDomainInfo();
    
    /**
     * プロファイルからフェイルオーバインスタンスを取得する。
     * 
     * @param p_profile プロファイル。
     * 
     * @return {@link Failover}
     */
    Failover getFailover(Profile p_profile);
}
