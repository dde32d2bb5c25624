/*
 * Implements SmbFileSystem over jCIFS using a Kerberos Subject. init wraps the Subject in a
 * Kerb5Authenticator, and SMB objects are then built through createSmbFile, which refuses to work
 * before init; the folder filter is the exception and holds the authenticator itself. Callers can
 * create nested target folders, renaming the last one with a numeric suffix on collision. They can
 * also write a local file under a unique SMB name, list or recursively search child folders, probe
 * that a path exists and is writable, and remove what they created. createSubFolders fills the
 * arrays that deleteFolders later reads, and search limits and counters live in fields set by
 * init.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jcifs.smb.Kerb5Authenticator;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.smb.SmbFilenameFilter;
import jcifs.util.transport.TransportException;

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

/**
 * A FileSystem supported Kerberos authentication
 *
 */
public class Krb5SmbFileSystem implements SmbFileSystem {

	/**
	 * Created by init(Subject, ...) from the caller's Subject; createSmbFile and the folder filter
	 * take its NTLM authentication for each SmbFile, and error paths ask it for the Subject to log
	 * the user name.
	 */
	private Kerb5Authenticator krbAuth;
	private String jobId;
	private Subject subject;

	/**
	 * Set by init, so the search time limit is measured from initialisation, not from the start of
	 * each searchFolder call.
	 */
	private long startTime = 0;
	/**
	 * Milliseconds allowed for searching; stays effectively unlimited unless init finds an
	 * embedded deployment, where it is read from toFolder.embedded.search-time-out with 30000 as
	 * default.
	 */
	private long searchTimeLimit = Integer.MAX_VALUE;
	/**
	 * Count of keyword matches; only the recursive search increments it, so it keeps growing
	 * across searches made on the same instance.
	 */
	private long searchFolderNum = 0;
	/**
	 * Cap on searchFolderNum, checked after every match; only lowered in embedded mode.
	 */
	private long searchFolderMaxNum = Integer.MAX_VALUE;

	public String createSubFolders(String parentPath, String[] subfolders, boolean isCreateNew, String[] existFolder)
			throws FileException {
		String smbPath = CommonUtil.getSmbPath(parentPath);
		// Names are appended directly, so the converted parent is expected to end with '/'; each
		// step adds its own trailing '/' so the next name nests under it.
		StringBuffer path = new StringBuffer(smbPath);
		try {
			for (int i = 0; i < subfolders.length; i++) {
				if (subfolders[i] != null && !"".equals(subfolders[i].trim())) {
					path.append(subfolders[i]).append("/");
					SmbFile smbFile = createSmbFile(path.toString());
					try {
						// The SmbAuthException handler must come before the SmbException one
						// because it is a subclass; auth failures are rethrown instead of being
						// read as a name collision.
						smbFile.mkdir();
					} catch (SmbAuthException exp) {
						FileSystemLog.writeDebugLog("Krb5SmbFileSystem", "createUniqueFolder",
								"File creation is failed because of " + exp.getMessage() + ".",
								jobId);
						throw exp;
					} catch (SmbException e) {
						// Only a name collision means the folder already exists; any other NT
						// status is logged with 54010030 and rethrown to the outer handler.
						if (e.getNtStatus() != SmbException.NT_STATUS_OBJECT_NAME_COLLISION) {
							FileSystemLog.writeErrorLog(
									54010030,
									"Krb5SmbFileSystem", "createUniqueFolder",
									"File creation is failed because of " + e.getMessage() + ".",
									jobId);
							throw e;
						}
						// original folder exists
						if (isCreateNew && i == subfolders.length - 1) {
							// is last subfolder
							int index = addSuffix(path.deleteCharAt(path.length() - 1).toString()); // this is
																// where
																// rename
																// happen
							subfolders[i] = new StringBuffer(subfolders[i]).append("(").append(index)
									.append(")").toString();
							// The trailing '/' was removed before addSuffix, which builds path(n)/
							// itself; the suffix is appended here only for the returned UNC path,
							// since no deeper folder follows the last one.
							path.append('(').append(index).append(")\\");
						} else {
							// return existing folder, folder name is equal to folder[i], not equal to
							// folder[i]+"(x)".
							existFolder[i] = subfolders[i];
							// Cleared so deleteFolders walks through this folder instead of
							// deleting one this call did not create.
							subfolders[i] = null;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including rethrown SMB errors and the suffix limit in addSuffix, is
			// handed to FileException.handleCreateSubfolder with the path reached so far and the
			// Subject's user name.
			FileException.handleCreateSubfolder(e, path.toString(), parentPath, extractUserName(krbAuth.getSubject()),
					"Kerberos Authentication", jobId);
		}

		String uncPath = StringUtils.removeStart(path.toString(), "smb://");
		uncPath = StringUtils.replace(uncPath, "/", "\\");
		uncPath = new StringBuffer("\\\\").append(uncPath).toString();
		return uncPath;
	}

	/**
	 * Deletes a single file given as UNC path or smb URL; a missing path returns silently and a
	 * directory is left untouched. Any failure becomes FileException 54010024.
	 */
	public void deleteFile(String path) throws FileException {
		if (path.startsWith("\\\\")) {
			path = StringUtils.removeStart(path, "\\\\");
			path = new StringBuffer("smb://").append(path).toString();
		}
		path = StringUtils.replace(path, "\\", "/");
		try {
			SmbFile smbFile = createSmbFile(path);
			if (!smbFile.exists()) {
				return;
			}
			if (smbFile.isFile()) {
				smbFile.delete();
			}
		} catch (Exception e) {
			throw new FileException(54010024,
					new StringBuffer("error occurs when delete files. path is ")
							.append(path).toString());
		}
	}

	/**
	 * Undoes createSubFolders using the arrays it filled. Existing folders are only appended to
	 * build the path; the first new folder found is deleted and the method returns.
	 * existFolderPaths must be at least as long as subfolderPaths.
	 */
	public void deleteFolders(String parentPath, String subfolderPaths[], String[] existFolderPaths)
			throws FileException {
		parentPath = CommonUtil.getSmbPath(parentPath);
		StringBuffer path = new StringBuffer(parentPath);
		try {
			for (int i = 0; i < subfolderPaths.length; i++) {
				// cannot delete original existing folder.
				if (existFolderPaths[i] != null) {
					path.append(existFolderPaths[i]).append('/');
				} else if (subfolderPaths[i] != null && !"".equals(subfolderPaths[i].trim())) {
					// deleting the first newly created folder removes the ones below it too
					path.append(subfolderPaths[i]).append('/');
					SmbFile smbFile = createSmbFile(path.toString());
					if (!smbFile.exists()) {
						return;
					}
					if (smbFile.isDirectory()) {
						smbFile.delete();
					}
					return;
				}
			}
		} catch (Exception e) {
			// Any SMB or path error is reported with the parent and the full subfolder list.
			throw new FileException(54010024,
					new StringBuffer("error occurs when delete folders. parent path is: ").append(parentPath)
							.append("; subfolders are: ")
							.append(Arrays.asList(subfolderPaths)).toString());
		}
	}

	/**
	 * Lists the visible child folders of path as rows of six values: folder name, parent path, a
	 * subfolder flag, openKey, the connection's displayName and the formatted connection url. An
	 * unresolvable path yields an empty list; other errors go to FileException.handleList.
	 */
	public List getList(String path, String openKey, Map connParam) throws FileException {
		path = CommonUtil.getSmbPath(path);
		String formatPath = CommonUtil.getFormatedPath((String) connParam.get("url"));
		List result = new ArrayList();
		try {
			SmbFile entry = createSmbFile(path);
			// The filter drops hidden entries, non-directories and types other than share or
			// filesystem, so only folders are listed.
			String[] names = entry.list(new Krb5SMBFolderNameFilter(krbAuth));
			if (names == null) {
				FileSystemLog.writeDebugLog("Krb5SmbFileSystem", "getList",
						new StringBuffer().append("The path:\"").append(path)
								.append("\" cannot be resolved.").toString(),
						"");
				return result;
			}
			for (int i = 0; i < names.length; i++) {
				String subPath = new StringBuffer().append(path).append(names[i]).append("/").toString();
				SmbFile subFile = createSmbFile(subPath);
				List item = new ArrayList(4);
				String folderName = subFile.getName();
				// remove last delimiter
				item.add(folderName.substring(0, folderName.length() - 1));
				item.add(path);
				String hasSubfolder = null;
				String subfolderCheckEnbl = "toFolder.check-child-folders";
				// Setting toFolder.check-child-folders to false skips one SMB listing per child;
				// the flag is then "false".
				if (!PluginConfiguration.getBoolean(subfolderCheckEnbl, true)) {
					hasSubfolder = "false";
				} else {
					try {
						// In first-only mode the filter accepts at most one name, and later
						// entries are rejected without further SMB calls.
						String[] fList = subFile
								.list(new Krb5SMBFolderNameFilter(krbAuth, true));
						// The flag is "false" when a child folder is returned, the listing fails,
						// or checking is off; it is "true" only when the listing comes back empty.
						hasSubfolder = fList.length > 0 ? "false" : "true";
					} catch (Exception e) {
						hasSubfolder = "false";
					}
				}

				item.add(hasSubfolder);
				item.add(openKey);
				item.add(connParam.get("displayName"));
				item.add(formatPath);
				result.add(item);
			}
		} catch (Exception e) {
			FileException.handleList(e, path, jobId, extractUserName(krbAuth.getSubject()),
					"Kerberos Authentication");
		}
		return result;
	}

	/**
	 * Copies the local file at fullPath to the SMB path, under a numbered name if that name is
	 * taken, and returns the UNC path of the written file. Stream closing and removal of a partly
	 * written file happen in finally.
	 */
	public String saveFileToFolder(String path, String fullPath) throws FileException {

		File srcFile = new File(fullPath);
		FileInputStream in = null;
		SmbFileOutputStream out = null;
		SmbFile tempFile = null;
		boolean isTmpFileCreated = false;
		boolean isFileSaved = false;

		try {
			// Creating the empty target first reserves a free name; createUniqueTempFile supplies
			// the name(n).ext scheme.
			tempFile = createUniqueTempFile(CommonUtil.getSmbPath(path));
			isTmpFileCreated = true;

			// Opened with append false, so the reserved empty file is written from its start.
			out = new SmbFileOutputStream(tempFile, false);
			in = new FileInputStream(srcFile);
			copy(in, out);
			isFileSaved = true;
		} catch (Exception e) {
			FileException.handleSaveFile(e, path, jobId, extractUserName(krbAuth.getSubject()),
					"Kerberos Authentication");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				FileSystemLog.writeDebugLog("Krb5SmbFileSystem.java", "saveFileToFolder",
						"errors occur when close file stream.", jobId);
			}
			try {
				// The file is removed only when it was reserved but the copy did not finish; a
				// failed delete is only logged.
				if (isTmpFileCreated && !isFileSaved && tempFile != null) {
					tempFile.delete();
				}
			} catch (SmbException e) {
				FileSystemLog.writeDebugLog("Krb5SmbFileSystem.java", "saveFileToFolder",
						new StringBuffer("fail to delete file ").append(
								tempFile.getPath()).toString(), jobId);
			}
		}
		return tempFile.getUncPath();
	}

	/**
	 * Public entry for the keyword search: turns path into an SmbFile and runs the recursive
	 * private searchFolder from it.
	 */
	public List searchFolder(String path, String keyword, String openKey, Map connParam) throws FileException {

		FileSystemLog.writeDebugLog("Krb5SmbFileSystem.java", "searchFolder",
				" 1029 Search Krb5SmbFileSystem", "");
		SmbFile file = createSmbFile(CommonUtil.getSmbPath(path));
		return searchFolder(file, keyword, openKey, connParam);
	}

	/**
	 * Must run before any other SMB operation, since createSmbFile refuses to work while krbAuth
	 * is null. Also starts the search clock and, in embedded mode, reads the search time and match
	 * limits.
	 */
	public void init(Subject subject, String jobId, String type) throws FileException {
		this.krbAuth = new Kerb5Authenticator(subject);
		this.jobId = jobId;
		this.subject = subject;
		this.startTime = System.currentTimeMillis();
		if (CommonUtil.isEmbedded()) {
			// Both settings are narrowed to int before being stored in the long fields.
			searchTimeLimit = (int) PluginConfiguration.getLong("toFolder.embedded.search-time-out",
					30000);
			searchFolderMaxNum = (int) PluginConfiguration.getLong("toFolder.embedded.search-max-value",
					Integer.MAX_VALUE);
		}
	}

	/**
	 * Password-based login always fails with 54010005; only the Subject-based init sets up the
	 * authenticator.
	 */
	public void init(String userName, String password, String domainName, String jobId) throws FileException {
		throw new FileException(54010005,
				"This method is NOT supported.");
	}

	/**
	 * Builds an SmbFile for an smb URL with the Kerberos authenticator; throws FileException
	 * 54010005 if init has not run or the URL is malformed.
	 */
	private SmbFile createSmbFile(String path) throws FileException {
		if (null == krbAuth) {
			throw new FileException(54010005,
					new StringBuffer(
							"Authenticator is null. path is: ")
									.append(path).toString());
		}
		SmbFile file = null;
		try {
			file = new SmbFile(path, krbAuth.getNtlmPasswordAuthentication(), 0);
		} catch (MalformedURLException e) {
			throw new FileException(54010005,
					new StringBuffer(
							"The specified smb path is malformed. path: ")
									.append(path).toString());
		}
		return file;
	}

	/**
	 * Returns "UNKNOWN" when the Subject carries no AuthenticatedInfo, so error reports have a
	 * user name to show.
	 */
	private String extractUserName(Subject subject) {
		AuthenticatedInfo aInfo = AuthenticatedInfo
				.retrieveInstance(subject);
		if (null == aInfo) {
			return "UNKNOWN";
		}
		return aInfo.getUserName();
	}

	/**
	 * Reads the "domain" entry of the user's info map for the Subject; falls back to "UNKNOWN"
	 * when the lookup throws PluginException.
	 */
	private String extractDomain(Subject subject, String username) {
		Map userInfo;
		try {
			userInfo = UserInfo.getUserInfo(subject,
					username);
			return (String) userInfo.get("domain");
		} catch (PluginException e) {
			return "UNKNOWN";
		}
	}

	/**
	 * search a folder
	 *
	 * @param file
	 *            the folder to search
	 * @param keyword
	 *            String object search keyword
	 * @param openKey
	 *            key stored with each result
	 * @param connParam
	 *            connection parameters
	 * @return List object the search results
	 */
	private List searchFolder(SmbFile file, String keyword, String openKey, Map connParam)
			throws FileException {
		// Checked on entry to every folder, so a deep tree is cut off once the time elapsed since
		// init passes searchTimeLimit.
		CommonUtil.checkExceedTimeLimit(startTime,
				searchTimeLimit, searchFolderNum,
				file.getPath(), jobId, keyword);
		String formatPath = CommonUtil
				.getFormatedPath((String) connParam.get("url"));
		List keywordFileList = new ArrayList();
		String[] children = null;
		try {
			// Uses the same folder-only filter as getList, so hidden entries and files are neither
			// matched nor descended into.
			children = file.list(new Krb5SMBFolderNameFilter(krbAuth));
		} catch (Exception e) {
			FileException.handleSearch(e, file.getPath(), jobId, keyword);
		}

		// let keyword in lower case
		keyword = keyword.toLowerCase();
		// Matching is a case-insensitive substring test; e.g. keyword "Rep" matches the folder "Q3
		// report".
		for (int i = 0; i < children.length; i++) {
			if (children[i].toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
				SmbFile subFile = createSmbFile(new StringBuffer().append(file.getPath())
						.append(children[i]).append("/").toString());
				List item = new ArrayList(4);
				String folderName = subFile.getName();
				// remove last delimiter
				item.add(folderName.substring(0, folderName.length() - 1));
				item.add(file.getPath());
				String subfolderCheckEnbl = "search";
				// Instead of a subfolder flag, search rows carry the literal "search" in the third
				// slot.
				item.add(subfolderCheckEnbl);
				item.add(openKey);
				item.add(connParam.get("displayName"));
				item.add(formatPath);
				keywordFileList.add(item);
				searchFolderNum++;
				// Each match counts toward searchFolderMaxNum across the whole recursion and is
				// checked together with the elapsed time.
				CommonUtil.checkExceedFolderNumLimit(searchFolderNum,
						searchFolderMaxNum, System.currentTimeMillis()
								- startTime, searchTimeLimit, file
								.getPath(), jobId, keyword);
			}
		}
		// A folder with no children ends this branch of the recursion.
		if (file == null || children == null || children.length == 0) {
			return keywordFileList;
		}
		// Descends into every child folder, not only matching ones, so matches at any depth are
		// found.
		for (int i = 0; i < children.length; i++) {
			SmbFile subFile = createSmbFile(
					new StringBuffer().append(file.getPath()).append(children[i]).append("/").toString());
			List childFileList = null;
			try {
				childFileList = searchFolder(subFile, keyword,
						openKey, connParam);
			} catch (FileException fe) {
				// Only error code 99999999 is rethrown and ends the whole search; any other
				// failure in a subtree skips that child and keeps the results gathered so far.
				if (fe.getErrorCode() == 99999999) {
					throw fe;
				}
				continue;
			} catch (Exception e) {
				continue;
			}
			keywordFileList.addAll(childFileList);
		}
		return keywordFileList;
	}

	/**
	 * Creates path(1)/, path(2)/, ... until mkdir succeeds and returns the number used; path must
	 * not end with '/'. Example: if a(1) exists, the loop creates a(2)/ and returns 2. Past 9999
	 * it throws FileException 54010030; auth and other SMB errors are rethrown.
	 */
	private int addSuffix(String path) throws FileException, MalformedURLException, SmbException {
		int j = 1;
		boolean isFolderCreated = false;
		SmbFile folder = null;
		while (!isFolderCreated) {
			if (j > 9999) {
				FileSystemLog.writeErrorLog(54010030,
						"Krb5SmbFileSystem.java", "addSuffix",
						"Folder name suffix exceeds 9999.", jobId);
				throw new FileException(54010030,
						new StringBuffer("Folder name suffix exceeds 9999. path is: ")
								.append(path).toString());
			}
			String folderPath = new StringBuffer(path).append("(").append(j).append(")/").toString();

			folder = createSmbFile(folderPath);
			try {
				folder.mkdir(); // break if folder created
				isFolderCreated = true;
			} catch (SmbAuthException exp) {
				FileSystemLog.writeDebugLog("Krb5SmbFileSystem", "addSuffix",
						"Folder creation is failed because of " + exp.getMessage() + ".", jobId);
				throw exp;
			} catch (SmbException exp) {
				// Only a collision moves on to the next number; any other SMB status ends the
				// attempt.
				if (exp.getNtStatus() == SmbException.NT_STATUS_OBJECT_NAME_COLLISION) {
					j++; // try another name
				} else {
					FileSystemLog.writeErrorLog(54010030,
							"Krb5SmbFileSystem", "addSuffix",
							"Folder creation is failed because of " +
									exp.getMessage() + ".",
							jobId);
					throw exp;
				}
			} catch (SecurityException se) {
				FileSystemLog.writeErrorLog(54010030,
						"Krb5SmbFileSystem", "addSuffix",
						"Folder creation isn't permitted.", jobId);
				throw new FileException(54010030,
						new StringBuffer().append("Folder creation isn't permitted. path is: ")
								.append(folderPath).toString());
			}
		}
		return j;
	}

	private SmbFile createUniqueTempFile(String target)
			throws FileException, SmbException {
		target = StringUtils.removeEnd(target, "/");
		String extension = getExtensionName(target);
		if (!"".equals(extension)) {
			target = target.substring(0, target.lastIndexOf("."));
		}
		boolean isFileCreated = false;
		SmbFile file = null;
		int j = 0;
		while (!isFileCreated) {
			// j is incremented in the test, so the first pass uses the plain name and pass n+1
			// uses suffix n; after the "(9999)" attempt fails, j is 10000 and the limit check
			// fires.
			String path = (j++ == 0) ? new StringBuffer(target).append(extension).toString()
					: new StringBuffer(target).append("(").append((j - 1)).append(")")
							.append(extension).toString();
			if ((file = tryCreation(path)) != null) {
				return file;
			} else if (j > 9999) {
				FileSystemLog.writeErrorLog(54010030,
						"Krb5SmbFileSystem", "createUniqueTempFile",
						"File name suffix exceeds 9999.", jobId);
				throw new FileException(54010030,
						new StringBuffer("File name suffix exceeds 9999. path is: ")
								.append(path).toString());
			}
		}
		return file;
	}

	/**
	 * Tries to create an empty file at path and returns it, or null when the name is taken. Auth
	 * and other unexpected SMB errors are rethrown; NT_STATUS_UNSUCCESSFUL is only logged with
	 * 54010026, and the file object is then returned as if created.
	 */
	private SmbFile tryCreation(String path)
			throws FileException, SmbException {
		SmbFile tempFile = createSmbFile(path);
		try {
			tempFile.createNewFile(); // break if file can be created
		} catch (SmbAuthException exp) {
			FileSystemLog.writeDebugLog("Krb5SmbFileSystem", "tryCreation",
					"File creation is failed because of " + exp.getMessage() + ".", jobId);
			throw exp;
		} catch (SmbException exp) {
			if (exp.getNtStatus() == SmbException.NT_STATUS_OBJECT_NAME_COLLISION) {
				return null;// try again
			} else if (exp.getNtStatus() == SmbException.NT_STATUS_UNSUCCESSFUL) {
				FileSystemLog.writeErrorLog(54010026,
						"Krb5SmbFileSystem", "tryCreation",
						exp.getMessage(), jobId);
			} else {
				FileSystemLog.writeErrorLog(54010030,
						"Krb5SmbFileSystem", "tryCreation",
						"File creation is failed because of " + exp.getMessage() + ".", jobId);
				throw exp;
			}
		} catch (SecurityException se) {
			FileSystemLog.writeErrorLog(54010030,
					"Krb5SmbFileSystem", "tryCreation",
					"File creation isn't permitted.", jobId);
			throw new FileException(54010030,
					new StringBuffer("File creation isn't permitted. path is: ").append(path).toString());
		}
		return tempFile;
	}

	/**
	 * True when the SMB type of smbFile equals any entry of targetType; an empty array gives
	 * false.
	 */
	private boolean isTarget(SmbFile smbFile, int[] targetType)
			throws SmbException {
		int type = smbFile.getType();
		for (int i = 0; i < targetType.length; i++) {
			if (type == targetType[i]) {
				return true;
			}
		}
		return false;
	}

	private String getExtensionName(String path) {
		path = path.substring("smb://".length());
		if (path.endsWith("/")) {
			return "";
		}
		int i = path.lastIndexOf('/');
		// With no '/' after the scheme, or one at index 0, there is no file name segment.
		if (i <= 0) {
			return "";
		}
		String name = path.substring(i + 1, path.length());
		i = name.lastIndexOf('.');
		if (i < 0) {
			return "";
		}
		return name.substring(i);
	}

	/**
	 * Copies in to out in batches: each batch makes up to j reads of readBufSize bytes into
	 * consecutive parts of one buffer, then a single write. With the defaults 256 and 1536, j = 6,
	 * giving six reads then one write. If the read size is not smaller than the write size, j
	 * stays 1.
	 */
	private void copy(FileInputStream in, OutputStream out)
			throws IOException {
		int j = 1;
		String readBufSizeStr = PluginConfiguration.getString("toFolder.readBufSize");
		// A setting that converts to 0 falls back to the default size.
		int readBufSize = CommonUtil.converString2Int(readBufSizeStr) == 0 ? 256
				: CommonUtil.converString2Int(readBufSizeStr);
		String writeBufSizeStr = PluginConfiguration.getString("toFolder.writeBufSize");
		int writeBufSize = CommonUtil.converString2Int(writeBufSizeStr) == 0 ? 1536
				: CommonUtil.converString2Int(writeBufSizeStr);
		if (readBufSize < writeBufSize) {
			j = writeBufSize / readBufSize;
		}
		int sz = readBufSize * j;
		byte[] buf = new byte[sz];
		int len = 0;
		while (len != -1) {
			int total = 0;
			// Stops the batch early at end of stream; total counts only bytes actually returned,
			// since read may return fewer than requested.
			for (int i = 0; i < j && len != -1; i++) {
				len = in.read(buf, total, readBufSize);
				total = len == -1 ? total : total + len;
			}
			// The last partial batch is written before the outer loop ends on -1.
			if (total > 0) {
				out.write(buf, 0, total);
			}
		}
		out.flush();
	}

	/**
	 * Private Class for Filter SmbFile
	 *
	 */
	private static class Krb5SMBFolderNameFilter
			implements SmbFilenameFilter {

		/**
		 * Used to build an SmbFile for each candidate name, so its hidden flag, directory flag and
		 * type can be checked.
		 */
		private Kerb5Authenticator krbAuth;
		private String keyword;
		/**
		 * When true the filter accepts only the first qualifying name and isAlreadyFoundedFirst
		 * rejects all later ones, so each listing needs a new filter.
		 */
		boolean firstFoundedOnly;
		boolean isAlreadyFoundedFirst;

		public Krb5SMBFolderNameFilter(
				Kerb5Authenticator krbAuth) {
			this(krbAuth, null, false);
		}

		public Krb5SMBFolderNameFilter(
				Kerb5Authenticator krbAuth,
				boolean firstFoundedOnly) {
			this(krbAuth, null, firstFoundedOnly);
		}

		public Krb5SMBFolderNameFilter(
				Kerb5Authenticator krbAuth,
				String keyword, boolean firstFoundedOnly) {
			this.keyword = keyword;
			this.firstFoundedOnly = firstFoundedOnly;
			this.krbAuth = krbAuth;
		}

		/**
		 * Keeps a name only if it contains keyword (case-insensitive, when set), is not hidden, is
		 * a directory and is a share or filesystem entry. Any SMB error or malformed path rejects
		 * the name instead of failing the listing.
		 */
		public boolean accept(SmbFile smbfile, String name)
				throws SmbException {
			// Checked first, so after the single allowed match the rest are rejected without any
			// SMB request.
			if (isAlreadyFoundedFirst) {
				return false;
			}
			if (keyword != null && name.toLowerCase().indexOf(keyword.toLowerCase()) == -1) {
				return false;
			}
			SmbFile file;
			try {
				// create a new SmbFile object of parentPath + name
				String path = new StringBuffer().append(smbfile.getPath()).append(name).toString();
				file = new SmbFile(path, krbAuth.getNtlmPasswordAuthentication(), 0);
			} catch (MalformedURLException e) {
				return false;
			}

			try {
				if (file.isHidden()) {
					return false;
				}
				if (!file.isDirectory()) {
					return false;
				}
				int type = file.getType();
				if (type != SmbFile.TYPE_SHARE && type != SmbFile.TYPE_FILESYSTEM) {
					return false;
				}
			} catch (SmbException e) {
				return false;
			}
			if (this.firstFoundedOnly) {
				isAlreadyFoundedFirst = true;
			}
			return true;
		}
	}

	/**
	 * Verifies that fileName exists and is a folder, mapping each failure to its own FileException
	 * code: missing path, a file instead of a folder, transport failure, unknown host, bad network
	 * name, other SMB errors, and a security denial.
	 */
	public void checkConn(String fileName, Subject subject) throws FileException {
		fileName = StringUtils.removeEnd(CommonUtil.getSmbPath(fileName), "/");
		try {
			SmbFile smbFile = createSmbFile(fileName);
			// Each case logs under one code and throws a different one.
			if (!smbFile.exists()) {
				FileSystemLog.writeErrorLog(54010035,
						"Krb5SmbFileSystem", "checkConn", new StringBuffer("path ").append(fileName)
								.append(" doesn't exist.").toString(),
						null);
				throw new FileException(54010037,
						new StringBuffer().append("path ").append(fileName)
								.append(" doesn't exist.").toString());
			}
			if (!smbFile.isDirectory()) {
				FileSystemLog.writeErrorLog(54010034,
						"Krb5SmbFileSystem", "checkConn", new StringBuffer("path ").append(fileName)
								.append(" specifies one file.").toString(),
						null);
				throw new FileException(
						54010036,
						new StringBuffer().append("path ").append(fileName)
								.append(" specifies one file.").toString());
			}
		} catch (SmbException e) {
			// The root cause separates network problems: transport failure and unknown host are
			// checked before the share-name status.
			if (e.getRootCause() instanceof TransportException) {
				FileSystemLog.writeErrorLog(54010042,
						"Krb5SmbFileSystem", "checkConn", e.toString(), null);
				throw new FileException(
						54010043,
						e.toString());
			} else if (e.getRootCause() instanceof UnknownHostException) {
				FileSystemLog.writeErrorLog(54010044,
						"Krb5SmbFileSystem", "checkConn", e.toString(), null);
				throw new FileException(
						54010045,
						e.toString());
			} else if (SmbException.NT_STATUS_BAD_NETWORK_NAME == e.getNtStatus()) {
				FileSystemLog.writeErrorLog(54010046,
						"Krb5SmbFileSystem", "checkConn", e.toString(), null);
				throw new FileException(54010047,
						e.toString());
			} else {
				throw new FileException(54010049,
						e.toString());
			}
		} catch (SecurityException se) {
			FileSystemLog.writeErrorLog(54010050,
					"Krb5SmbFileSystem", "checkconn",
					"File creation isn't permitted.", jobId);
			throw new FileException(54010052,
					new StringBuffer("File creation isn't permitted. path is: ").append(fileName).toString());
		}

	}

	/**
	 * Probes write access to the folder fileName by creating an empty file with a random UUID name
	 * and deleting it again in finally. Every failure is thrown as FileException 54010052 after
	 * logging that depends on the cause.
	 */
	public void writeTmpFile(String fileName) throws FileException {
		fileName = StringUtils.removeEnd(CommonUtil.getSmbPath(fileName), "/");
		boolean isFileCreated = false;
		SmbFile file = null;
		try {
			UUIDGenerator uuidGenerator = UUIDGenerator.getInstance();
			// The random name avoids clashing with files already in the folder.
			file = createSmbFile(new StringBuffer().append(fileName).append("/")
					.append(uuidGenerator.generateRandomBasedUUID().toString()).toString());
			file.createNewFile();
			isFileCreated = true;
		} catch (SmbAuthException exp) {
			FileSystemLog.writeDebugLog("Krb5SmbFileSystem", "writeTmpFile",
					new StringBuffer("Can't write to path ").append(fileName).toString(), null);
			throw new FileException(54010052,
					new StringBuffer().append("Can't write to path ").append(fileName).toString());
		} catch (SmbException exp) {
			if (exp.getNtStatus() == SmbException.NT_STATUS_UNSUCCESSFUL) {
				FileSystemLog.writeErrorLog(54010026,
						"Krb5SmbFileSystem", "writeTmpFile",
						exp.getMessage(), jobId);
			} else {
				FileSystemLog.writeErrorLog(54010050,
						"Krb5SmbFileSystem", "writeTmpFile",
						new StringBuffer().append("Can't write to path ").append(fileName).toString(),
						null);
			}
			throw new FileException(54010052,
					new StringBuffer().append("Can't write to path ").append(fileName).toString());
		} catch (SecurityException se) {
			FileSystemLog.writeErrorLog(54010050,
					"Krb5SmbFileSystem", "writeTmpFile",
					"File creation isn't permitted.", jobId);
			throw new FileException(54010052,
					new StringBuffer("File creation isn't permitted. path is: ").append(fileName).toString());
		} finally {
			try {
				// Deletes the probe only if it was created; a failed delete is logged with
				// 54010051 and not thrown.
				if (isFileCreated && null != file) {
					file.delete();
				}
			} catch (Throwable e) {
				FileSystemLog.writeErrorLog(
						54010051,
						"Krb5SmbFileSystem", "writeTmpFile",
						new StringBuffer().append("Fail to delete the temp file ").append(
								file.getPath()).toString(), null);
			}
		}
	}

	/**
	 * Returns the Subject given to init, or null before init.
	 */
	public Subject getSubject() {
		return subject;
	}
}
