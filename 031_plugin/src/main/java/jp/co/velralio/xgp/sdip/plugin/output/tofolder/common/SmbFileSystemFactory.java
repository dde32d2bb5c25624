package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.Krb5SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.NtlmSmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.SyncSmbFileSystem;

/**
 *  the factory class of Smbfilesystem
 *
 */

public final class SmbFileSystemFactory 
{
    private static SmbFileSystemFactory smbFileSystemFactory = new SmbFileSystemFactory();
    
    private SmbFileSystemFactory() {
        
    }

    /**
     * CreateFileSystem
     * 
     * @param userId
     *          User name of user account.
     * @param password
     *          Password of user account.
     * @param smbServerHost
     *          Domain of the account which server the user account is belong 
     *          to.
     * @param jobId
     *          Job ID
     * @return the initialized file system, or null if initialization failed
     */
    public FileSystem createFileSystem(
            String userId,
            String password,
            String smbServerHost,
            String jobId)
    {        
        SmbFileSystem smbfile = null;
        // Every filesystem is wrapped in SyncSmbFileSystem; this overload always uses NTLM.
        SmbFileSystem sysSafeFile = new NtlmSmbFileSystem();
        smbfile = new SyncSmbFileSystem(sysSafeFile);
           
        try
        {
            smbfile.init(userId, password, smbServerHost, jobId);

        }
        catch (FileException e) 
        {           
            int errorCode = e.getErrorCode();
            // Init failures are logged here and converted to null, so callers must check for null
            // instead of catching FileException.
            FileSystemLog.writeErrorLog(errorCode,            
                "SmbFileSystemFactory", "createFileSystem", e.getMessage(), jobId);
            return null;
        } 
        
        return smbfile;
    }
    
    /**
     * getFileSystem
     * 
     * @param subject
     *            Kerberos subject
     * @param userKerbero
     *            authentication type
     * @param jobId
     *            Job ID
     * @param smbServerHost
     *            domain of the SMB KERBERO
     * @return the initialized file system, or null if subject is null or initialization failed
     */
    public FileSystem createFileSystem(
            Subject subject, 
            boolean userKerbero,
            String jobId, 
            String smbServerHost)
    {
        SmbFileSystem smbfile = null;
        
        // A null subject returns null without logging anything.
        if(null == subject)
        {
            return null;
        }
        // The flag picks Kerberos or NTLM; both are wrapped the same way.
        if(!userKerbero)
        {
            SmbFileSystem sysSafeFile = new NtlmSmbFileSystem();
            smbfile = new SyncSmbFileSystem(sysSafeFile);
        }
        else
        {
            SmbFileSystem sysSafeFile = new Krb5SmbFileSystem();
            smbfile = new SyncSmbFileSystem(sysSafeFile);
        }
        
        try
        {
            smbfile.init(subject, jobId, smbServerHost);
        }
        catch (FileException e) 
        {
            int errorCode = e.getErrorCode();
            FileSystemLog.writeErrorLog(errorCode,            
                "SmbFileSystemFactory", "createFileSystem", e.getMessage(), jobId);
            return null;
        } 
        
        return smbfile;
    }  

    /**
     * @return instance
     */
    public static SmbFileSystemFactory getInstance()
    {
        return smbFileSystemFactory;
    }
}
