/*
 * Builds an SSLSocketFactory from one KeyStore that supplies both the client keys and the trusted
 * certificates. getSSLSocketFactory runs three steps in order: key managers from the store and
 * password, trust managers from the same store, then an SSLContext set up with both. Each helper
 * turns a library failure into null. The next step rejects that null with a NullPointerException,
 * which the outer catch turns into a null result.
 */
package jp.co.velralio.xgp.common.security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

/**
 * javax.net.ssl API（旧 com.sun.net.ssl と同じクラス名）を使用してSSLソケットファクトリーを作成するクラス。<br>
 */
public class SSLContext3 {

	/**
	 * SSLソケットファクトリーへのアクセス。
	 * 作成できない場合はnullを返す。
	 *
	 * @param keyStore 鍵ストア
	 * @param keyStorePassword 暗号パスワード
	 * @return SSLソケットファクトリー
	 */
	public static SSLSocketFactory getSSLSocketFactory(KeyStore keyStore,
			String keyStorePassword) {
		SSLSocketFactory socketFactory = null;
		try {
			SSLContext3 ctx = new SSLContext3();
			KeyManager[] keyManagers = createKeyManagers(keyStore, keyStorePassword);
			TrustManager[] trustManagers = createTrustManagers(keyStore);
			SSLContext sslContext = createSSLContext(keyManagers, trustManagers);
			socketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
		}
		// Any failure ends here as null, so callers must check for it; for example a null
		// keyStore, or a wrong password that makes the key manager step return null.
		return socketFactory;
	}

	/**
	 * KeyManager[]作成
	 *
	 * @param keyStore 鍵ストア
	 * @param keyStorePassword 暗号パスワード
	 * @return KeyManager[]
	 */
	private static KeyManager[] createKeyManagers(KeyStore keyStore,
												  String keyStorePassword) {

		if (keyStore == null || keyStorePassword == null) throw new NullPointerException();

		KeyManagerFactory keyManagerFactory = null;
		try {
			keyManagerFactory = KeyManagerFactory
					.getInstance("SunX509");
			// The password unlocks the private keys held in the store; a mismatch makes init
			// throw, and null is returned.
			keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
		} catch (Exception e) {
			return null;
		}
		return keyManagerFactory.getKeyManagers();
	}

	/**
	 * TrustManager[]作成
	 *
	 * @param keyStore 鍵ストア
	 * @return TrustManager[]
	 */
	private static TrustManager[] createTrustManagers(KeyStore keyStore) {

		if (keyStore == null) throw new NullPointerException();

		TrustManagerFactory trustManagerFactory = null;
		try {
			trustManagerFactory = TrustManagerFactory
					.getInstance("SunX509");
			// The same store that held the client keys now supplies the certificates used to check
			// the peer.
			trustManagerFactory.init(keyStore);
		} catch (Exception e) {
			return null;
		}
		return trustManagerFactory.getTrustManagers();
	}

	/**
	 * SSLContext作成
	 *
	 * @param keyManagers KeyManager[]
	 * @param trustManagers TrustManager[]
	 * @return SSLContext
	 */
	private static SSLContext createSSLContext(KeyManager[] keyManagers,
			TrustManager[] trustManagers) {

		// A null here means an earlier factory step failed; the exception is caught by
		// getSSLSocketFactory.
		if (keyManagers == null || trustManagers == null)
			throw new NullPointerException();

		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
			sslContext.init(keyManagers, trustManagers, SecureRandom
					.getInstance("SHA1PRNG"));
		} catch (Exception e) {
			return null;
		}
		return sslContext;
	}
}
