/*
 * Keeps, per host name, a most-recently-used list of IPs that were recorded as valid, and uses it
 * to reorder freshly resolved address lists. getAllByName resolves a host, keeping any ":port"
 * suffix on each address, and hands the result to sort. When sorting is enabled, sort rotates the
 * array so that the first remembered IP present in it comes first. updateValidIps moves an IP to
 * the front of its host's list, and getFirstHost reads that front entry. The sort and round-robin
 * flags are read from GlobalConfiguration the first time sort manages to obtain it; until then
 * both keep their default true.
 */
package jp.co.velralio.xgp.common.authentication.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * IP の優先順/ホスト名の正式名を管理するクラス。
 */
public class IPAddressUtil {
    // ホストごとの有効な IP のマップ
	private static Map validIpsByHost;
	static {
	    // Values are synchronized lists of IP strings, newest first, keyed by the host name given
	    // to updateValidIps.
	    validIpsByHost = Collections.synchronizedMap(new HashMap());
	}

	//hosts の IP をソートするかどうかを示すフラグ。
	private static boolean ipAddressSort = true;

	//DNS Round Robin がサポートされるかどうかを示すフラグ。
	private static boolean dnsRoundRobinSupported = true;

	/**
	 * Stays null until InstanceProvider returns an instance; while it is null, every
	 * isIpSortEnabled call tries again.
	 */
	private static GlobalConfiguration globalConfiguration = null;

	/**
	 * ホスト名の最初のホスト IP アドレスを返す。
	 *
	 * @param p_hostName ホスト名
	 * @return 最初のホスト IP アドレス
	 */
	public static String getFirstHost(String p_hostName) {
		List l_validIps = null;
		// The empty string, not null, signals that no valid IP has been recorded for the host.
		if ((l_validIps = ( ( List ) validIpsByHost.get(p_hostName))) != null && l_validIps.size() != 0) {
			if (l_validIps.get(0) != null) {
				return ( (String) l_validIps.get(0));
			}
		}
		return "";
	}

	/**
	 * DNS Round Robin がサポートされるかを返す。
	 * 
	 * @return DNS Round Robin がサポートされるかどうか。
	 */
	public static boolean isDNSRoundRobinSupported() {
	    return dnsRoundRobinSupported;
	}

	/**
	 * IPアドレスソート処理を行うか GC をチェックする。
	 *
	 * @return true: ソート処理 ／false: 常に InetAddress の順
	 */
	private static boolean isIpSortEnabled() {
		if (globalConfiguration == null) {
			try {
				// Both flags are read only on the first successful lookup, so later changes to
				// these keys are not seen.
				if ( (globalConfiguration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration")) != null) {
					ipAddressSort = globalConfiguration.getBoolean("Authentication.IPAddressSort",true);
					AuthenticationLog.debug("IP address sort= " + ipAddressSort);

					dnsRoundRobinSupported = globalConfiguration.getBoolean("Authentication.supportDNSRoundRobin",true);
					AuthenticationLog.debug("supportDNSRoundRobin= " + dnsRoundRobinSupported);
				}
			} catch (Throwable e) {
				//GC のアクセスでエラーが発生した場合特に処理なしでよい。
				AuthenticationLog.debug("Failed to get GlobalConfiguration", e);
			}
		}
		// If the configuration could not be read, the flag keeps its default true.
		return ipAddressSort;
	}

	/**
	 * 指定されたホスト名の全てのアドレスを取得する。
	 * 
	 * @param p_hostName 取得処理を行うホスト名
	 * @param p_orgHostName ソートに使用するホスト名
	 * @return IPを順番にまとめた配列
	 */
	public static String[] getAllByName(String p_hostName, String p_orgHostName){
		String[] ipas = getAllHosts(p_hostName);// 指定されたホスト名の全てのアドレスを取得する。
		// Sorting keys on p_orgHostName, the name under which updateValidIps recorded IPs, while
		// resolution used p_hostName.
		return sort(ipas, p_orgHostName);
	}

	/**
	 * ホストリストのIPソートを行う。
	 * 
	 * @param p_ipas ソートするIP
	 * @param p_hostName ソートするホスト
	 * @return ソートしたIP
	 */
	public static synchronized String[] sort(String[] p_ipas, String p_hostName){
		String[] ipaSet = p_ipas;
		List ipaList = Arrays.asList(p_ipas);
		// sorted first holds the enable flag, then is reset to record whether a rotation happened,
		// which is only logged.
		boolean sorted = isIpSortEnabled();
		if (sorted) {
			sorted = false;
			List validIps = null;
			if ((validIps = ( ( List ) IPAddressUtil.validIpsByHost.get(p_hostName))) == null
			        || validIps.size() == 0) {
		        // With no remembered IPs for the host, the input array comes back unchanged.
		        return p_ipas;
		    }
		    // Walks the remembered IPs newest first and stops at the first one that was resolved.
		    // Example: resolved [A,B,C] with remembered [C,A] finds C, and ProfileUtil.sort gives
		    // [C,A,B].
		    for (int i = 0; i < validIps.size(); i++) {
		        String l_ip = (String) validIps.get(i);
		        if (ipaList.contains(l_ip)) {
		            String[] l_sorted = ProfileUtil.sort(ipaSet, l_ip);
		            // ProfileUtil.sort returns null when the key is already first, so ipaSet then
		            // stays as it was.
		            if (l_sorted != null) {
		                ipaSet = l_sorted;
		            }
		            sorted = true;
		            break;
		        }
		    }
		}
		AuthenticationLog.debug("[sorted("+ sorted + ")] " + Arrays.asList(ipaSet));
		return ipaSet;
	}

    /**
     * ホストから正式名を取得する。 JVMのパラメータに応じて動作変更
     * property = jp.co.velralio.xgp.common.authentication.utils.IPAddressUtil.convert2CanonicalHost
     * の値によって変化 "false" -> 正式名は無視されIPアドレスが返る 他 -> 正式名が返る
     * 
     * @param p_hostName ホスト名
     * @return 正式名
     */
	public static String getCanonicalHostName(String p_hostName){
		boolean convert2CanonicalHost = true; 
		// Only the exact string "false" turns conversion off; any other value keeps canonical
		// names.
		String property = System.getProperty("jp.co.velralio.xgp.common.authentication.utils.IPAddressUtil.convert2CanonicalHost", "true");
		if("false".equals(property)){
			convert2CanonicalHost = false;
		}
		String host = p_hostName;
		String port = "";
		int i = 0;
		// A colon at index above 0 splits "host:389" into "host" and ":389", and the suffix is
		// appended again after the lookup.
		if((i = p_hostName.indexOf(":")) > 0){
			host = p_hostName.substring(0, i);
			port = p_hostName.substring(i);
		}
		try {
			if(convert2CanonicalHost){
				return InetAddress.getByName(host).getCanonicalHostName()+port;
			}else{
				return InetAddress.getByName(host).getHostAddress()+port;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// On a lookup failure, the input, port included, is returned as given.
		return p_hostName;
	}


	/**
	 * 指定されたホスト名の全てのアドレスを取得する
	 * 
	 * @param p_orgHostname 取得処理を行うホスト名
	 * @return IPを順番にまとめた配列
	 */
	private static String[] getAllHosts(String p_orgHostname){
		ArrayList list = new ArrayList();
		try {
			AuthenticationLog.debug("[getHostAll] original hostName: "+p_orgHostname);

			String host = p_orgHostname;
			String port = "";
			int i;
			if((i = p_orgHostname.indexOf(":")) > 0){
				host = p_orgHostname.substring(0, i);
				port = p_orgHostname.substring(i);
			}
			InetAddress addresses[] = InetAddress.getAllByName(host);
			for (int index = 0; index < addresses.length; ++index) {
				InetAddress address = addresses[index];
				String hostname = address.getHostAddress();
				// Each address gets the same port suffix, so a host resolving to two addresses
				// yields two entries that both end in ":389".
				list.add(hostname+port);
			}
			AuthenticationLog.debug("[getHostAll] " + list);
			return (String[])list.toArray(new String[0]);
		} catch (Throwable e) {
			AuthenticationLog.error("Failed to getHostAllIPs. Error occured when checking IP addresses for the host: " + p_orgHostname, e);
			AuthenticationLog.debug("[getHostAll] use the original hostName: " + p_orgHostname);
			// On any failure, a one-element array holding the original string still gives callers
			// something to connect to.
			list.add(p_orgHostname);
			return (String[])list.toArray(new String[0]);
		}

	}

    /**
     * 使用するIPを記録する
     * 
     * @param ipa 新しい有効な IP
     * @param hostname ホスト名
     */
    public static synchronized void updateValidIps(String ipa, String hostname){
	    List ips = null;
	    // The first IP recorded for a host creates its list.
	    if( (ips = (List)validIpsByHost.get(hostname)) == null){
	    	List tmp = Collections.synchronizedList(new ArrayList());//スレッドセーフなリストにする
            tmp.add(ipa);
	        validIpsByHost.put(hostname, tmp);
            return;
	    }
	    // Removing the IP first keeps each one in the list at most once.
	    if (ips.contains(ipa)) {
		    ips.remove(ipa);
	    }
	    try {
		    // Index 0 holds the latest IP, which getFirstHost returns and sort tries first.
		    ips.add(0, ipa);//後から使用したものが優先されるので一番前に追加する
	    } catch (Throwable e) {
		    try {
			    // If inserting at the front fails, the IP is appended at the end instead.
			    ips.add(ipa);
		    } catch (Throwable th) {
			    AuthenticationLog.debug("[updateValidIps] fail to add ip.");
		    }
	    }
	    AuthenticationLog.debug("[updateValidIps] validIps: "+ ips);
    }

}
