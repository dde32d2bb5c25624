package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystem;

/**
 * For generating SSDK SMB FileSystem object.
 */
public final class SsdkSmbFileSystemFactory {

    /**
     * Singleton Factory.
     */
    private static SsdkSmbFileSystemFactory factory = new SsdkSmbFileSystemFactory();

    /**
     * Private constructor.
     */
    private SsdkSmbFileSystemFactory() {
    }

    /**
     * Create FileSystem use username/password/domain/jobID for SSDK.
     * 
     * @param username
     *            String
     * @param password
     *            String
     * @param domain
     *            String
     * @param jobID
     *            String
     * @return FileSystem
     */
    public FileSystem createFileSystem(String username, String password, String domain, String jobID) {
        // Stays null when init throws; callers get null instead of an exception, and the error has
        // already been logged under the job ID.
        FileSystem fileSystem = null;
        // Username/password login always builds the NTLM variant, wrapped so callers can still
        // query isKrbFileSystem.
        SmbFileSystem target = new SyncSmbFileSystem(new SsdkNtlmSmbFileSystem());
        try {
            target.init(username, password, domain, jobID);
            fileSystem = target;
        } catch (FileException e) {
            FileSystemLog.writeErrorLog(e.getErrorCode(), "SmbFileSystemFactory", "createFileSystem", e.getMessage(),
                    jobID);
        }
        return fileSystem;
    }

    /**
     * Create FileSystem use subject/krb5Flag/jobID/infoName for SSDK.
     * 
     * @param subject
     *            Subject
     * @param krb5Flag
     *            boolean
     * @param jobID
     *            String
     * @param infoName
     *            String
     * @return FileSystem
     */
    public FileSystem createFileSystem(Subject subject, boolean krb5Flag, String jobID, String infoName) {
        FileSystem fileSystem = null;
        try {
            SmbFileSystem target = null;
            // krb5Flag selects the underlying implementation: false gives NTLM, true gives
            // Kerberos.
            if (!krb5Flag) {
                target = new SyncSmbFileSystem(new SsdkNtlmSmbFileSystem());
            } else {
                target = new SyncSmbFileSystem(new SsdkKrb5SmbFileSystem());
            }
            target.init(subject, jobID, infoName);
            fileSystem = target;
        } catch (FileException e) {
            FileSystemLog.writeErrorLog(e.getErrorCode(), "SmbFileSystemFactory", "createFileSystem", e.getMessage(),
                    jobID);
        }
        return fileSystem;
    }

    /**
     * Get the instance of Singleton Factory.
     * 
     * @return SmbFileSystemFactory
     */
    public static SsdkSmbFileSystemFactory getInstance() {
        // Created once in the static initializer, so every caller shares one factory. It keeps no
        // per-call state, so sharing it needs no locking.
        return SsdkSmbFileSystemFactory.factory;
    }
}
