/*
 * Wraps an NTLM or Kerberos SmbFileSystem and forwards each file-system call to it while holding
 * one lock shared across the JVM, so calls through these wrappers run one at a time. Most
 * forwarded methods follow the same order. They take the lock from getSyncObject inside a try and
 * synchronize on it. All but the two init calls then push the Kerberos configuration for the
 * target's Subject. They delegate to the target and hand the lock back through releaseSyncObject
 * in finally. The static isSelect decides from configuration and system properties whether this
 * implementation is used.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.krb5.Krb5Environment;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonUtil;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SyncObjectList;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

public class NqSyncSmbFileSystem implements SmbFileSystem {
    /** ソースファイル名 */
    private final String source = "SyncSmbFileSystem";

    /** 同期オブジェクト */
    private static Object SYNC_OBJ = (NqSyncSmbFileSystem.krb5ConfigClass == null) ? (NqSyncSmbFileSystem.krb5ConfigClass = class$("sun.security.krb5.Config")) : NqSyncSmbFileSystem.krb5ConfigClass;

    /** GC からの呼び出しについては同期しないためのオプション */
    private static final String GC_SYNCMODE_FOR_KRB5  = "common.auth.Krb5.systemsync" ;

    /** Krb5 実施中マーカー */
    private static SyncObjectList krbJobRunnings = new SyncObjectList();

    /** NTLM 実施中マーカー */
    private static SyncObjectList ntJobRunnings = new SyncObjectList();

    /** SMB1/SMB2プロトコル選択属性 */
    private static final String CAPABILITIES_NAME = "jcifs.smb.client.capabilities";

    /** SMB1/SMB2プロトコル選択属性 */
    private static final String FLAGS2_NAME = "jcifs.smb.client.flags2";

    /** SMB1/SMB2プロトコル選択属性 */
    private static final String SIGNINGPREFERRED_NAME = "jcifs.smb.client.signingPreferred";

    /** Ｋｒｂ５ＦｉｌｅＳｙｓｔｅｍファイルフラグ */
    private boolean isKrbFileSystem = false;

    /** 実接続インスタンス */
    private SmbFileSystem target;

    /** sun.security.krb5.Config のクラスキャッシュ */
    static Class krb5ConfigClass;

    /**
     * 同期実行のためのオブジェクト取得
     * @param isKrb カーベロス有り無し
     * @return オブジェクト
     */
    private static synchronized Object getSyncObject(boolean isKrb) {
        // Runs under the class monitor, so concurrent callers enter one at a time.
        Object lock = null;
        if (!isKrb) {
            if (krbJobRunnings.isEmpty()) {
            }
        }
        // Kerberos and NTLM callers both receive SYNC_OBJ, so the isKrb argument does not change
        // which lock is returned.
        lock = SYNC_OBJ;
        // Blocks until every NTLM marker has been removed before this caller is registered.
        ntJobRunnings.waitAllCleared();
        // Registers the caller so that the later releaseSyncObject call has a matching entry to
        // remove.
        krbJobRunnings.add(lock);
        return lock;
    }

    /**
     * 同期実行のためのオブジェクト解放
     * @param lock
     */
    private static void releaseSyncObject(Object lock){
        // The lock returned by getSyncObject equals SYNC_OBJ, so it is removed from the Kerberos
        // list.
        if (lock.equals(SYNC_OBJ)) {
            krbJobRunnings.remove(lock);
        } else {
            ntJobRunnings.remove(lock);
        }
    }

    /**
     * 実接続インスタンスの設定処理
     * @param target 実接続オブジェクト
     */
    public NqSyncSmbFileSystem(NqNtlmSmbFileSystem target) {
        // Picked for NTLM targets by static overload resolution; setKrb5ConfPath does nothing for
        // such an instance.
        this.target = target;
        this.isKrbFileSystem = false;
    }

    /**
     * 実接続インスタンスの設定処理
     * @param target 実接続オブジェクト
     */
    public NqSyncSmbFileSystem(NqKrb5SmbFileSystem target) {
        // For Kerberos targets, setKrb5ConfPath pushes the target Subject's configuration before
        // each call.
        this.target = target;
        this.isKrbFileSystem = true;
    }

    /*
     * 同期実行処理
     */
    public String createSubFolders(String parentPath, String[] subFolders, boolean addSuffix, String[] existingFolders) throws FileException {
        String rtn;
        Object lock = null;
        try {
            // Acquiring inside the try pairs the registration made by getSyncObject with the
            // release in finally, even when the delegated call throws FileException.
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                // Runs inside the synchronized block so another thread cannot replace the Kerberos
                // configuration before target uses it.
                setKrb5ConfPath();
                // The result is held in rtn and returned only after the lock has been released.
                rtn = target.createSubFolders(parentPath, subFolders, addSuffix, existingFolders);
            }
        } finally {
            releaseSyncObject(lock);
        }
        return rtn;
    }

    /*
     * 同期実行処理
     */
    public List getList(String path, String uuid, Map startPoint) throws FileException {
        List rtn;
        Object lock = null;
        try {
            // Same acquire, configure, delegate and release sequence as createSubFolders.
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                setKrb5ConfPath();
                rtn = target.getList(path, uuid, startPoint);
            }
        } finally {
            releaseSyncObject(lock);
        }
        return rtn;
    }

    /*
     * 同期実行処理
     */
    public void init(Subject subject, String jobId, String authType) throws FileException {
        Object lock = null;
        try {
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                // The init calls skip setKrb5ConfPath and only serialize the target's
                // initialization.
                target.init(subject, jobId, authType);
            }
        } finally {
            releaseSyncObject(lock);
        }
    }

    /*
     * 同期実行処理
     */
    public void init(String userName, String password, String domainName, String jobId) throws FileException {
        Object lock = null;
        try {
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                // Credential-based form of init, serialized on the same shared lock.
                target.init(userName, password, domainName, jobId);
            }
        } finally {
            releaseSyncObject(lock);
        }
    }

    /*
     * 同期実行処理
     */
    public String saveFileToFolder(String destinationPath, String localPath) throws FileException {
        String rtn;
        Object lock = null;
        try {
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                setKrb5ConfPath();
                // Result returned after release, as in createSubFolders.
                rtn = target.saveFileToFolder(destinationPath, localPath);
            }
        } finally {
            releaseSyncObject(lock);
        }
        return rtn;
    }

    /*
     * 同期実行処理
     */
    public List searchFolder(String path, String keyword, String uuid, Map startPoint) throws FileException {
        List rtn;
        Object lock = null;
        try {
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                setKrb5ConfPath();
                rtn = target.searchFolder(path, keyword, uuid, startPoint);
            }
        } finally {
            releaseSyncObject(lock);
        }
        return rtn;
    }

    /*
     * 同期実行処理
     */
    public void deleteFile(String fileName) throws FileException {
        Object lock = null;
        try {
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                setKrb5ConfPath();
                target.deleteFile(fileName);
            }
        } finally {
            releaseSyncObject(lock);
        }
    }

    /*
     * 同期実行処理
     */
    public void deleteFolders(String parentPath, String[] subFolders, String[] existingFolders) throws FileException {
        Object lock = null;
        try {
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                setKrb5ConfPath();
                target.deleteFolders(parentPath, subFolders, existingFolders);
            }
        } finally {
            releaseSyncObject(lock);
        }
    }

    /*
     * 同期実行処理
     */
    public void checkConn(String path, Subject subject) throws FileException {
        // Holds the shared lock for the whole connection check, configuring Kerberos first like
        // the other forwarded calls.
        synchronized(getSyncObject(isKrbFileSystem)) {
            setKrb5ConfPath();
            target.checkConn(path, subject);
        }
    }

    /*
     * 同期実行処理
     */
    public void writeTmpFile(String folderName) throws FileException {
        Object lock = null;
        try {
            lock = getSyncObject(isKrbFileSystem);
            synchronized(lock) {
                setKrb5ConfPath();
                target.writeTmpFile(folderName);
            }
        } finally {
            releaseSyncObject(lock);
        }
    }

    /**
     * Ｋｒｂ５利用時は、呼び出し前に対象の Subject でＫｒｂ５設定を明示的に行う。
     */
    private void setKrb5ConfPath() {
        // Only NqKrb5SmbFileSystem targets get a configuration; for NTLM targets the method
        // returns without doing anything.
        if (this.target != null && this.target instanceof NqKrb5SmbFileSystem) {
            NqKrb5SmbFileSystem target = (NqKrb5SmbFileSystem) this.target;
            try {
                // Passes the wrapped target's Subject to Krb5Environment.setKrb5Config.
                Krb5Environment.setKrb5Config(target.getSubject());
            } catch (Exception e) {
                // A failure is only debug-logged, so the forwarded call still proceeds with
                // whatever configuration is in place.
                FileSystemLog.writeDebugLog(source, "setKrb5ConfPath", e.getMessage(), "");
            }
        }
    }

    public boolean isKrbFileSystem(){
        return isKrbFileSystem;
    }

    /**
     * Calls made directly on the returned object bypass the shared lock.
     */
    public SmbFileSystem getTarget(){
        return target;
    }

    public static boolean isSelect() {
        // toFolder.embeddedOpenSMB3 defaults to true when absent; false rules this implementation
        // out at once.
        boolean isSMB3Setting = PluginConfiguration.getBoolean("toFolder.embeddedOpenSMB3", true);
        if(!isSMB3Setting){
            FileSystemLog.writeDebugLog("NqSyncSmbFileSystem", "isSelect()", "isSMB3Setting=false", null);
            return false;
        }

        // SDK
        String sdkType = System.getProperty("xgp.embedded.sdk.type");
        // GG/GW/P2P/S-P2P
        String gsnxType = System.getProperty("gsnx.type");
        // embedded/stand alone/control terminal
        String mode = PluginConfiguration.getString("XG-SDiP_Application.Environment.Mode");
        String architecture = System.getProperty("os.arch");

        // Printed to standard output on every call, in addition to the debug log below.
        System.out.println("[toFolder] NqSync isSelect " + sdkType + ":" + gsnxType + ":" + mode + ":" + architecture);

        // The checks below run only when xgp.embedded.sdk.type is absent or not exactly "ssdk"; an
        // "ssdk" value falls through to false.
        if (sdkType == null || !"ssdk".equals(sdkType)) { // XG-SDK
            FileSystemLog.writeDebugLog("NqSyncSmbFileSystem", "isSelect()", "ver=" + gsnxType + ", mode=" + mode, null);
            if (gsnxType != null) {
                // Example: gsnx.type "Utility" returns true regardless of mode or architecture,
                // since the comparison ignores case.
                if ("utility".equalsIgnoreCase(gsnxType)) {
                    return true;
                } else if ("p2p".equalsIgnoreCase(gsnxType)) {
                    // A p2p type also needs mode "embedded" in any case and CommonUtil.isGWplus()
                    // true; otherwise the method ends in false.
                    if (mode != null && "embedded".equalsIgnoreCase(mode)) {
                        if(CommonUtil.isGWplus()) {
                            // embeddedはGWPlusのみ
                            if ("lpuxmips".equals(architecture)
                                    && PluginConfiguration.getBoolean("toFolder.mipsEmbeddeForcedSMB1", false)) {
                                // Example: architecture exactly "lpuxmips" (case-sensitive) with
                                // toFolder.mipsEmbeddeForcedSMB1 true gives false. That flag
                                // defaults to false when absent, so the same device then gives
                                // true.
                                return false;
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Reached by every path that did not return above.
        FileSystemLog.writeDebugLog("NqSyncSmbFileSystem", "isSelect()", "isSelect=false", null);
        return false;
    }

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError, an Error that, raised from the
     * SYNC_OBJ initializer, fails initialization of this class.
     */
    static Class class$(String className){
        try{
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
