/*
 * Prepares Kerberos failover settings for an ActiveDirectoryConfirm profile by writing values back
 * into the profile's property store. initialize(domain) builds one domain's KDC list: the master
 * (or an address derived from the provider URL) comes first, followed by the comma-separated
 * slaves. It stores the list only when there is more than one server. updateTimeout then reads the
 * stored lists of all the profile's domains and sets a connection timeout for each domain plus one
 * socket timeout for the whole profile. getSocketTimeout lets the profile's socket timeout raise a
 * caller's value.
 */
package jp.co.velralio.xgp.common.plugin.authentication.adconfirm;

import static jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryConfiguration.AuthenticationProperty.SOCKET_TIMEOUT;
import static jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryConfiguration.DirectoryProperty.CONNECTION_TIMEOUT;
import static jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST;
import static jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryConfiguration.DirectoryProperty.MASTER_KDC;
import static jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryConfiguration.DirectoryProperty.PROVIDER_URL;
import static jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryConfiguration.DirectoryProperty.SLAVE_KDC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

class ActiveDirectoryFailover implements Failover {

	private final Profile profile;

	private static final String AUTH_TYPE = "ActiveDirectoryConfirm";


	/**
	 * KDC接続のリトライ回数
	 */
	private static final int KDC_RETRY_LIMIT = 3;

	/**
	 * 指定プロファイルを所有するActiveDirectoryFailoverオブジェクトを構築します。
	 *
	 * @param profile 認証プロファイル
	 *
	 * @throws NullPointerException 引数profileがnullの場合
	 * @throws IllegalArgumentException 引数profileのプロファイルの認証タイプに「ActiveDirectoryConfirm」が存在しない場合
	 */
	public ActiveDirectoryFailover(final Profile profile) {
		if (profile == null) {
			throw new NullPointerException("profile is null");
		}

		final List authType = Arrays.asList(profile.getAuthTypes());
		// The profile must list ActiveDirectoryConfirm among its auth types; otherwise it is
		// rejected here.
		if (!authType.contains(AUTH_TYPE)) {
			throw new IllegalArgumentException(AUTH_TYPE + "is not found in ["
					+ authType + "]:" + profile.getId());
		}

		this.profile = profile;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.authentication.Failover#getSocketTimeout(long)
	 */
	public long getSocketTimeout(final long timeout) {
		long result = timeout;

		// The stored property must be a Long, or this cast fails.
		final Long valueObj = (Long)profile.getAuthenticationProperty(SOCKET_TIMEOUT
		        .getName());
		if (valueObj != null) {
			// The larger of the two values wins. For example, 1000 with a stored 3000 gives 3000;
			// 1000 with a stored 500 gives 1000; with no stored value the argument is returned
			// unchanged.
			if (result < valueObj) {
				result = valueObj.longValue();
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.authentication.Failover#initialize(java.lang.String)
	 */
	public boolean initialize(final String domainName) {
		final String master = (String)profile.getDirectoryProperty(domainName,
		        MASTER_KDC.getName());

		final String slave = (String)profile.getDirectoryProperty(domainName,
		        SLAVE_KDC.getName());
		// The list is copied into an ArrayList because the list from Arrays.asList cannot grow and
		// an entry is inserted below.
		final List kdcList = new ArrayList(Arrays.asList(ProfileUtil.split(slave, ",")));
		if (master != null) {
			// The master takes index 0, so it is tried ahead of every slave.
			kdcList.add(0, master);
		} else {
			final String url = (String)profile.getDirectoryProperty(domainName,
			        PROVIDER_URL.getName());

			// Without a master, the address taken from the provider URL fills the first slot
			// instead.
			kdcList.add(0, ProfileUtil.getServerAddress(url));
		}

		// One entry is always inserted, so size 1 means there is nothing to fail over to; nothing
		// is stored and false is returned.
		if (kdcList.size() <= 1) {
			return false;
		}

		AuthenticationLog.debug("init ServerList : " + kdcList);
		profile.setDirectoryProperty(domainName, KDC_LIST.getName(), kdcList
		        .toArray(new String[kdcList.size()]));

		return true;
	}

	/**
	 * KerberosClientで用いるTimeoutパラメータを算出して設定する
	 *
	 * @param to1 KDCが1台以下の場合に設定するSocketタイムアウト(ミリ秒)
	 * @param to0 接続タイムアウトの算出元となるタイムアウト(ミリ秒)
	 */
	public void updateTimeout(Long to1, Long to0) {
		// Integer division splits to0 across the three retries; for example, 10000 gives 3333. A
		// null to0 throws a NullPointerException.
		Long value = new Long(to0.longValue() / KDC_RETRY_LIMIT);

		int max = 0;
		String[] domainNames = profile.getDomainNames(AUTH_TYPE);
		for (int len = 0; len < domainNames.length; ++len) {
			final String[] kdcList = (String[])profile.getDirectoryProperty(domainNames[len], KDC_LIST.getName());
			// A domain without a KDC list is skipped, so it gets no connection timeout and does
			// not count toward max.
			if (kdcList == null) {
				continue;
			}
			// プロパティ記憶域に接続タイムアウトを設定
			AuthenticationLog.debug(domainNames[len] + ":" + CONNECTION_TIMEOUT.getName()
					+ " = " + value.longValue());

			// Every domain that has a KDC list gets the same connection timeout value.
			profile.setDirectoryProperty(domainNames[len],
					CONNECTION_TIMEOUT.getName(), value);

			if (max < kdcList.length) {
				max = kdcList.length;
			}
		}

		Long newTimeout =to1;
		// With the largest list at 2 servers and value 3333, the socket timeout is 2 × 3 × 3333 =
		// 19998. If no domain has more than one server, to1 is used unchanged.
		if (max > 1) {
			// サーバ数 > 1の場合
			newTimeout = new Long(max * KDC_RETRY_LIMIT * value.longValue());
		}

		// プロパティ記憶域にSocketタイムアウトを設定
		AuthenticationLog.debug(SOCKET_TIMEOUT.getName() + " = " + newTimeout.longValue());

		// The socket timeout is stored for the whole profile, not for each domain.
		profile.setAuthenticationProperty(SOCKET_TIMEOUT.getName(), newTimeout);
	}
}
