package jp.co.velralio.xgp.common.net.dns;

import java.net.InetAddress;

/**
 * Decides whether a resolved address should be moved to the front of a lookup result.
 */
public interface AddressValidator
{
	/**
	 * @param address 指定のInetAddress
	 * @return true or false. 
	 */
	boolean isValid(InetAddress address);
}
