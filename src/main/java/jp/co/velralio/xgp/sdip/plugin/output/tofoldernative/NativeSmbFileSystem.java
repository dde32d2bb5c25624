/*
 * Holds one set of CIFS credentials and runs SMB share operations (listing, keyword search,
 * creating and deleting folders, copying and deleting files, connection and write checks) through
 * static ToFolderJNI native calls. One of the init methods must run first: the Subject form gets
 * the user name, gets the password inside a privileged action and reads the domain from UserInfo,
 * then hands all three to the string form, which only stores them. Each operation converts its
 * path to smb form, builds a login with getUsernameWithDomain, calls the native method and turns
 * failures into FileException through NativeSmbFileSystemExceptions. createSubFolders fills the
 * isExists array that deleteFolders later reads to remove only the levels it created.
 * PerformanceLog logs each operation's elapsed time.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofoldernative;

import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonUtil;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileConstants;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

import org.apache.commons.lang.StringUtils;

/**
 * An implementation of SmbFileSystem API using ToFolderJNI to controll Windows File Share.
 */
public class NativeSmbFileSystem implements SmbFileSystem {

    /**
     * The current CIFS user.
     */
    private String username;

    /**
     * The corresponding CIFS password.
     */
    private String password;

    /**
     * The domain name, empty string when host name should be used.
     */
    private String domain;

    /**
     * The corresponding Job ID.
     */
    private String jobId;

    /** {@inheritDoc} */
    public void init(Subject subject, String jobId, String authType) throws FileException {
        // The Subject must carry AuthenticatedInfo; otherwise init fails with 54010005 before any
        // field is assigned.
        AuthenticatedInfo authInfo = AuthenticatedInfo.retrieveInstance(subject);
        if (null == authInfo) {
            throw new FileException(54010005, "login user must be with a authentication project!");
        }
        String username = authInfo.getUserName();
        String password = "";
        try {
            // The password is read inside AccessController.doPrivileged, so the read is checked
            // against this class's own permissions and not those of its callers; the Subject is
            // looked up again inside the action.
            password = (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws GeneralSecurityException {
                    AuthenticatedInfo ai = AuthenticatedInfo.retrieveInstance(subject);
                    return ai.getPassword(null);
                }
            }, null);
        } catch (PrivilegedActionException e) {
            // run declares only GeneralSecurityException, so the cast matches that checked
            // exception; its text is reported under the same code as a missing AuthenticatedInfo.
            GeneralSecurityException exception = (GeneralSecurityException) e.getException();
            StringBuffer sb = new StringBuffer();
            sb.append("Failed password getting for authenticatoin. ").append(exception.toString());
            throw new FileException(54010005, sb.toString());
        } 
        String domain = "";
        try {
            // If UserInfo fails, the domain stays empty. If the map has no "domain" entry it
            // becomes null. In both cases getUsernameWithDomain falls back to the host name taken
            // from the path.
            domain = (String) UserInfo.getUserInfo(subject, authType).get("domain");
        } catch (PluginException e) {
            FileSystemLog.writeDebugLog(
                    "NativeSmbFileSystem", "init",
                    new StringBuffer().append("Failed to retrieve the domain. ").append(e.getMessage())
                            .toString(), null);
            domain = "";
        }
        // Both init forms end here, so every later call reads the same four fields.
        init(username, password, domain, jobId);        
    }

    /** {@inheritDoc} */
    public void init(String username, String password, String domain, String jobId) throws FileException {
        // Only the user name and domain go to the debug log; the password is not written.
        FileSystemLog.writeDebugLog("NativeSmbFileSystem", "init",
                new StringBuffer().append("username = ").append(username).append(" domain = ").append(domain)
                        .toString(), "");
        // Values are stored as given, without checks; empty or null values surface only later, in
        // getUsernameWithDomain and the native calls.
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.jobId = jobId;
    }

    /** {@inheritDoc} */
    public List getList(String path, String jobType, Map destInfo) throws FileException {
        PerformanceLog pLog = new PerformanceLog(this.jobId, "getList");
        String smbPath = CommonUtil.getSmbPath(path);
        // destInfo is dereferenced here and below, so it must not be null; this formatted url goes
        // into every result row.
        String target = CommonUtil.getFormatedPath((String) destInfo.get("url"));
        List resultList = new ArrayList();
        try {
            // Lists only the immediate child folders of smbPath; hidden ones are dropped unless
            // configuration allows them.
            List<ToFolderJNI.Folder> folders = filterHiddenFolders(ToFolderJNI.listFolders(getUsernameWithDomain(smbPath), this.password,
                    smbPath));
            // With no visible folders the empty list is returned at once; the performance log is
            // printed only on the path that builds rows.
            if (null == folders || 1 > folders.size()) {
                return resultList;
            }
            for (int i = 0; i < folders.size(); i++) {
                ToFolderJNI.Folder f = folders.get(i);
                List aRow = new ArrayList(4);
                // The remark tells whether the folder has no visible child folders; it is determined by
                // listing each folder directly, which can be disabled by configuration.
                String remarks = null;
                // Defaults to true. When it is turned off, every row gets "false" and no extra
                // native calls are made.
                if (!PluginConfiguration.getBoolean("toFolder.check-child-folders", true)) {
                    remarks = "false";
                } else {
                    try {
                        // Each folder is listed once more, so N folders cost N+1 native listings,
                        // e.g. 3 folders give 4 calls.
                        List<ToFolderJNI.Folder> subFolders = filterHiddenFolders(ToFolderJNI.listFolders(
                                getUsernameWithDomain(f.getPath()), this.password, f.getPath()));
                        if (null == subFolders || 1 > subFolders.size()) {
                            remarks = "true";
                        } else {
                            remarks = "false";

                        }
                    } catch (Exception e) {
                        // A child listing that fails counts as "has child folders", so one
                        // unreadable folder does not fail the whole list.
                        remarks = "false";
                    }
                }
                // Each row holds six values in fixed order: name, parent smb path, remark,
                // jobType, displayName, formatted target.
                aRow.add(f.getName());
                aRow.add(smbPath);
                aRow.add(remarks);
                aRow.add(jobType);
                aRow.add(destInfo.get("displayName"));
                aRow.add(target);
                resultList.add(aRow);
            }
        } catch (Exception e) {
            // Every exception here, including those from building rows, is converted with the
            // path, job, user and domain for reporting.
            throw NativeSmbFileSystemExceptions.handleList(e, smbPath, this.jobId, this.username, this.domain);
        }
        pLog.print();
        return resultList;
    }

    /** {@inheritDoc} */
    public String saveFileToFolder(String destinationPath, String localPath) throws FileException {
        PerformanceLog pLog = new PerformanceLog(this.jobId, "saveFileToFolder");
        String path = CommonUtil.getSmbPath(destinationPath);
        path = StringUtils.removeEnd(path, "/");
        String parent = path.substring(0, path.lastIndexOf("/"));
        String newName = path.substring(path.lastIndexOf("/") + 1, path.length());
        // Same flag value that createSubFolders passes for the final folder.
        int flags = 9999;
        try {
            // The path string that copyFile reports for the new file is returned to the caller.
            String destNewFile = ToFolderJNI.copyFile(getUsernameWithDomain(parent), this.password, localPath, parent,
                    newName, flags);
            pLog.print();
            return destNewFile;
        } catch (Exception e) {
            throw NativeSmbFileSystemExceptions.handleSaveFile(e, path, this.jobId, this.username, this.domain);
        }
    }

    /** {@inheritDoc} */
    public List searchFolder(String path, String keywords, String jobType, Map destInfo) throws FileException {
        PerformanceLog pLog = new PerformanceLog(this.jobId, "searchFolder");
        FileSystemLog.writeDebugLog("SmbFileSystem.java", "searchFolder",
                new StringBuffer().append(" path before getSmbPath = ").append(path).toString(), "");
        String smbPath = CommonUtil.getSmbPath(path);
        FileSystemLog.writeDebugLog("SmbFileSystem.java", "searchFolder",
                new StringBuffer().append(" path after getSmbPath = ").append(smbPath).toString(), "");
        List resultList = new ArrayList();
        String target = CommonUtil.getFormatedPath((String) destInfo.get("url"));
        FileSystemLog.writeDebugLog("SmbFileSystem.java", "searchFolder", " 1029 Search NativeSmbFileSystem", "");
        try {
            List<ToFolderJNI.Folder> folders = filterHiddenFolders(ToFolderJNI.searchFolders(getUsernameWithDomain(smbPath), this.password, smbPath,
                    keywords));
            if (null == folders || 1 > folders.size()) {
                return resultList;
            }
            String smbPathTmp = "";
            for (int i = 0; i < folders.size(); i++) {
                ToFolderJNI.Folder f = folders.get(i);
                List aRow = new ArrayList(4);
                aRow.add(f.getName());
                // Unlike getList, the second column is each found folder's own parent, not the
                // search root, and the third is the fixed marker "search" and not a child-folder
                // remark.
                smbPathTmp = CommonUtil.getSmbPath(f.getParentPath());
                aRow.add(smbPathTmp);
                aRow.add("search");
                aRow.add(jobType);
                aRow.add(destInfo.get("displayName"));
                aRow.add(target);
                resultList.add(aRow);
            }
        } catch (Exception e) {
            throw NativeSmbFileSystemExceptions.handleSearch(e, smbPath, keywords, this.jobId, this.username,
                    this.domain);
        }
        pLog.print();
        return resultList;
    }

    /** {@inheritDoc} */
    public String createSubFolders(String path, String[] subfolders, boolean isLast, String[] isExists)
            throws FileException {

        FileSystemLog.writeDebugLog("NativeSmbFileSystem", "createSubFolders", "createSubFolders", null);
        PerformanceLog pLog = new PerformanceLog(this.jobId, "getList");
        String smbPath = CommonUtil.getSmbPath(path);
        String currentFolder = smbPath;

        // Used for creating file in final folder.
        StringBuffer sb = new StringBuffer(smbPath);
        boolean isFinalFolder = false;
        try {
            for (int i = 0; i < subfolders.length; ++i) {
                // Blank or null levels are skipped: their slots in subfolders and isExists stay as
                // they were and the path is not extended.
                if (null == subfolders[i] || "".equals(subfolders[i].trim())) {
                    // do nothing
                } else {
                    currentFolder = sb.toString();
                    // Only the last array entry can be final, and only when isLast is set; e.g.
                    // {"a","b"} with isLast gives "a" flags 0 and "b" flags 9999, while a blank
                    // last entry means no level gets 9999.
                    isFinalFolder = isLast && i + 1 == subfolders.length;
                    int flags = 0;
                    if (isFinalFolder) {
                        flags = 9999;
                    }
                    try {
                        // Only the last segment of the path returned by createFolder is kept; it
                        // replaces the requested name in subfolders, so the caller and later path
                        // building use the name that was actually created.
                        String newLeaf = getDeepestFolderName(ToFolderJNI.createFolder(getUsernameWithDomain(currentFolder),
                                this.password, currentFolder, subfolders[i], flags));
                        FileSystemLog.writeDebugLog("NativeSmbFileSystem", "createSubFolders", new StringBuffer()
                                .append("@@@newLeaf = ").append(newLeaf).toString(), null);
                        // A null isExists slot marks a level created by this call; deleteFolders
                        // relies on that marker.
                        isExists[i] = null;
                        subfolders[i] = newLeaf;
                        sb.append(subfolders[i]).append("/");
                    } catch (ToFolderJNIException jniException) {
                        // An intermediate folder that already exists (error code 6) is reused.
                        if (!isFinalFolder && 6 == jniException.getErrorCode()) {
                            // The name moves from subfolders to isExists, so deleteFolders steps
                            // through this level without deleting it, while the path still
                            // descends into it.
                            isExists[i] = subfolders[i];
                            sb.append(subfolders[i]).append("/");
                            subfolders[i] = null;
                        } else {
                            // Any other error, or an error on the final folder, aborts the loop;
                            // levels created earlier in the loop are left in place.
                            throw jniException;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // sb holds the path reached when the failure happened, which the error report uses.
            throw NativeSmbFileSystemExceptions.handleCreateSubfolder(e, sb.toString(), path, this.username, this.domain,
                    this.jobId);
        }

        String dest = StringUtils.removeStart(sb.toString(), "smb://");
        dest = StringUtils.replace(dest, "/", "\\");
        pLog.print();
        FileSystemLog.writeDebugLog("NativeSmbFileSystem", "createSubFolders", new StringBuffer().append("@@@dest = ")
                .append(dest).toString(), null);
        return new StringBuffer().append("\\\\").append(dest).toString();
    }

    private String getDeepestFolderName(String path) {
        // E.g. "\\host\share\a\" becomes "//host/share/a" and returns "a"; a string with no
        // separator is returned whole, because lastIndexOf gives -1.
        String temporalPath = StringUtils.replace(path, "\\", "/");
        while (temporalPath.endsWith("/")) {
            temporalPath = temporalPath.substring(0, temporalPath.length() - 1);
        }
        return temporalPath.substring(temporalPath.lastIndexOf("/") + 1, temporalPath.length());
    }

    /** {@inheritDoc} */
    public void deleteFolders(String path, String[] subfolders, String[] isExists) throws FileException {
        PerformanceLog pLog = new PerformanceLog(this.jobId, "deleteFolders");
        String smbPath = CommonUtil.getSmbPath(path);
        StringBuffer pathBuffer = new StringBuffer(smbPath);
        try {
            for (int i = 0; i < subfolders.length; ++i) {
                if (null != isExists[i]) {
                    // already existed before, keep it.
                    pathBuffer.append(isExists[i]).append('/');
                } else if (null != subfolders[i] && !"".equals(subfolders[i].trim())) {
                    // first folder created in this time, deleting it removes everything below.
                    pathBuffer.append(subfolders[i]).append('/');
                    ToFolderJNI.deleteFolder(getUsernameWithDomain(pathBuffer.toString()), this.password, pathBuffer.toString());
                    pLog.print();
                    return;
                }
            }
        } catch (Exception e) {
            throw NativeSmbFileSystemExceptions.handleDeleteFolders(e, smbPath, subfolders, this.jobId, this.username,
                    this.domain);
        }
        pLog.print();
    }

    /** {@inheritDoc} */
    public void deleteFile(String smbFilePath) throws FileException {
        PerformanceLog pLog = new PerformanceLog(this.jobId, "deleteFile");
        if (smbFilePath.startsWith("\\\\")) {
            String tmp = StringUtils.removeStart(smbFilePath, "\\\\");
            smbFilePath = new StringBuffer("smb://").append(tmp).toString();
        }
        smbFilePath = StringUtils.replace(smbFilePath, "\\", "/");
        try {
            ToFolderJNI.deleteFile(getUsernameWithDomain(smbFilePath), this.password, smbFilePath);
        } catch (Exception e) {
            throw NativeSmbFileSystemExceptions.handleDeleteFile(e, smbFilePath, this.jobId, this.username, this.domain);
        }
        pLog.print();
    }

    /** {@inheritDoc} */
    public void checkConn(String path, Subject subject) throws FileException {
        FileSystemLog.writeDebugLog("NativeSmbFileSystem", "checkConn", "checkConn", "");
        PerformanceLog pLog = new PerformanceLog(this.jobId, "checkConn");
        String smbPath = CommonUtil.getSmbPath(path);
        String validPath = StringUtils.removeEnd(smbPath, "/");
        if (validPath.equals("smb://")) {
            FileSystemLog.writeErrorLog(54010038, "NativeSmbFileSystem", "checkConn",
                    new StringBuffer().append("path ").append(validPath).append(" is not valid format.").toString(),
                    null);

            throw new FileException(54010039, new StringBuffer().append("path ").append(validPath).append(
                    " is not valid format.").toString());
        }
        try {
            // The listing result is discarded: the connection counts as good when the call does
            // not fail. Only ToFolderJNIException is converted here; other exceptions propagate
            // unchanged.
            ToFolderJNI.listFolders(getUsernameWithDomain(validPath), this.password, validPath);
        } catch (ToFolderJNIException e) {
            throw NativeSmbFileSystemExceptions.handleCheckConn(e, validPath, this.jobId, this.username, this.domain);
        }
        pLog.print();
    }
    
    /** {@inheritDoc} */
    public void writeTmpFile(String path) throws FileException {
        PerformanceLog pLog = new PerformanceLog(this.jobId, "writeTmpFile");
        String smbPath =CommonUtil.getSmbPath(path);
        String validPath = StringUtils.removeEnd(smbPath, "/");
        
        try {
            // Reports failure only through ToFolderJNIException, which is converted with the
            // folder path for reporting.
            ToFolderJNI.canWriteFile(getUsernameWithDomain(validPath), this.password, validPath);
        } catch (ToFolderJNIException e) {
            throw NativeSmbFileSystemExceptions.handleWriteTempFile(e, validPath, this.jobId, this.username, this.domain);
        }
        pLog.print();
    }
    
    /**
     * For performance logging.
     * 
     */
    class PerformanceLog {

        /**
         * the jobID.
         */
        private String jobID;

        /**
         * the method name.
         */
        private String method;

        /**
         * the starting timestamp.
         */
        private long start;

        /**
         * Constructor.
         * 
         * @param jobID
         *            the jobID
         * @param method
         *            the method name.
         */
        PerformanceLog(String jobID, String method) {
            // Nulls become empty strings so the log call never receives a null job ID or method
            // name.
            this.jobID = null != jobID ? jobID : "";
            this.method = null != method ? method : "";
            this.start = System.currentTimeMillis();
        }

        /**
         * Write a performance log.
         */
        void print() {
            // The flag only chooses debug or info level; the message is the milliseconds since
            // construction, and each call to print measures from that same start.
            if (FileConstants.DEBUGLOG_PERFORMANCE) {
                SystemLog.writeDebug(this.jobID, "plgousmb", "NativeSmbFileSystem", this.method, 0, String
                        .valueOf(System.currentTimeMillis() - this.start));
            } else {
                SystemLog.writeInfo(this.jobID, "plgousmb", "NativeSmbFileSystem", this.method, 0, String
                        .valueOf(System.currentTimeMillis() - this.start));
            }
        }
    }

    /**
     * Removes entries in place through the iterator, so the caller's list is modified and
     * returned. The setting is read for each hidden folder and defaults to false, which hides
     * them.
     */
    private List filterHiddenFolders(List folders) {
        Iterator it = folders.iterator();
        while (it.hasNext()) {
            ToFolderJNI.Folder f = (ToFolderJNI.Folder) it.next();
            if (f.isHidden()) {
                boolean display = PluginConfiguration.getBoolean("toFolder.showHiddenFolders", false);
                if (!display) {
                    it.remove();
                }
            }
        }
        return folders;
    }

    /**
     * Return the full username with domain name for CIFS access. Domain name will be retrieved by the following
     * sequence:<br>
     * 1. Use specified domain if there is;<br>
     * 2. Parse the domain name if specified folderPath is not null;<br>
     * 3. Return username if the above 2 are not available;
     * 
     * @param folderPath
     *            String SMB folder ending with '/', for example, "smb://hostname/sharename/"
     * @return the full username with domain name for CIFS access
     */
    private String getUsernameWithDomain(String folderPath) {
        String dm = domain;
        if ((null == dm || 1 > dm.length()) && null != folderPath) {
            folderPath = normalize(folderPath);
            while (folderPath.startsWith("\\")) {
                folderPath = folderPath.substring(1, folderPath.length());
            }
            int index = folderPath.indexOf("\\");
            if (-1 != index) {
                folderPath = folderPath.substring(0, index);
            }
            dm = folderPath;
        }
        if (null != dm && 0 < dm.length()) {
            return new StringBuffer().append(dm).append("\\").append(username).toString();
        }
        return username;
    }

    /**
     * "smb://hostname/sharename/" ==> "hostname\sharename".
     * 
     * @param uri
     *            a target uri string.
     * @return interface for public access.
     */
    private static String normalize(String uri) {
        // remove the scheme like "smb://" if exisites.
        if (uri.startsWith("smb:")) {
          uri = uri.substring(4);
        } 
        // now remove the trailing "/" or "\" chars.
        uri = uri.replaceAll("/", "\\\\");
        // After the swap every separator is a backslash, so this loop removes any number of
        // trailing ones.
        while (uri.endsWith("\\")) {
          uri = uri.substring(0, uri.length() - 1);
        }
        return uri;
    }

}
