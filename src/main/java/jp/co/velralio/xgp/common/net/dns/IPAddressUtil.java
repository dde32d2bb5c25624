/*
 * Moves the first address accepted by a host's registered validator to the front of a resolved
 * address list. Validators sit in a synchronized map keyed by host string, filled through
 * addAddressValidator. Both the reorder and the lookup first run the one-time
 * TCPConnectionValidator setup, which registers hosts from configuration. A host with no validator
 * leaves the array untouched.
 */
package jp.co.velralio.xgp.common.net.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IPAddressUtil
{
	//Key:host Value:AddressValidator
	private static Map validators = Collections.synchronizedMap(new HashMap());
	
	/**
	 * 選択した物理アドレス（InetAddress）をon-linkのアドレスに上げます。<br> 
	 * @param addresses アドレスリストボジの長さがないと、このメソッドで処理しなく、何もしない。 
	 * @param host DNSサーバーのホスト
	 * @see { #addAddressValidator(String host, AddressValidator validator) }
	 */
	static void prioritizeValidAddress(Object[] addresses, String host) {
		if (null == addresses || 1 > addresses.length){
			return;
		}
		
		String hostName = host;

		// ここでアドレスはvalidationが存在するときだけ、
		// これ以下はhostNameに対して、接続性試験の準備。
		TCPConnectionValidator.initialize(); // validatorをinitialize（一回しかしない）
		
		AddressValidator validator = null;
		if ((validator = (AddressValidator)validators.get(hostName)) == null) {
			return;
		}
		
		// IPリストを接続性（connectivity）試験しながら。。。
		for (int i = 0; i < addresses.length; i++) {
			// Elements are read as InetAddress only when the array's runtime type is
			// InetAddress[]; otherwise each is a raw address byte array, and one getByAddress
			// rejects stays null and is still passed to the validator.
			InetAddress address = null;
			// InetAddress配列で使う
			if (addresses instanceof InetAddress[]) {
				address = (InetAddress)addresses[i];
			} 
			// そうでなければIPのbyte配列で使う
			else {
				try {
					address = InetAddress.getByAddress((byte[])addresses[i]);
				} catch (UnknownHostException e) {
					// 変換できない場合はnullのままvalidatorに渡す
				}
			}
			
			// The scan stops at the first valid address and swaps it with index 0, so at most two
			// elements move: [a,b,c] with only c valid becomes [c,b,a], and later entries are
			// never tested.
			if (validator.isValid(address)) {
				// 有効なアドレスを配列の先頭と入れ替える
				if (i != 0) {
					Object temp = addresses[0];
					addresses[0] = addresses[i];
					addresses[i] = temp;
				}
				break;
			}
		}
	}
	
	/**
	 * @param host DNSサーバーのホスト
	 * @return true or false.
	 */
	public static boolean contains(String host) {
		TCPConnectionValidator.initialize(); // 一回しかしない
		// Setup runs first, so hosts named in configuration are already registered when the key
		// set is checked.
		return validators.keySet().contains(host);
	}
	
	/**
	 * @param host DNSサーバーのホスト
	 * @param validator DNSサーバーのIPリストを接続性確認
	 * @see { #prioritizeValidAddress(Object[] addresses, String host) }
	 */
	public static void addAddressValidator(String host, AddressValidator validator) {	
		validators.put(host, validator);
	}

	public static class DefaultAddressValidator implements AddressValidator {
		public boolean isValid(InetAddress address) {
			if (address == null) {
				return false;
			}
			
			try {
				// Waits up to 10000 ms; any exception is treated as unreachable.
				return address.isReachable(10000);
			} 
			catch (Exception e) {
				return false;
			}
		}
	}
	
}
