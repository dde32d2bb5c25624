/*
 * Hands out SSL socket factories and reads entries of the trust store. The config key
 * common.security.ssl.blind-ssl picks between factories built from TrustStore's key store and the
 * Easy factories. usesJava5Context, which tests a system property, picks the 5 or 3 variant of
 * each class, and both checks are made again on every call. The certificate methods fetch
 * certificates by alias from TrustStore and flatten each into a four-string array. The
 * confidential-file methods pass straight through to SecurityFiles.
 */
package jp.co.velralio.xgp.common.security;

import com.novell.ldap.util.DN;

import java.io.File;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import jp.co.velralio.xgp.common.util.SystemConfig;

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * キーストアラッパーです。
 */
public class KeyStoreWrapper
{
    public KeyStoreWrapper()
    {
    }

    /**
     * SSL ソケットファクトリを獲得します。
     * 
     * @return SSL ソケットファクトリ
     */
    public static SSLSocketFactory getSSLSocketFactory()
    {
        // Stays null when any step below throws, and null is then returned, so callers learn
        // nothing about the reason for a failure.
        SSLSocketFactory r = null;
        try
        {
            if (!SystemConfig.getBoolean("common.security.ssl.blind-ssl", false))
            {
                KeyStore ks = TrustStore.getKeyStore2();

                // The class is loaded by name, so only the one chosen here is resolved; a class
                // that cannot be loaded throws, which is caught below.
                Class clazz = Class.forName(usesJava5Context()
                    ? "jp.co.velralio.xgp.common.security.SSLContext5":
                    "jp.co.velralio.xgp.common.security.SSLContext3");

                // The first parameter type is the key store's runtime class, so the method found
                // must declare exactly that class; a null key store throws here and yields null.
                Class[] paramType = new Class[] { ks.getClass(), String.class};
                Method method = clazz.getDeclaredMethod("getSSLSocketFactory", paramType);
                Object[] param = new Object[] { ks, KeyStoreBase.getPassword()};
                // The null receiver works only for a static method; a result of the wrong type
                // fails the cast, which is also caught.
                SSLSocketFactory ssf = (SSLSocketFactory)method.invoke(null, param);
                r = ssf;
            }
            else
            {
                // In blind mode the factory comes from the Easy classes, and neither the key store
                // nor the password is used.
                if (usesJava5Context())
                {
                    EasySecureProtocolSocketFactory5 easy = new EasySecureProtocolSocketFactory5();
                    r = easy.getSocketFactory();
                }
                else
                {
                    EasySecureProtocolSocketFactory3 easy = new EasySecureProtocolSocketFactory3();
                    r = easy.getSocketFactory();
                }
            }
        }
        catch (Exception ex)
        {
            r = null;
        }
        return r;
    }

    private static boolean usesJava5Context()
    {
        // Any value of the property dsdk.dsdk.version, even an empty one, selects the 3 classes;
        // only its absence selects the 5 ones.
        return (null == System.getProperty("dsdk.dsdk.version"));
    }

    /**
     * SSL ソケットファクトリを獲得します。
     * HttpClient用です。
     * 
     * @return SSL ソケットファクトリ
     */
    public static SecureProtocolSocketFactory getSSLSocketFactoryHC()
    {
        // Unlike getSSLSocketFactory, this constructs the factory directly and passes it no key
        // store or password.
        if (!SystemConfig.getBoolean("common.security.ssl.blind-ssl", false))
        {
            // common.security.ssl.blind-ssl が設定されてなければ
            // XGSSLProtocolSocketFactory でなければならない。
            if (usesJava5Context())
            {
                return new XGSSLProtocolSocketFactory5();
            }
            return new XGSSLProtocolSocketFactory3();
        }

        // Blind SSL 有効となっています。
        return newBlindFactory();
    }

    /**
     * SSL ソケットファクトリを獲得します。
     * HttpClient用です。証明書の検証を省く場合は Blind SSL のファクトリを返します。
     * 
     * @param skipCertCheck 証明書の検証を省く場合 true
     * @return SSL ソケットファクトリ
     */
    public static SecureProtocolSocketFactory getSSLSocketFactoryHC(boolean skipCertCheck)
    {
        // False still defers to the config key, so blind mode can come from configuration; true
        // forces it.
        if (!skipCertCheck)
        {
            return getSSLSocketFactoryHC();
        }
        return newBlindFactory();
    }

    /** Blind SSL（証明書の検証を省く）のファクトリ */
    private static SecureProtocolSocketFactory newBlindFactory()
    {
        if (usesJava5Context())
        {
            return new EasySecureProtocolSocketFactory5();
        }
        return new EasySecureProtocolSocketFactory3();
    }

    /**
     * エイリアスの一覧を獲得します。
     * 
     * @return エイリアスの一覧
     */
    public static List aliases() throws KeyStoreException
    {
        return TrustStore.listUserAliases();
    }

    /**
     * エイリアスで証明書を取得します。
     * 
     * @param alias エイリアス
     */
    public static Certificate getCertificate(String alias) throws KeyStoreException
    {
        return TrustStore.getCertificate(alias);
    }

    /**
     * 属性を獲得します。
     * 
     * @param alias エイリアス
     * @return 属性配列
     */
    public static String[] getCertificateProps(String alias)
    {
        try
        {
            // A missing alias gives null, and so does any exception, including a certificate that
            // is not X.509.
            Certificate cert = TrustStore.getCertificate(alias);
            if (null == cert)
            {
                return null;
            }
            // The order is alias, the issuer's first RDN, the subject's first RDN, and the expiry
            // as epoch milliseconds in decimal, for example "1700000000000".
            String[] r = new String[4];
            r[0] = alias;
            r[1] = getFirstRdn(((X509Certificate)cert).getIssuerDN().getName());
            r[2] = getFirstRdn(((X509Certificate)cert).getSubjectDN().getName());
            r[3] = "" + ((X509Certificate)cert).getNotAfter().getTime();
            return r;
        }
        catch (Exception ignore)
        {
            return null;
        }
    }

    /**
     * 属性を獲得します。
     * 
     * @param aliases エイリアスの一覧
     * @return 属性配列の一覧
     */
    public static List getCertificateProps(List aliases)
    {
        // Aliases with no certificate are skipped, so the result can be shorter than the input; an
        // exception, such as from a non-String element, ends the loop but keeps the arrays
        // gathered so far.
        List r = new ArrayList();
        try
        {
            for (int i = 0; i < aliases.size(); ++i)
            {
                String[] s = getCertificateProps((String)aliases.get(i));
                if (null != s)
                {
                    r.add(s);
                }
            }
        }
        catch (Exception ignore)
        {
        }
        return r;
    }

    /**
     * 属性を獲得します。
     * 
     * @return 属性配列の一覧
     */
    public static List getCertificateProps()
    {
        try
        {
            // Null here means the alias list could not be read, while an empty list means no alias
            // yielded properties.
            return getCertificateProps(aliases());
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * DN の最初の RDN を得ます。
     * 
     * @param dn DN
     * @return 最初の RDN
     */
    private static String getFirstRdn(String dn)
    {
        try
        {
            DN dnz = new DN(dn);
            // The first element of the exploded DN is taken; a DN with no RDNs gives the empty
            // string.
            String[] rdns = dnz.explodeDN(true);
            if (rdns.length > 0)
            {
                return rdns[0];
            }
            return "";
        }
        catch (Exception ex)
        {
            // When parsing fails, the whole DN string is returned unchanged.
            if (null != dn)
            {
                return dn;
            }
            return "";
        }
    }

    /**
     * 機密保持ファイルの一覧を獲得します。
     * 
     * @return 機密保持ファイルの一覧
     */
    public static List getConfidentialList()
    {
        return SecurityFiles.listFileNames();
    }

    /**
     * ファイルを抽出します。
     * 
     * @param fileName ファイル名
     * @return ファイル
     */
    public static File getConfidentialFile(String fileName)
    {
        return SecurityFiles.exportFile(fileName);
    }
}
