/*
 * Builds and validates a PKIX certificate path for a given certificate, anchored at the trusted
 * entries of a key store. Without a supplied key store, the constructor fills an empty in-memory
 * one from the certificates KeyStoreWrapper lists. buildCertPath checks revocation and sets no
 * path-length limit. It evaluates validity at the date set with setDate, or at the current time
 * when none is set.
 */
package jp.co.velralio.xgp.sdip.util.smtp.smime;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.Certificate;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

public class SMimeCertPathBuilder {
    static {
        // Lets the JDK PKIX revocation check fetch CRLs from the distribution points named in
        // certificates; set once when the class loads, for the whole JVM.
        System.setProperty("com.sun.security.enableCRLDP", "true");
    }
    private KeyStore keyStore;
    private Date date;
    public SMimeCertPathBuilder() {
        this(null);
    }
    public SMimeCertPathBuilder(KeyStore keyStore) {
        try {
            if (keyStore == null) {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store that can then receive certificate
                // entries.
                keyStore.load(null, null);
                List aliases = KeyStoreWrapper.aliases();
                for (Iterator i = aliases.iterator(); i.hasNext(); ) {
                    String alias = (String)i.next();
                    Certificate cert = KeyStoreWrapper.getCertificate(alias);
                    if(cert != null) {
                    	// Only trusted-certificate entries are added; aliases with no certificate
                    	// are skipped.
                    	keyStore.setCertificateEntry(alias, cert);
                    }
                }
            }
            this.keyStore = keyStore;
        } catch (Exception e) {
            // DEBUG
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
    }
    public Date getDate() {
        return date;
    }
    public void setDate(Date date) {
        this.date = date;
    }
    public PKIXCertPathBuilderResult buildCertPath(X509Certificate signCert) throws KeyStoreException, CertPathBuilderException {
        try {
            X509CertSelector selector = new X509CertSelector();
            selector.setCertificate(signCert);
            // Throws InvalidAlgorithmParameterException when the store holds no trusted
            // certificate, which is reported below as IllegalStateException.
            PKIXBuilderParameters params = new PKIXBuilderParameters(keyStore, selector);
            params.setRevocationEnabled(true);
            // -1 removes any limit on the number of intermediate certificates.
            params.setMaxPathLength(-1);
            params.setDate(date);
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
            return (PKIXCertPathBuilderResult)builder.build(params);
        } catch (InvalidAlgorithmParameterException e) {
            // DEBUG
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            // DEBUG
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage());
        }
    }
}
