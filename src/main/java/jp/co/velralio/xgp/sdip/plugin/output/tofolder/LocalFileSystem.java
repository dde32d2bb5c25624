package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.CommonUtil;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystem;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.safehaus.uuid.UUIDGenerator;

public class LocalFileSystem implements FileSystem {

    private static final int BUFFER_SIZE = 1024 * 4;
    private static final char FILE_SEPARATOR = File.separatorChar;
    private String jobId;

    /**
     * To create folders under given folder path.
     * 
     * @param folder specifies parent folder URI.
     * @param subFolders new created folder names.
     * @param renameOnExist Whether renaming the new added folder when existing a folder with same
     *            name.
     * @param existingFolders This parameter will pass null value and return folder name which will
     *            be kept as transaction protection.
     * @return A path of created folders
     */
    public String createSubFolders(String folder, String[] subFolders, boolean renameOnExist,
            String[] existingFolders) throws FileException {

        if (folder.endsWith("/") || folder.endsWith("\\")) {
            folder = folder.substring(0, folder.length() - 1);
        }
        StringBuffer path = new StringBuffer(folder);
        for (int i = 0; i < subFolders.length; i++) {
            if (subFolders[i] == null || "".equals(subFolders[i].trim())) {
                continue;
            }
            path.append(FILE_SEPARATOR).append(subFolders[i]);
            File dir = localFile(path.toString());
            if (!dir.mkdir()) {
                if (renameOnExist && i == subFolders.length - 1) {
                    // remove file separator
                    if (path.toString().endsWith(File.separator)) {
                        path.deleteCharAt(path.length() - 1);
                    }
                    // Only the last folder is renamed on a clash. addSuffix creates the suffixed
                    // folder itself, so this method must not call mkdir on it again.
                    int suffix = addSuffix(path.toString());
                    StringBuffer newNameBuffer = new StringBuffer(subFolders[i]);
                    newNameBuffer.append("(").append(suffix).append(")");
                    // The caller's array is updated in place, so it then holds the name that was
                    // actually created, for example "Scan" becomes "Scan(2)".
                    subFolders[i] = newNameBuffer.toString();
                    // The path ends with a separator here, so a later skipped entry leaves it
                    // there. If no entry follows, the returned path has both the separator and
                    // "/".
                    path.append('(').append(suffix).append(")").append(FILE_SEPARATOR);
                } else if (!dir.exists()) {
                    FileSystemLog.writeErrorLog(54010023,
                            "LocalFileSystem", "addSuffix", "Folder path is " + path, jobId);
                    throw new FileException(54010023,
                            "Folder path is " + path);
                } else {
                    // one directory exists. To keep it when transaction rollbacks later.
                    existingFolders[i] = subFolders[i];
                    subFolders[i] = null;
                }
            }
        }
        // Each skipped or blank entry adds nothing to the path. The trailing "/" is always
        // appended, even after a renamed last folder whose path already ends with the platform
        // separator.
        return path.append("/").toString();
    }

    /**
     * List the all sub folders of given folder <code> folderPath </code>. If parent directory isn't
     * existed, will throw exception.
     * 
     * @param folderPath specify the parent directory path which will be list.
     * @param contextPath the contextPath of current location
     * @param param specify the url and display name of the destination.
     * @return an empty list if the directory doesn't have any sub-folders; else return the
     *         folders under the parent folder.
     * @throws FileException if the parent folder doesn't exist.
     */
    public List getList(String folderPath, String contextPath, Map param) throws FileException
            {
        File parentFile = null;
        // Forward slashes are turned into backslashes before the File is built, and the labels
        // below are cut at the last platform separator.
        String path = StringUtils.replace(folderPath, "/", "\\");
        parentFile = localFile(path);
        String invariantCharPath = CommonUtil.getFormatedPath((String)param.get("url"));
        String startPoint = (String)param.get("displayName");
        List resultValue = new ArrayList();
        if (!parentFile.exists()) {
            FileSystemLog.writeErrorLog(54010011,
                    "LocalFileSystem", "getList", "The target doesn't exist. path is " + path,
                    jobId);
            throw new FileException(54010011,
                    "The target doesn't exist. path is " + path);
        }

        // The filter keeps only directories that are both readable and writable. listFiles returns
        // null when the path is not a directory or cannot be read, and that case gives an empty
        // list.
        File[] listFiles = parentFile.listFiles(new LocalFolderFilter());
        if (null == listFiles || listFiles.length == 0) {
            return resultValue;
        }

        // add all folders under the parent folder into resultValue except hidden ones unless configured
        for (int i = 0; i < listFiles.length; i++) {
            // Hidden folders are listed only when toFolder.showHiddenFolders is true. The setting
            // is read again for every entry.
            if (!listFiles[i].isHidden() || PluginConfiguration.getBoolean("toFolder.showHiddenFolders", false)) {
                resultValue.add(convertToMap(listFiles[i], false, contextPath, startPoint,
                        invariantCharPath));
            }
        }

        // refine the label information of path which corresponds it's label
        for (int i = 0; i < resultValue.size(); i++) {
            Map treeNode = (Map)resultValue.get(i);
            String label = (String)treeNode.get("label");
            // convertToMap sets the label to file.getPath() for non-leaf nodes, and this keeps
            // only the last segment. For example "C:\a\b" becomes "b".
            treeNode.put("label", label.substring(label.lastIndexOf(FILE_SEPARATOR) + 1));
        }

        return resultValue;
    }

    /**
     * Save File from sourceFilePath to folder.
     * 
     * @param folder The folder specified copied file to.
     * @param sourcePath file path which will be copied to folder.
     * @return the path of the saved file.
     */
    public String saveFileToFolder(String folder, String sourcePath) throws FileException {
        String path = StringUtils.replace(folder, "/", "\\");
        FileOutputStream fos = null;
        FileInputStream fis = null;
        boolean isTempFileCreated = false;
        boolean isFinished = false;
        String tmpPathWithSuffix = null;
        try {
            File sourceFile = new File(sourcePath);
            // The empty target file is reserved before any data is copied, so two concurrent saves
            // cannot pick the same name.
            tmpPathWithSuffix = createUniqueTempFile(path);
            // The flag must be set before the streams are opened, so that a failure during the
            // copy still removes the reserved file.
            isTempFileCreated = true; //temp file is created, clean it when copy is failure.

            fos = new FileOutputStream(localFile(tmpPathWithSuffix));
            fis = new FileInputStream(sourceFile);
            byte[] buf = new byte[BUFFER_SIZE];
            int readSize = 0;
            while ((readSize = fis.read(buf)) != -1) {
                fos.write(buf, 0, readSize);
            }
            fos.flush();
            isFinished = true; // copy is finished, no need clean temp file;
        } catch (java.io.FileNotFoundException fe) {
            FileSystemLog.writeErrorLog(54010011,
                    "LocalFileSystem", "saveFileToFolder", "The target doesn't exist. path is "
                            + path, jobId);
            throw new FileException(54010011,
                    "The target doesn't exist. path is " + path);
        } catch (IOException ioe) {
            String errorPath = null;
            if (tmpPathWithSuffix == null) {
                errorPath = path;
            } else {
                errorPath = tmpPathWithSuffix;
            }
            FileSystemLog.writeErrorLog(54010003,
                    "LocalFileSystem", "saveFileToFolder",
                    "throw IOException when save file to "
                            + errorPath,
                            jobId);
            throw new FileException(54010003,
                    "throw IOException when save file to " + errorPath);
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException ioe) {
                FileSystemLog.writeDebugLog("LocalFileSystem", "saveFileToFolder",
                        "errors occur when close file stream.",
                        jobId);
            }
            // A partly written or empty reserved file is deleted on any failure. A completed copy
            // is kept.
            if (isTempFileCreated && !isFinished) {
                this.deleteFile(tmpPathWithSuffix);
            }
        }
        FileSystemLog.writeDebugLog("LocalFileSystem", "saveFileToFolder",
                "[ToFolder Local]Saved file path: " + path, jobId);
        // The returned name can differ from the requested one, for example "out(3).pdf" instead of
        // "out.pdf".
        return tmpPathWithSuffix;
    }
    
    /**
     * To create a temp file.
     * 
     * @param path the path of a file
     * @return the file's new path
     */
    private String createUniqueTempFile(String path) throws FileException, IOException {
        String extensionName = this.getExtensionName(path);
        if (!"".equals(extensionName)) {
            // The extension is stripped here and appended again after the suffix, so "a.txt" is
            // tried as "a.txt", then "a(1).txt", "a(2).txt" and so on.
            path = path.substring(0, path.lastIndexOf("."));
        }
        int suffix = 0;
        String tmpPathWithSuffix = new StringBuffer(path).append(extensionName).toString();
        // Only tries 1 to 9999 carry a suffix. After 10000 failed creations the loop gives up.
        while (!this.tryCreation(tmpPathWithSuffix)) {
            suffix++;
            
            // Max suffix number is 9999
            if (suffix > 9999) {
                FileSystemLog.writeErrorLog(54010030,
                        "LocalFileSystem",
                        "createUniqueTempFile",
                        "File name suffix exceeds 9999.",
                        jobId);
                throw new FileException(54010030,
                        "File name suffix exceeds 9999. path is: " + tmpPathWithSuffix);
            }
            
            tmpPathWithSuffix = new StringBuffer(path)
                                     .append("(").append(suffix).append(")")
                                     .append(extensionName).toString();
        }
        return tmpPathWithSuffix;
    }
    
    /**
     * To create a file of path.
     * 
     * @param path the path of a file
     * @return whether can create a file of param path
     */
    private boolean tryCreation(String path) throws FileException, IOException {
        File file = localFile(path);
        try {
            // createNewFile checks and creates in one step and returns false if the file exists,
            // so the caller moves on to the next suffix.
            return file.createNewFile();
        } catch (FileNotFoundException fe) {
            // FileNotFoundException is rethrown unchanged so that saveFileToFolder reports it as a
            // missing target. It is a subclass of IOException and must be caught before the branch
            // below.
            throw fe;
        } catch (IOException ie) {
            // An IOException raised while a file of that name exists becomes a FileException.
            // Otherwise the original IOException goes up to the caller.
            if (file.exists()) {
                FileSystemLog.writeErrorLog(54010030,
                        "LocalFileSystem",
                        "tryCreation",
                        "File creation is failed because of " + ie.getMessage() + ".",
                        jobId);
                throw new FileException(54010030,
                        "File creation is failed because of " + ie.getMessage() + ". path is: "
                        + path);
            } else {
                throw ie;
            }
        } catch (SecurityException se) {
            FileSystemLog.writeErrorLog(54010030,
                    "LocalFileSystem",
                    "tryCreation",
                    "File creation isn't permitted.",
                    jobId);
            throw new FileException(54010030,
                    "File creation isn't permitted. path is: " + path);
        }
    }
    
    /**
     * To obtain extension name of a path.
     * 
     * @param path the path name of a file.
     * @return the extension name
     */
    private String getExtensionName(String path) {
        File file = localFile(path);
        String fileName = file.getName();
        // The index must be greater than 0, so a name that begins with its only dot, such as
        // ".profile", counts as having no extension. The dot is searched in the whole path, but
        // the check uses only the name, so the dot found is the one in the name.
        if (fileName.lastIndexOf(".") > 0) {
            // The returned extension includes the dot, for example ".pdf".
            return path.substring(path.lastIndexOf("."));
        }
        return "";
    }

    /**
     * Search from folders under the directory <code>parentFolder</code> whose name is matched with
     * <code>pattern</code>.
     * 
     * @param folderPath the parent folder which keywords will perform on.
     * @param pattern The keyword may be full name or short file name or just folder.
     * @param startPoint folder name which will return to user.
     * @param param specify the url and display name of the destination.
     * @return the matched folders; if no matched folder is found, return an empty list.
     */
    public List searchFolder(String folderPath, String pattern, String startPoint, Map param)
            throws FileException {
        List result = new ArrayList();
        File parentFile = localFile(folderPath);
        String invariantCharPath = CommonUtil.getFormatedPath((String)param.get("url"));
        String invariantCharStartPoint = (String)param.get("displayName");
        if (!parentFile.exists()) {
            FileSystemLog.writeErrorLog(54010011,
                    "LocalFileSystem", "searchFolder",
                    "The target doesn't exist. path is " + folderPath, jobId);
            throw new FileException(54010011,
                    "The target doesn't exist. path is " + folderPath);
        }

        File[] sonFolders = parentFile.listFiles(new LocalFolderFilter());
        if (null == sonFolders) {
            return result;
        }

        for (int i = 0; i < sonFolders.length; i++) {
            // Matching is done on the folder name only. The recursion below runs for every
            // subfolder, matched or not, so a deep match is still found under a parent that does
            // not match.
            if (checkFileNameMatch(sonFolders[i].getName(), pattern)) {
                // a matched hidden folder is skipped together with its sub folders
                if (sonFolders[i].isHidden() && !PluginConfiguration.getBoolean("toFolder.showHiddenFolders", false)) {
                    continue;
                }
                result.add(convertToMap(sonFolders[i], true, startPoint, invariantCharStartPoint, invariantCharPath));
            }
            // The recursion has no depth limit and rereads param on every level.
            result.addAll(searchFolder(sonFolders[i].getAbsolutePath(), pattern, startPoint,param));
        }

        return result;
    }

    /**
     * Check whether <code>fileName</code> matches with <code>pattern</code> If matched, return
     * true; otherwise, return false.
     * 
     * @param fileName may be short name or full name.
     * @param pattern key word which is supported by Regex.
     * @return true if matched, else return false.
     */
    private boolean checkFileNameMatch(String fileName, String pattern) {
        // An empty or null pattern, or a lone "*", matches everything. Any other input is treated
        // as a Perl5 regex, not a glob.
        if (pattern == null || pattern.length() == 0 || "*".equals(pattern)) {
            pattern = ".*";
        }
        PatternCompiler compiler = new Perl5Compiler();
        try {
            Pattern compile = compiler.compile(pattern, Perl5Compiler.CASE_INSENSITIVE_MASK);
            PatternMatcher matcher = new Perl5Matcher();
            // contains finds the pattern anywhere in the name, ignoring case, so "scan" matches
            // "MyScans".
            return matcher.contains(fileName, compile);
        } catch (MalformedPatternException e) {
            FileSystemLog.writeErrorLog(54010005, "LocalFileSystem",
                    "checkFileNameMatch", "keyword can not be understood by the PatternCompiler"
                            + " keyword is: " + pattern, jobId);
            // A bad pattern is logged and counts as no match, so the search returns an empty list
            // instead of failing.
            return false;
        }
    }

    /**
     * Convert different attributes of File objects to Map object.
     * 
     * @param file the file which's attributes will be retrieved.
     * @param isLeafSearch identifies whether is leaf node.
     * @param relativeBase the prefix of the node value.
     * @param displayName The root of the connected tree.
     * @param internalPath The formatted path of the destination.
     * @return a Map instance which contains value/label/isLeaf/path/id attributes.
     */

    private Map convertToMap(File file, boolean isLeafSearch, String relativeBase,
            String displayName, String internalPath) {
        Map result = new HashMap(8);
        StringBuffer bufPath = new StringBuffer(relativeBase == null ? "" : relativeBase);
        // The value is the relative base, then the ToFolder.UUIDDELI separator, then the absolute
        // path. It is also used as the node id.
        bufPath.append(ToFolder.UUIDDELI).append(file.getAbsolutePath());
        String urlvalue = bufPath.toString();

        // set treenode value
        result.put("value", urlvalue);

        // set treenode label
        String relativePath = CommonUtil.getStartPointRelativePath(file.getAbsolutePath(),
                displayName, internalPath);
        if (isLeafSearch) {
            result.put("isLeaf", "true");
            result.put("label", relativePath);
        } else {
            boolean flag = false;
            // When toFolder.check-child-folders is false, every node is shown as expandable
            // without reading the disk.
            if (!PluginConfiguration.getBoolean("toFolder.check-child-folders", true)) {
                flag = true;
            } else {
                try {
                    File[] listFiles = file.listFiles(new LocalFolderFilter());
                    // listFiles can return null for a folder that cannot be read. The resulting
                    // NullPointerException is caught below, and the node is then shown as a leaf.
                    flag = listFiles.length > 0 ? true : false;
                } catch (Exception e) {
                    flag = false;
                }
            }
            result.put("isLeaf", String.valueOf(!flag));
            result.put("label", file.getPath());
        }
        result.put("path", relativePath);
        result.put("id", urlvalue);
        return result;
    }

    /**
     * delete a file whose path is <code>deletedFilePath</code>.
     * 
     * @param deletedFilePath the deleted file relative path.
     */
    public void deleteFile(String deletedFilePath) throws FileException {
        File file = localFile(deletedFilePath);

        /*
         * if the file is not found, return immediately as if was deleted.
         */
        if (!file.exists()) {
            // A missing file is logged and treated as already deleted, so a rollback that runs
            // twice does not fail.
            FileSystemLog.writeWarningLog(
                    54010075,
                    "LocalFileSystem.java",
                    "saveFileToFolder",
                    "Fail to delete file. "
                    + file.getPath(),
                    jobId);
            return;
        }

        // Only regular files are removed. A directory at this path is left alone without any log.
        if (file.isFile() && !file.delete()) {
            FileSystemLog.writeWarningLog(
                    54010075,
                    "LocalFileSystem.java", "saveFileToFolder",
                    "Fail to delete file. " + file.getPath(), jobId);
        }
    }

    /**
     * Delete the sub-folders which are contained by <code>basePath</code>. Because Some
     * sub-folders are deleted already, when we search sub-folder from <code>basePath</code>,
     * we check whether it's path is equal with <code>basePath</code> If not, delete the found
     * folder. Go on this way until we found the sub-folder path is equal with <code>basePath</code>
     * .
     * 
     * @param basePath sub folders's parent folder path.
     * @param subFolder the subfolder information need to be deleted.
     * @param newCreatedFolder the names of folders which already existed
     */
    public void deleteFolders(String basePath, String[] subFolder, String[] newCreatedFolder)
            throws FileException {
        if (basePath.endsWith("/") || basePath.endsWith("\\")) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        StringBuffer path = new StringBuffer(basePath);
        for (int i = 0; i < subFolder.length; i++) {
            // Each slot holds either the name of a folder that already existed or the name of a
            // folder made by this job, as filled in by createSubFolders. A slot where both are
            // null or blank adds nothing to the path.
            if (newCreatedFolder[i] != null) {
                // Folder which already existed
                path.append(FILE_SEPARATOR).append(newCreatedFolder[i]);
            } else if (subFolder[i] != null && !"".equals(subFolder[i].trim())) {
                // New created folder;
                path.append(FILE_SEPARATOR).append(subFolder[i]);
            }
        }
        // Recursion ends once the path shrinks back to basePath.
        if (basePath.equals(path.toString())) {
            return;
        } else {
            File delDirecotry = localFile(path.toString());
            int last = subFolder.length - 1;
            if (delDirecotry.exists() && newCreatedFolder[last] == null
                    && subFolder[last] != null && !"".equals(subFolder[last].trim())) {
                // The deepest folder is deleted first, then subFolder is shortened by one and the
                // method runs again. Only a folder made by this job is deleted, so a folder that
                // existed before stays; delete removes only empty folders, so a folder that still
                // holds files stays too.
                delDirecotry.delete();
            }
        }
        // The shortened subFolder is passed with the full newCreatedFolder, so the loop above
        // never reads past the end of either array.
        String[] newSubFolfer = new String[subFolder.length - 1];
        System.arraycopy(subFolder, 0, newSubFolfer, 0, subFolder.length - 1);
        deleteFolders(basePath, newSubFolfer, newCreatedFolder);

    }

    /**
     * To add suffix when the new created folder name has conflict already.
     * 
     * @param path created folder path.
     * @return new folder suffix number.
     */
    private int addSuffix(String path) throws FileException {
        int suffix = 0;
        do {
            suffix++;
            // Max suffix number is 9999
            if (suffix > 9999) {
                FileSystemLog.writeErrorLog(54010030,
                        "LocalFileSystem", "addSuffix", "Folder name suffix exceeds 9999.",
                        jobId);
                throw new FileException(54010030,
                        "Folder name suffix exceeds 9999. path is: " + path);
            }
            StringBuffer pathBuffer = new StringBuffer(path);
            pathBuffer
                    .append("(").append(suffix).append(")")
                    .append(FILE_SEPARATOR);
            String suffixedPath = pathBuffer.toString();
            File file = localFile(suffixedPath);
            // mkdir both tests and claims the name, so the first suffix that is free is kept.
            // Numbering starts at 1.
            if (file.mkdir()) {
                break;
            }
            // The name is taken, so the next number is tried. Any other failure to create the
            // folder aborts the whole attempt.
            if (file.exists()) {
                continue;
            } else {
                FileSystemLog.writeErrorLog(54010023,
                        "LocalFileSystem", "addSuffix", "Folder path is " + suffixedPath, jobId);
                throw new FileException(54010023,
                        "Folder path is " + suffixedPath);
            }
        } while (true);
        return suffix;
    }

    /**
     * <p>
     * This interface is used to check whether have wrong input of parameters. If the parameter is
     * illegal, will throw exception <code>FileException</code>. This method will be called before
     * create a new directory to test the connection.
     * </p>
     * 
     * @throws FileException FileException will be throw when the input parameters are illegal. The
     *             detail information is stored in ErrorCode attribute of this exception.
     */
    public void checkConn(String url, Subject subject) throws FileException {
        File file = localFile(url);
        // A path that exists but is a file and a path that does not exist are reported with
        // different error codes. The logged code and the thrown code differ in each case.
        if (!file.exists() || !file.isDirectory()) {
            if (file.isFile()) {
                FileSystemLog.writeErrorLog(54010034,
                        "LocalFileSystem", "checkConn", "path " + url + " specifies one file.",
                        null);
                throw new FileException(54010036,
                        "path " + url + " specifies one file.");
            }
            FileSystemLog.writeErrorLog(54010035,
                    "LocalFileSystem", "checkConn", "path " + url + " doesn't exist.", null);
            throw new FileException(54010037,
                    "path " + url + " doesn't exist.");
        }
    }

    /**
     * The paths here are kept in the backslash form of CommonUtil.getFormatedPath; on a platform
     * whose separator is "/" they are turned into its form when a File is made of them.
     */
    private static File localFile(String path) {
        return new File(path.replace('\\', FILE_SEPARATOR));
    }

    /**
     * Returns the jobId
     * 
     * @return the jobId
     */
    public String getJobId() {
        return jobId;
    }

    /**
     * set the jobId
     * 
     * @param jobId
     *            the jobId to set
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
    
    /**
     * To write something to destination folder, if error occur, throws exceptions.
     * @param destURL destURL of copy to.
     * @throws FileException
     *             FileException will be throw when the input parameters are illegal. The detail
     *             information is stored in ErrorCode attribute of this exception.
     */
    public void writeTmpFile(String destURL) throws FileException {
        // append a slash if not existing
        if (!destURL.endsWith("/") && !destURL.endsWith("\\")) {
            destURL = destURL.concat("\\");
        }
        // use a random-based uuid, to avoid name conflict.
        File tempFile =
                localFile(destURL + UUIDGenerator.getInstance().generateRandomBasedUUID().toString());
        try {
            // The return value is ignored, so an existing file with the same name would still pass
            // the test. Only an IOException marks the folder as not writable.
            tempFile.createNewFile();
        } catch (IOException e) {
            FileSystemLog.writeErrorLog(54010050, 
                    "LocalFileSystem", "writeTmpFile", "Can't write to path " + destURL, null);
            throw new FileException(54010052,  
                    "Can't write to path " + destURL);
        } finally {
            // The probe file is always removed, whether the write worked or not.
            tempFile.delete();
        }
    }

    /**
     * A filter to filter local fold that to show.
     * 
     */
    private static class LocalFolderFilter implements FileFilter {
        public boolean accept(File dir) {
            // only show writeable and readable folders
            if (dir.isDirectory() && dir.canWrite() && dir.canRead()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
