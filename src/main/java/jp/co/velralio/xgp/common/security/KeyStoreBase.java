/*
 * Keeps one certificate trust store file under the security directory of the xgp.dataPath
 * property, seeded on first use from a template under the etc directory of xgp.installPath. init
 * finds or copies the file; getKeyStore then loads it once as JKS and caches it. The mutators edit
 * the cached store, then rewrite the file through saveKeyStore. When a write fails they call
 * refresh, so the next access re-runs init and reloads from disk. Public methods are synchronized
 * on the class, so callers share one cache.
 */
package jp.co.velralio.xgp.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

public class KeyStoreBase {
    /**
     * Fallback password for both loading and storing, used only when the configuration key read by
     * getPassword is unset.
     */
    public static final String KS_PASSWD = "RST107C/S";
    /**
     * Set by init and used by saveKeyStore as the directory for its temporary files.
     */
    private static File securityDir = null;
    /**
     * Non-null only after a successful init, so it doubles as the initialized flag that init and
     * refresh rely on.
     */
    private static File trustStoreFile = null;
    /**
     * Shared generator for the random aliases given to certificates added without an explicit
     * alias.
     */
    private static UUIDGenerator uuidGenerator = UUIDGenerator.getInstance();
    /**
     * Chosen by init; copyTemplateStore and getTemplateKeyStore read it too, so before init they
     * use the default name.
     */
    private static String trustStoreFileName = "TrustStore.dat";
    /**
     * Cached store returned by getKeyStore; refresh drops it.
     */
    private static KeyStore keyStore = null;

    /**
     * The key store password: the setting common.security.keystore-password, or KS_PASSWD when it is not set.
     */
    public static String getPassword() {
        return SystemConfig.getString("common.security.keystore-password", KS_PASSWD);
    }

    public synchronized static boolean init() {
        try {
            // Returns at once once set, so the SDK type property is read only on the first
            // successful call or after refresh.
            if (null != trustStoreFile) return true;
            String xgpEmbeddedSdkType = System.getProperty("xgp.embedded.sdk.type");
            if ("ssdk".equals(xgpEmbeddedSdkType)) {
                trustStoreFileName = "TrustStore_pkcs12.dat";
            } else {
                trustStoreFileName = "TrustStore.dat";
            }
            String dataPath = System.getProperty("xgp.dataPath");
            // Without a data path the method reports failure and trustStoreFile stays null, so
            // getKeyStore returns null.
            if (null == dataPath) return false;
            securityDir = new File(dataPath, "security");
            if (!securityDir.exists()) {
                // The result is not checked; if the directory is not there, the copy below throws
                // and init returns false.
                securityDir.mkdirs();
            }
            File secureFile = new File(securityDir, trustStoreFileName);
            if (!secureFile.exists()) {
                // Copying only when the file is missing keeps any entries already added to the
                // data-path store.
                copyTemplateStore(secureFile);
            }
            // This must be set before importBuiltInCertificate, which calls getKeyStore and so
            // init again; that nested init returns true here instead of recursing, and
            // saveKeyStore writes to this file.
            trustStoreFile = secureFile;
            importBuiltInCertificate();
        } catch (Exception e) {
            // Mostly reached when the template copy fails, because importBuiltInCertificate
            // catches everything itself; clearing the field lets a later call retry.
            trustStoreFile = null;
        }
        if (null != trustStoreFile) return true;
        return false;
    }

    private static void copyTemplateStore(File dstFile) throws IOException {
        String installPath = System.getProperty("xgp.installPath");
        // With xgp.installPath unset the parent is null, so the path resolves as a relative
        // "etc/..." path.
        File srcFile = new File(installPath, "etc/" + trustStoreFileName);
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(srcFile);
            os = new FileOutputStream(dstFile);

            byte[] buf = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1; close errors below are ignored.
            while (0 <= (len = is.read(buf))) {
                os.write(buf, 0, len);
            }
        } finally {
            if (null != is) try {
                is.close();
            } catch (Exception e) {
            }
            if (null != os) try {
                os.close();
            } catch (Exception e) {
            }
        }
    }

    // Copies the predefined certificates from the template store when they are missing
    private static void importBuiltInCertificate() throws IOException {
        String[] prefinedAlias = {
                "xg ris adm",
        };
        try {
            String type = System.getProperty("gsnx.type", "p2p");
            // With gsnx.type unset or "p2p", no built-in certificate is imported.
            if ("p2p".equals(type)) return;

            KeyStore ks = getTemplateKeyStore();
            if (ks == null) return;
            for (int i = 0; i < prefinedAlias.length; ++i) {
                try {
                    // Aliases already present are left as they are, so a stored entry is never
                    // overwritten from the template.
                    if (getKeyStore().containsAlias(prefinedAlias[i])) continue;
                    Certificate certificate = ks.getCertificate(prefinedAlias[i]);
                    if (null != certificate) {
                        // This saves the file as well; a failure surfaces as KeyStoreException, is
                        // logged, and the loop goes on to the next alias.
                        setCertificateEntry(certificate, prefinedAlias[i]);
                    }
                } catch (KeyStoreException e) {
                    logError("KeyStoreBase.java", "getKeyStore()", "[util-core] "
                            + e.toString());
                }
            }
        } catch (Throwable e) {
            logError("KeyStoreBase.java", "getKeyStore()", "[util-core] " + e.toString());
        }
    }

    public synchronized static KeyStore getKeyStore() {
        // The cached instance is returned without rereading the file, so changes made to the file
        // elsewhere are seen only after refresh.
        if (null != keyStore) return keyStore;
        if (!init()) return null;
        KeyStore newKeyStore;
        try {
            newKeyStore = KeyStore.getInstance("JKS");
            InputStream is = null;
            try {
                is = new FileInputStream(trustStoreFile);
                // A wrong password or a damaged file makes load throw; the error is logged, null
                // is returned and the cache stays empty, so the next call tries again.
                newKeyStore.load(is, getPassword().toCharArray());
            } finally {
                if (null != is) try {
                    is.close();
                } catch (Exception e) {
                }
            }
            keyStore = newKeyStore;
            return keyStore;
        } catch (CertificateParsingException e) {
            logError("KeyStoreBase.java", "getKeyStore()", "[util-core] " + e.toString());
            return null;
        } catch (Exception e) {
            logError("KeyStoreBase.java", "getKeyStore()", "[util-core] " + e.toString());
            return null;
        }
    }

    public synchronized static KeyStore getTemplateKeyStore() {
        String installPath = System.getProperty("xgp.installPath");
        // Loaded fresh on every call and never cached; it uses whatever file name init chose.
        File srcFile = new File(installPath, "etc/" + trustStoreFileName);
        KeyStore newKeyStore;
        try {
            newKeyStore = KeyStore.getInstance("JKS");
            InputStream is = null;
            try {
                is = new FileInputStream(srcFile);
                newKeyStore.load(is, getPassword().toCharArray());
            } finally {
                if (null != is) try {
                    is.close();
                } catch (Exception e) {
                }
            }
        } catch (CertificateParsingException e) {
            logError("KeyStoreBase.java", "getKeyStore()", "[util-core] " + e.toString());
            return null;
        } catch (Exception e) {
            logError("KeyStoreBase.java", "getKeyStore()", "[util-core] " + e.toString());
            return null;
        }
        return newKeyStore;
    }

    public synchronized static List aliases() throws KeyStoreException {
        return aliases(false);
    }

    /**
     * 代表のアーイリアスを取得する（スレッドセイフ）
     */
    public synchronized static List aliases(boolean all) throws KeyStoreException {
        List aliasList = new ArrayList();
        KeyStore ks = getKeyStore();
        if (null != ks) {
            // When the store cannot be loaded, the result is an empty list rather than an
            // exception.
            for (Enumeration aliases = ks.aliases(); aliases.hasMoreElements();) {
                String alias = (String) aliases.nextElement();
                // Aliases starting with "xg" are hidden unless all is true, e.g. the built-in "xg
                // ris adm" is left out of aliases() but appears in aliases(true).
                if (all || !alias.startsWith("xg")) aliasList.add(alias);
            }
        }
        return aliasList;
    }

    /**
     * 代表のアーイリアスから証明書を取得する（スレッドセイフ）
     */
    public synchronized static Certificate getCertificate(String alias)
            throws KeyStoreException {
        KeyStore ks = getKeyStore();
        // Null means either the store could not be loaded or the alias is absent.
        if (null != ks) return ks.getCertificate(alias);
        return null;
    }

    public synchronized static void setCertificateEntry(Certificate certificate)
            throws KeyStoreException {
        // Each call gets a new random-based UUID alias, so adding the same certificate twice
        // creates two entries.
        setCertificateEntry(certificate, uuidGenerator.generateRandomBasedUUID()
                .toString());
    }

    /**
     * 証明書を追加する（スレッドセイフ）
     */
    public synchronized static void setCertificateEntry(Certificate certificate,
            String alias) throws KeyStoreException {
        try {
            KeyStore ks = getKeyStore();
            if (null == ks) throw new KeyStoreException();
            // Clears any entry under the alias first, so setCertificateEntry below replaces it
            // whatever its type.
            ks.deleteEntry(alias); // force delete
            ks.setCertificateEntry(alias, certificate);
            // The in-memory change reaches disk only if this save succeeds.
            saveKeyStore(ks);
        } catch (Exception e) {
            // Dropping the cache discards the unsaved in-memory change; the next access reloads
            // the file. The original cause is not passed on.
            refresh();
            throw new KeyStoreException();
        }
    }

    /**
     * 証明書を追加する（スレッドセイフ）
     */
    public synchronized static void setCertificateEntry(File certificateFile)
            throws CertificateException, KeyStoreException {
        try {
            // The collection parse handles files with several certificates; on any exception the
            // single-certificate parse is tried, and its exception is the one thrown.
            importCertificates(certificateFile);
        } catch (Exception e) {
            importCertificate(certificateFile);
        }
    }

    /**
     * 証明書を追加する（スレッドセイフ）
     *
     * @exception CertificateException
     *                証明書が不正
     * @exception KeyStoreException
     *                鍵保管庫のアクセスが失敗する
     */
    private synchronized static void importCertificates(File certificateFile)
            throws CertificateException, KeyStoreException {
        InputStream is = null;
        Collection collection;
        try {
            is = new FileInputStream(certificateFile);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            collection = cf.generateCertificates(is);
        } catch (CertificateException e) {
            refresh();
            throw new CertificateException();
        } catch (Exception e) {
            refresh();
            throw new KeyStoreException();
        } finally {
            if (null != is) try {
                is.close();
            } catch (Exception e) {
            }
        }

        // Each certificate is added under a fresh UUID alias; an empty collection adds nothing and
        // throws nothing, so the fallback is not tried.
        for (Iterator i = collection.iterator(); i.hasNext();) {
            Certificate cert = (Certificate) i.next();
            setCertificateEntry(cert);
        }
    }

    /**
     * 証明書を追加する（スレッドセイフ）
     *
     * @exception CertificateException
     *                証明書が不正
     * @exception KeyStoreException
     *                鍵保管庫のアクセスが失敗する
     */
    private synchronized static void importCertificate(File certificateFile)
            throws CertificateException, KeyStoreException {
        InputStream is = null;
        X509Certificate cert;
        try {
            is = new FileInputStream(certificateFile);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(is);
        } catch (CertificateException e) {
            refresh();
            throw new CertificateException();
        } catch (Exception e) {
            refresh();
            throw new KeyStoreException();
        } finally {
            if (null != is) try {
                is.close();
            } catch (Exception e) {
            }
        }
        setCertificateEntry(cert);
    }

    /**
     * 代表のアーイリアスに対応する証明書を削除する（スレッドセイフ）
     */
    public synchronized static void deleteEntry(String alias) throws KeyStoreException {
        try {
            KeyStore ks = getKeyStore();
            if (null == ks) throw new KeyStoreException();
            // An absent alias is a no-op: no exception and no file write.
            if (ks.containsAlias(alias)) {
                ks.deleteEntry(alias); // force delete
                saveKeyStore(ks);
            }
        } catch (Exception e) {
            refresh();
            throw new KeyStoreException();
        }
    }

    private static void saveKeyStore(KeyStore ks) throws KeyStoreException {
        File tmpFile = null;
        try {
            // Writing to a temporary file first leaves the existing store file untouched if store
            // fails.
            File newFile = File.createTempFile("new_", ".dat", securityDir);
            tmpFile = newFile;
            OutputStream os = null;
            try {
                os = new FileOutputStream(newFile);
                ks.store(os, getPassword().toCharArray());
            } finally {
                if (null != os) try {
                    os.close();
                } catch (Exception e) {
                }
            }
            // From here until the rename succeeds, no store file exists under its own name.
            if (!trustStoreFile.delete()) {
                throw new KeyStoreException();
            }
            if (!newFile.renameTo(trustStoreFile)) {
                // Clearing tmpFile keeps the catch below from deleting the new file, which now
                // holds the only copy of the store.
                tmpFile = null;
                throw new KeyStoreException();
            }
        } catch (Exception e) {
            // The temporary file is removed only when writing it or deleting the old file failed.
            if (null != tmpFile) try {
                tmpFile.delete();
            } catch (Exception ex) {
            }
            throw new KeyStoreException();
        }
    }

    /**
     * Writes all certificates of the key store into a PKCS12 trust store file.
     */
    public synchronized static void createPKCS12KeyStore() {
        File jksFile = new File(securityDir, "TrustStore.dat");
        // Nothing is written when TrustStore.dat is absent or, below, when xgp.dataPath is unset.
        if (!jksFile.exists()) return;
        String dataPath = System.getProperty("xgp.dataPath");
        if (null == dataPath) return;
        securityDir = new File(dataPath, "security");
        File p12File = new File(securityDir, "TrustStore_pkcs12.dat");

        OutputStream os = null;
        try {
            KeyStore ks = getKeyStore();
            KeyStore pkcs12KeyStore = KeyStore.getInstance("PKCS12");
            // Loading from null creates an empty PKCS12 store to fill.
            pkcs12KeyStore.load(null, KeyStoreBase.getPassword().toCharArray());

            // aliases(true) includes the "xg" built-ins; if getKeyStore returned null this list is
            // empty and an empty PKCS12 file is written.
            List aliases = aliases(true);
            for (Iterator itr = aliases.iterator(); itr.hasNext(); ) {
                String alias = (String) itr.next();
                pkcs12KeyStore.setCertificateEntry(alias, ks.getCertificate(alias));
            }


            os = new FileOutputStream(p12File);
            pkcs12KeyStore.store(os, KeyStoreBase.getPassword().toCharArray());
        } catch (CertificateParsingException e) {
            logError("KeyStoreBase.java", "getKeyStore()", "[util-core] " + e.toString());
            return;
        } catch (Exception e) {
            logError("KeyStoreBase.java", "getKeyStore()", "[util-core] " + e.toString());
            return;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * keyStoreを初期化する
     */
    public synchronized static void refresh() {
        // Clearing trustStoreFile makes the next init rerun its full setup, including the template
        // copy when the file is gone.
        trustStoreFile = null;
        keyStore = null;
    }

    public synchronized static void initialize() throws KeyStoreException {
        // The first init makes sure the file exists so it can be deleted; the second copies a
        // fresh template and re-imports the built-ins, so all added certificates are lost.
        if (!init()) throw new KeyStoreException();
        if (!trustStoreFile.delete()) throw new KeyStoreException();
        refresh();
        if (!init()) throw new KeyStoreException();
    }

    /**
     * Logger that logError writes to.
     */
    private static final Logger logger = Logger.getLogger(KeyStoreBase.class);

    // Logs the error as a SystemLogInfo entry
    private static void logError(String source, String position, String note) {
        SystemLogInfo logInfo = new SystemLogInfo();
        logInfo.setSource(source);
        logInfo.setPosition(position);
        logInfo.setNote(note);
        // Logs the whole SystemLogInfo object at error level; none of its callers rethrow.
        logger.error(logInfo);
    }
}
