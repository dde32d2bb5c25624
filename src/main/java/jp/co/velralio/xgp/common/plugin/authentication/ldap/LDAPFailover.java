/*
 * Keeps an LDAP server list and timeouts on a Profile so that a login can fall back from the
 * primary server to secondaries. initialize builds the list in "localdomain", primary first, and
 * stores it only when there are at least two servers. updateTimeout then gives each multi-server
 * domain the connection timeout and sets the socket timeout to one connection timeout per server
 * of the longest list. getSocketTimeout later raises a caller's timeout to that stored value; all
 * state lives in the profile.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ldap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

class LDAPFailover implements Failover {
	private static final String AUTH_TYPE = "LDAP";
	private static final String LDAP_DOMAIN = "localdomain";

	private final Profile profile;

	/**
	 * Constructor
	 * 
	 * @param profile
	 *            プロファイル
	 */
	public LDAPFailover(final Profile profile) {
		if (profile == null) {
			throw new NullPointerException("profile is null");
		}
		// A profile without "LDAP" among its authentication types is refused with
		// IllegalArgumentException naming the types and the profile id.
		final List specifiedTypes = Arrays.asList(profile.getAuthTypes());
		if (!specifiedTypes.contains(AUTH_TYPE)) {
			throw new IllegalArgumentException(
					new StringBuffer().append(AUTH_TYPE).append("is not found in [").append(
							specifiedTypes).append("]:").append(profile.getId()).toString());
		}
		this.profile = profile;
	}

	/**
	 * e.g. adjust socket tiemout
	 * 
	 * @param authTimeout
	 *            認証のタイムアウト
	 * @return socketTimeout
	 */
	public long getSocketTimeout(final long authTimeout) {
		// Returns the larger value: authTimeout 5000 with a stored 30000 gives 30000, and with no
		// stored value authTimeout is returned unchanged.
		long socketTimeout = authTimeout;
		final Long profileSocketTimeout = (Long) profile.getAuthenticationProperty(LDAPConfiguration.AuthenticationProperty.SOCKET_TIMEOUT.getName());
		if ((profileSocketTimeout != null) && (socketTimeout < profileSocketTimeout.longValue())) {
			socketTimeout = profileSocketTimeout.longValue();
		}
		return socketTimeout;
	}

	/**
	 * Profile初期化時のコールバック。<br/> プロファイル上にサーバーリストを保持する場合等に利用
	 * 
	 * @param username
	 *            ユーザ名
	 * @return 初期化されたかどうか
	 */
	public boolean initialize(final String username) {
		final String primary = (String) profile.getDirectoryProperty(
				LDAP_DOMAIN, LDAPConfiguration.DirectoryProperty.PRIMARY_SERVER
						.getName());
		final String secondary = (String) profile.getDirectoryProperty(
				LDAP_DOMAIN, LDAPConfiguration.DirectoryProperty.SECONDARY_SERVERS
						.getName());
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and the
		// first server is inserted below.
		final List list = new ArrayList(Arrays.asList(ProfileUtil.split(
				secondary, ",")));
		if (primary != null) {
			list.add(0, primary);
		} else {
			// Without a primary server setting, the server address taken from the provider URL
			// stands first.
			final String url = (String) profile.getAuthenticationProperty(LDAPConfiguration.AuthenticationProperty.PROVIDER_URL
					.getName());
			final String address = ProfileUtil.getServerAddress(url);
			list.add(0, address);
		}
		// A single server leaves nothing to fail over to, so no list is stored and the caller sees
		// false.
		if (list.size() <= 1) {
			return false;
		}
		AuthenticationLog.debug(new StringBuffer().append("init ServerList : ")
				.append(list).toString());
		profile.setDirectoryProperty(
				LDAP_DOMAIN,
				LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST
						.getName(),
				list.toArray(new String[list.size()]));
		return true;
	}

	/**
	 * connectionTimeout を socketTimeout から分配する
	 * 
	 * @param socketTimeout
	 *            ソケットタイムアウト
	 * @param connectionTimeout
	 *            コネクションタイムアウト
	 */
	public void updateTimeout(final Long socketTimeout,
			final Long connectionTimeout) {
		final String[] domains = profile.getDomainNames(AUTH_TYPE);
		int maximumSize = 0;
		for (int i = 0; i < domains.length; i++) {
			final String[] serverList = (String[]) profile
					.getDirectoryProperty(
							domains[i],
							LDAPConfiguration.DirectoryProperty.AUTHENTICATION_SERVER_LIST
									.getName());
			// The loop stops at the first domain without a server list, so later domains are
			// neither updated nor counted.
			if (serverList == null) {
				break;
			}
			final int serverListSize = serverList.length;
			if (serverListSize > 1) {
				AuthenticationLog.debug(new StringBuffer().append(domains[i])
						.append(":").append(
								LDAPConfiguration.DirectoryProperty.CONNECTION_TIMEOUT
										.getName()).append(" = ").append(
								connectionTimeout.longValue()).toString());
				profile
						.setDirectoryProperty(
								domains[i],
								LDAPConfiguration.DirectoryProperty.CONNECTION_TIMEOUT
										.getName(), connectionTimeout);
			}
			if (maximumSize < serverListSize) {
				maximumSize = serverListSize;
			}
		}
		// One connection timeout per server of the longest list: 3 servers at 10000 give 30000,
		// computed as a long. Otherwise the caller's socketTimeout is kept, and it must then be
		// non-null for the log line below.
		final Long newSocketTimeout = (maximumSize > 1)
				? new Long(maximumSize * connectionTimeout.longValue())
				: socketTimeout;
		AuthenticationLog.debug(new StringBuffer().append(
				LDAPConfiguration.AuthenticationProperty.SOCKET_TIMEOUT
						.getName()).append(" = ").append(
				newSocketTimeout.longValue()).toString());
		profile.setAuthenticationProperty(
				LDAPConfiguration.AuthenticationProperty.SOCKET_TIMEOUT
						.getName(), newSocketTimeout);
	}

}
