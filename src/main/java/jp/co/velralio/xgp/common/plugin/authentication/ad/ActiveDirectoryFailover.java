/*
 * Builds and tunes KDC failover settings for a profile that must include the "ActiveDirectory"
 * auth type, storing all results back into that profile. initialize(domain) builds the domain's
 * KDC list, with the master KDC (or the provider URL's host) first and the slave KDCs after it,
 * and stores it only when it has more than one entry. updateTimeout reads those lists for every
 * Active Directory domain. It splits the current timeout into per-domain connection timeouts and
 * stores a socket timeout sized to the longest list. getSocketTimeout reads that socket timeout
 * back. initialize has to run for a domain before updateTimeout can affect it.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * Active Directory の認証のフェイルオーバーに関するクラス。
 */
class ActiveDirectoryFailover implements Failover {
	/**
	 * 複数KDCを試行する際に、各KDCにリクエストする最大回数。
	 */
	private static final int KDC_RETRY_LIMIT = 3;
	
	/**
	 * 認証のタイプ
	 */
	private static final String AUTH_TYPE = "ActiveDirectory";
	
	/**
	 * 認証プロファイル
	 */
	private final Profile profile;
	
	/**
	 * コンストラクタ。
	 * @param profile 認証プロファイル。
	 */
	public ActiveDirectoryFailover(Profile profile) {
		// A null profile is rejected at once, so every other method can use the field without
		// checking it.
		if (null == profile) {
			throw new NullPointerException("profile is null");
		}
		// List.contains matches the exact, case-sensitive string "ActiveDirectory".
		List authTypes = Arrays.asList(profile.getAuthTypes());
		if (false == authTypes.contains(AUTH_TYPE)) {
			throw new IllegalArgumentException(AUTH_TYPE + "is not found in [" + authTypes + "]:" + profile.getId());
		}
				
		this.profile = profile;
	}

    public long getSocketTimeout(long defaultTimeout) {
    	// Returns the larger of the default and the profile's SOCKET_TIMEOUT, which must be stored
    	// as a Long: default 5000 with profile 9000 gives 9000, with profile 3000 gives 5000, and
    	// with no profile value gives 5000.
    	long timeout = defaultTimeout;
    	Long profileTimeout = (Long) profile.getAuthenticationProperty(
    			ActiveDirectoryConfiguration.AuthenticationProperty.SOCKET_TIMEOUT.getName());
    	if ((null != profileTimeout)&&(timeout < profileTimeout.longValue())) {
    		timeout = profileTimeout.longValue();
    	}
    	return timeout;
    }
    
    public boolean initialize(String domain) {
		String masterKdc = (String) profile.getDirectoryProperty(
				domain, 
				ActiveDirectoryConfiguration.DirectoryProperty.MASTER_KDC.getName());
		String slaveKdc = (String) profile.getDirectoryProperty(
				domain, 
				ActiveDirectoryConfiguration.DirectoryProperty.SLAVE_KDC.getName());
		
		// The comma-separated slave KDCs come first; the master KDC, or the host taken from the
		// provider URL, is then inserted at index 0 so that it heads the list.
		List serverList = new ArrayList(Arrays.asList(ProfileUtil.split(slaveKdc, ",")));
		if (null != masterKdc) {
		    // "master kdc" が指定された場合は slave の先頭に加える。
		    serverList.add(0, masterKdc);
		} else {
		    // "master kdc" が指定されない場合は provider url のホスト名から構築する。
		    serverList.add(0,
		    	ProfileUtil.getServerAddress(
		    			(String) profile.getDirectoryProperty(
		    					domain, ActiveDirectoryConfiguration.DirectoryProperty.PROVIDER_URL.getName())));
		}
		
		// A list with only the head entry offers no failover, so false is returned and the
		// domain's stored KDC list is left as it was.
		if (serverList.size() <= 1) {
			return false;
		}
		
		AuthenticationLog.debug("init ServerList : " + serverList);
		// Stored as String[], which is the type that updateTimeout casts it back to.
		profile.setDirectoryProperty(
				domain, 
				ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName(), 
				(String[]) serverList.toArray(new String[serverList.size()]));
		return true;
	}

    public void updateTimeout(Long defaultTimeout, Long currentTimeout) {
		// 今回の socket timeout は Connection Timeout の n (= KDC_RETRY_LIMIT) 倍に設定する。
    	Long newConnectionTimeout = new Long(currentTimeout.longValue() / KDC_RETRY_LIMIT);
    	int maxSlaveSize = 0;
    	final String[] domains = profile.getDomainNames(AUTH_TYPE);
    	for (int i=0; i < domains.length; i++) {
    		String[] kdcList = 
    			(String[]) profile.getDirectoryProperty(
    				domains[i], 
    				ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName());
    		// A domain without a KDC list is skipped, so it gets no connection timeout and does
    		// not count toward the largest list size.
    		if (null == kdcList) {
    			continue;
    		}
    		
    		// Single-entry lists keep their connection timeout unchanged, but they still count
    		// toward the largest list size.
    		if (1 < kdcList.length) {
    			// Failover が初期化されている場合のみ、今回のタイムアウト値を反映させる。
	    		// 各 domain に対して connection timeout に今回の connection timeout を設定する。
    			AuthenticationLog.debug(domains[i] + 
    					":" + ActiveDirectoryConfiguration.DirectoryProperty.CONNECTION_TIMEOUT.getName() +
    					" = " + newConnectionTimeout.longValue());
    			profile.setDirectoryProperty(domains[i], 
    					ActiveDirectoryConfiguration.DirectoryProperty.CONNECTION_TIMEOUT.getName(), 
    					newConnectionTimeout);
    		}
    		
    		maxSlaveSize = (maxSlaveSize < kdcList.length) ? kdcList.length : maxSlaveSize;
    	}
    	
    	Long newSocketTimeout;
    	// Example: a largest list of 3 KDCs with a connection timeout of 10000 gives (3 * 3) *
    	// 10000 = 90000; with no multi-KDC domain, the given default is stored instead.
    	if (1 < maxSlaveSize) {
    		// 次回に、 Socket timeout を (ConnectionTimeout * KDC_RETRY_LIMIT) * MaxKdcSize と設定する
    		newSocketTimeout = new Long((maxSlaveSize * KDC_RETRY_LIMIT) * newConnectionTimeout.longValue());
    	} else {
    		newSocketTimeout = defaultTimeout;
    	}
    	
    	AuthenticationLog.debug(
    			ActiveDirectoryConfiguration.AuthenticationProperty.SOCKET_TIMEOUT.getName() +
    			" = " + newSocketTimeout.longValue());
        profile.setAuthenticationProperty(
        		ActiveDirectoryConfiguration.AuthenticationProperty.SOCKET_TIMEOUT.getName(), 
        		newSocketTimeout);
    }
}
