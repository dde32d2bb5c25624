/*
 * Keeps one JKS keystore file in the "security" directory under the xgp.dataPath system property,
 * seeds it from the installation's template when it is absent, and caches the loaded KeyStore in
 * static state that every method shares. The public methods are static and synchronized on the
 * class, so the cached file reference and KeyStore are read and replaced under one lock. Methods
 * that change the store load it through getKeyStore, change it in memory, then write it back
 * through store. On any failure they call refresh, so the next call reloads from disk instead of
 * reusing the altered in-memory copy.
 */
package jp.co.velralio.xgp.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.util.SystemConfig;

import org.apache.log4j.Logger;
import org.safehaus.uuid.UUIDGenerator;

/**
 * KeyStoreをあつかうクラス
 */
class KeyStoreBase {
    /**
     * KeyStore ディレクトリ名
     */
    private final static String  KS_DIR      = "security";
    /**
     * KeyStore ディレクトリ
     */
    private static File          _ksDir      = null;
    /**
     * KeyStore ファイル名
     */
    private final static String  KS_FILE     = "TrustStore.dat";
    /**
     * KeyStoreファイル
     */
    private static File          _keyStoreFile = null;
    /**
     * KeyStore マイエイリアス
     */
    private final static String  KS_MYALIAS  = "XGKEY";
    /**
     * UUID 生成器
     */
    private static UUIDGenerator _UUIDGenerator = UUIDGenerator.getInstance();
    /**
     * KeyStoreイメージ
     */
    private static KeyStore      _keyStore   = null;

    /**
     * ロガー
     */
    private static final Logger  LOGGER = Logger.getLogger(KeyStoreBase.class);

    /**
     * KeyStoreパスワード
     */
    public static final String KS_PASSWD = "RST107C/S";

    /**
     * KeyStoreパスワード (設定 common.security.keystore-password、未設定なら KS_PASSWD)
     */
    public static String getPassword() {
        // Load and store both use this value, so changing the setting after the file was written
        // makes loading fail and getKeyStore return null.
        return SystemConfig.getString("common.security.keystore-password", KS_PASSWD);
    }

    /**
     * 初期化
     */
    private static boolean init() {
        try {
            // The file is resolved only once; later calls return true at once until refresh clears
            // _keyStoreFile.
            if(null == _keyStoreFile) {
                String datadir = System.getProperty("xgp.dataPath");
                // Without xgp.dataPath there is no place for the file, so false is returned and
                // nothing is cached.
                if(null == datadir) {
                    return false;
                }
                _ksDir = new File(datadir, KS_DIR);
                if(_ksDir.exists() == false) {
                    _ksDir.mkdirs();
                }
                File ksdat = new File(_ksDir, KS_FILE);
                if(ksdat.exists() == false) {
                    // Only a missing file is seeded from the template; an existing file, including
                    // one written earlier by store, is kept as is.
                    copyTemplate(ksdat);
                }
                _keyStoreFile = ksdat;
            }
        } catch(Exception e) {
            // Any failure, such as a missing template, leaves _keyStoreFile null so the next call
            // tries again from the start.
            _keyStoreFile = null;
        }

        return (null != _keyStoreFile);
    }

    /**
     * インストール先のテンプレートKeyStoreファイルをコピーします。
     * @param copyto コピー先ファイル
     * @throws IOException 例外を返します。
     */
    private static void copyTemplate(File copyto) throws IOException {
        // If xgp.installPath is unset, File treats the parent as absent and resolves
        // etc/TrustStore.dat against the working directory.
        String insdir = System.getProperty("xgp.installPath");
        File copyfrom = new File(insdir, "etc/TrustStore.dat");
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(copyfrom);
            fos = new FileOutputStream(copyto);
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 only at end of stream, so the loop copies every chunk, even a
            // zero-length one, until then.
            while(0 <= (len = fis.read(buf))) {
                fos.write(buf, 0, len);
            }
        } finally {
            // Each stream is closed in its own try and close errors are ignored, so a failure
            // closing the input does not keep the output open.
            if(null != fis) {
                try {
                    fis.close();
                } catch(Exception e) {
                }
            }
            if(null != fos) {
                try {
                    fos.close();
                } catch(Exception e) {
                }
            }
        }
    }

    /**
     * KeyStoreのイメージをゲッターします。
     */
    public static synchronized KeyStore getKeyStore() {
        // The cached instance is returned without touching disk, so changes to the file made
        // elsewhere are seen only after refresh.
        if(null != _keyStore) {
            return _keyStore;
        }

        if (!init()) {
            return null;
        }
        try {
            KeyStore keystore = KeyStore.getInstance("JKS");
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(_keyStoreFile);
                keystore.load(fis, getPassword().toCharArray());
            } finally {
                if(null != fis) {
                    try {
                    	fis.close();
                    } catch(Exception e) {
                    }
                }
            }
            // The cache is set only after a complete load, so a partly loaded store never becomes
            // visible.
            _keyStore = keystore;
        } catch (CertificateParsingException e) {
        	// Bug on Sun bug database
            // Bug Id = 4874076
        	writeDebugLog("KeyStoreBase.java","getKeyStore()",
        			"[util-core] Certificate Parsing Exception. See also BugId=4874076 on Sun bug database.");
        	// A certificate parse error while loading is logged and printed, then null is returned
        	// as for any other failure, leaving the cache empty so the next call retries.
        	System.out.println("[util-core] Certificate Parsing Exception. See also BugId=4874076 on Sun bug database.");
            return null;
        } catch (Exception e) {
        	return null;
        }
        return _keyStore;
    }

    /**
     * すべてのエイリアスをゲッターします。
     * @return 成功時は文字列配列。それ以外は例外。
     * @throws KeyStoreException 例外を返します。
     */
    public static synchronized List aliases() throws KeyStoreException {
    	return aliases(false);
    }

    /**
     * すべてのエイリアスをゲッターします。
     * @param spec 特殊エントリ
     * @return 成功時は文字列配列。それ以外は例外。
     * @throws KeyStoreException 例外を返します。
     */
    public static synchronized List aliases(boolean spec) throws KeyStoreException {
        List list = new ArrayList();

        KeyStore keystore = getKeyStore();
        // A store that cannot be loaded yields an empty list instead of an exception.
        if(null != keystore) {
            Enumeration em = keystore.aliases();
            while(em.hasMoreElements()) {
                String alias = (String)em.nextElement();
                // The prefix check is case-sensitive: an alias such as "xgkey" is left out by
                // aliases() but returned by aliases(true).
                if(!spec && alias.startsWith("xg")) {
                    continue;
                }
                list.add(alias);
            }
        }

        return list;
    }

    /**
     * エイリアスを指定して証明書をゲッターします。
     * @param alias 文字列
     * @return 成功時は証明書。それ以外は例外。
     * @throws KeyStoreException 例外を返します。
     */
    public static synchronized Certificate getCertificate(String alias) throws KeyStoreException {
        KeyStore keystore = getKeyStore();
        if(null != keystore) {
            // Returns null both when the alias is absent and, below, when the store cannot be
            // loaded.
            return keystore.getCertificate(alias);
        }
        return null;
    }

    /**
     * 証明書をエントリにセッタします。
     * @param cert 証明書
     * @throws KeyStoreException 例外を返します。
     */
    public static synchronized void setCertificateEntry(Certificate cert) throws KeyStoreException {
        // A random UUID becomes the alias, so adding the same certificate twice creates two
        // separate entries.
        String alias = _UUIDGenerator.generateRandomBasedUUID().toString();
    	setCertificateEntry(cert, alias);
    }

    /**
     * 証明書をエントリにセッタします。
     * @param cert 証明書
     * @param alias 文字列
     * @throws KeyStoreException 例外を返します。
     */
    public static synchronized void setCertificateEntry(Certificate cert, String alias) throws KeyStoreException {
        try {
            KeyStore keystore = getKeyStore();
            if(null == keystore) {
                throw new KeyStoreException();
            }
            // Removing any previous entry under the alias first lets the new certificate replace
            // it.
            keystore.deleteEntry(alias);
            keystore.setCertificateEntry(alias, cert);
            store(keystore);
        } catch(Exception e) {
            // refresh drops the in-memory copy, which may already hold the change, so the cache
            // matches the file again; the original cause is not passed on.
            refresh();
            throw new KeyStoreException();
        }
    }

    /**
     * 証明書をエントリにセッタします。
     * @param certfile 証明書ファイル
     * @throws CertificateException 例外、または
     * @throws KeyStoreException 例外を返します。
     */
    public static synchronized void setCertificateEntry(File certfile) throws CertificateException, KeyStoreException {
        try {
            // The file is first read as a collection, for example a PKCS#7 bundle or several
            // concatenated certificates; if that fails in any way it is read again as one X.509
            // certificate, and only the second attempt's exception reaches the caller.
            setMultipleCertificate(certfile);
        } catch(Exception e) {
            setSingleCertificate(certfile);
        }
    }

    /**
     * 証明書配列をエントリにセッタします。
     * @param certfile 証明書ファイル
     * @throws CertificateException 例外、または
     * @throws KeyStoreException 例外を返します。
     */
    private static synchronized void setMultipleCertificate(File certfile) throws CertificateException, KeyStoreException {
        FileInputStream fis = null;
        Collection certs = null;
        try {
            fis = new FileInputStream(certfile);
            certs = CertificateFactory.getInstance("X.509").generateCertificates(fis);
        } catch(CertificateException ce) {
            refresh();
            throw new CertificateException();
        } catch(Exception e) {
            refresh();
            throw new KeyStoreException();
        } finally {
            if(null != fis) {
                try {
                    fis.close();
                } catch(Exception e) {
                }
            }
        }
        // Each certificate gets its own random alias and is written to disk by its own call, so a
        // failure partway leaves the earlier ones saved.
        Iterator it = certs.iterator();
        while(it.hasNext()) {
            setCertificateEntry((Certificate)it.next());
        }
    }

    /**
     * 証明書をエントリにセッタします。
     * @param certfile 証明書ファイル
     * @throws CertificateException 例外、または
     * @throws KeyStoreException 例外を返します。
     */
    private static synchronized void setSingleCertificate(File certfile) throws CertificateException, KeyStoreException {
        FileInputStream fis = null;
        X509Certificate cert = null;
        try {
            fis = new FileInputStream(certfile);
            cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(fis);
        } catch(CertificateException ce) {
            refresh();
            throw new CertificateException();
        } catch(Exception e) {
            refresh();
            throw new KeyStoreException();
        } finally {
            if(null != fis) {
                try {
                    fis.close();
                } catch(Exception e) {
                }
            }
        }
        // The single certificate is stored under a new random alias, as in the collection case.
        setCertificateEntry(cert);
    }

    /**
     * エントリを削除します。
     * @param alias エイリアス
     * @throws KeyStoreException 例外を返します。
     */
    public static synchronized void deleteEntry(String alias) throws KeyStoreException {
        try {
            KeyStore keystore = getKeyStore();
            if(null == keystore) {
                throw new KeyStoreException();
            }
            // An absent alias is not an error and causes no write.
            if(keystore.containsAlias(alias)) {
                keystore.deleteEntry(alias);
                store(keystore);
            }
        } catch(Exception e) {
            refresh();
            throw new KeyStoreException();
        }
    }

    /**
     * キーストアをファイルに保存します。
     * @param keystore キーストア
     * @throws KeyStoreException 例外を返します。
     */
    private static void store(KeyStore keystore) throws KeyStoreException {
        File newfile = null;
        try {
            // The new contents go to a temporary file in the same directory first, so a failed
            // write leaves the current file untouched.
            newfile = File.createTempFile("new_", ".dat", _ksDir);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(newfile);
                keystore.store(fos, getPassword().toCharArray());
            } finally {
                if(null != fos) {
                    try {
                        fos.close();
                    } catch(Exception e) {
                    }
                }
            }
            // The old file is deleted before the rename because File.renameTo may not replace an
            // existing target; between these two steps no keystore file exists on disk.
            if(!_keyStoreFile.delete()) {
                throw new KeyStoreException();
            }
            if(!newfile.renameTo(_keyStoreFile)) {
                // Clearing newfile keeps the catch below from deleting the temporary file after
                // the old one is gone, so that written copy survives.
                newfile = null;
                throw new KeyStoreException();
            }
        } catch(Exception e) {
            if(null != newfile) {
                try {
                    newfile.delete();
                } catch(Exception ee) {
                }
            }
            // Every failure is reported as a bare KeyStoreException; callers respond by calling
            // refresh.
            throw new KeyStoreException();
        }
    }

    /**
     * KeyStoreをリフレッシュします。
     */
    public static synchronized void refresh() {
        // Only the cached references are cleared; the file stays, and the next getKeyStore
        // resolves and loads it again.
        _keyStoreFile = null;
        _keyStore = null;
    }

    /**
     * オブジェクトの初期化状態を初期化します。
     * @throw KeyStoreException 例外を返します。
     */
    public static synchronized void initialize() throws KeyStoreException {
        // init runs first so _keyStoreFile points at the current file, seeding it from the
        // template if absent.
        if(!init()) {
            throw new KeyStoreException();
        }
        // Deleting the file, clearing the cache and running init again makes copyTemplate recreate
        // it, so the store goes back to the template contents.
        if(!_keyStoreFile.delete()) {
            throw new KeyStoreException();
        }
        refresh();
        if(!init()) {
            throw new KeyStoreException();
        }
    }

    /**
     * ログを書き込みます。
     * @param source ソース
     * @param position ポジション
     * @param note ノート
     */
    private static void writeDebugLog(String source, String position, String note) {
        SystemLogInfo info = new SystemLogInfo();
        info.setSource(source);
        info.setPosition(position);
        info.setNote(note);
        info.setLevel("debug");
        // The entry is labelled debug but is written at log4j error level.
        LOGGER.error(info);
    }
}
