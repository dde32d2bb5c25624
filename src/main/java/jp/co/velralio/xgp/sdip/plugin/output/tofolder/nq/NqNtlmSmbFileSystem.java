package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import com.visuality.nq.common.NqException;

import java.io.File;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonUtil;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.SmbFileSystem;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.UserInfo;

import org.apache.commons.lang.StringUtils;
import org.safehaus.uuid.UUIDGenerator;

public class NqNtlmSmbFileSystem implements SmbFileSystem {

    private static String SOURCE_NAME = "NqNtlmSmbFileSystem";
    /**
     * Credentials set by init; while it is null, createSmbFile throws a FileException instead of
     * building a file.
     */
    private NqNtlmPasswordAuthentication auth;
    private String jobId;
    /**
     * Set by init and read by searchFolder, so the time limit covers the whole search since init,
     * not each recursive call.
     */
    private long startTime = 0;
    /**
     * Effectively unlimited unless init runs in embedded mode, where it is read from configuration
     * with a default of 30000; it is compared against elapsed milliseconds.
     */
    private long searchTimeLimit = Integer.MAX_VALUE;
    /**
     * Running count of matches across the whole recursive search, including those returned by
     * NqUtil; init does not reset it.
     */
    private long searchFolderNum = 0;
    private long searchFolderMaxNum = Integer.MAX_VALUE;

    /**
     * Appends each non-blank name to the parent URL and runs mkdir on each level, so any
     * NqException from mkdir is taken to mean the level already exists. Both arrays are changed in
     * place, and dupSubFolders must be at least as long as subFolders. Example: subFolders
     * {"aa","99"}, suffix true, and "99" already exists: addSuffix creates "99(1)", subFolders
     * becomes {"aa","99(1)"} and the result ends in "\aa\99(1)\". With suffix false,
     * dupSubFolders[1] becomes "99" and subFolders[1] becomes null.
     */
    public String createSubFolders(
            String parent, String[] subFolders, boolean suffix, String[] dupSubFolders)
            throws FileException {
        String parentPath = URL.getSmbPath(parent);
        StringBuffer path = new StringBuffer(parentPath);
        FileSystemLog.writeDebugLog("NqNtmlSmbFileSystem.java", "createSubFolders", "parent="
                + parentPath, null);
        try {
            for (int i = 0; i < subFolders.length; i++) {
                if (subFolders[i] == null || "".equals(subFolders[i].trim())) {
                    continue;
                }
                // The trailing slash makes the next name a child of this level and makes mkdir
                // target a folder URL.
                path.append(subFolders[i]).append("/");
                try {
                    createSmbFile(path.toString()).mkdir();
                } catch (NqException e) {
                    // i == subFolders.length -1 is nessesary,
                    // because redundant folder name will appeared for
                    // Multipath folderTemplate,
                    // for example #prop.key1#/#prop.key2#, that will produce
                    // subFolders like { "aa", "99" }, when suffix is true,
                    // that means it is final folder,
                    // add suffix for the name, for example "99(1)"
                    if (suffix && i == (subFolders.length - 1)) {
                        // deleteCharAt drops the trailing slash from the shared buffer, so
                        // addSuffix receives ".../99" and tries ".../99(1)/"; the path is then
                        // completed with the suffix number.
                        int suffixNum = addSuffix(path.deleteCharAt(path.length() - 1).toString());
                        subFolders[i] = new StringBuffer(subFolders[i]).append("(")
                                .append(suffixNum).append(")").toString();
                        path.append('(').append(suffixNum).append(")\\");
                    } else {
                        // Marks this level as one that already existed, so deleteFolders walks
                        // through it without deleting it.
                        dupSubFolders[i] = subFolders[i];
                        subFolders[i] = null;
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including a FileException from addSuffix, goes to the handler with
            // the path as far as it was built.
            NqHandleException.handleCreateSubfolder(e, path.toString(), jobId);
        }
        // return the path use '\' instead of '/',
        // and convert to UNC path
        String udlPath = StringUtils.replace(StringUtils.removeStart(path.toString(),"smb://"),"/","\\");
        path = new StringBuffer().append("\\\\").append(udlPath);
        return path.toString();
    }

    /**
     * Accepts either a UNC path or an smb URL. A file that does not exist is silently ignored, and
     * every failure becomes FileException 54010024.
     */
    @Override
    public void deleteFile(String file) throws FileException {
        // if path is UNC, it is supported
        if (file.startsWith("\\\\")) {
            file = new StringBuffer().append("smb://")
                    .append(StringUtils.removeStart(file, "\\\\"))
                    .toString();
        }
        file = StringUtils.replace(file, "\\", "/");
        try {
            SmbFile sFile = createSmbFile(file);
            if (sFile.isFileExist()) {
                sFile.delete();
            }
        } catch (Exception e) {
            String message = new StringBuffer().append("error occurs when delete files. path is ")
                    .append(file).append(". because of ").append(e.toString()).append(".")
                    .toString();

            throw new FileException(54010024, message);
        }
    }

    /**
     * Undoes createSubFolders using the arrays it left behind. Levels recorded in dupSubFolders
     * are only added to the path; the first level whose name is still in subFolders is deleted if
     * it exists, and the loop then stops. Example: subFolders {null,"99"} and dupSubFolders
     * {"aa",null} delete "parent/aa/99/". If every level is marked duplicate or blank, nothing is
     * deleted.
     */
    public void deleteFolders(String parent, String[] subFolders, String[] dupSubFolders)
            throws FileException {

        String parentPath = URL.getSmbPath(parent);
        StringBuffer path = new StringBuffer(parentPath);

        try {
            for (int i = 0; i < subFolders.length; i++) {
                if (dupSubFolders[i] != null) {
                    path.append(dupSubFolders[i]).append('/');
                } else if (subFolders[i] != null && !"".equals(subFolders[i].trim())) {
                    path.append(subFolders[i]).append('/');
                    // A null or blank entry is skipped without being added to the path,
                    // matching how createSubFolders skipped blank names.
                    SmbFile file = createSmbFile(path.toString());
                    if (file.isFolderExist()) {
                        file.delete();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            String message = new StringBuffer()
                    .append("error occurs when delete folders. parent path is: ")
                    .append(parentPath).append("; subfolders are: ")
                    .append(Arrays.asList(subFolders)).toString();
            message = new StringBuffer(message).append(". because of ")
                    .append(e.toString()).append(".").toString();

            throw new FileException(54010024, message);
        }
    }

    /**
     * Lists the direct entries of parent. Each entry becomes a list of the name without its
     * trailing slash, the slash-terminated parent URL, a leaf flag "true" or "false", type,
     * displayName and the formatted url from args. The capacity 4 passed to ArrayList is only an
     * initial size.
     */
    public List getList(String parent, String type, Map args) throws FileException {

        String parentPath = URL.getSmbPath(parent);
        String formatedPath = CommonUtil.getFormatedPath((String) args.get("url"));

        StringBuffer path = new StringBuffer(parentPath);
        // Ensures entries resolve under the parent and that the second element of every entry ends
        // in "/".
        if (!parentPath.endsWith("/")) {
            path.append("/");
        }

        String parentPathNew = path.toString();

        List folderList = new ArrayList();
        SmbFile smbFile = null;

        try {
            smbFile = createSmbFile(parentPathNew);
            String leaf = null;
            String entrys[] = smbFile.list(new SmbFilenameFilter(), "");
            if (null == entrys) {
                // A null listing is reported as an empty result rather than as an error.
                return folderList; // return an empty list
            }
            for (int i = 0; i < entrys.length; i++) {
                List folder = new ArrayList(4);
                String folderName = entrys[i];
                if (folderName.endsWith("/")) {
                    folderName = folderName.substring(0, folderName.lastIndexOf("/"));
                }
                folder.add(folderName);
                folder.add(parentPathNew);

                // With child checking turned off, every entry is reported as non-leaf, which saves
                // a second listing per entry.
                if (!PluginConfiguration.getBoolean("toFolder.check-child-folders", true)) {
                    leaf = "false";
                } else { // check subfolder must in current folder
                    try {
                        String listSubject = String.valueOf(folderName);
                        // Lists the entry relative to the parent handle; an entry is a leaf only
                        // when this listing is null or empty.
                        String[] subFloderList = smbFile.list(new SmbFilenameFilter(true),
                                listSubject);

                        if (null == subFloderList) {
                            leaf = "true";
                        } else if (subFloderList.length > 0) {
                            leaf = "false";
                        } else {
                            leaf = "true";
                        }
                    } catch (Exception e) {
                        // If the children cannot be listed, the entry is reported as non-leaf.
                        leaf = "false";
                    }
                }
                folder.add(leaf);
                folder.add(type);
                folder.add(args.get("displayName"));
                folder.add(formatedPath);

                folderList.add(folder);
            }
        } catch (Exception e) {
            // An outer listing failure is passed to the handler with the slash-terminated parent
            // path.
            NqHandleException.handleList(e, parentPathNew, jobId);
        }

        return folderList;
    }

    /**
     * folderPath is the full destination, including the file name: createUniqueTempFile takes the
     * base name and the extension from it. The local file is uploaded as name.ext or name(n).ext,
     * and the resulting smb path is returned.
     */
    public String saveFileToFolder(String folderPath, String localFilePath) throws FileException {
        FileSystemLog.writeDebugLog("NqNtmlSmbFileSystem.java", "saveFileToFolder", "path="
                + URL.getSmbPath(folderPath), null);

        SmbFile smbFile = null;
        boolean fileOpen = false;

        boolean fileUploaded = false;
        try {
            // The returned SmbFile has already been opened under the free name by tryCreation.
            smbFile = createUniqueTempFile(URL.getSmbPath(folderPath));

            smbFile.upload(localFilePath);
            fileUploaded = true;
        } catch (Exception e) {
            if (!fileOpen) {
                // When a target name has already been chosen, the error reports that resolved path
                // instead of the requested one.
                folderPath = (smbFile != null && smbFile.getPath() != null) ? smbFile.getPath()
                        : folderPath;
            }
            NqHandleException.handleSaveFile(e, folderPath, jobId);
        }
        return smbFile.getPath();
    }

    /**
     * Adds entries whose names contain key, ignoring case, as six-element lists with "search" in
     * the third slot, counting each one toward searchFolderMaxNum. It then descends into every
     * entry, not only the matches. Below a share it delegates to NqUtil; at server level it
     * recurses into itself. A FileException with the limit code stops the whole search, and any
     * other failure in a subtree skips only that entry.
     */
    public List searchFolder(String parent, String key, String type, Map args)
            throws FileException {
        List folderList = new ArrayList();
        SmbFile smbFile = null;

        // Runs at the start of every recursive call, so an expired time limit stops the search
        // between folders.
        CommonUtil.checkExceedTimeLimit(startTime, searchTimeLimit, searchFolderNum, parent,
                jobId, key);

        String parentPath = URL.getSmbPath(parent);
        String formatedPath = CommonUtil.getFormatedPath((String) args.get("url"));
        FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder",
                " 1029 Search NtlmSmbFileSystem, keyword=" + key
                + ", path=" + parentPath, null);
        String entrys[] = null;
        
        String displayName = (String) args.get("displayName");
        
        try {
            smbFile = createSmbFile(parentPath);
            entrys = smbFile.list(new SmbFilenameFilter(), "");
            if (null == smbFile || null == entrys) {
                return folderList; // return an empty list
            }
            // The key is lowercased once, and matching is a plain substring test on the lowercased
            // entry name.
            key = key.toLowerCase();
            for (int i = 0; i < entrys.length; i++) {
                FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", "entry[" + i + "]="
                        + entrys[i], null);
                if (entrys[i].toLowerCase().indexOf(key.toLowerCase()) != -1) {
                    List folder = new ArrayList(4);
                    folder.add(entrys[i]);
                    folder.add(parentPath);
                    folder.add("search");
                    folder.add(type);
                    folder.add(displayName);
                    folder.add(formatedPath);

                    folderList.add(folder);
                    // The counter is incremented before the check, so the check already includes
                    // this match.
                    searchFolderNum++;
                    CommonUtil.checkExceedFolderNumLimit(searchFolderNum, searchFolderMaxNum,
                            System.currentTimeMillis() - startTime, searchTimeLimit, parentPath,
                            jobId, key);
                }
            }
        } catch (FileException fe) {
            throw fe;
        } catch (Exception e) {
            NqHandleException.handleSearch(e, parentPath, jobId, key);
        }

        // The second pass descends into every entry listed by the first pass, whether or not it
        // matched.
        for (int i = 0; i < entrys.length; i++) {
            List sublist = null;
            try {
                // When the share name is empty, the entries are shares, so each one is searched as
                // a fresh URL built from parentPath, the entry and "/".
                if (smbFile.isShareNameEmpty()) {
                    sublist = searchFolder(new StringBuffer(parentPath).append(entrys[i])
                            .append("/").toString(), key, type, args);
                } else {
                    // searchFolderNum is passed by value, so the matches NqUtil returns are added
                    // to this object's counter.
                    sublist = NqUtil.searchFolder(smbFile, entrys[i], formatedPath, displayName, key,
                            type, jobId, startTime, searchTimeLimit, searchFolderNum,
                            searchFolderMaxNum);
                    searchFolderNum += sublist.size();
                }
            } catch (FileException e) {
                // the search limit error aborts the whole search
                if (e.getErrorCode() == 99999999) {
                    throw e;
                }
                continue;
            } catch (Exception ex) {
                continue;
            }
            folderList.addAll(sublist);
        }

        FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", "folderList="
                + folderList, null);

        return folderList;
    }

    /**
     * Requires an AuthenticatedInfo on the subject and otherwise fails with 54010005. The password
     * is read inside doPrivileged, and a failure to get it also becomes 54010005. A missing domain
     * lookup leaves the domain empty. The user name, password, domain and job id are then passed
     * to the string-based init.
     */
    public void init(final Subject subject, String jobId, String authType) throws FileException {
        AuthenticatedInfo au = AuthenticatedInfo.retrieveInstance(subject);
        if (null == au) {
            throw new FileException(54010005,
                    "login user must be with a authentication project!");
        }
        String password = "";
        try {
            try {
                // With a null context, the action runs with the permissions of this class's own
                // protection domain.
                password = (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws GeneralSecurityException {
                        return AuthenticatedInfo.retrieveInstance(subject).getPassword(null);
                    }
                }, null);
            } catch (PrivilegedActionException e) {
                // run only declares GeneralSecurityException, so the wrapped checked exception can
                // be unwrapped and cast to that type.
                throw (GeneralSecurityException) e.getException();
            }
        } catch (GeneralSecurityException e) {
            StringBuffer message = new StringBuffer().append(
                    "Failed password getting for authenticatoin. ").append(e.toString());
            throw new FileException(54010005, message.toString());
        }
        String domain = "";
        try {
            domain = (String) UserInfo.getUserInfo(subject, authType).get("domain");
        } catch (PluginException e) {
            // no domain information, an empty domain is used
        }
        this.init(au.getUserName(), password, domain, jobId);
    }

    /**
     * When user, password and domain are all blank, the authentication object is built with null;
     * otherwise it is built from domain, user and password. startTime is reset here, so search
     * limits count from this call. The limits are read from configuration only in embedded mode.
     */
    public void init(String strUser, String strPassword, String domainName, String jobId) {
        if (StringUtils.isBlank(strUser) && StringUtils.isBlank(strPassword)
                && StringUtils.isBlank(domainName)) {
            auth = new NqNtlmPasswordAuthentication(null);
        } else {
            auth = new NqNtlmPasswordAuthentication(domainName, strUser, strPassword);
        }
        this.jobId = jobId;
        startTime = System.currentTimeMillis();
        if (CommonUtil.isEmbedded()) {
            searchTimeLimit = (int) PluginConfiguration.getLong(
                    "toFolder.embedded.search-time-out", 30000);
            searchFolderMaxNum = (int) PluginConfiguration.getLong(
                    "toFolder.embedded.search-max-value", Integer.MAX_VALUE);
        }
    }

    /**
     * Single factory for SmbFile objects used by the folder, listing and upload paths, so each of
     * them fails the same way when init has not run.
     */
    private SmbFile createSmbFile(String url) throws NqException, FileException {
        SmbFile file = null;
        if (null == auth) {
            throw new FileException(54010005,
                    new StringBuffer("Authenticator is null. path is: ").append(url).toString());
        }
        file = new SmbFile(url, auth);
        return file;
    }

    /**
     * This method adds suffix for the duplicated folder name, for example "abc(1)\".
     *
     * @param path The folder path name.
     * @return The suffix number, for example 1 for name "abc(1)\".
     * @throws FileException
     */
    private int addSuffix(String path) throws FileException {
        String filePath = null;
        boolean duplicationFound = false;
        int num = 0;
        while (!duplicationFound) {
            num++;
            if (num > 9999) {
                FileSystemLog.writeErrorLog(54010030,
                        SOURCE_NAME, "addSuffix", "Folder name suffix exceeds 9999.", jobId);
                throw new FileException(54010030,
                        new StringBuffer().append("Folder name suffix exceeds 9999. path is: ")
                        .append(path).toString());
            }
            filePath = new StringBuffer().append(path).append("(").append(num).append(")/")
                    .toString();
            try {
                createSmbFile(filePath).mkdir();
            } catch (NqException nqe) {
                // the name already exists, try the next suffix
                if (nqe.getErrCode() == -1073741771) {
                    duplicationFound = false;
                    continue;
                }
                FileSystemLog
                        .writeErrorLog(54010030,
                                SOURCE_NAME, "addSuffix", new StringBuffer()
                                        .append("Folder creation is failed because of ")
                                        .append(nqe.getMessage()).append(".").toString(), jobId);
                throw new FileException(54010030,
                        new StringBuffer().append("Folder creation is failed because of ")
                                .append(nqe.getMessage()).append(".").toString());
            } catch (Exception e) {
                FileSystemLog
                        .writeErrorLog(54010030,
                                SOURCE_NAME, "addSuffix", new StringBuffer()
                                        .append("Folder creation is failed because of ")
                                        .append(e.getMessage()).append(".").toString(), jobId);
                throw new FileException(54010030,
                        new StringBuffer().append("Folder creation isn't permitted. path is: ")
                                .append(filePath).toString());
            }
            break;
        }
        return num;
    }

    /**
     * Create unique temporary SmbFile such as name.pdf, name(1).pdf, name(2).pdf etc.
     *
     * @return Created temporary SmbFile.
     * @throws FileException
     */
    private SmbFile createUniqueTempFile(String destPath) throws NqException, FileException {
        // Removes a trailing slash so that the name and extension are taken from the file name and
        // not from an empty last segment.
        String path = StringUtils.removeEnd(destPath, "/");

        String extensionName = getExtensionName(path);

        String passedName = null;
        int num = 0;
        SmbFile tmpSmbFile = createSmbFile(path);
        tmpSmbFile.doMountWithoutFname();
        String favoredName = getNameWithoutExtension(path);

        passedName = new StringBuffer(favoredName).append(extensionName).toString();

        while (tryCreation(tmpSmbFile, passedName) == null) {
            num++;
            if (num > 9999) {
                FileSystemLog.writeErrorLog(54010030,
                        SOURCE_NAME, "createUniqueTempFile", "File name suffix exceeds 9999.",
                        jobId);
                throw new FileException(54010030,
                        new StringBuffer().append("File name suffix exceeds 9999. path is: ")
                                .append(passedName).toString());
            }
            passedName = new StringBuffer(favoredName).append("(").append(num).append(")")
                    .append(extensionName).toString();
        }
        return tmpSmbFile;
    }

    /**
     * java.io.File is used only to take the last path segment. Only the last dot is removed:
     * "a.b.pdf" gives "a.b", and a name with no dot is returned whole.
     */
    private String getNameWithoutExtension(String destPath) {
        // get "aaaaa.pdf"
        File file = new File(destPath);
        String name = file.getName();
        int index = name.lastIndexOf('.');
        if (index != -1) {
            return name.substring(0, index);
        } else {
            return name;
        }
    }

    /**
     * Try to create a temporary SmbFile with the assigned name, return null when duplicated.
     *
     * @param tmpSmbFile The temporary SmbFile.
     * @param fileName The candidate SmbFile name.
     * @return The SmbFile which has been created successfully.
     * @throws FileException
     */
    private SmbFile tryCreation(SmbFile tmpSmbFile, String fileName) throws FileException {

        FileSystemLog.writeDebugLog("NqNtlmSmbFileSystem.java", "tryCreation", "fileName="
                + fileName, null);
        SmbFile created = null;
        try {
            if (tmpSmbFile.isFileExist(fileName)) {
                return null;
            }
        } catch (Exception e) {
            String message = "File name do not follow the prescribed syntax.";
            FileSystemLog.writeErrorLog(54010030,
                    SOURCE_NAME, "tryCreation", new StringBuffer().append(message).append(". ")
                            .append(e.toString()).toString(), jobId);
            throw new FileException(54010030,
                    new StringBuffer(message).append(
                            new StringBuffer().append(" path: ").append(fileName).toString())
                            .toString());
        }
        try {
            // The file name is set on the shared handle before open, so a successful attempt
            // leaves the handle pointing at the created file.
            tmpSmbFile.setFileName(fileName);
            tmpSmbFile.open();
            created = tmpSmbFile;
        } catch (NqException nqe) {
            FileSystemLog.writeDebugLog(SOURCE_NAME, "tryCreation", new StringBuffer()
                    .append("file.open Exception:").append(nqe.getMessage()).append(".").toString(),
                    jobId);
            // the name already exists
            if (nqe.getErrCode() == -1073741771) {
                return null;
            }
            throw new FileException(54010026,
                    new StringBuffer().append("File creation is failed because of ")
                            .append(nqe.getMessage()).append(".").toString());
        } catch (Exception e) {
            FileSystemLog.writeErrorLog(54010030,
                    SOURCE_NAME, "tryCreation", new StringBuffer()
                            .append("File creation is failed because of ").append(e.getMessage())
                            .append(".").toString(), jobId);
            throw new FileException(54010030,
                    new StringBuffer().append("File creation isn't permitted. path is: ")
                            .append(fileName).toString());
        }
        return created;
    }

    /**
     * Returns the extension including its dot, for example ".pdf" for ".../a.pdf". It returns ""
     * when the name has no dot or when the dot is its first character.
     */
    private String getExtensionName(String path) throws NqException, FileException {
        String extensionName = "";
        SmbFile destSmbFile = createSmbFile(path);
        int index = destSmbFile.getName().lastIndexOf(".");
        if (index > 0) {
            extensionName = path.substring(path.lastIndexOf("."));
        }
        return extensionName;
    }

    /**
     * check the connection
     *
     * @param path The target folder path
     * @param subject The authentication information
     * @throws FileException
     */

    public void checkConn(String path, Subject subject) throws FileException {
        path = StringUtils.removeEnd(URL.getSmbPath(path), "/");
        SmbFile file = null;
        if (path.equals("smb://")) {
            FileSystemLog.writeErrorLog(54010038, SOURCE_NAME, "checkConn",
                    "path " + path + " is not valid format.", null);
            throw new FileException(54010039, new StringBuffer().append("path ")
                    .append(path).append(" is not valid format.").toString());
        }
        try {
            file = new SmbFile(path, auth);
            if (!file.isFolderExist()) {
                FileSystemLog.writeErrorLog(54010035, SOURCE_NAME,
                        "checkConn", "path " + path + " doesn't exist.", null);
                throw new FileException(54010037, new StringBuffer()
                        .append("path ").append(path).append(" doesn't exist.").toString());
            }
        } catch (Exception e) {
            NqHandleException.handleCheckConn(e, path, jobId);
        }
    }

    /**
     * write a tmp file to the target folder path
     *
     * @param path The target folder path
     * @throws FileException
     */

    public void writeTmpFile(String path) throws FileException {
        path = StringUtils.removeEnd(URL.getSmbPath(path), "/");
        boolean created = false;
        SmbFile file = null;
        try {
            file = new SmbFile(new StringBuilder().append(path).append("/")
                    .append(UUIDGenerator.getInstance().generateRandomBasedUUID().toString())
                    .toString(), auth);
            file.createNewFile();
            created = true;
        } catch (NqException ne) {
            FileSystemLog.writeDebugLog(SOURCE_NAME, "writeTmpFile", new StringBuilder()
                    .append("Can't write to path ").append(path).toString(), null);
            throw new FileException(54010052, new StringBuilder()
                    .append("Can't write to path ").append(path).toString());
        } catch (Exception e) {
            throw new FileException(54010052, new StringBuilder()
                    .append("Can't write to path ").append(path).append(", ")
                    .append(e.toString()).toString());

        } finally {
            try {
                if (created) {
                    file.delete();
                }
            } catch (Throwable e) {
                FileSystemLog.writeErrorLog(54010051, SOURCE_NAME,
                        "writeTmpFile",
                        new StringBuilder().append("Fail to delete the temp file ")
                                .append(file.getPath()).toString(), null);
            }
        }

    }
}
