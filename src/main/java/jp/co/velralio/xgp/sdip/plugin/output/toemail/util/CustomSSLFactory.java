package jp.co.velralio.xgp.sdip.plugin.output.toemail.util;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocketFactory;

/**
 * 
 * <p>
 * SSLSocketFactoryを取得することができます。
 * </p>
 * 
 */
public interface CustomSSLFactory {

    /**
     * 
     * <p>
     * SSL無し、証明書無しの場合、デフォルトの Socket Factory を取得します。
     * </p>
     * 
     * @return SSLSocketFactory SSLソケットのファクトリークラス
     */
    SSLSocketFactory getDefault();

    /**
     * <p>
     * Creates a socket factory using the given key store.
     * </p>
     *
     * @param keyStoreName keyStoreName
     * @param keyStorePwd keyStorePwd
     * @return SSLSocketFactory SSLSocketFactory
     * @throws IOException IOException
     * @throws GeneralSecurityException GeneralSecurityException
     */
    SSLSocketFactory customKeyStore(final String keyStoreName, final String keyStorePwd) throws IOException,
            GeneralSecurityException;

    /**
     * <p>
     * Creates a socket factory using the given key store and trust store.
     * </p>
     *
     * @param keyStoreName keyStoreName
     * @param keyStorePwd keyStorePwd
     * @param trustStoreName trustStoreName
     * @param trustStorePwd trustStorePwd
     * @return SSLSocketFactory SSLSocketFactory
     * @throws IOException IOException
     * @throws GeneralSecurityException GeneralSecurityException
     */
    SSLSocketFactory customTrustKeyStore(final String keyStoreName, final String keyStorePwd,
            final String trustStoreName, final String trustStorePwd) throws IOException, GeneralSecurityException;

}
