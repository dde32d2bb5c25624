/*
 * A static facade that passes certificate and file operations on to TrustStore and SecurityFiles,
 * adding no logic of its own apart from the order of calls in initialize.
 */
package jp.co.velralio.xgp.common.security;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * キーストア操作です。
 */
public class KeyStoreAdmin
    extends KeyStoreWrapper
{
    public KeyStoreAdmin()
    {
    }

    /**
     * トラストストアに証明書を登録します。
     * 
     * @param pX509Certificate 証明書
     */
    public static void setCertificateEntry(Certificate pX509Certificate)
        throws KeyStoreException
    {
        // トラストストアエントリを作成します。
        TrustStore.addCertificate(pX509Certificate);
    }

    /**
     * トラストストアにファイルの証明書を登録します。
     * 
     * @param pFile ファイル
     */
    public static void setCertificateEntry(File pFile)
        throws CertificateException, KeyStoreException
    {
        // The whole file is passed to TrustStore.importCertificates, which does the parsing.
        TrustStore.importCertificates(pFile);
    }

    /**
     * トラストストアからエントリを削除します。
     * 
     * @param alias エイリアス
     */
    public static void deleteEntry(String alias) throws KeyStoreException
    {
        TrustStore.removeCertificate(alias);
    }

    /**
     * ファイルをインポートします。
     * 
     * @param srcFile 元ファイル
     * @param dstFileName 抽出ファイル名
     */
    public static void importFile(File srcFile, String dstFileName) throws IOException
    {
        // The copy and its naming are done entirely by SecurityFiles.
        SecurityFiles.importFile(srcFile, dstFileName);
    }

    /**
     * 指定された名前のファイルを削除します。
     * 
     * @param fileName 削除するファイル名
     */
    public static void deleteFile(String fileName) throws IOException
    {
        SecurityFiles.deleteFile(fileName);
    }

    /**
     * キーストアをイニシャライズします。
     */
    public static void initialize() throws KeyStoreException, IOException
    {
        // The trust store is removed before the security files are cleared; if the first call
        // throws, the files are left in place.
        TrustStore.deleteTrustStore();
        SecurityFiles.clearFiles();
    }

    /**
     * キーストアをリフレッシュします。
     */
    public static void refresh()
    {
        // Only the trust store is reset here; the security files are not touched.
        TrustStore.reset();
    }
}
