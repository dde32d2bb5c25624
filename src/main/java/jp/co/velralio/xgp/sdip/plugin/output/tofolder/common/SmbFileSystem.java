package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import javax.security.auth.Subject;

/**
 * SmbFileSystem interface provides methods for operating files and folders on the 
 * smb server and local file system.
 * 
 * 
 */
public
interface SmbFileSystem 
    extends FileSystem 
{

    /**
     * Initialize SmbFileSystem with user ID and password. The method needs to 
     * be called before all other methods. Otherwise, the result of other 
     * methods is unpredictable.
     * 
     * @param userId
     *          User name of SMB account.
     * @param password
     *          Password of SMB account.
     * @param domainName
     *          Domain of the SMB account which server the SMB account is belong 
     *          to.
     * @param jobId
     *          Job ID
     * @throws FileException
     *          Exception in the case of unforeseen error.
     */
    public void init(String userId, String password, String domainName, String jobId)
        throws FileException;
 
    /**
     * Initialize SmbFileSystem with Kerberos subject. The method needs to 
     * be called before all other methods. Otherwise, the result of other 
     * methods is unpredictable.
     * 
     * @param subject
     *           Kerberos subject
     * @param jobId
     *           Job ID
     * @param authType
     *            Authentication type whose user information gives the domain.
     * @throws FileException
     *          Exception in the case of unforeseen error.
     */
    public void init(Subject subject, String jobId, String authType)
        throws FileException;
}
