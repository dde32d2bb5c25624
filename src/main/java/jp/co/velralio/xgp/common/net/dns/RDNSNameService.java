/*
 * Acts as the invocation handler behind a proxy of the platform NameService interface, delegating
 * to the JDK's DNSNameService. Reverse lookups pass straight through. Forward lookups are refused
 * with UnknownHostException unless IPAddressUtil has a validator for the host. Otherwise the
 * delegate's result is reordered by prioritizeValidAddress so that an address passing the
 * connection check comes first. Calls are dispatched by method name and return type, compared
 * against Class objects loaded in the static initializer.
 */
package jp.co.velralio.xgp.common.net.dns;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

import sun.net.spi.nameservice.NameService;
import sun.net.spi.nameservice.dns.DNSNameService;

public class RDNSNameService implements InvocationHandler {
	
	/** Log4J(Log4J category object) */
	private static Logger log = Logger.getLogger(RDNSNameService.class);
	private NameService 	nameService;

	/**
	 * コンストラクタを生成します:<br>
	 * 物理DNSサーバーより接続される、ここでNameServerインタフェースの機能を実装。
	 */
	public RDNSNameService() throws Exception {
		nameService = new DNSNameService();
	}
	
	/**
	 * 物理DNSが与えられたnameServerIpAddress（アドレスin byte format）に対してdomain nameの確認をします。<br>
	 * @param nameServerIpAddress ip address (in byte format)
	 * @return domain name
	 */
	public String getHostByAddr(byte[] nameServerIpAddress) throws UnknownHostException {
		return nameService.getHostByAddr(nameServerIpAddress);
	}
	
	public InetAddress[] lookupAllHostAddrJDK6(String host) throws UnknownHostException {
		
		// contains also triggers the one-time validator setup, so a host not named in
		// configuration is refused before any DNS query is made.
		if (!IPAddressUtil.contains(host)) {
			log.info("No support host:" + host);
			throw new UnknownHostException("rdns do not support the host: " + host);
		}
		log.info("support host:" + host);
		
		InetAddress[] addresses = null;

        try {
            Class c = nameService.getClass();
            // The delegate's method is looked up at run time by name with one String parameter;
            // the call needs stringClass, set in the static initializer.
            Method lookupAllHostAddrMethod = c.getMethod("lookupAllHostAddr", new Class[]{stringClass});
            addresses = (InetAddress[])lookupAllHostAddrMethod.invoke(nameService, new Object[]{host});
        } catch (SecurityException e) {
            log.info("SecurityException occurred. " + e.getMessage());
            throw new SecurityException(e);
        } catch (NoSuchMethodException e) {
        	throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An UnknownHostException from the delegate is unwrapped and rethrown unchanged so
            // callers see an ordinary lookup failure; any other target exception becomes a
            // RuntimeException.
            if (e.getTargetException() instanceof UnknownHostException) {
                throw (UnknownHostException)e.getTargetException();
            }
            throw new RuntimeException(e);
        }
        
        // Reorders the array in place, and that same array is returned.
        IPAddressUtil.prioritizeValidAddress(addresses, host);
        
        return addresses;
	}
	
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			if (method.getName().equals("getHostByAddr")) {
				return getHostByAddr((byte[])args[0]);
			} else if (method.getName().equals("lookupAllHostAddr")) {
				Class clazz = method.getReturnType();
				// Only the variant returning InetAddress[] is served; a byte[][] return type, like
				// any other method name, falls through to the IllegalArgumentException at the end.
				if (clazz.equals(inetAddressArrayClass)) {
					return lookupAllHostAddrJDK6((String)args[0]);
				} else if (clazz.equals(byteArrayArrayClass)) {
					// byte[][]を返す形式は未サポート.
				}
			} 
		} catch(Throwable e) {
			// Errors are logged and rethrown as they are.
			log.info("RDNSNameService: Unexpected error."+e.getMessage());
			throw e;
		} 
		throw new IllegalArgumentException("Unknown function name or arguments.");
	}

	// リフレクションで使用するクラス
	private static Class ownClass = null;
	private static Class stringClass = null;
	private static Class inetAddressArrayClass = null;
	private static Class byteArrayArrayClass = null;
	
	static {
		// A missing class becomes NoClassDefFoundError through classForName, failing class
		// initialization; the logger is also reassigned from the loaded class object.
		ownClass = classForName("jp.co.velralio.xgp.common.net.dns.RDNSNameService");
		log = Logger.getLogger(ownClass);
		stringClass = classForName("java.lang.String");
		inetAddressArrayClass = classForName("[Ljava.net.InetAddress;");
		byteArrayArrayClass = classForName("[[B");
	}
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
