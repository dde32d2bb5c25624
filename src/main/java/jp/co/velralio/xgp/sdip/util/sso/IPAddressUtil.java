/*
 * Resolves a host name, optionally carrying a ":port" suffix, to its IP address strings and
 * rotates that array so the most recently recorded working address comes first. getAllByName
 * resolves through resolveAllAddresses and then hands the strings to sort, which searches the
 * shared validIps list that callers fill through updateValidIps. Configuration is read lazily on
 * the first sort call and cached in static fields, so isDNSRoundRobinSupported reports its default
 * true until sort has run with a configuration available. getCanonicalHostName is a separate
 * helper that normalizes a single host to a canonical name or an address.
 */
package jp.co.velralio.xgp.sdip.util.sso;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;

/**
 * ホスト名から取得した IP アドレス群を並び替えるユーティリティクラス。<br>
 * 
 * <p>
 * 直前まで有効だった IP アドレス（validIps）が含まれている場合、その IP アドレスが先頭になるように
 * 配列を回転させる。並び替えは isSortEnabled() が有効な場合のみ行う。<br>
 */
public class IPAddressUtil {

    /**
     * 有効IP 一覧クラス。
     */
    private static List validIps = Collections.synchronizedList(new ArrayList());

    /**
     * IP ソート・フラグ。<br>
     * true=有効。false=無効。
     */
    private static boolean sortEnabled = true;
    
    /**
     * Krb5.confでDNS RoundRobinが有効かの設定。
     * true=サポートしている。false=サポートしていない。
     */
    private static boolean dnsRoundRobinSupported = true;

    /**
     * Stays null until a lookup returns an object, so a failed or null lookup is retried on each
     * later sort call.
     */
    private static GlobalConfiguration globalConfiguration = null;

    /**
     * DNS RoundRobin サポート判定処理。
     * 
     * @return true=サポートしている。false=サポートしていない。
     */
    public static boolean isDNSRoundRobinSupported() {
    	return dnsRoundRobinSupported;
    }

    /**
     * IP ソート・フラグ判定処理。
     * <p>
     * 
     * <pre>
     * InstanceProvider からGlobalConfiguration オブジェクトを取得し、
     * "Authentication.IPAddressSort" と "Authentication.supportDNSRoundRobin" パラメータの値を取得する。
     * </pre>
     * 
     * @return true=有効。false=無効。
     */
    private static boolean isSortEnabled() {
    	// Only the first lookup that returns a configuration sets both flags; afterwards the
    	// cached values are returned without rereading, so later configuration changes are not
    	// seen.
    	if (globalConfiguration == null) {
    		try {
    			globalConfiguration = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
    			if (globalConfiguration != null) {
    				sortEnabled = globalConfiguration.getBoolean("Authentication.IPAddressSort", true);
    				AuthenticationLog.debug("IP address sort= " + sortEnabled);
    				dnsRoundRobinSupported =  globalConfiguration.getBoolean("Authentication.supportDNSRoundRobin", true);
    				AuthenticationLog.debug("supportDNSRoundRobin= " + dnsRoundRobinSupported);
    			}
    		} catch (Throwable e) {
    			// On failure both flags keep their current values, true by default, so sorting
    			// stays enabled.
    			AuthenticationLog.debug("Failed to get GlobalConfiguration", e);
    		}
    	}
        return sortEnabled;
    }

    /**
     * InetAddress#getAllByName() の代替。<br>
     * 
     * <pre>
     * ホスト名から取得した IP アドレスを、直前に有効だった IP アドレスが先頭になるよう並べ替えて返す。
     * <pre>
     * 
     * @param hostName ホスト名
     * @return IPアドレスの配列
     */
    public static String[] getAllByName(String hostName) {
        // ホスト名から全てのIP アドレスを取得する。
        String[] hostIPs = resolveAllAddresses(hostName);
        // sort で取得した値を並び替える
        return sort(hostIPs);
    }

	/**
     * ラウンドロビン・ソート処理。
     * <p>
     * @param hostIPs ソート対象IPアドレス配列
     * @return ソート済みIPアドレス配列
     */
    public synchronized static String[] sort(String[] hostIPs) {

        // When sorting is disabled or no recorded address matches, the caller's own array instance
        // is returned, not a copy.
        String[] sortedIPs = hostIPs; 
        List list = Arrays.asList(hostIPs);
        boolean spun = false;
        if (isSortEnabled()) {
            // validIps is ordered newest first, so the first entry found in the input decides the
            // rotation; e.g. validIps [B, A] and input [A, B, C] match B at index 1 and give [B,
            // C, A], keeping the cyclic order.
            for (int i = 0; i < validIps.size(); i++) {
                String strV = (String)validIps.get(i);
                if (list.contains(strV)) {
                    String matchIP = strV;
                    String[] tempSortedIPs = hostIPs;
                    List list2 = Arrays.asList(tempSortedIPs);
                    int indexOfMatchIP = list2.indexOf(matchIP);
                    int listsLength = list2.size();
                    // Index 0 means the match is already first, so the input is returned unrotated
                    // while spun is still reported as true.
                    if (indexOfMatchIP > 0) {
                        ArrayList spunSortedIPs = new ArrayList(list2.subList(indexOfMatchIP, listsLength));
                        spunSortedIPs.addAll(list2.subList(0, indexOfMatchIP));
                        sortedIPs = (String[])spunSortedIPs.toArray(new String[listsLength]);
                    }
                    spun = true;
                    break;
                }
            }
        }
        AuthenticationLog.debug("[sorted(" + spun + ")] " + Arrays.asList(sortedIPs));
        
        return sortedIPs;
    }
    
    /**
     * ホスト名を正規化する。
     * 
     * システムプロパティ
     * "jp.co.velralio.xgp.common.authentication.utils.IPAddressUtil.convert2CanonicalHost" が
     * "false" の場合は IP アドレスに、それ以外の場合は正規ホスト名に変換する。
     * ポート番号が付いている場合はそのまま付け直す。解決できない場合は引数をそのまま返す。
     *  
     * @param hostName
     * @return 正規ホスト名または IP アドレス
     */
    public static String getCanonicalHostName(String hostName) {
    	boolean convert2CanonicalHost = true;
    	if ("false".equals(System.getProperty("jp.co.velralio.xgp.common.authentication.utils.IPAddressUtil.convert2CanonicalHost", "true"))) {
    		convert2CanonicalHost = false;
    	}
    	
    	String ip = hostName;
    	String port = "";
    	// Only a colon after position 0 splits off the port, and the suffix keeps the colon; e.g.
    	// "host:88" gives ip "host" and port ":88".
    	int index = ip.indexOf(":");
    	if(index > 0){
    		ip = hostName.substring(0, index);
    		port = hostName.substring(index);
    	}
    	
    	try {
    		if (convert2CanonicalHost) {
    			// The port suffix is appended to the converted name or address, so the result
    			// keeps the caller's form.
    			return InetAddress.getByName(ip).getCanonicalHostName() + port;
    		} else {
    			return InetAddress.getByName(ip).getHostAddress() + port;
    		}
    	} catch (UnknownHostException e) {
    		// A lookup failure falls through to return the argument unchanged, port included.
    		e.printStackTrace();
    	}
    	return hostName;
    }

    /**
     * ホスト名から全ての IP アドレスを取得する。<br>
     * ポート番号が付いている場合は各 IP アドレスに付け直す。<br>
     * 解決に失敗した場合は引数のホスト名だけを含む配列を返す。<br>
     * 
     * @param hostName
     * @return IP ADDRESS array
     */
    private static String[] resolveAllAddresses(String hostName) {
        List ipList = new ArrayList();

        try {
            AuthenticationLog.debug("[getHostAll] original hostName: " + hostName);

            // ポート番号以降は一旦切り落とす。
            String ip = hostName;
            String port = "";
            int index = ip.indexOf(":");
            if(index > 0){
                ip = hostName.substring(0, index);
                port = hostName.substring(index);
            }

            // Throws for a host that cannot be resolved, which the catch below turns into the
            // single-element fallback.
            InetAddress[] addresses = InetAddress.getAllByName(ip);

            for (int i = 0; i < addresses.length; i++) {
                String hostIP = addresses[i].getHostAddress();
                // Each address gets the same port suffix, so these strings match validIps entries
                // only when those were recorded with that suffix too.
                ipList.add(hostIP + port);
            }

            AuthenticationLog.debug("[getHostAll] " + ipList);
            return (String[])ipList.toArray(new String[0]);

        } catch (Throwable e) {
            AuthenticationLog.error("Failed to getHostAllIPs. Error occured when checking IP addresses for the host: " + hostName, e);
            AuthenticationLog.debug("[getHostAll] use the original hostName: " + hostName);
            // The fallback array holds the raw argument, port included, so callers still get one
            // candidate and sort finds nothing to rotate unless that exact string was recorded.
            ipList.add(hostName);
            return (String[])ipList.toArray(new String[0]);
        }
    }

    /**
     * 有効IP 一覧更新メソッド。
     * <p>
     * 
     * <pre>
     * パラメータで渡されたIP アドレスを有効IP 一覧の先頭に追加。
     * 有効IP 一覧内に同一文字列が存在する場合、あらかじめ削除。
     * </pre>
     * 
     * @param ip 更新対象IP
     */
    public synchronized static void updateValidIps(String ip) {
        // Removing before inserting keeps at most one copy of each string, giving a newest-first
        // order without duplicates.
        if (validIps.contains(ip)) {
            validIps.remove(ip);
        }

        try {
            // If inserting at the front throws, the address is appended at the end instead; a
            // failure of both is only logged. This method and sort are both static synchronized,
            // so they lock the class and sort never reads the list mid-update.
            validIps.add(0, ip);
        } catch (Throwable t) {
            try {
                validIps.add(ip);
            } catch (Throwable e) {
            	AuthenticationLog.debug("[updateValidIps] fail to add ip.");
            }
        }
        AuthenticationLog.debug("[updateValidIps] validIps: " + validIps);
    }

}
