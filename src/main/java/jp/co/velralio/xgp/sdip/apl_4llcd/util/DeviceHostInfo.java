/*
 * Caches the device's IP address, host name and domain name in static fields guarded by one lock.
 * load reads the address from DeviceInfo and reverse-resolves it. If the result is a name rather
 * than an address literal, load splits it at its first dot into host and domain. The getters
 * return copies of the cached values, or an empty string while a field is still null.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.util;

import java.net.InetAddress;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.common.uc.DeviceInfo;

/**
 * デバイスのホスト情報を保持するクラス
 * 
 */
public class DeviceHostInfo {

	/** IPアドレス */
	private static String address;
	/** デバイスに設定されているホスト名 */
	private static String name;
	/** デバイスに設定されているドメイン名 */
	private static String domain;
	private static final Object lock = new Object();

	/**
	 * IPアドレスを返却する。
	 */
	public static String getAddress() {
		synchronized (lock) {
			if (address != null) {
				return new String(address);
			} else {
				return "";
			}
		}
	}

	/**
	 * ホスト名を返却する。
	 */
	public static String getName() {
		synchronized (lock) {
			if (name != null) {
				return new String(name);
			} else {
				return "";
			}
		}
	}

	/**
	 * ドメイン名を返却する。
	 */
	public static String getDomain() {
		synchronized (lock) {
			if (domain != null) {
				return new String(domain);
			} else {
				return "";
			}
		}
	}

	/**
	 * DeviceHostInfoを読み込む。
	 *  
	 */
	public static void load() {
		// まず、ipアドレスのみを取得する
		String tmp_address = DeviceInfo.getInstance().getHostAddress();
		
		// If resolution fails these stay empty, so the empty name is not an address and has no
		// dot, and load stores the address with an empty name and domain.
		String tmp_name = "";
		String domainName = "";
		{
			// ホスト名を解決する
			try {
				tmp_name = InetAddress.getByName(tmp_address).getHostName();
			} catch (Exception e) {
			}
			String ipAddress = tmp_name;
			boolean isIpAddress = true;
			
			// すでにIPアドレスに変化している場合
			int position;
			
			// IPv6形式のアドレスである場合
			position = ipAddress.indexOf(":");
			// A colon marks an IPv6 literal, meaning resolution returned the address itself rather
			// than a name, so nothing is split.
			if (position != -1) {
				isIpAddress = true;
			} else {
				// IPv4形式のアドレスである場合
				StringTokenizer st = new StringTokenizer(ipAddress, ".");
				if (st.countTokens() != 4) {
					isIpAddress = false;
				} else {
					isIpAddress = isNumeric(st, 10);
				}
			}
			
			if (!isIpAddress) {
				// IPアドレスでない場合
				position = tmp_name.indexOf('.');
				if(position != -1) {
					domainName = tmp_name.substring(position + 1);
					// For example "printer.example.com" becomes name "printer" and domain
					// "example.com".
					tmp_name = tmp_name.substring(0, position);
				}
			}
		}
		
		// The three fields are replaced inside one synchronized block, so no getter can run
		// between the assignments.
		synchronized (lock) {
			address = tmp_address;
			name = tmp_name;
			domain = domainName;
		}
	}
	
	/**
	 * 指定した基数の数値であるかどうか
	 * 
	 * @param st 判定するトークン
	 * @param nRadix 基数
	 * @return すべて数値の場合true
	 */
	private static boolean isNumeric(StringTokenizer st, int nRadix) {
		// Any token that does not parse in the given radix, including an empty or out-of-range
		// one, makes the result false.
		boolean numeric = true;
		try {
			while (st.hasMoreTokens()) {
				Integer.parseInt(st.nextToken(), nRadix);
			}
		} catch (Exception ex) {
			numeric = false;
		}
		return numeric;
	}
}
