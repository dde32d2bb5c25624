/*
 * Gives client code static access to the shared keystore: it builds SSL socket factories from it,
 * lists aliases and turns certificates into display rows. The choice between the 5 and 3 variants
 * of the SSL helpers depends only on whether the dsdk.dsdk.version system property is unset. Alias
 * and certificate lookups go through KeyStoreBase, and the confidential-file methods go straight
 * to ConfidentialFile.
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

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * クライアントアプリ向けラップクラス
 */
public class KeyStoreWrapper {

    /**
     * SSLソケットファクトリーをゲットします。
     * @return 成功時はSSLソケットファクトリー。それ以外は null。
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
        	// If the store cannot be loaded, ks is null, ks.getClass() throws, and the catch
        	// returns null.
        	KeyStore ks = KeyStoreBase.getKeyStore();
        	// getDeclaredMethod matches parameter types exactly, so the lookup uses the runtime
        	// class of ks together with String for the password.
        	Class[] paramTypes = new Class[]{ks.getClass(), String.class};
        	Object[] paramObjects = new Object[]{ks, KeyStoreBase.getPassword()};
        	String classname;
        	if(isJ2SE()) {
        		classname = "jp.co.velralio.xgp.common.security.SSLContext5";
        	} else {
        		classname = "jp.co.velralio.xgp.common.security.SSLContext3";
        	}
            // The helper class is loaded by name at run time, so only the variant chosen here must
            // be loadable; the method is invoked as static with a null target.
            Method m = Class.forName(classname).getDeclaredMethod("getSSLSocketFactory", paramTypes);
            return (SSLSocketFactory)m.invoke(null, paramObjects);
        } catch(Exception e) {
            return null;
        }
    }
    
    private static boolean isJ2SE() {
    	// Any value of this property, even an empty one, selects the non-J2SE variants.
    	String str = System.getProperty("dsdk.dsdk.version");
        return (null == str);
    }

    /**
     * SSLソケットファクトリーをゲットします。 (HttpClient用)
     * @return 成功時はSSLソケットファクトリー。それ以外は null。
     */
    public static SecureProtocolSocketFactory getSSLSocketFactoryHC() {
    	// The HttpClient factory follows the same property check as getSSLSocketFactory, so both
    	// paths use matching variants.
    	if(isJ2SE()) {
    		return new XGSSLProtocolSocketFactory5();
    	}
    	return new XGSSLProtocolSocketFactory3();
    }

    /**
     * エイリアス文字列リストを取得します。
     * @return 成功時は文字列リスト。それ以外は例外。
     * @throws KeyStoreException 例外を返します。
     */
    public static List aliases() throws KeyStoreException {
        return KeyStoreBase.aliases();
    }

    /**
     * エイリアスを指定して証明書をゲッターします。
     * @param alias 文字列
     * @return 成功時は証明書。それ以外は例外。
     * @throws KeyStoreException 例外を返します。
     */
    public static Certificate getCertificate(String alias) throws KeyStoreException {
        return KeyStoreBase.getCertificate(alias);
    }

    /**
     * 信頼された証明書情報を取得します。
     * @return 成功時は文字列配列。それ以外は null。
     */
    public static String[] getCertificateProps(String alias) {
        try {
            Certificate cert = KeyStoreBase.getCertificate(alias);
            if(null == cert) {
                return null;
            }
            // The cast expects an X.509 certificate; any other type, or any error while reading
            // the names, ends in the catch and yields null.
            return getCertProps((X509Certificate)cert, alias);
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * 信頼された証明書情報を取得します。
     * @return 成功時は文字列配列。それ以外は空配列。
     */
    public static List getCertificateProps(List aliases) {
        List list = new ArrayList();
        try {
            // Aliases with no certificate or a failed conversion are skipped; an exception from
            // the list itself ends the loop and returns the rows gathered so far.
            for(int i=0; i<aliases.size(); i++) {
                String[] props = getCertificateProps((String)aliases.get(i));
                if(null != props) {
                    list.add(props);
                }
            }
        } catch(Exception e) {
        }
        return list;
    }

    /**
     * 信頼された証明書情報を取得します。
     * @return 成功時は文字列配列。それ以外は null。
     */
    public static List getCertificateProps() {
        try {
            // Aliases starting with "xg" are left out because aliases() passes false; null is
            // returned only when listing throws.
            return getCertificateProps(aliases());
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * 証明書文字列配列を取得します。
     * @return 証明書文字列配列
     */
    private static String[] getCertProps(X509Certificate cert, String alias) {
        // Row layout is alias, first RDN value of the issuer, first RDN value of the subject, and
        // expiry as milliseconds since the epoch in decimal text.
        String[] certprops = new String[4];
        certprops[0] = alias;
        certprops[1] = getFirstRDN(cert.getIssuerDN().getName());
        certprops[2] = getFirstRDN(cert.getSubjectDN().getName());
        certprops[3] = ""+cert.getNotAfter().getTime();
        return certprops;
    }

    /**
     * 最初のRDNを取得します。
     * @return RDN
     */
    private static String getFirstRDN(String dn) {
        DN distinguishedName = new DN(dn);
        // explodeDN(true) drops attribute types, so "CN=Example CA, O=Org" gives "Example CA"; a
        // DN with no RDNs gives "".
        String[] rdn = distinguishedName.explodeDN(true);
        return (0 < rdn.length)?rdn[0]:"";
    }

    /**
     * 機密ファイルリストを取得します。
     * @return 機密ファイルリスト
     */
    public static List getConfidentialList() {
        return ConfidentialFile.getConfidentialList();
    }

    /**
     * 機密ファイルを取得します。
     * @return 機密ファイル
     */
    public static File getConfidentialFile(String alias) {
        return ConfidentialFile.getConfidentialFile(alias);
    }
}
