/*
 * Treats an address as valid when a TCP connect to it on a fixed port succeeds within a configured
 * timeout, caching each outcome under the address's string form so repeat checks skip the network.
 * initialize reads configuration once, replaces both caches and registers validators for the
 * configured hosts in IPAddressUtil. isValid calls initialize each time and returns false until
 * setup has succeeded. The timeout and both caches are static, so all instances share them
 * whatever their port.
 */
package jp.co.velralio.xgp.common.net.dns;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import jp.co.velralio.xgp.common.cache.Cache;
import jp.co.velralio.xgp.common.cache.SimpleCache;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemConfig;
import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.log4j.Logger;

public class TCPConnectionValidator implements AddressValidator
{
	/** 
	 * Log4J(Log4J category object) 
	 */
	private static Logger log = Logger.getLogger(TCPConnectionValidator.class);
	/**
	 * Defaults hold until initialize reads configuration: a 5000 ms connect timeout, successes
	 * kept 30000 ms and failures 600000 ms, the second SimpleCache argument being the term.
	 */
	private static volatile int connectionTimeout = 5000;
	private static Cache successCache = new SimpleCache(100, 30000L, false);
	private static Cache failCache = new SimpleCache(100, 600000L, false);
	/**
	 * Set only after a complete setup; a missing GlobalConfiguration instance or any exception
	 * leaves it false, so the next call tries again.
	 */
	private static volatile boolean initialized = false;
	
	final private int port;
	
	/**
	 * TCPConnectionValidatorを初期化します：<br> 
	 * 接続Timeout, TCP数量・サイズ、固定のDNS有効IPアドレスをキャッシング、Timeoutを参照する。<br>
	 * @return 初期化済みならtrue
	 */
	static synchronized boolean initialize() {
		if (initialized) {
			return true; // if once been initialized done, do nothing.
		}
		
		try {
			Object obj = InstanceProvider.getInstance("GlobalConfiguration");
			if (null == obj) { // instance on Conf. area.
				return false; 
			}
			
			// get host list from configuration(some addresses can be arrayed) setting to <host:port>.
			String[] hosts = SystemConfig.getStringArray(
				"common.rdns-nameservice.tcp-connection.hosts", new String[]{});
			
			connectionTimeout = (int)SystemConfig.getLong(
					"common.rdns-nameservice.tcp-connection.connectionTimeout", 5000L);
			long ttlSuccess = SystemConfig.getLong(
					"common.rdns-nameservice.tcp-connection.successCacheTerm", 30000L);
			// New caches replace the old ones, so outcomes recorded before setup finishes are
			// dropped.
			successCache = new SimpleCache(100, ttlSuccess, false);
			long ttlFail = SystemConfig.getLong(
					"common.rdns-nameservice.tcp-connection.failCacheTermt", 600000L);
			failCache = new SimpleCache(100, ttlFail, false);
			//default tcp port:88
			final TCPConnectionValidator tcpValidator = new TCPConnectionValidator(88);
			// set AddressValidator <Hosts, Ports>
			for (int i = 0; i < hosts.length; i++) { 
				// Entries are host or host:port, split at the last colon: "ns1:53" gives host
				// "ns1" on port 53. A port that fails to parse keeps 88, an entry with an empty
				// host such as ":53" is skipped, and entries without a colon share the single
				// validator on port 88.
				int p =  hosts[i].indexOf(":");
				if (-1 != p) {
					String h = hosts[i].substring(0, hosts[i].lastIndexOf(":"));
					String portStr = hosts[i].substring(hosts[i].lastIndexOf(":") + 1, hosts[i].length());
					int port = 88; // default tcp port: 88
					try {
						port = Integer.parseInt(portStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null == h || "".equals(h)) {
						continue;
					}
					IPAddressUtil.addAddressValidator(h, new TCPConnectionValidator(port));
				} else if (null != hosts[i] && !"".equals(hosts[i])) {
					IPAddressUtil.addAddressValidator(hosts[i], tcpValidator); // ★default
				} 
			}
			
			log.info("TCPConnectionValidator has been initialized. : " + Arrays.asList(hosts));
			SystemLog.writeInfo("", "", "TCPConnectionValidator", "initialize"
				, 0
				, "TCPConnectionValidator has been initialized. : " + Arrays.asList(hosts));
			
			initialized = true;
			
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
			log.info("initialize fail. " + t.getMessage());
			return false;
		}
	}
	
	public TCPConnectionValidator(int port)
	{
		this.port = port;
	}
	
	/**
	 * 指定のInetAddressの有効性を（アドレス＋port）へのTCP接続でcheckします。
	 * @return true(有効性) or false(無効性).
	 */
	public boolean isValid(InetAddress address)	{
		if (!initialize()) {
			return false;  // cannnot be done below 
		}
		
		if (null == address) {
			return false;
		}
		
		String cacheHit = null;
		// Success is checked before failure, so an address present in both caches counts as valid.
		if (null != (cacheHit = (String)successCache.get(address.getHostAddress()))) {
			log.info("Success cache found: " + address + ":" + port);
			return true;
		}
		if (null != (cacheHit = (String)failCache.get(address.getHostAddress()))) {
			log.info("Fail cache found: " + address + ":" + port);
			return false;
		}
		
		Socket socket = null;
		try {
			InetSocketAddress targetAddress = new InetSocketAddress(address, port);
	        socket = new Socket();
	        // Only the connect is attempted; nothing is sent, and the socket is closed in finally
	        // whatever happens.
	        socket.connect(targetAddress, connectionTimeout);
			
	        log.info("Connection Check Success: " + address + ":" + port);
	        successCache.put(address.getHostAddress(), "true");
			
			return true;
		}
		catch (Throwable e) { //Timeout also
			e.printStackTrace();
			log.info("Connection Check Faild: " 
				+ address + ":" + port + " : " + e.getMessage());
			failCache.put(address.getHostAddress(), "false");
			return false;
		} 
		finally {
			try {
				if (null != socket) {
					socket.close();
				}
			} catch (Exception e) { 
				// close時の例外は無視する
			}
		}
	}
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	private static Class ownClass = null;
	
	static {
		// The logger is set again from the class object; classForName turns a missing class into
		// NoClassDefFoundError.
		ownClass = classForName("jp.co.velralio.xgp.common.net.dns.TCPConnectionValidator");
		log = Logger.getLogger(ownClass);
	}
}
