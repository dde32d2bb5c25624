package jp.co.velralio.xgp.common.net.dns;

import java.lang.reflect.Proxy;

import sun.net.spi.nameservice.NameService;
import sun.net.spi.nameservice.NameServiceDescriptor;

/**
 * Registers the proxy-based name service under provider "ricohdns" with type "dns".
 */
public class RDNSNameServiceDescriptor implements NameServiceDescriptor 
{
	private static NameService nameServiceInstance;
	private static Class nameServiceClass;

	static {
		nameServiceClass = classForName("sun.net.spi.nameservice.NameService");
	}

	/** 
	 * 物理DNSとの関連のService IFを実装します：<br>
	 * @return name server 
	 */
	public NameService createNameService() throws Exception {
		// Lazy creation without synchronization; two concurrent first calls can each build an
		// instance, and the last one assigned wins.
		if (nameServiceInstance == null) {
			nameServiceInstance = 
				(NameService)Proxy.newProxyInstance(
						nameServiceClass.getClassLoader(), 
						new Class[]{nameServiceClass},
						new RDNSNameService());
		}
		return nameServiceInstance;
	}

	/** 
	 * Service Provider Nameを取得します。：<br>
	 * @return Service Provider名
	 * @exception なし
	 */
	public String getProviderName() {
		return "ricohdns";
	}

	/**
	 * Returns the type of the name service. It can be either "file" or "dns".
	 */
	public String getType() {
		return "dns";
	}
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
