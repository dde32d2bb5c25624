/*
 * Implements SMB folder and file operations authenticated through a Kerberos subject: creating
 * nested folders (optionally with a numeric "(n)" suffix), deleting files and folders, listing and
 * recursively searching folders, uploading a local file under a free name, and probing that a
 * folder exists and is writable. init(Subject, jobId, authType) must run before any other
 * operation, because createSmbFile refuses to build an SmbFile while krbAuth is null. Most public
 * methods first normalize the incoming path with URL.getSmbPath and hand failures to
 * NqHandleException. The search methods share instance state: startTime comes from init, and
 * searchFolderNum accumulates across every search on the instance, checked against a time limit
 * and a match-count limit.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import com.visuality.nq.common.NqException;

import java.io.File;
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

public class NqKrb5SmbFileSystem
  implements SmbFileSystem
{
  /**
   * Tag passed as the source name to every FileSystemLog call except the debug log in tryCreation.
   */
  private static String SOURCE_NAME = "NqKrb5SmbFileSystem";
  /**
   * Created in init; stays null before that, and createSmbFile then throws FileException 54010005.
   */
  private NqKerb5Authenticator krbAuth;
  private String jobId;
  private Subject subject;
  private String authType;
  /**
   * Set in init; elapsed search time is measured from here, not from the start of each search
   * call.
   */
  private long startTime;
  private long searchTimeLimit;
  /**
   * Only the constructor resets this, so matches from earlier searches on the same instance count
   * toward searchFolderMaxNum.
   */
  private long searchFolderNum;
  private long searchFolderMaxNum;

  /**
   * The defaults make both search limits effectively unbounded; only init in embedded mode
   * tightens them.
   */
  public NqKrb5SmbFileSystem()
  {
    this.startTime = 0L;

    this.searchTimeLimit = Integer.MAX_VALUE;
    this.searchFolderNum = 0L;

    this.searchFolderMaxNum = Integer.MAX_VALUE;
  }

  public String createSubFolders(String parentPath, String[] subFolders, boolean useSuffix, String[] existingFolders)
    throws FileException
  {
    parentPath = URL.getSmbPath(parentPath);

    StringBuffer pathBuffer = new StringBuffer(parentPath);
    try
    {
      int suffix;
      for (int index = 0; index < subFolders.length; index++) {
        // Null or blank entries add no path level at all.
        if ((subFolders[index] != null) && (!"".equals(subFolders[index].trim()))) {
          // Each level ends with "/" so the SmbFile addresses a folder.
          pathBuffer.append(subFolders[index]).append("/");

          SmbFile folder = createSmbFile(pathBuffer.toString());
          try
          {
            folder.mkdir();
          }
          catch (NqException nqException) {
            // -1073741771 (0xC0000035): the name already exists
            if (nqException.getErrCode() == -1073741771)
            {
              // Only the last level is renamed; an existing intermediate level is simply reused as
              // the parent of the next one.
              if ((useSuffix) && (index == subFolders.length - 1))
              {
                // The trailing "/" is removed first because addSuffix appends "(n)/" itself.
                suffix = addSuffix(pathBuffer.deleteCharAt(pathBuffer.length() - 1).toString());

                subFolders[index] = new StringBuffer(subFolders[index]).append("(").append(suffix).append(")").toString();

                pathBuffer.append('(').append(suffix).append(")\\");
              }
              else
              {
                existingFolders[index] = subFolders[index];
                subFolders[index] = null;
              }
            }
            else
            {
              // Rethrown so the outer catch passes it, with the path built so far, to
              // handleCreateSubfolder.
              FileSystemLog.writeErrorLog(54010030, SOURCE_NAME, "createUniqueFolder", new StringBuffer().append("File creation is failed because of ").append(nqException.toString()).append(".").toString(), this.jobId);

              throw nqException;
            }
          }
        }
      }
    }
    catch (Exception exception)
    {
      NqHandleException.handleCreateSubfolder(exception, pathBuffer.toString(), this.jobId);
    }

    String uncPath = StringUtils.removeStart(pathBuffer.toString(), "smb://");

    uncPath = StringUtils.replace(uncPath, "/", "\\");

    return new StringBuffer().append("\\\\").append(uncPath).toString();
  }

  public void deleteFile(String path)
    throws FileException
  {
    if (path.startsWith("\\\\")) {
      String withoutPrefix = StringUtils.removeStart(path, "\\\\");

      path = new StringBuffer().append("smb://").append(withoutPrefix).toString();
    }
    // Runs for both forms, so every remaining backslash becomes a forward slash.
    path = StringUtils.replace(path, "\\", "/");

    SmbFile smbFile = null;
    try
    {
      smbFile = createSmbFile(path);
      if (smbFile.isFileExist())
        smbFile.delete();
    }
    catch (Exception exception)
    {
      throw new FileException(54010024, new StringBuffer().append("error occurs when delete files. path is ").append(path).append(". ").append(exception.getMessage()).append(")").toString());
    }
  }

  /**
   * Undoes createSubFolders by walking down past the levels recorded as pre-existing and deleting
   * only the first level that was newly created, then returning. With subFolders [null,"b(1)"] and
   * existingFolders ["a",null] it deletes parent/a/b(1)/; when every level pre-existed, nothing is
   * deleted.
   */
  public void deleteFolders(String parentPath, String[] subFolders, String[] existingFolders)
    throws FileException
  {
    parentPath = URL.getSmbPath(parentPath);

    StringBuffer pathBuffer = new StringBuffer(parentPath);

    SmbFile smbFile = null;
    try {
      for (int index = 0; index < subFolders.length; index++) {
        // A pre-existing level is only descended into, never deleted.
        if (existingFolders[index] != null) {
          pathBuffer.append(existingFolders[index]).append('/');
        }
        else if (subFolders[index] != null && !"".equals(subFolders[index].trim())) {
          pathBuffer.append(subFolders[index]).append('/');

          smbFile = createSmbFile(pathBuffer.toString());

          if (smbFile.isFolderExist()) {
            smbFile.delete();
          }
          // Stops after the first created level; deeper levels lie inside it.
          return;
        }
      }
    }
    catch (Exception exception)
    {
      throw new FileException(54010024, new StringBuffer().append("error occurs when delete folders. parent path is: ").append(parentPath).append("; subfolders are: ").append(Arrays.asList(subFolders)).append(". ").append(exception.getMessage()).append(")").toString());
    }
  }

  /**
   * Lists the entries under path. Each entry becomes a list of name, parent path, leaf flag
   * ("true"/"false"), type, displayName and the formatted url from info. A path that cannot be
   * resolved yields an empty list rather than an error.
   */
  public List getList(String path, String type, Map info)
    throws FileException
  {
    path = URL.getSmbPath(path);

    String url = (String)info.get("url");

    String formatedPath = CommonUtil.getFormatedPath(url);

    ArrayList folderList = new ArrayList();
    try
    {
      SmbFile smbFile = createSmbFile(path);

      String[] entries = smbFile.list(new SmbFilenameFilter(), "");

      if (entries == null) {
        FileSystemLog.writeDebugLog(SOURCE_NAME, "getList", new StringBuffer().append("The path:\"").append(path).append("\" cannot be resolved.").toString(), "");

        return folderList;
      }

      for (int i = 0; i < entries.length; i++) {
        ArrayList entryInfo = new ArrayList(4);
        String entryName = entries[i];

        // Folder entries arrive with a trailing "/", which is cut so the name is bare.
        if (entryName.endsWith("/")) {
          entryName = entryName.substring(0, entryName.lastIndexOf("/"));
        }

        entryInfo.add(entryName);

        entryInfo.add(path);

        boolean isLeaf = false;
        String[] childEntries = null;

        // Read once per entry. When disabled, every entry is reported as non-leaf without listing
        // its children.
        boolean checkChildFolders = PluginConfiguration.getBoolean("toFolder.check-child-folders", true);

        if (!checkChildFolders)
        {
          isLeaf = false;
        } else {
          try {
            // A null or empty child listing marks a leaf; a failure while listing children marks a
            // non-leaf instead of aborting the whole list.
            childEntries = smbFile.list(new SmbFilenameFilter(true), entryName);

            if (childEntries == null)
              isLeaf = true;
            else if (childEntries.length > 0)
              isLeaf = false;
            else
              isLeaf = true;
          }
          catch (Exception childException) {
            isLeaf = false;
          }
        }
        entryInfo.add(isLeaf ? "true" : "false");

        entryInfo.add(type);

        entryInfo.add(info.get("displayName"));

        entryInfo.add(formatedPath);

        folderList.add(entryInfo);
      }
    }
    catch (Exception exception)
    {
      NqHandleException.handleList(exception, path, this.jobId);
    }

    return folderList;
  }

  /**
   * Creates an empty file with a free name at path and uploads localFile into it, returning the
   * path of the created file. If creation succeeded but the upload did not, the finally block
   * deletes the partial file; a failure to delete is only logged.
   */
  public String saveFileToFolder(String path, String localFile)
    throws FileException
  {
    SmbFile smbFile = null;
    int created = 0;
    int uploaded = 0;

    FileSystemLog.writeDebugLog(SOURCE_NAME, "saveFileToFolder", new StringBuffer().append("path=").append(path).toString(), null);
    try
    {
      smbFile = createUniqueTempFile(URL.getSmbPath(path));
      created = 1;

      smbFile.upload(localFile);

      uploaded = 1;
    } catch (Exception exception) {
      NqHandleException.handleSaveFile(exception, path, this.jobId);
    }
    finally
    {
      try
      {
        if ((created != 0) && (uploaded == 0) && 
          (smbFile != null))
          smbFile.delete();
      }
      catch (Exception deleteException)
      {
        FileSystemLog.writeInfoLog(54010024, SOURCE_NAME, "saveFileToFolder", new StringBuffer().append("fail to delete file ").append(smbFile.getPath()).toString(), this.jobId);
      }

    }

    return smbFile.getPath();
  }

  /**
   * Normalizes the start path and delegates to the recursive private searchFolder; failures are
   * passed to handleSearch.
   */
  public List searchFolder(String path, String keyword, String type, Map info)
    throws FileException
  {
    SmbFile smbFile = null;
    List folderList = null;
    try
    {
      FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", new StringBuffer().append(" 1029 Search Krb5SmbFileSystem, keyword=").append(keyword).append(", path=").append(path).toString(), null);

      path = URL.getSmbPath(path);

      smbFile = createSmbFile(path);

      folderList = searchFolder(smbFile, keyword, type, info);
    }
    catch (Exception exception) {
      NqHandleException.handleSearch(exception, path, keyword, this.jobId);
    }

    return folderList;
  }

  /**
   * Username and password authentication is rejected with FileException 54010005 on every call;
   * only the Subject-based init is supported.
   */
  public void init(String userName, String password, String domainName, String jobId)
    throws FileException
  {
    throw new FileException(54010005, "This method is NOT supported.");
  }

  /**
   * Must be called before any other operation. It also fixes startTime, so the search time limit
   * counts from this call.
   */
  public void init(Subject subject, String jobId, String authType)
    throws FileException
  {
    this.krbAuth = new NqKerb5Authenticator(subject, authType);

    this.jobId = jobId;

    this.subject = subject;

    this.startTime = System.currentTimeMillis();
    // Only in embedded mode are the limits read from configuration: a 30000 ms search timeout by
    // default, and a match-count cap that is unbounded by default. Both values are narrowed
    // through an int cast.
    if (CommonUtil.isEmbedded()) {
      this.searchTimeLimit = ((int)PluginConfiguration.getLong("toFolder.embedded.search-time-out", 30000L));

      this.searchFolderMaxNum = ((int)PluginConfiguration.getLong("toFolder.embedded.search-max-value", Integer.MAX_VALUE));
    }
  }

  /**
   * Single factory for every SmbFile in this class, so each remote access uses the Kerberos
   * authenticator set in init.
   */
  private SmbFile createSmbFile(String path)
    throws NqException, FileException
  {
    if (null == this.krbAuth) {
      throw new FileException(54010005, new StringBuffer().append("Authenticator is null. path is: ").append(path).toString());
    }

    return new SmbFile(path, this.krbAuth);
  }

  /**
   * Falls back to "UNKNOWN" when no authenticated info is attached to the subject.
   */
  private String extractUserName(Subject subject) {
    AuthenticatedInfo authenticatedInfo = AuthenticatedInfo.retrieveInstance(subject);

    if (null == authenticatedInfo) {
      return "UNKNOWN";
    }
    return authenticatedInfo.getUserName();
  }

  /**
   * Returns the "domain" entry of the user info, or "UNKNOWN" when UserInfo raises
   * PluginException.
   */
  private String extractDomain(Subject subject, String authType) {
    Map userInfo = null;
    try
    {
      userInfo = UserInfo.getUserInfo(subject, authType);
      return (String)userInfo.get("domain");
    } catch (PluginException pluginException) {
    }
    return "UNKNOWN";
  }

  /**
   * Recursive search step. It checks the time limit, collects the direct children of parent whose
   * names contain the keyword case-insensitively, then descends into every child. Matches are rows
   * of name, parent path, the marker "search", type, displayName and formatted url. The matches at
   * this level come before the results of the children.
   */
  private List searchFolder(SmbFile parent, String keyword, String type, Map info)
    throws NqException, FileException
  {
    CommonUtil.checkExceedTimeLimit(this.startTime, this.searchTimeLimit, this.searchFolderNum, parent.getPath(), this.jobId, keyword);

    String url = (String)info.get("url");

    String formatedPath = CommonUtil.getFormatedPath(url);

    ArrayList folderList = new ArrayList();

    if (parent == null) {
      return folderList;
    }

    String[] entries = null;
    try {
      entries = parent.list(new SmbFilenameFilter(), "");
    }
    catch (Exception listException) {
      String parentPath = parent.getPath();
      NqHandleException.handleSearch(listException, parentPath, this.jobId, keyword);
    }
    // When the listing fails and the handler returns normally, this level contributes nothing.
    if (entries == null) {
      return folderList;
    }

    String displayName = (String)info.get("displayName");

    String lowerKeyword = keyword.toLowerCase();

    for (int i = 0; i < entries.length; i++) {
      FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", new StringBuffer().append("entry[").append(i).append("]=").append(entries[i]).toString(), null);

      // indexOf on an empty keyword returns 0, so an empty keyword matches every entry.
      if (entries[i].toLowerCase().indexOf(lowerKeyword.toLowerCase()) != -1)
      {
        ArrayList entryInfo = new ArrayList(4);

        entryInfo.add(entries[i]);

        entryInfo.add(parent.getPath());

        entryInfo.add("search");

        entryInfo.add(type);

        entryInfo.add(displayName);

        entryInfo.add(formatedPath);

        folderList.add(entryInfo);
        FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", new StringBuffer().append("(").append(i).append(")folderList=").append(folderList).toString(), null);

        // Counted per match, and the limit is checked immediately, so a search can stop partway
        // through a level.
        this.searchFolderNum += 1L;
        CommonUtil.checkExceedFolderNumLimit(this.searchFolderNum, this.searchFolderMaxNum, System.currentTimeMillis() - this.startTime, this.searchTimeLimit, parent.getPath(), this.jobId, lowerKeyword);
      }

    }

    if ((entries == null) || (entries.length == 0)) {
      return folderList;
    }
    for (int j = 0; j < entries.length; j++) {
      List childList = null;
      try {
        // When the parent has no share name, each entry is searched again through the public
        // method with parent path + entry + "/" as its start path. Otherwise NqUtil searches that
        // subtree.
        if (parent.isShareNameEmpty())
          childList = searchFolder(new StringBuffer(parent.getPath()).append(entries[j]).append("/").toString(), lowerKeyword, type, info);
        else {
          childList = NqUtil.searchFolder(parent, entries[j], formatedPath, displayName, lowerKeyword, type, this.jobId, this.startTime, this.searchTimeLimit, this.searchFolderNum, this.searchFolderMaxNum);
          // NqUtil receives searchFolderNum by value and cannot update the field, so the matches
          // it returns are added here.
          this.searchFolderNum += childList.size();
        }
      }
      catch (FileException fileException) {
        // Only error code 99999999 aborts the whole search. Any other FileException or other
        // exception skips just this child.
        if (fileException.getErrorCode() == 99999999) {
          throw fileException;
        }
        continue;
      }
      catch (Exception exception)
      {
        continue;
      }
      folderList.addAll(childList);
    }

    FileSystemLog.writeDebugLog(SOURCE_NAME, "searchFolder", new StringBuffer().append("folderList=").append(folderList).toString(), null);

    return folderList;
  }

  /**
   * Tries path(1)/, path(2)/ and so on with mkdir until one is created, and returns that number.
   * If "b(1)" exists and "b(2)" is created, it returns 2. An "already exists" error moves on to
   * the next number; any other error, or passing 9999, throws FileException 54010030.
   */
  private int addSuffix(String path)
    throws NqException, FileException
  {
    SmbFile folder = null;

    int suffix = 0;

    while (folder == null) {
      suffix++;
      if (suffix > 9999) {
        FileSystemLog.writeErrorLog(54010030, SOURCE_NAME, "addSuffix", "Folder name suffix exceeds 9999.", this.jobId);

        throw new FileException(54010030, new StringBuffer().append("Folder name suffix exceeds 9999. path is: ").append(path).toString());
      }

      String suffixedPath = new StringBuffer(path).append("(").append(suffix).append(")/").toString();

      folder = createSmbFile(suffixedPath);
      try {
        folder.mkdir();
      }
      catch (NqException nqException) {
        // -1073741771 (0xC0000035): the name already exists, try the next suffix
        if (nqException.getErrCode() == -1073741771) {
          // Resetting to null keeps the loop going; a successful mkdir leaves folder non-null and
          // ends it.
          folder = null;
        }
        else
        {
          FileSystemLog.writeErrorLog(54010030, SOURCE_NAME, "addSuffix", new StringBuffer().append("Folder creation is failed because of ").append(nqException.getMessage()).toString(), this.jobId);

          throw new FileException(54010030, new StringBuffer().append("Folder creation is failed because of ").append(nqException.getMessage()).append(".").toString());
        }

      }
      catch (Exception exception)
      {
        FileSystemLog.writeErrorLog(54010030, SOURCE_NAME, "addSuffix", new StringBuffer().append("Folder creation is failed because of ").append(exception.getMessage()).append(".").toString(), this.jobId);

        throw new FileException(54010030, new StringBuffer().append("Folder creation isn't permitted. path is: ").append(suffixedPath).toString());
      }

    }

    return suffix;
  }

  private SmbFile createUniqueTempFile(String path)
    throws NqException, FileException
  {
    path = StringUtils.removeEnd(path, "/");

    SmbFile createdFile = null;
    SmbFile smbFile = null;
    int suffix = 0;

    String extensionName = getExtensionName(path);

    smbFile = createSmbFile(path);

    // Called once, before any candidate name is tried, on the object that every tryCreation call
    // reuses.
    smbFile.doMountWithoutFname();

    String nameWithoutExtension = getNameWithoutExtension(path);

    String fileName = new StringBuffer().append(nameWithoutExtension).append(extensionName).toString();

    createdFile = tryCreation(smbFile, fileName);

    while (null == createdFile) {
      suffix++;
      if (suffix > 9999) {
        FileSystemLog.writeErrorLog(54010030, SOURCE_NAME, "createUniqueTempFile", "File name suffix exceeds 9999.", this.jobId);

        throw new FileException(54010030, new StringBuffer().append("File name suffix exceeds 9999. path is: ").append(fileName).toString());
      }

      fileName = new StringBuffer(nameWithoutExtension).append("(").append(suffix).append(")").append(extensionName).toString();

      createdFile = tryCreation(smbFile, fileName);
    }

    return createdFile;
  }

  /**
   * Takes the last path segment and cuts it at its last dot, so "a.tar.gz" gives "a.tar" and
   * ".profile" gives an empty base.
   */
  private String getNameWithoutExtension(String path)
  {
    File file = new File(path);

    String name = file.getName();

    int dotIndex = name.lastIndexOf('.');
    if (dotIndex != -1) {
      return name.substring(0, dotIndex);
    }
    return name;
  }

  /**
   * Returns null when the name is taken, either because the existence check finds it or because
   * open reports "already exists". That null lets the caller try the next suffix. Other failures
   * become FileException: 54010030 when the existence check fails, 54010026 for other NqException
   * from open, and 54010030 for anything else.
   */
  private SmbFile tryCreation(SmbFile smbFile, String fileName)
    throws FileException
  {
    FileSystemLog.writeDebugLog("NqKrb5SmbFileSystem.java", "tryCreation", new StringBuffer().append("fileName=").append(fileName).toString(), null);
    try
    {
      if (smbFile.isFileExist(fileName)) {
        return null;
      }
    } catch (Exception existException) {
      String errorMessage = "File name do not follow the prescribed syntax.";
      String logMessage = new StringBuffer().append(errorMessage).append(". ").append(existException.toString()).toString();

      FileSystemLog.writeErrorLog(54010030, SOURCE_NAME, "tryCreation", logMessage, this.jobId);

      throw new FileException(54010030, new StringBuffer().append(errorMessage).append(new StringBuffer().append(" path: ").append(fileName).toString()).toString());
    }

    try
    {
      // On success the same smbFile is returned, now named and opened.
      smbFile.setFileName(fileName);
      smbFile.open();
    } catch (NqException nqException) {
      FileSystemLog.writeDebugLog(SOURCE_NAME, "tryCreation", new StringBuffer().append("file.open Exception:").append(nqException.getMessage()).append(".").toString(), this.jobId);

      // -1073741771 (0xC0000035): the name already exists
      if (nqException.getErrCode() == -1073741771) {
        return null;
      }
      throw new FileException(54010026, new StringBuffer().append("File creation is failed because of ").append(nqException.getMessage()).append(".").toString());
    }
    catch (Exception openException)
    {
      FileSystemLog.writeErrorLog(54010030, SOURCE_NAME, "tryCreation", new StringBuffer().append("File creation is failed because of ").append(openException.getMessage()).append(".").toString(), this.jobId);

      throw new FileException(54010030, new StringBuffer().append("File creation isn't permitted. path is: ").append(fileName).toString());
    }

    return smbFile;
  }

  private String getExtensionName(String path)
  {
    String empty = "";

    String name = path.substring("smb://".length());

    if (name.endsWith("/")) {
      return empty;
    }

    int slashIndex = name.lastIndexOf('/');
    if (slashIndex <= 0) {
      return empty;
    }

    name = name.substring(slashIndex + 1, name.length());

    int dotIndex = name.lastIndexOf('.');
    if (dotIndex >= 0) {
      return name.substring(dotIndex);
    }

    return empty;
  }

  /**
   * Checks that the folder at path exists.
   */
  public void checkConn(String path, Subject subject)
    throws FileException
  {
    path = URL.getSmbPath(path);
    path = StringUtils.removeEnd(path, "/");

    try
    {
      // The "doesn't exist" FileException thrown here is caught by the catch below, so it reaches
      // the caller only through handleCheckConn.
      if (!createSmbFile(path).isFolderExist()) {
        FileSystemLog.writeErrorLog(54010035, SOURCE_NAME, "checkConn", new StringBuffer().append("path ").append(path).append(" doesn't exist.").toString(), null);

        throw new FileException(54010037, new StringBuffer().append("path ").append(path).append(" doesn't exist.").toString());
      }
    }
    catch (Exception exception) {
      NqHandleException.handleCheckConn(exception, path, this.jobId);
    }
  }

  /**
   * Probes write access by creating a file with a random UUID name in the folder and deleting it
   * again in finally. The random name keeps the probe from reusing an existing file. Failure to
   * create the file throws FileException 54010052; failure to delete it is only logged as an
   * error.
   */
  public void writeTmpFile(String path)
    throws FileException
  {
    path = URL.getSmbPath(path);
    path = StringUtils.removeEnd(path, "/");

    SmbFile tempFile = null;
    boolean created = false;
    try {
      String tempPath = new StringBuffer().append(path).append("/").append(UUIDGenerator.getInstance().generateRandomBasedUUID().toString()).toString();

      tempFile = createSmbFile(tempPath);
      tempFile.createNewFile();
      created = true; } catch (NqException nqException) {
      FileSystemLog.writeDebugLog(SOURCE_NAME, "writeTmpFile", new StringBuffer().append("Can't write to path ").append(path).toString(), null);

      throw new FileException(54010052, new StringBuffer().append("Can't write to path ").append(path).toString());
    }
    catch (Exception exception)
    {
      throw new FileException(54010052, new StringBuffer().append("Can't write to path ").append(path).append(", ").append(exception.toString()).toString());
    }
    finally
    {
      try {
        if (created)
          tempFile.delete();
      }
      catch (Throwable throwable) {
        FileSystemLog.writeErrorLog(54010051, SOURCE_NAME, "writeTmpFile", new StringBuffer().append("Fail to delete the temp file ").append(tempFile.getPath()).toString(), null);
      }
    }
  }

  /**
   * Returns the subject stored by init, or null before init.
   */
  public Subject getSubject()
  {
    return this.subject;
  }
}
