/*
 * Builds and initializes the SMB file system used to reach a folder, choosing the implementation
 * by the native flag first, then by NqSyncSmbFileSystem.isSelect(), and, in the Subject overload,
 * by whether Kerberos is requested. Every non-native choice wraps an NTLM or Kerberos
 * implementation in NqSyncSmbFileSystem or SyncSmbFileSystem. Both overloads call init on their
 * choice and return null instead of throwing when init raises FileException, after logging its
 * error code. Callers reach the one shared factory through getInstance.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.Krb5SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.NtlmSmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.SyncSmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq.NqKrb5SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq.NqNtlmSmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq.NqSyncSmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofoldernative.NativeSmbFileSystem;

/**
 * CIFSファイルシステム ファクトリ-クラス。
 */
public final class SmbFileSystemFactory {
    /**
     * Created eagerly during class initialization, so every getInstance call returns this same
     * object.
     */
    private static SmbFileSystemFactory factory = new SmbFileSystemFactory();

    /**
     * Private so that no other instance can be made outside this class.
     */
    private SmbFileSystemFactory() {
    }

    /**
     * FileSystemオブジェクトを生成する。
     * @param server 対象パス
     * @param homePath ホームパス
     * @param authId 認証ID
     * @param domain ドメイン
     * @param isNative ネイティブ連携フラグ
     * @return FileSystemオブジェクト
     */
    public FileSystem createFileSystem(String server, String homePath, String authId, String domain,
            boolean isNative) {

        SmbFileSystem fileSystem = null;

        // The native flag wins over every other check; the NQ test is not consulted when it is
        // true.
        if (isNative) {
            // The plugin type is Native
            FileSystemLog.writeDebugLog("SmbFileSystemFactory", "createFileSystem",
                "Native Plugin, NativeSmbFileSystem", "");
            fileSystem = new NativeSmbFileSystem();
        } else {
            // The plugin type is Standard
            // Validate NQ Plugin
            if (NqSyncSmbFileSystem.isSelect()) {
                // NQ plugin
                FileSystemLog.writeDebugLog("SmbFileSystemFactory", "createFileSystem",
                    "NqNtlmSmbFileSystem", "");

                // This overload never picks Kerberos; without a Subject, both non-native branches
                // use NTLM.
                fileSystem = new NqSyncSmbFileSystem(new NqNtlmSmbFileSystem());
            } else {
                // Standard plugin
                FileSystemLog.writeInfoLog("SmbFileSystemFactory", "createFileSystem",
                    "Standard Plugin, NtlmSmbFileSystem", "");

                fileSystem = new SyncSmbFileSystem(new NtlmSmbFileSystem());
            }
        }

        try {
            // Initializes with the given server, home path, auth ID and domain; the object is
            // returned only if this succeeds.
            fileSystem.init(server, homePath, authId, domain);

        } catch (FileException e) {

            // The domain, not the server, is passed as the last log argument here.
            FileSystemLog.writeErrorLog(e.getErrorCode(), "SmbFileSystemFactory", "createFileSystem",
                e.getMessage(), domain);
            // Callers must check for null, because an initialization failure is reported only
            // through the log.
            return null;
        }

        return fileSystem;

    }

    /**
     * FileSystemオブジェクトを生成する。
     * @param subject
     *        kerberos認証サブジェクト情報
     * @param doKrbAuth
     *        kerberos認証使用するフラグ
     * @param server
     *        ホスト名
     * @param homePath
     *        ホームパス
     * @param isNative
     *        ネイティブ連携フラグ
     * @return FileSystemオブジェクト
     */
    public FileSystem createFileSystem(Subject subject, boolean doKrbAuth, String server,
            String homePath, boolean isNative) {
        // A null subject returns null at once, before anything is created or logged.
        if (null == subject) {
            return null;
        }
        FileSystemLog.writeDebugLog("SmbFileSystemFactory", "createFileSystem",
            "@@@@@ doKrbAuth == " + doKrbAuth, "");

        SmbFileSystem fileSystem = null;

        if (isNative) {
            // The plugin type is Native
            FileSystemLog.writeInfoLog("SmbFileSystemFactory", "createFileSystem", "Native Plugin",
                "");
            fileSystem = new NativeSmbFileSystem();
        } else {
            // Validate NQ Plugin
            if (NqSyncSmbFileSystem.isSelect()) {
                // Within the NQ branch, doKrbAuth chooses between the NTLM and Kerberos
                // implementations, and both are wrapped in NqSyncSmbFileSystem.
                if (!doKrbAuth) {
                    // NTLM認証の場合
                    FileSystemLog.writeDebugLog("SmbFileSystemFactory", "createFileSystem",
                        "NqNtlmSmbFileSystem", "");
                    fileSystem = new NqSyncSmbFileSystem(new NqNtlmSmbFileSystem());
                } else {
                    // KRB認証の場合
                    FileSystemLog.writeDebugLog("SmbFileSystemFactory", "createFileSystem",
                        "NqKrb5SmbFileSystem", "");
                    fileSystem = new NqSyncSmbFileSystem(new NqKrb5SmbFileSystem());
                }
            } else {
                // Example: isNative false, isSelect() false and doKrbAuth true reach the else
                // branch below and yield a SyncSmbFileSystem wrapping Krb5SmbFileSystem.
                if (!doKrbAuth) {
                    // NTLM認証の場合
                    // Standard plugin
                    FileSystemLog.writeInfoLog("SmbFileSystemFactory", "createFileSystem",
                        "Standard Plugin,NtlmSmbFileSystem , ", "");

                    fileSystem = new SyncSmbFileSystem(new NtlmSmbFileSystem());
                } else {
                    // KRB認証の場合
                    FileSystemLog.writeInfoLog("SmbFileSystemFactory", "createFileSystem",
                        "Standard Plugin, Krb5SmbFileSystem", "");

                    fileSystem = new SyncSmbFileSystem(new Krb5SmbFileSystem());
                }

            }
        }

        try {
            // Initialization uses the Kerberos subject instead of an auth ID and domain, even when
            // the NTLM implementation was chosen.
            fileSystem.init(subject, server, homePath);
        } catch (FileException e) {

            FileSystemLog.writeErrorLog(e.getErrorCode(), "SmbFileSystemFactory", "createFileSystem",
                e.getMessage(), server);

            // As in the other overload, FileException is converted into a null return after
            // logging, here with the server as the last log argument.
            return null;
        }

        return fileSystem;
    }

    /**
     * インスタンスを生成する。
     * @return クラスインスタンス。
     */
    public static SmbFileSystemFactory getInstance() {
        // Returns the instance created at class load; no lazy creation or locking takes place.
        return factory;
    }
}
