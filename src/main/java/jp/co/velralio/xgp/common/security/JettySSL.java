/*
 * Manages numbered SSL keys for Jetty by running the JDK keytool as a child process against one
 * JKS store per key, kept in the "security/ssl" folder under the xgp.dataPath directory. Each key
 * is tracked through files named from its number: a store (.dat, copied from an empty template on
 * first use), a signing request (.csr), a response file (.res) and an intermediate CA copy (.ica).
 * getInfo turns which of these files exist into a status per key. select copies the key's Jetty
 * config template over jetty.xml and mirrors the key's certificate chain into the trust store
 * under "xg_ssl_ica_" aliases. The public methods that change files are synchronized on the class,
 * so those calls do not interleave.
 */
package jp.co.velralio.xgp.common.security;

import com.novell.ldap.util.DN;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

/**
 * Jetty SSL 制御
 */
public class JettySSL
{
    /**
     * Jetty config templates indexed by key number, so key0 selects jetty-key0.xml;
     * applyJettyConfig only has templates for numbers 0 and 1, and a higher number lands in its
     * catch and returns false.
     */
    private static final String keyFileNames[] = { "jetty-key0.xml", "jetty-key1.xml"};

    /**
     * SSL ディレクトリを用意します。存在しない場合は作成します。
     * 
     * @return ディレクトリが存在するか
     */
    private static boolean ensureSslDirectory()
    {
        // The directory is resolved from the xgp.dataPath system property on every call, as the
        // other methods here also do.
        File sslDir = new File(System.getProperty("xgp.dataPath"), "security/ssl/");
        if (!sslDir.exists())
        {
            sslDir.mkdirs();
        }
        // The result of mkdirs is ignored; checking exists() again also counts a directory created
        // by someone else in between as success. Callers turn false into a bare IOException.
        return sslDir.exists();
    }

    /**
     * 情報を獲得します。
     * 
     * @param keyCount キー数
     * @return 情報
     */
    public static synchronized Map[] getInfo(int keyCount) throws IOException
    {
        if (!ensureSslDirectory()) {throw new IOException();}

        // One map per key number from 0 to keyCount-1; a keyCount of zero gives an empty array.
        Map[] ret = new HashMap[keyCount];
        for (int i = 0; i < keyCount; ++i)
        {
            int status = 0;
            File f = new File(System.getProperty("xgp.dataPath"), "security/ssl/");
            File csr = new File(f, getCsrFileName(i));
            File cert = new File(f, getResFileName(i));
            // The .res file is checked first: status 2 when it exists, else 1 when only the .csr
            // exists, else 0. For example, after create with createResFile "true" both files exist
            // and the status is 2.
            if (cert.exists())
            {
                status = 2;
            }
            else if (csr.exists())
            {
                status = 1;
            }

            ret[i] = new HashMap();
            // The status is stored as a decimal string such as "2", as are the other numeric
            // values returned by this class.
            ret[i].put("status", "" + status);
            if (status >= 1)
            {
                // Status 1 adds the Base64 CSR; status 2 adds both the CSR and a nested map of
                // certificate fields.
                ret[i].put("csr", readFileBase64(csr));
            }
            if (status >= 2)
            {
                ret[i].put("cert", getCertificateInfo(i));
            }
        }
        return ret;
    }

    /**
     * 情報を獲得します。
     * 
     * @param keyName キー名
     * @return 情報
     */
    public static synchronized Map getInfoCA(String keyName) throws IOException
    {
        if (!ensureSslDirectory()) {throw new IOException();}

        int keyNo = getKeyNo(keyName);
        // loadKeyStore copies the empty template into place when the key's store is missing, so
        // this read can create a file.
        KeyStore ks = loadKeyStore(keyNo);
        // Returns only the "interca" entries, keyed by alias.
        return getInterCaInfo(ks);
    }

    /**
     * 証明書情報を獲得します。
     * 
     * @param keyNo キー番号
     * @return 証明書情報
     */
    private static Map getCertificateInfo(int keyNo)
    {
        // Any failure, such as a missing store, no "jetty" entry or no digest provider, is
        // swallowed. The map then holds whatever fields were added before the failure, possibly
        // none.
        Map r = new HashMap();
        try
        {
            KeyStore ks = loadKeyStore(keyNo);
            // "jetty" is the alias that both create's keytool -genkey and importKey's reply import
            // use.
            X509Certificate cert = (X509Certificate)ks.getCertificate("jetty");
            r.put("issuer", getFirstRdn(cert.getIssuerDN().getName()));
            r.put("subject", getFirstRdn(cert.getSubjectDN().getName()));
            // Dates are milliseconds since the epoch, as strings.
            r.put("notbefore", "" + cert.getNotBefore().getTime());
            r.put("expire", "" + cert.getNotAfter().getTime());
            r.put("version", "" + cert.getVersion());
            r.put("sigalgo", cert.getSigAlgName());
            byte[] b = cert.getEncoded();
            // The fingerprint is an MD5 digest of the DER-encoded certificate. It is written as
            // colon-separated, two-digit lowercase hex after the "MD5:  " label.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(b);
            String fs = "MD5:  ";
            for (int i = 0; i < d.length; ++i)
            {
                // Prefixing "00" and keeping the last two characters pads and trims in one step.
                // Byte 10 gives "a", then "00a", then "0a"; byte -1 sign-extends to "ffffffff" and
                // becomes "ff".
                String ds = "00" + Integer.toHexString(new Byte(d[i]).intValue());
                ds = ds.substring(ds.length() - 2);
                fs += ds + ":";
            }
            // Drops the trailing colon the loop leaves; a 16-byte digest ends with 16 pairs and 15
            // colons.
            fs = fs.substring(0, fs.length() - 1);
            r.put("signature", fs);
            // The serial number is lowercase hex with no leading zeros or separators.
            r.put("serial", cert.getSerialNumber().toString(16));
        }
        catch (Exception ex)
        {
        }
        return r;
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
            // With true, explodeDN returns the RDN values without attribute types, so "CN=host,
            // O=Org" yields "host".
            String[] rdns = dnz.explodeDN(true);
            if (rdns.length > 0)
            {
                return rdns[0];
            }
            return "";
        }
        catch (Exception ex)
        {
            // A DN that cannot be parsed is returned whole; a null dn that reaches here becomes an
            // empty string.
            if (null != dn)
            {
                return dn;
            }
            return "";
        }
    }

    /**
     * CSR を獲得します。
     * 
     * @param keyName キー名
     * @return CSR
     */
    public static byte[] getCSR(String keyName) throws IOException
    {
        // This method is not synchronized and does not create the directory. An unknown name
        // throws, and a missing CSR surfaces as the IOException from readFileBase64.
        int keyNo = getKeyNo(keyName);
        if (keyNo < 0) {throw new IOException();}

        File f = new File(System.getProperty("xgp.dataPath"), "security/ssl/");
        File ff = new File(f, getCsrFileName(keyNo));
        return readFileBase64(ff);
    }

    /**
     * ファイルを読み込みます。
     * 
     * @param file ファイル
     * @return 内容
     */
    private static byte[] readFileBase64(File file) throws IOException
    {
        // The buffer is sized from the file length at call time. The loop repeats because one read
        // may return fewer bytes than asked.
        byte[] b = new byte[(int)file.length()];
        FileInputStream fs = null;
        try
        {
            fs = new FileInputStream(file);
            int offset = 0;
            int size = b.length;
            while (size > 0)
            {
                int r = fs.read(b, offset, size);
                if (-1 == r)
                {
                    break;
                }
                offset += r;
                size -= r;
            }
        }
        catch (Exception ex)
        {
            // The cause is dropped, so callers see only a bare IOException.
            throw new IOException();
        }
        finally
        {
            if (null != fs)
            {
                try
                {
                    fs.close();
                }
                catch (Exception ignore)
                {
                }
            }
        }
        // Returns the Base64 text as ASCII bytes, not the raw file bytes.
        return Base64.encodeBase64(b);
    }

    /**
     * 作成します。
     * 
     * @param keyName キー名
     * @param dname ＤＮ
     * @param keyAlg 暗号鍵の方式（'RSA'、'DSA'）
     * @param keyBit 暗号鍵の長さ
     * @param createResFile 応答ファイルを作成するか
     */
    public static synchronized void create(
        String keyName,
        String dname,
        String keyAlg,
        String keyBit,
        String createResFile) throws IOException
    {
        if (!ensureSslDirectory()) {throw new IOException();}

        try
        {
            int keyNo = getKeyNo(keyName);
            if (keyNo < 0)
            {
                throw new IOException();
            }

            KeyStore ks = loadKeyStore(keyNo);
            // A key pair is generated only when the store has no "jetty" key. An existing key is
            // kept and only a new CSR is made, so calling create again re-issues the request
            // without replacing the key.
            if (null == ks.getKey("jetty", KeyStoreBase.getPassword().toCharArray()))
            {
                // keytool from the running JRE is run with an argument array, so a dname
                // containing spaces or commas stays one argument. Defaults are RSA and 1024 bits,
                // with a validity of 3660 days; the key and the store share one password from
                // KeyStoreBase.
                String[] cmd = {
                    System.getProperty("java.home")
                        + File.separator
                        + "bin"
                        + File.separator
                        + "keytool",
                    "-genkey",
                    "-alias",
                    "jetty",
                    "-keyalg",
                    (null != keyAlg) ? keyAlg:"RSA",
                    "-keysize",
                    (null != keyBit) ? keyBit:"1024",
                    "-validity",
                    "3660",
                    "-dname",
                    dname,
                    "-keystore",
                    getKeyStoreFile(keyNo).getCanonicalPath(),
                    "-keypass",
                    KeyStoreBase.getPassword(),
                    "-storepass",
                    KeyStoreBase.getPassword()};

                Process p = Runtime.getRuntime().exec(cmd);
                // waitFor blocks until keytool exits, and a non-zero exit code becomes an
                // IOException.
                p.waitFor();
                if (p.exitValue() != 0)
                {
                    throw new IOException();
                }
            }

            // The CSR step runs whether or not a key was just generated. createResFile "true" also
            // creates an empty .res, so getInfo reports status 2 at once.
            generateCsr(keyNo, (null != keyAlg) ? keyAlg:"RSA", createResFile);
        }
        catch (Exception ex)
        {
            // Every failure, including an InterruptedException from waitFor, becomes a bare
            // IOException.
            throw new IOException();
        }
    }

    /**
     * インポートをします。
     * 
     * @param keyName キー名
     * @param certData 証明書
     * @param isCa ＣＡエントリーか
     */
    public static synchronized void importKey(String keyName, byte[] certData, boolean isCa)
        throws IOException
    {
        if (!ensureSslDirectory()) {throw new IOException();}

        File tmp = null;
        File cert = null;
        try
        {
            int keyNo = getKeyNo(keyName);
            if (keyNo < 0)
            {
                throw new IOException();
            }

            File f = new File(System.getProperty("xgp.dataPath"), "security/ssl/");
            // Non-CA data is the signed reply for the key, and CA data is an intermediate
            // certificate; each has its own pair of files.
            if (!isCa)
            {
                tmp = new File(f, getResFileName(keyNo) + ".tmp");
                cert = new File(f, getResFileName(keyNo));
            }
            else
            {
                tmp = new File(f, getIcaFileName(keyNo) + ".tmp");
                cert = new File(f, getIcaFileName(keyNo));
            }

            // A .tmp file left by an earlier failed call is removed first, and the import stops if
            // it cannot be removed.
            if (tmp.exists())
            {
                if (!tmp.delete()) {throw new IOException();}
            }

            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(tmp);
                // certData is written unchanged, and keytool decides how to read it.
                fos.write(certData);
            }
            finally
            {
                if (null != fos)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }

            if (!isCa)
            {
                // The reply is imported under alias "jetty" with -keypass, so keytool can attach
                // it to the private key that create made.
                String[] cmd = {
                    System.getProperty("java.home")
                        + File.separator
                        + "bin"
                        + File.separator
                        + "keytool",
                    "-import",
                    "-alias",
                    "jetty",
                    "-keystore",
                    getKeyStoreFile(keyNo).getCanonicalPath(),
                    "-storepass",
                    KeyStoreBase.getPassword(),
                    "-keypass",
                    KeyStoreBase.getPassword(),
                    "-file",
                    tmp.getCanonicalPath(),
                    "-trustcacerts",
                    "-noprompt"};

                Process p = Runtime.getRuntime().exec(cmd);
                p.waitFor();
                if (p.exitValue() != 0)
                {
                    throw new IOException();
                }
            }
            else
            {
                // Each CA import gets "interca" plus a random UUID as its alias, so it adds a new
                // entry instead of replacing one. getInterCaInfo and deleteInterCA recognise these
                // entries by the prefix.
                String[] cmd = {
                    System.getProperty("java.home")
                        + File.separator
                        + "bin"
                        + File.separator
                        + "keytool",
                    "-import",
                    "-alias",
                    "interca" + UUID.randomUUID().toString(),
                    "-keystore",
                    getKeyStoreFile(keyNo).getCanonicalPath(),
                    "-storepass",
                    KeyStoreBase.getPassword(),
                    "-file",
                    tmp.getCanonicalPath(),
                    "-trustcacerts",
                    "-noprompt"};

                Process p = Runtime.getRuntime().exec(cmd);
                p.waitFor();
                if (p.exitValue() != 0)
                {
                    throw new IOException();
                }
            }

            // The file is replaced only after keytool succeeded, so .res or .ica holds the last
            // data the store accepted. The target is deleted first because File.renameTo can fail
            // on some platforms when the target exists.
            if (cert.exists())
            {
                if (!cert.delete())
                {
                    throw new IOException();
                }
            }

            if (!tmp.renameTo(cert))
            {
                throw new IOException();
            }
        }
        catch (Exception ex)
        {
            // On any failure the .tmp file is removed and the existing .res or .ica is left as it
            // was. If keytool succeeded but the rename failed, the store has still changed.
            if (null != tmp)
            {
                if (tmp.exists())
                {
                    try
                    {
                        tmp.delete();
                    }
                    catch (Exception ignore)
                    {
                    }
                }
            }
            throw new IOException();
        }
    }

    /**
     * 削除します。
     * 
     * @param keyName キー名
     */
    public static synchronized void delete(String keyName) throws IOException
    {
        if (!ensureSslDirectory()) {throw new IOException();}

        // ret stays false if an exception occurs while deleting, so the method then throws.
        boolean ret = false;
        int keyNo = getKeyNo(keyName);
        if (keyNo < 0)
        {
            throw new IOException();
        }
        try
        {
            File f = new File(System.getProperty("xgp.dataPath"), "security/ssl/");
            File file1 = new File(f, getDataFileName(keyNo));
            File file2 = new File(f, getCsrFileName(keyNo));
            File file3 = new File(f, getResFileName(keyNo));
            File file4 = new File(f, getIcaFileName(keyNo));

            // Each of the four files counts as deleted when it is absent. Deletion of all four is
            // attempted even if an earlier one fails.
            boolean s1 = true;
            if (file1.exists())
            {
                s1 = file1.delete();
            }

            boolean s2 = true;
            if (file2.exists())
            {
                s2 = file2.delete();
            }

            boolean s3 = true;
            if (file3.exists())
            {
                s3 = file3.delete();
            }

            boolean s4 = true;
            if (file4.exists())
            {
                s4 = file4.delete();
            }

            ret = s1 && s2 && s3 && s4;
        }
        catch (Exception ex)
        {
        }
        try
        {
            // Trust store entries copied for this key by select are removed whatever the file
            // result, and their failures are ignored.
            String icaAliasPrefix = getIcaAliasPrefix(keyNo);
            deleteCaAliasesWithPrefix(icaAliasPrefix);
        }
        catch (Exception ex)
        {
        }
        // The exception is thrown only after the alias cleanup has run.
        if (!ret)
        {
            throw new IOException();
        }
    }

    /**
     * 中間ＣＡを削除します。
     * 
     * @param keyName キー名
     * @param alias 中間ＣＡのエイリアス
     */
    public static synchronized void deleteInterCA(String keyName, String alias) throws IOException
    {
        if (!ensureSslDirectory()) {throw new IOException();}

        int keyNo = getKeyNo(keyName);
        if (keyNo < 0)
        {
            throw new IOException();
        }
        try
        {
            File keyFile = getKeyStoreFile(keyNo);
            String e_alias = alias;
            // Only aliases created by importKey's CA path may be removed, so the "jetty" key entry
            // cannot be deleted here; any other alias throws. The .ica file is not touched.
            if (e_alias.startsWith("interca"))
            {
                String[] cmd = {
                    System.getProperty("java.home")
                        + File.separator
                        + "bin"
                        + File.separator
                        + "keytool",
                    "-delete",
                    "-alias",
                    e_alias,
                    "-keystore",
                    keyFile.getCanonicalPath(),
                    "-storepass",
                    KeyStoreBase.getPassword()};

                Process p = Runtime.getRuntime().exec(cmd);
                p.waitFor();
                if (p.exitValue() != 0)
                {
                    throw new IOException();
                }
            }
            else
            {
                throw new IOException();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * 選択をします。
     * 
     * @param keyName キー名
     */
    public static synchronized void select(String keyName) throws IOException
    {
        if (!ensureSslDirectory()) {throw new IOException();}

        try
        {
            // "none" installs jetty-none.xml, and a key name installs its own template. Any
            // failure here stops select before the trust store is changed.
            boolean s = applyJettyConfig(keyName);
            if (!s)
            {
                throw new IOException();
            }
        }
        catch (Exception ex)
        {
            throw new IOException();
        }

        try
        {
            // Removes every "xg_ssl_" alias, which covers the chains copied for all keys, so only
            // the selected key's chain is added back; errors are ignored.
            deleteCaAliasesWithPrefix("xg_ssl_");
        }
        catch (Exception ignore)
        {
        }

        int keyNo = getKeyNo(keyName);
        // For "none", getKeyNo returns -1 and no chain is imported.
        if (keyNo >= 0)
        {
            importCertificateChain(keyNo);
        }
    }

    /**
     * Jetty の設定を適用します。
     * 
     * @param keyName キー名
     * @return 成否
     */
    private static boolean applyJettyConfig(String keyName)
    {
        // The templates live under jetty/etc of xgp.installPath, not under the data path.
        File f = new File(System.getProperty("xgp.installPath"), "jetty/etc");
        if (!f.exists())
        {
            return false;
        }
        boolean ret = false;

        File jettyXml = new File(f, "jetty.xml");
        try
        {
            File keySrc = null;
            if (keyName.equalsIgnoreCase("none"))
            {
                keySrc = new File(f, "jetty-none.xml");
            }
            else
            {
                int keyNo = getKeyNo(keyName);
                if (keyNo >= 0)
                {
                    keySrc = new File(f, keyFileNames[keyNo]);
                }
            }

            // An unknown name leaves keySrc null and returns false without touching jetty.xml.
            if (null != keySrc)
            {
                if (jettyXml.exists())
                {
                    // jetty.xml is removed before copying, so a copy failure after this point
                    // leaves it absent and returns false.
                    if (!jettyXml.delete())
                    {
                        throw new IOException();
                    }
                }
                copyFile(keySrc, jettyXml);
                ret = true;
            }
        }
        catch (Exception ex)
        {
            ret = false;
        }
        return ret;
    }

    /**
     * イニシャライズをします。
     */
    public static synchronized void initialize()
    {
        if (!ensureSslDirectory()) {return;}

        File f = new File(System.getProperty("xgp.dataPath"), "security/ssl/");
        // Every plain file in the ssl directory is deleted: all stores, CSRs, responses and CA
        // copies. Subdirectories are kept, and failed deletes are ignored.
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; ++i)
        {
            if (files[i].isFile())
            {
                files[i].delete();
            }
        }

        try
        {
            // The trust store copies of all chains are then removed.
            deleteCaAliasesWithPrefix("xg_ssl_");
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * キー名を獲得します。
     * 
     * @param no キー番号
     * @return キー名
     */
    public static String getKeyName(int no)
    {
        return "key" + no;
    }

    /**
     * キー番号を獲得します。
     * 
     * @param keyName キー名
     * @return キー番号
     */
    public static int getKeyNo(String keyName)
    {
        // Names are "key" followed by a decimal number, the inverse of getKeyName. "key1" gives 1
        // and "key 2" gives 2 after the trim. "none", "keyx" or a null name give -1, and "key-3"
        // gives -3, which callers that check for a negative number reject.
        int no = -1;
        try
        {
            if (keyName.startsWith("key"))
            {
                no = Integer.parseInt(keyName.substring(3).trim());
            }
        }
        catch (Exception ex)
        {
            no = -1;
        }
        return no;
    }

    /**
     * データファイル名を獲得します。
     * 
     * @param no キー番号
     * @return データファイル名
     */
    private static String getDataFileName(int no)
    {
        return "key" + no + ".dat";
    }

    /**
     * ＣＳＲファイル名を獲得します。
     * 
     * @param no キー番号
     * @return ＣＳＲファイル名
     */
    private static String getCsrFileName(int no)
    {
        return "key" + no + ".csr";
    }

    /**
     * 認証ファイル名を獲得します。
     * 
     * @param no キー番号
     * @return 認証ファイル名
     */
    private static String getResFileName(int no)
    {
        return "key" + no + ".res";
    }

    /**
     * 中間証明書ファイル名を獲得します。
     * 
     * @param no キー番号
     * @return 中間証明書ファイル名
     */
    private static String getIcaFileName(int no)
    {
        return "key" + no + ".ica";
    }

    /**
     * 情報を獲得します。
     * 
     * @param ks キーストア
     * @return 情報
     */
    private static Map getInterCaInfo(KeyStore ks) throws IOException
    {
        // 中間ＣＡの内容を読み込みます。
        Map r = new HashMap();
        try
        {
            // Only "interca" aliases are reported. Each has the same fields as getCertificateInfo
            // except the MD5 fingerprint, and unlike that method a failure here throws.
            Enumeration en = ks.aliases();
            while (en.hasMoreElements())
            {
                String alias = (String)en.nextElement();
                if (alias.startsWith("interca"))
                {
                    X509Certificate cert = (X509Certificate)ks.getCertificate(alias);
                    Map outInfo = new HashMap();
                    outInfo.put("issuer", getFirstRdn(cert.getIssuerDN().getName()));
                    outInfo.put("subject", getFirstRdn(cert.getSubjectDN().getName()));
                    outInfo.put("notbefore", "" + cert.getNotBefore().getTime());
                    outInfo.put("expire", "" + cert.getNotAfter().getTime());
                    outInfo.put("version", "" + cert.getVersion());
                    outInfo.put("sigalgo", cert.getSigAlgName());
                    outInfo.put("serial", cert.getSerialNumber().toString(16));
                    r.put(alias, outInfo);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new IOException();
        }
        return r;
    }

    /**
     * キーストアをロードします。
     * 
     * @param no キー番号
     * @return キーストア
     */
    private static KeyStore loadKeyStore(int no) throws IOException
    {
        FileInputStream fis = null;
        try
        {
            // The store type is JKS, opened with the shared password from KeyStoreBase.
            KeyStore ks = KeyStore.getInstance("JKS");
            fis = new FileInputStream(getKeyStoreFile(no));
            ks.load(fis, KeyStoreBase.getPassword().toCharArray());
            return ks;
        }
        catch (Exception ex)
        {
            throw new IOException();
        }
        finally
        {
            if (null != fis)
            {
                try
                {
                    fis.close();
                }
                catch (Exception ignore)
                {
                }
            }
        }
    }

    /**
     * キーストアファイルを獲得します。
     * 
     * @param no キー番号
     * @return キーストアファイル
     */
    private static File getKeyStoreFile(int no) throws IOException
    {
        try
        {
            File keyFile =
                new File(System.getProperty("xgp.dataPath"), "security/ssl/" + getDataFileName(no));
            // On first use, etc/emptyStore.dat under xgp.installPath is copied into place, so
            // keytool and KeyStore.load work on an existing file.
            if (!keyFile.exists())
            {
                File src =
                    new File(System.getProperty("xgp.installPath"), "etc/emptyStore.dat");
                copyFile(src, keyFile);
            }
            return keyFile;
        }
        catch (Exception ex)
        {
            throw new IOException();
        }
    }

    /**
     * ファイルをコピーします。
     * 
     * @param from コピー元ファイル
     * @param to コピー先ファイル
     */
    private static void copyFile(File from, File to) throws IOException
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            // Copies in 4096-byte chunks until read returns -1; the target is created or
            // truncated.
            byte[] buf = new byte[4096];
            int len;
            while (true)
            {
                len = fis.read(buf);
                if (len < 0)
                {
                    break;
                }
                fos.write(buf, 0, len);
            }
        }
        catch (Exception e)
        {
            throw new IOException();
        }
        finally
        {
            if (null != fis)
            {
                try
                {
                    fis.close();
                }
                catch (Exception ignore)
                {
                }
            }
            if (null != fos)
            {
                try
                {
                    fos.close();
                }
                catch (Exception ignore)
                {
                }
            }
        }
    }

    /**
     * ＣＳＲを作成します。
     * 
     * @param keyNo キー番号
     * @param keyAlg 暗号鍵の方式（'RSA'、'DSA'）
     * @param markResponse 応答ファイルを作成するか
     */
    private static File generateCsr(int keyNo, String keyAlg, String markResponse)
        throws IOException
    {
        try
        {
            File keyFile = getKeyStoreFile(keyNo);
            File csr = new File(System.getProperty("xgp.dataPath"), "security/ssl/" + getCsrFileName(keyNo));

            // The old CSR is removed so keytool writes a fresh file.
            if (csr.exists())
            {
                csr.delete();
            }
            String[] cmd = {
                System.getProperty("java.home")
                    + File.separator
                    + "bin"
                    + File.separator
                    + "keytool",
                "-certreq",
                "-alias",
                "jetty",
                "-keyalg",
                keyAlg,
                "-keystore",
                keyFile.getCanonicalPath(),
                "-storepass",
                KeyStoreBase.getPassword(),
                "-file",
                csr.getCanonicalPath()};

            Process p = Runtime.getRuntime().exec(cmd);
            p.waitFor();
            if (p.exitValue() != 0)
            {
                throw new IOException();
            }

            // Only the exact string "true" creates the marker; null or "TRUE" do not, and
            // createNewFile leaves an existing .res as it is.
            if ("true".equals(markResponse))
            {
                File res = new File(System.getProperty("xgp.dataPath"), "security/ssl/" + getResFileName(keyNo));
                res.createNewFile();
            }

            // create ignores the returned file.
            return csr;
        }
        catch (Exception ex)
        {
            throw new IOException();
        }
    }

    /**
     * ＩＣＡエイリアス接頭辞を得ます。
     * 
     * @param keyNo キー番号
     * @return ＩＣＡエイリアス接頭辞
     */
    private static String getIcaAliasPrefix(int keyNo)
    {
        // Key 0 gives "xg_ssl_ica_0_"; the trailing underscore keeps key 1's prefix from matching
        // aliases of key 10.
        return "xg_ssl_ica_" + keyNo + "_";
    }

    /**
     * 証明チェーンをインポートします。
     * 
     * @param keyNo キー番号
     */
    private static void importCertificateChain(int keyNo) throws IOException
    {
        KeyStore ks = loadKeyStore(keyNo);
        try
        {
            // getCertificateChain returns null when "jetty" is not a key entry, for example before
            // create; in that case nothing is imported.
            Certificate[] chain = ks.getCertificateChain("jetty");
            if (null != chain)
            {
                String icaAliasPrefix = getIcaAliasPrefix(keyNo);
                // The loop walks from the last certificate to the first, which is the key's own.
                // For key 0 with a three-certificate chain, the aliases are "xg_ssl_ica_0_2",
                // "xg_ssl_ica_0_1" and "xg_ssl_ica_0_0".
                for (int i = chain.length - 1; i >= 0; --i)
                {
                    TrustStore.setCertificate(chain[i], icaAliasPrefix + i);
                }
            }
        }
        catch (Exception ex)
        {
            throw new IOException();
        }
    }

    /**
     * 接頭辞付きのＣＡエイリアスを削除します。
     * 
     * @param prefix 接頭辞
     */
    private static void deleteCaAliasesWithPrefix(String prefix) throws IOException
    {
        try
        {
            // A failure to remove one alias is skipped so the rest are still tried; only a failure
            // to list the aliases throws.
            List aliases = TrustStore.listAliases(true);
            for (int i = 0; i < aliases.size(); ++i)
            {
                String alias = (String)aliases.get(i);
                if (alias.startsWith(prefix))
                {
                    try
                    {
                        TrustStore.removeCertificate(alias);
                    }
                    catch (Exception ignore)
                    {
                    }
                }
            }
        }
        catch (Exception ex)
        {
            throw new IOException();
        }
    }
}
