/*
 * Builds an SSLSocketFactory from a single KeyStore that supplies both the client's own keys and
 * the certificates it trusts. The static entry point creates a new instance and runs three steps
 * in order: key managers from the keystore and passphrase, trust managers from the same keystore,
 * then an SSLContext initialised with both and a SHA1PRNG SecureRandom. Each private step returns
 * null when the provider lookup or initialisation throws. The entry point catches every exception,
 * so any failure along the chain ends in a null factory.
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
 * SSLコンテキスト（javax.net.ssl 使用）
 */
public class SSLContext3 {
	/**
	 * アルゴリズム - キーマネージャー
	 */
	private final String KM_ALGO = "SunX509";
	/**
	 * アルゴリズム - トラストマネージャー
	 */
	private final String TM_ALGO = "SunX509";
	/**
	 * プロトコル
	 */
	private final String PROTOCOL = "SSL";
	/**
	 * アルゴリズム - 擬似乱数
	 */
	private final String SR_ALGO = "SHA1PRNG";

	/**
	 * SSLソケットファクトリーをゲットします。
	 * @param ks キーストアイメージ
	 * @param passphrase パスフレーズ
	 * @return 成功時はSSLソケットファクトリー。それ以外は null。
	 */
	public static SSLSocketFactory getSSLSocketFactory(KeyStore ks, String passphrase) {
		// Stays null unless all three steps succeed, so callers must check the result for null.
		SSLSocketFactory sslSocketFactory = null;
		try {
			// The instance holds only the constant algorithm names, and nothing is cached between
			// calls.
			SSLContext3 sslc = new SSLContext3();
			KeyManager[] kma = sslc.getKeyManagers(ks, passphrase);
			TrustManager[] tma = sslc.getTrustManagers(ks);
			// A null manager array makes getSSLContext throw NullPointerException, and a null
			// context fails on getSocketFactory; both are caught below, leaving the result null.
			sslSocketFactory = sslc.getSSLContext(kma, tma).getSocketFactory();
		} catch(Exception e) {
		}
		return sslSocketFactory;
	}
	/**
	 * キーマネージャーを取得します。 
	 * @param ks キーストアイメージ
	 * @param passphrase パスフレーズ
	 * @return 成功時はキーマネージャー。それ以外は null。
	 */
	private KeyManager[] getKeyManagers(KeyStore ks, String passphrase) {
		// Null arguments raise here, before the try, instead of returning null; the caller's catch
		// absorbs them.
		if(null == ks || null == passphrase) {
			throw new NullPointerException();
		}
		KeyManagerFactory kmf = null;
		try {
			kmf = KeyManagerFactory.getInstance(KM_ALGO);
			// The passphrase unlocks the private keys in ks; if it is wrong, init throws and this
			// method returns null.
			kmf.init(ks, passphrase.toCharArray());
		} catch(Exception e) {
			return null;
		}
		return kmf.getKeyManagers();
	}
	/**
	 * トラストマネージャーを取得します。
	 * @param ks キーストアイメージ
	 * @return 成功時はトラストマネージャー。それ以外は null。
	 */
	private TrustManager[] getTrustManagers(KeyStore ks) {
		if(null == ks) {
			throw new NullPointerException();
		}
		TrustManagerFactory tmf = null;
		try {
			tmf = TrustManagerFactory.getInstance(TM_ALGO);
			// The same keystore that holds the keys is also used as the set of trusted
			// certificates.
			tmf.init(ks);
		} catch(Exception e) {
			return null;
		}
		return tmf.getTrustManagers();
	}
	/**
	 * SSLコンテキストを取得します。
	 * @param kma キーマネージャー配列
	 * @param tma トラストマネージャー配列
	 * @return 成功時はSSLコンテキスト。それ以外は null。
	 */
	private SSLContext getSSLContext(KeyManager[] kma, TrustManager[] tma) {
		if(null == kma || null == tma) {
			throw new NullPointerException();
		}
		SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance(PROTOCOL);
			// If the protocol or the random algorithm is unavailable, or init throws, the method
			// returns null instead of a context.
			ctx.init(kma, tma, SecureRandom.getInstance(SR_ALGO));
		} catch(Exception e) {
			return null;
		}
		return ctx;
	}
}
