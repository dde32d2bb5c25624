package jp.co.velralio.xgp.sdip.plugin.output.toemail.customclient;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import jp.co.velralio.xgp.sdip.plugin.output.toemail.util.CustomSSLFactory;

/**
 * 
 * <p>
 * SSLSocketFactoryを取得することができます。
 * </p>
 * 
 */
public class SSLFactoryBuilder implements CustomSSLFactory {

    /**
    *
    * {@inheritDoc}
    */
    public SSLSocketFactory getDefault() {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
    *
    * {@inheritDoc}
    */
    public SSLSocketFactory customKeyStore(final String keyStoreName, final String keyStorePwd) throws IOException,
            GeneralSecurityException {

        // Key managers are loaded first; a wrong file or password fails here before any context
        // exists.
        KeyManager[] km = this.getKeyManagers(keyStoreName, keyStorePwd);

        // Default trust managers are used
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(km, null, null);
        return sc.getSocketFactory();
    }

    /**
    *
    * {@inheritDoc}
    */
    public SSLSocketFactory customTrustKeyStore(final String keyStoreName, final String keyStorePwd,
            final String trustStoreName, final String trustStorePwd) throws IOException, GeneralSecurityException {

        TrustManager[] tm = this.getTrustManagers(trustStoreName, trustStorePwd);
        KeyManager[] km = this.getKeyManagers(keyStoreName, keyStorePwd);

        // Add custom trust manager
        SSLContext sc = SSLContext.getInstance("SSL");
        // The trust store is read before the key store, so a bad trust store is reported even when
        // the key store is also bad.
        sc.init(km, tm, null);
        return sc.getSocketFactory();
    }

    /**
     * 
     * <p>
     * Loads the key managers from a JKS key store file.
     * </p>
     * 
     * @param keyStoreName keyStoreName
     * @param keyStorePwd keyStorePwd
     * @return KeyManager[]
     * @throws IOException IOException
     * @throws GeneralSecurityException GeneralSecurityException
     */
    protected KeyManager[] getKeyManagers(final String keyStoreName, final String keyStorePwd) throws IOException,
            GeneralSecurityException {
        String algorithm = KeyManagerFactory.getDefaultAlgorithm();
        KeyManagerFactory kmFact = KeyManagerFactory.getInstance(algorithm);
        // The stream is closed only when load succeeds; an exception from load leaves it open.
        FileInputStream fis = new FileInputStream(keyStoreName);
        KeyStore ks = KeyStore.getInstance("jks");
        // The same password both opens the store and unlocks its private keys, so each key must
        // share the store password.
        ks.load(fis, keyStorePwd.toCharArray());
        fis.close();
        kmFact.init(ks, keyStorePwd.toCharArray());
        return kmFact.getKeyManagers();
    }

    /**
     * 
     * <p>
     * Loads the trust managers from a JKS trust store file.
     * </p>
     * 
     * @param trustStoreName trustStoreName
     * @param trustStorePwd trustStorePwd
     * @return TrustManager[]
     * @throws IOException IOException
     * @throws GeneralSecurityException GeneralSecurityException
     */
    protected TrustManager[] getTrustManagers(final String trustStoreName, final String trustStorePwd)
            throws IOException, GeneralSecurityException {
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmFact = TrustManagerFactory.getInstance(algorithm);
        FileInputStream fis = new FileInputStream(trustStoreName);
        KeyStore ks = KeyStore.getInstance("jks");
        ks.load(fis, trustStorePwd.toCharArray());
        fis.close();
        // Only certificates are read from a trust store, so no key password is needed.
        tmFact.init(ks);
        return tmFact.getTrustManagers();
    }

}
