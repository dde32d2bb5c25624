package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystem;

/**
 * FileSystem wrapper delegating to an SSDK NTLM or KRB5 SmbFileSystem.
 */
public class SyncSmbFileSystem implements SmbFileSystem {
    /**
     * SyncSmbFileSystem.
     */
    private final String source = "SyncSmbFileSystem";

    /**
     * true:use KRB5, false:use NTLM.
     */
    private boolean isKrbFileSystem;

    /**
     * Underlying SmbFileSystem.
     */
    private SmbFileSystem target;

    /**
     * constructor for SyncSmbFileSystem.
     * 
     * @param target
     *            SsdkNtlmSmbFileSystem
     */
    public SyncSmbFileSystem(SsdkNtlmSmbFileSystem target) {
        // The overload chosen by the argument's static type fixes isKrbFileSystem. Nothing in this
        // class changes it afterwards.
        this.target = target;
        this.isKrbFileSystem = false;
    }

    /**
     * constructor for SyncSmbFileSystem.
     * 
     * @param target
     *            SsdkKrb5SmbFileSystem
     */
    public SyncSmbFileSystem(SsdkKrb5SmbFileSystem target) {
        this.target = target;
        this.isKrbFileSystem = true;
    }

    /**
     * create sub folders.
     * 
     * @param fullPath
     *            String
     * @param leafs
     *            String[]
     * @param isLastFolder
     *            boolean
     * @param renamedLeaves
     *            String[]
     * @return String
     * @throws FileException
     *             FileException
     */
    public String createSubFolders(String fullPath, String[] leafs, boolean isLastFolder, String[] renamedLeaves)
            throws FileException {
        // Every SmbFileSystem method forwards its arguments unchanged to the wrapped instance.
        // This class adds no synchronization, checks or translation of its own.
        return this.target.createSubFolders(fullPath, leafs, isLastFolder, renamedLeaves);
    }

    /**
     * get list.
     * 
     * @param path
     *            String
     * @param jobType
     *            String
     * @param destInfo
     *            Map
     * @return List
     * @throws FileException
     *             FileException
     */
    public List getList(String path, String jobType, Map destInfo) throws FileException {
        return this.target.getList(path, jobType, destInfo);
    }

    /**
     * init with subject, jobId, authType.
     * 
     * @param subject
     *            Subject
     * @param jobID
     *            String
     * @param authType
     *            String
     * @throws FileException
     *             FileException
     */
    public void init(Subject subject, String jobID, String authType) throws FileException {
        // Both init overloads reach the same wrapped instance. Which overload is used does not
        // depend on isKrbFileSystem.
        this.target.init(subject, jobID, authType);
    }

    /**
     * init with username, password, domain, jobID.
     * 
     * @param username
     *            String
     * @param password
     *            String
     * @param domain
     *            String
     * @param jobID
     *            String
     * @throws FileException
     *             FileException
     */
    public void init(String username, String password, String domain, String jobID) throws FileException {
        this.target.init(username, password, domain, jobID);
    }

    /**
     * save file to folder.
     * 
     * @param destinationPath
     *            String
     * @param localPath
     *            String
     * @return String
     * @throws FileException
     *             FileException
     */
    public String saveFileToFolder(String destinationPath, String localPath) throws FileException {
        return this.target.saveFileToFolder(destinationPath, localPath);
    }

    /**
     * searchFloder.
     * 
     * @param path
     *            String
     * @param targetFolder
     *            String
     * @param jobType
     *            String
     * @param destInfo
     *            Map
     * @return List
     * @throws FileException
     *             FileException
     */
    public List searchFolder(String path, String targetFolder, String jobType, Map destInfo) throws FileException {
        return this.target.searchFolder(path, targetFolder, jobType, destInfo);
    }

    /**
     * deleteFile.
     * 
     * @param smbFilePath
     *            String
     * @throws FileException
     *             FileException
     */
    public void deleteFile(String smbFilePath) throws FileException {
        this.target.deleteFile(smbFilePath);
    }

    /**
     * deleteFolder.
     * 
     * @param fullPath
     *            String
     * @param leafs
     *            String[]
     * @param renamedLeaves
     *            String[]
     * @throws FileException
     *             FileException
     */
    public void deleteFolders(String fullPath, String[] leafs, String[] renamedLeaves) throws FileException {
        this.target.deleteFolders(fullPath, leafs, renamedLeaves);
    }

    /**
     * checkConn.
     * 
     * @param path
     *            String
     * @param subject
     *            Subject
     * @throws FileException
     *             FileException
     */
    public void checkConn(String path, Subject subject) throws FileException {
        this.target.checkConn(path, subject);
    }

    /**
     * writeTmpFile.
     * 
     * @param path
     *            String
     * @throws FileException
     *             FileException
     */
    public void writeTmpFile(String path) throws FileException {
        this.target.writeTmpFile(path);
    }

    /**
     * getter for isKrbFileSystem.
     * 
     * @return boolean
     */
    public boolean isKrbFileSystem() {
        // Lets callers tell Kerberos from NTLM without checking the runtime type of getTarget.
        return this.isKrbFileSystem;
    }

    /**
     * Getter for target.
     * 
     * @return SmbFileSystem
     */
    public SmbFileSystem getTarget() {
        // Returns the wrapped instance itself, so calls made on it bypass this wrapper.
        return this.target;
    }
}
