package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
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

/**
 * SmbFileSystem for krb5 authentication.
 */
public class SsdkKrb5SmbFileSystem implements SmbFileSystem {
	private Kerb5Authenticator krbAuth;
	private String jobId;
	private Subject subject;
	private String authType;
	private long startTime = 0;
	private long searchTimeLimit = Integer.MAX_VALUE;
	private long searchFolderNum = 0;
	private long searchFolderMaxNum = Integer.MAX_VALUE;

	/**
	 * Creates sequential subfolders.<br>
	 * <br>
	 *
	 * @param path folders root path. <br>
	 *             e.g.) smb://host/share/abc
	 * @param subFolders Sub folder array
	 * @param suffixLast Flag to set suffix for the folder name
	 *                   when sub-folder generation is failed because of the existence.
	 * @param removedFolders Receives the names of the folders that already existed for each depth
	 * @return The path of the created folder.
	 * @throws FileException
	 */
	@Override
	public String createSubFolders(String path, String[] subFolders,
			boolean suffixLast, String[] removedFolders) throws FileException {
		String smbPath = CommonUtil.getSmbPath(path);
		StringBuffer rtnPath = new StringBuffer(smbPath);
		try {
			//=== Create subfolders 1 by 1. ===
			for (int i = 0; i < subFolders.length; i++) {
				//★Do not attempt to create subfolders for empty folder names.
				if (subFolders[i] == null || "".equals(subFolders[i].trim())) {
					continue;
				}
				if (!rtnPath.toString().endsWith("/")) {
					rtnPath.append('/');
				}
				rtnPath.append(subFolders[i]);
				SmbFile file = createSmbFile(rtnPath.toString());
				try {
					//★Only the last folder name will have a suffix added.
					file.mkdir();
				} catch (FileException e) {
					// -1073741771: the folder already exists
					if (e.getErrorCode() == SmbFile.NT_STATUS_OBJECT_NAME_COLLISION) {
						// The suffix applies only when the folder that already exists is the last
						// entry in the array; an existing intermediate folder is reused as it
						// stands.
						if (suffixLast && (i == subFolders.length - 1)) {
							//== In case of already existing ==
							//  Add suffix to the last folder name
							int suffix = addSuffix(rtnPath.toString());
							//Change the last folder name to that with the suffix.
							subFolders[i] = new StringBuffer(subFolders[i])
							.append("(").append(suffix).append(")").toString();
							//Update path
							rtnPath.append('(').append(suffix).append(")\\");
						} else {
							//== Except for last folder ==
							//  set the folder name to blank if we already have a folder for the name
							removedFolders[i] = subFolders[i];
							// Nulling the entry tells the caller this depth was not created here,
							// and removedFolders keeps its name. removedFolders must be at least
							// as long as subFolders.
							subFolders[i] = null;
						}
					} else {
						//Other unexpected exceptions.
						FileSystemLog.writeErrorLog(
								54010030,
								"Krb5SmbFileSystem",
								"createUniqueFolder",
								"File creation is failed because of " + e.getMessage() + ".",
								jobId
						);
						//Catch it here so as to output a log only,
						// then rethrow it.
						throw e;
					}
				}
			}
		} catch (Exception e) {
			SsdkHandleException.handleCreateSubfolder(
					e,
					rtnPath.toString(),
					path,
					extractUserName(krbAuth.getSubject()),
					"Kerberos Authentication",
					jobId
			);
		}

		rtnPath.append("/");
		String retPath = StringUtils.removeStart(rtnPath.toString(), "smb://");
		retPath = StringUtils.replace(retPath, "/", "\\");
		return new StringBuffer("\\\\").append(retPath).toString();
	}

	/**
	 * Delete the designated file.
	 * @param path File path
	 * @throws FileException
	 */
	@Override
	public void deleteFile(String path) throws FileException {
		if (path.startsWith("\\\\")) {
			path = StringUtils.removeStart(path, "\\\\");
			path = new StringBuffer("smb://").append(path).toString();
		}
		String url = StringUtils.replace(path, "\\", "/");
		try {
			SmbFile file = createSmbFile(url);
			if (!file.exists()) {
				return;
			}
			// Only a plain file is deleted; a missing path or a folder is left alone without
			// error.
			if (file.isFile()) {
				file.delete();
			}
		} catch (Exception e) {
			throw new FileException(
					54010024,
					new StringBuffer("error occurs when delete files. path is ").append(url).toString()
			);
		}

	}

	/**
	 * Delete the designated folders.<br>
	 * <p>Walks down the sub folders from the designated path and deletes the first
	 * sub folder whose name is not registered, if it exists and is a directory.</p>
	 * @param path Folder path. <br>
	 *             e.g.) smb://host/share/abc <br>
	 *                   \\host\share\abc
	 * @param subFolders The sub folder names for each depth.
	 * @param resolvedNames Registered folder name for each depth, or null if not registered.
	 * @throws FileException
	 */
	@Override
	public void deleteFolders(String path, String[] subFolders,
			String[] resolvedNames) throws FileException {
		String smbPath = CommonUtil.getSmbPath(path);
		StringBuffer buf = new StringBuffer(smbPath);
		try {
			for (int i = 0; i < subFolders.length; i++) {
				// A depth with a registered name is only walked past; the first depth without one
				// is the only folder this method can delete, and it returns right after that
				// depth.
				if (resolvedNames[i] != null) {
					buf.append(resolvedNames[i]).append('/');
					continue;
				}
				if (subFolders[i] != null && !"".equals(subFolders[i].trim())) {
					String tmpPath = buf.append(subFolders[i]).append('/').toString();
					SmbFile file = createSmbFile(tmpPath);
					if (!file.exists()) {
						return;
					}
					// Only a directory is deleted here; if the path is a plain file, nothing is
					// removed.
					if (file.isDirectory()) {
						file.delete();
					}
					return;
				}
			}
		} catch (Exception e) {
			throw new FileException(
					54010024,
					new StringBuffer("error occurs when delete folders. parent path is: ")
						.append(smbPath).append("; subfolders are: ")
				.append(Arrays.asList(subFolders)).toString());
		}
	}

	/**
	 * Get list of path data under the designated folder.<br>
	 * <p>List output is a list for display into destination folder tree.</p>
	 * @param path Path of the designated folder.
	 * @param type type
	 * @param envMap
	 * @return List of file name, file path, child folder flag,
	 *         type and etc... Empty if the path can't be resolved.
	 */
	@Override
	public List getList(String path, String type, Map envMap)
			throws FileException {
		String smbPath = CommonUtil.getSmbPath(path);
		String basePathName = (String)envMap.get("url");
		basePathName = CommonUtil.getFormatedPath(basePathName);
		List fileList = new ArrayList();
		SmbFile file = null;
		String[] listFiles = null;
		try {
			file = createSmbFile(smbPath);
			listFiles = file.list(true);
			if (listFiles == null) {
				FileSystemLog.writeDebugLog(
						"Krb5SmbFileSystem",
						"getList",
						new StringBuffer().append("The path:").append("\"")
								.append(smbPath).append("\" cannot be resolved.").toString(),
						"");
				return fileList;
			}
			for (int i = 0; i < listFiles.length; i++) {
				List itemList = new ArrayList(4);
				String fileName = listFiles[i];
				// Entries come back with a trailing slash for folders, which is removed for
				// display.
				if (fileName.endsWith("/")) {
					fileName = fileName.substring(0, fileName.lastIndexOf("/"));
				}
				itemList.add(fileName); //Folder name
				itemList.add(smbPath);  //Target directory
				// Possible or impossible whether there is a lower level folder
				String childExist = null;
				// When the setting is off, no child listing is done, which saves one extra request
				// for each entry.
				if (!PluginConfiguration.getBoolean("toFolder.check-child-folders", true)) {
					childExist = "false";
				} else {
					try {
						SmbFile childFile = createSmbFile(new StringBuffer().append(smbPath).append(listFiles[i]).append("/").toString());
						String[] childFiles = childFile.list(true);
						// The flag is "true" when the child list is null or empty and "false" when
						// it has entries or cannot be read.
						if (childFiles == null) {
							childExist = "true";
						} else if (childFiles.length > 0) {
							childExist = "false";
						} else {
							childExist = "true";
						}
					} catch (Exception e) {
						childExist = "false";
					}
				}
				itemList.add(childExist);
				itemList.add(type);
				//Folder display name
				String regName = (String)envMap.get("displayName");
				itemList.add(regName);
				//Folder root path
				itemList.add(basePathName);
				fileList.add(itemList);
			}
		} catch (Exception e) {
			SsdkHandleException.handleList(
					e,
					smbPath,
					jobId,
					extractUserName(krbAuth.getSubject()),
					"Kerberos Authentication"
			);
		}
		return fileList;
	}

	/**
	 * Save a file in the specified path.<br>
	 * <p>If a file with the same name exists, a suffix is added to the file name.</p>
	 * @param path path of folder set in operation setting.
	 * @param tempPath local file path(temporary files)
	 * @return Formally-saved file path.
	 */
	@Override
	public String saveFileToFolder(String path, String tempPath)
			throws FileException {
		SmbFile file = null;
		boolean created = false;
		boolean uploaded = false;
		try {
			// The empty file is created first so its name is reserved before the upload starts; if
			// the upload fails, the finally block deletes it.
			file = createUniqueTempFile(CommonUtil.getSmbPath(path));
			created = true;
			file.upload(tempPath);
			uploaded = true;
		} catch (Exception e) {
			SsdkHandleException.handleSaveFile(
					e,
					path,
					jobId,
					extractUserName(krbAuth.getSubject()),
					"Kerberos Authentication"
			);
		} finally {
			try {
				// The file is deleted only when it was created and the upload did not finish, so
				// an earlier failure never removes a file that belongs to someone else.
				if (created && !uploaded && file != null) {
					file.delete();
				}
			} catch (Exception e) {
				FileSystemLog.writeInfoLog(
						54010024,
						"Krb5SmbFileSystem",
						"saveFileToFolder",
						new StringBuffer().append("fail to delete file ").append(file.getPath()).toString(),
						jobId
				);
			}
		}
		// If handleSaveFile returns without throwing, file may still be null here.
		return file.getPath();
	}

	/**
	 * Search the designated keyword from the folder directly under the designated path
	 * and its all lower folder. <br>
	 * <p>Compare keywords and folder names, and if matched extract that folder
	 * path and add to a list.</p>
	 * <p>The searching process
	 * ends with time out or max.searchFolderNum has reached.</p>
	 * @param path Current search path.
	 * @param keyword keyword
	 * @param type type
	 * @param envMap
	 * @return List of file name, file path, search flag,
	 *         type and etc...
	 */
	@Override
	public List searchFolder(String path, String keyword, String type,
			Map envMap) throws FileException {
		FileSystemLog.writeDebugLog("Krb5SmbFileSystem.java", "searchFolder", " 1029 Search Krb5SmbFileSystem", "");

		SmbFile file = null;
		file = createSmbFile(CommonUtil.getSmbPath(path));
		List fileList = null;

		fileList = searchFolder(file, keyword, type, envMap);

		return fileList;
	}

	/**
	 * Initialize with the Kerberos authenticated Subject.<br>
	 * @param subject authenticated Subject
	 * @param jobId job id
	 * @param authType not used
	 */
	@Override
	public void init(Subject subject, String jobId, String authType)
			throws FileException {
		krbAuth = new Kerb5Authenticator(subject);
		this.jobId = jobId;
		this.subject = subject;

		SmbFile krb5SmbFile = null;
		try {
			// An empty path is used only to check that an SmbFile can be built with this
			// authenticator before any real path is used.
			krb5SmbFile = new SmbFile("", krbAuth);
		} catch (FileException fe) {
			throw fe;
		} catch (Exception e) {
			throw new FileException(54010005,
					new StringBuffer()
					.append("The specified smb path is malformed. path: ")
					.append(e.toString()).toString());
		}

		//== Preparation for searching network drive ==
		(this.startTime) = System.currentTimeMillis();
		(this.searchTimeLimit) = (int)PluginConfiguration.getLong("toFolder.embedded.search-time-out",30000);
		(this.searchFolderMaxNum) = (int)PluginConfiguration.getLong("toFolder.embedded.search-max-value", Integer.MAX_VALUE);
	}

	/**
	 * Unsupported method.<br>
	 * <p>Must be the below method for this situation:</p>
	 * <p>init(Subject subject, String jobId, String authType).</p>
	 */
	@Override
	public void init(String userName, String password, String domainName,
			String jobId) throws FileException {
		throw new FileException(54010005,
				"This method is NOT supported.");
	}

	/**
	 * Get SmbFile object.
	 * @param path path
	 * @return SmbFile object according to the path.
	 * @throws FileException
	 */
	private SmbFile createSmbFile(String path) throws FileException {
		// Every SMB call needs init to have run first; otherwise krbAuth is null and this throws.
		if (null == krbAuth) {
			throw new FileException(
					54010005,
					new StringBuffer("Authenticator is null. path is: ").append(path).toString());
		}

		SmbFile file = null;
		try {
			file = new SmbFile(path, krbAuth);
		} catch (MalformedURLException e) {
			throw new FileException(
					54010005,
					new StringBuffer()
					.append("The specified smb path is malformed. path: ").append(path).append(". ")
					.append(e.toString()).toString()
			);
		} catch (Exception e) {
			throw new FileException(
					54010005,
					new StringBuffer()
							.append("The specified smb path is malformed. path: ").append(path).append(". ")
							.append(e.toString()).toString()
			);
		}
		return file;
	}

	/**
	 * Extract user name from Subject passed by argument.
	 * @param subject the Subject
	 * @return user name
	 */
	private String extractUserName(Subject subject) {
		AuthenticatedInfo ai = AuthenticatedInfo.retrieveInstance(subject);
		if (null == ai) {
			// A Subject without authenticated info is reported as "UNKNOWN" in error messages.
			return "UNKNOWN";
		}
		return ai.getUserName();
	}

	/**
	 * Extract domain name from Subject passed by argument.
	 * @param subject the Subject
	 * @param userName user name
	 * @return domain name
	 */
	private String extractDomain(Subject subject, String userName) {

		String domain = null;
		try {
			domain = (String)UserInfo.getUserInfo(subject, userName).get("domain");
		} catch (PluginException e) {
			// Only a PluginException gives "UNKNOWN"; a missing "domain" entry gives null.
			domain = "UNKNOWN";
		}

		return domain;
	}

	/**
	 * Search the designated keyword from the folder directly under the designated path
	 * and its all lower folder. <br>
	 * <p>Compare keywords and folder names, and if matched extract that folder
	 * path and add to a list.</p>
	 * <p>The searching process
	 * ends with time out or max.searchFolderNum has reached.</p>
	 *
	 * @param file folder to search
	 * @param keyword keyword
	 * @param type type
	 * @param envMap
	 * @return List of file name, file path, search flag,
	 *         type and etc...
	 */
	private List searchFolder(SmbFile file, String keyword, String type,
			Map envMap) throws FileException {
		String path = file.getPath();
		// Check time over
		CommonUtil.checkExceedTimeLimit(startTime, searchTimeLimit, searchFolderNum, path, jobId, keyword);
		String basePathName = (String)envMap.get("url");
		basePathName = CommonUtil.getFormatedPath(basePathName);
		List fileList = new ArrayList();
		String[] listFiles = null;
		try {
			listFiles = file.list(true);
		} catch (Exception e) {
			SsdkHandleException.handleSearch(e, path, jobId, keyword);
		}
		if (listFiles == null) {
			return fileList;
		}
		//★In case of finding out that the folder name contains a character corresponding to the keyword,
		// add it to the list.
		keyword = keyword.toLowerCase();
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
				SmbFile childFile = createSmbFile(new StringBuffer().append(file.getPath()).append(listFiles[i]).append("/").toString());
				List itemList = new ArrayList(4);
				//Strip the trailing "/" from the folder name.
				String folderName = childFile.getName();
				itemList.add(folderName.substring(0, folderName.length()-1));
				itemList.add(file.getPath());	//Folder path
				itemList.add("search");			//search result
				itemList.add(type);
				//Folder display name
				String regName = (String)envMap.get("displayName");
				itemList.add(regName);
				//Folder root path
				itemList.add(basePathName);
				fileList.add(itemList);	//Add path list of all lower folders under search path
				// The counter is shared by the whole recursive search and is never reset outside
				// init, so the folder limit covers every match found since init.
				this.searchFolderNum++;
				CommonUtil.checkExceedFolderNumLimit(this.searchFolderNum, this.searchFolderMaxNum, (System.currentTimeMillis() - this.startTime), this.searchTimeLimit, file.getPath(), jobId, keyword);
			}
		}
		if (file == null || listFiles == null
				|| listFiles.length == 0) {
			return fileList;
		}
		for (int i = 0; i < listFiles.length; i++) {
			//Search each sub folder recursively.
			SmbFile childFile = createSmbFile(new StringBuffer().append(file.getPath()).append(listFiles[i]).append("/").toString());
			List listRes = null;
			try {
				listRes = searchFolder(childFile, keyword, type,
						envMap);
			} catch (FileException e) {
				// Error code 99999999 must pass through every level of recursion so that a limit
				// hit deep in the tree ends the whole search; any other failure only skips that
				// one subtree.
				if (e.getErrorCode() == 99999999) {
					//Stop the process when timeout occurs
					throw e;
				}
				continue;
			} catch (Exception e) {
				//When error occurs in the process of getting subfolders,
				//  ignore it and continue the process.
				continue;
			}
			fileList.addAll(listRes);
		}
		return fileList;
	}

	/**
	 * <p>Attaches a suffix to the sub folder name
	 * and executes generating a sub folder.</p>
	 * <p>If the folder already exists, tries the next suffix;
	 * other exceptions are thrown immediately.</p>
	 * <br>
	 * @param rtnPath a folder path which needs suffix.
	 * @return The suffix used.
	 * @throws FileException
	 * @throws MalformedURLException
	 * @throws SecurityException
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws SsdkSmbAuthException
	 * @throws SsdkSmbException
	 */
	private int addSuffix(String rtnPath) throws FileException,
			MalformedURLException, SecurityException, UnknownHostException,
			IOException, SsdkSmbAuthException, SsdkSmbException {
		SmbFile file = null;
		int suffix = 0;
		// Suffixes are tried from 1 upward until mkdir succeeds. The first free one is returned,
		// e.g. if "abc(1)" and "abc(2)" exist, "abc(3)" is created and 3 is returned.
		while (file == null) {
			suffix++;
			// At most 9999 suffixes are tried, so a crowded folder cannot loop for ever.
			if (suffix > 9999) {
				FileSystemLog.writeErrorLog(
						54010030,
						"Krb5SmbFileSystem.java",
						"addSuffix",
						"Folder name suffix exceeds 9999.",
						jobId
				);
				throw new FileException(54010030,
						new StringBuffer().append(
						"Folder name suffix exceeds 9999. path is: ").append(
						rtnPath).toString());
			}
			String tmpPath = new StringBuffer().append(rtnPath).append("(")
					.append(suffix).append(")/").toString();
			file = createSmbFile(tmpPath);
			try {
				file.mkdir();
			} catch (SsdkSmbAuthException e) {
				// Write DEBUG messages for the reason of the failure.
				FileSystemLog.writeDebugLog(
						"Krb5SmbFileSystem",
						"addSuffix",
						new StringBuffer()
								.append("Folder creation is failed because of ")
								.append(e.getMessage())
								.append(".").toString(),
						jobId);
				throw e;
			} catch (FileException e) {
				// Only the "already exists" code moves on to the next suffix; every other failure
				// ends the search.
				if (e.getErrorCode() == SmbFile.NT_STATUS_OBJECT_NAME_COLLISION) {
					// The folder already exists,
					// return back to the loop
					file = null;
					continue;
				}
				// Only write the reason of exception to message.
				// (exception based on other causes will be thrown subsequently. )
				FileSystemLog.writeErrorLog(
						54010030,
						"Krb5SmbFileSystem",
						"addSuffix",
						new StringBuffer()
								.append("Folder creation is failed because of ")
								.append(e.getMessage())
								.append(".").toString(),
						jobId);
				throw e;
			} catch (SecurityException e) {
				// Permission is invalid
				FileSystemLog.writeErrorLog(
						54010030,
						"Krb5SmbFileSystem",
						"addSuffix",
						"Folder creation isn't permitted.",
						jobId
				);
				throw new FileException(54010030,
						new StringBuffer().append(
								"Folder creation isn't permitted. path is: ").append(tmpPath)
								.toString());
			} catch (Exception e) {
				FileSystemLog.writeErrorLog(
						54010030,
						"Krb5SmbFileSystem",
						"addSuffix",
						new StringBuffer()
								.append("Folder creation is failed because of ")
								.append(e.getMessage())
								.append(".").toString(),
						jobId
				);
				throw new FileException(54010030,
						new StringBuffer().append(
								"Folder creation isn't permitted. path is: ").append(tmpPath)
						.toString());
			}
		}
		return suffix;
	}

	private void createNewFile(String path) throws FileException {
	}

	/**
	 * <p>Attaches suffix if the identical file name exists in designated route and creates temporal file.</p>
	 * <br>
	 * @param path path
	 * @return Temporal file (Note that this is different from tempPath in the argument)
	 * @throws FileException
	 * @throws MalformedURLException
	 * @throws SecurityException
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws SsdkSmbAuthException
	 * @throws SsdkSmbException
	 */
	private SmbFile createUniqueTempFile(String path) throws FileException,
			MalformedURLException, SecurityException, UnknownHostException,
			IOException, SsdkSmbAuthException, SsdkSmbException {
		// Get extension
		SmbFile file = null;

		String tmpPath = path;
		tmpPath = StringUtils.removeEnd(tmpPath, "/");

		String extension = getExtensionName(tmpPath);
		if (!"".equals(extension)) {
			tmpPath = tmpPath.substring(0, tmpPath.lastIndexOf("."));
		}

		int suffix = 0;
		String tmpName = new StringBuffer(tmpPath).append(extension).toString();
		// A null from tryCreation means the name is taken; the loop stops at the first name that
		// tryCreation returns a file for.
		while (null == (file = tryCreation(tmpName))) {
			//Add suffix to file name because there was a file with the same name.
			suffix++;

			if (suffix > 9999) {
				FileSystemLog.writeErrorLog(
						54010030,
						"Krb5SmbFileSystem",
						"createUniqueTempFile",
						"File name suffix exceeds 9999.",
						jobId
				);
				throw new FileException(54010030,
						new StringBuffer().append(
								"File name suffix exceeds 9999. path is: ").append(
								tmpName).toString());
			}
			tmpName = new StringBuffer(tmpPath).append("(").append(suffix)
					.append(")").append(extension).toString();
		}

		return file;
	}

	private SmbFile tryCreation(String path) throws FileException,
			MalformedURLException, SecurityException, UnknownHostException,
			IOException, SsdkSmbAuthException, SsdkSmbException {

		SmbFile file = null;
		file = createSmbFile(path);
		try {
			// An existing name counts as taken, and so does the "already exists" code from
			// createNewFile, which covers a file created between the check and the create.
			if (file.exists()) {
				// A file with the same name already exists.
				file = null;
				return file;
			}
			file.createNewFile();
		} catch (SsdkSmbAuthException e) {
			// Write DEBUG messages for the reason of the failure.
			FileSystemLog.writeDebugLog(
					"Krb5SmbFileSystem",
					"tryCreation",
					new StringBuffer()
							.append("File creation is failed because of ")
							.append(e.getMessage())
							.append(".").toString(),
					jobId);
			throw e;
		} catch (FileException e) {
			if (e.getErrorCode() == SmbFile.NT_STATUS_OBJECT_NAME_COLLISION) {
				file = null;
				return file;
			}

			if (e.getErrorCode() != SmbFile.NT_STATUS_UNSUCCESSFUL) {
				FileSystemLog.writeErrorLog(
						54010030,
						"Krb5SmbFileSystem",
						"tryCreation",
						new StringBuffer()
								.append("File creation is failed because of ")
								.append(e.getMessage())
								.append(".").toString(),
						jobId);
				throw e;
			}
			// For code -1073741823 the error is logged and the file is still returned as if
			// creation had succeeded.
			FileSystemLog.writeErrorLog(
					54010026,
					"Krb5SmbFileSystem",
					"tryCreation",
					e.getMessage(),
					jobId
			);
		} catch (SecurityException e) {
			FileSystemLog.writeErrorLog(
					54010030,
					"Krb5SmbFileSystem",
					"tryCreation",
					"File creation isn't permitted.",
					jobId);
			throw new FileException(54010030,
					new StringBuffer().append(
							"File creation isn't permitted. path is: ")
							.append(path).toString());
		}
		return file;
	}

	/**
	 * <p>Obtain the extension name of the file path passed by argument.</p>
	 * <p>1. Check if the last string of the argument doesn't have "/" </p>
	 * <p>2. Check the rest of the strings after the first "/" which appears from the end of the argument have 1 or more "." </p>
	 * <p>If requirements are satisfied with 1 and 2, return the string after the first "." which appears from the end.</p>
	 * <p>Return blank if the above conditions are not satisfied.</p>
	 * <br>
	 * @param path path
	 * @return Extension name
	 */
	private String getExtensionName(String path) {

		path = path.substring("smb://".length());

		if (path.endsWith("/")) {
			// There is a possibility that the path represents a folder.
			return "";
		}

		int index = path.lastIndexOf('/');
		// Index 0 is rejected too, so a path without a host part before the first slash has no
		// extension.
		if (index <= 0) {
			// If "/" does not exist in the path,
			// there is a probability that correct files path is not input.
			return "";
		}

		String fileName = path.substring(index + 1, path.length());
		index = fileName.lastIndexOf('.');
		if (index < 0) {
			// If "." does not exist,
			// there is a probability that file name does not have extension.
			return "";
		}

		// The returned extension keeps its leading dot, e.g. "a.tar.gz" gives ".gz".
		return fileName.substring(index);
	}

	@Override
	public void checkConn(String folderPath, Subject subject)
			throws FileException {

		// check that the path exists and is a folder

		String  smbPath = CommonUtil.getSmbPath(folderPath);
		// The trailing slash is removed so exists and isDirectory are asked about the folder path
		// itself.
		smbPath = StringUtils.removeEnd(smbPath, "/");
		SmbFile file = null;
		try {
			file = createSmbFile(smbPath);
			if (!file.exists()) {
				FileSystemLog.writeErrorLog(54010035,
						"Krb5SmbFileSystem", "checkConn",
						new StringBuffer().append("path ").append(smbPath)
								.append(" doesn't exist.").toString(), null);

				throw new FileException(54010037,
						new StringBuffer().append("path ").append(smbPath)
								.append(" doesn't exist.").toString());
			}

			if (!file.isDirectory()) {
				FileSystemLog.writeErrorLog(
						54010034,
						"Krb5SmbFileSystem", "checkConn",
						new StringBuffer().append("path ").append(smbPath)
								.append(" specifies one file.").toString(),
						null);

				throw new FileException(
						54010036,
						new StringBuffer().append("path ").append(smbPath)
						.append(" specifies one file.").toString());
			}

			return;
		} catch (SsdkSmbException e) {
			// The cause decides which error code is reported: transport failure, unknown host, one
			// specific NT status, or any other SMB error.
			if (e.getRootCause() instanceof SsdkTransportException) {
				FileSystemLog.writeErrorLog(54010042,
						"Krb5SmbFileSystem", "checkConn", e.toString(), null);

				throw new FileException(54010043,
						e.toString());
			} else if (e.getRootCause() instanceof UnknownHostException) {
				FileSystemLog.writeErrorLog(
						54010044,
						"Krb5SmbFileSystem", "checkConn", e.toString(), null);

				throw new FileException(
						54010045, e
								.toString());
			} else if (SmbFile.NT_STATUS_BAD_NETWORK_NAME == e.getNtStatus()) {
				FileSystemLog.writeErrorLog(
						54010046,
						"Krb5SmbFileSystem", "checkConn", e.toString(), null);

				throw new FileException(54010047,
						e.toString());
			} else {
				throw new FileException(54010049,
						e.toString());
			}
		} catch (SecurityException e) {
			FileSystemLog.writeErrorLog(54010050,
					"Krb5SmbFileSystem", "checkconn",
					"File creation isn't permitted.", jobId);
			throw new FileException(54010052,
					new StringBuffer().append(
							"File creation isn't permitted. path is: ").append(
							smbPath).toString());
		} catch (Exception e) {
			FileSystemLog.writeErrorLog(
					54010042,
					"Krb5SmbFileSystem", "checkConn", e.toString(), null);

			throw new FileException(54010043,
					e.toString());
		}
	}

	@Override
	public void writeTmpFile(String folderPath) throws FileException {
		String  smbPath = CommonUtil.getSmbPath(folderPath);
		smbPath = StringUtils.removeEnd(smbPath, "/");
		SmbFile file = null;
		boolean created = false;
		try {
			// A random UUID name makes a clash with an existing file unlikely, so this only tests
			// write permission.
			String tmpPath = new StringBuffer()
			.append(smbPath).append("/")
			.append(UUIDGenerator.getInstance().generateRandomBasedUUID().toString())
			.toString();

			file = createSmbFile(tmpPath);
			file.createNewFile();
			created = true;
		} catch (SsdkSmbAuthException e) {
			FileSystemLog.writeDebugLog(
					"Krb5SmbFileSystem",
					"writeTmpFile",
					new StringBuffer()
					.append("Can't write to path ").append(smbPath)
					.toString(),
					null
			);
			throw new FileException(
					54010052,
					new StringBuffer()
					.append("Can't write to path ").append(smbPath)
					.toString()
			);
		} catch (FileException e) {
			if (e.getErrorCode() == SmbFile.NT_STATUS_UNSUCCESSFUL) {
				// Indicates access status error of a folder or something.
				FileSystemLog.writeErrorLog(
						54010026,
						"Krb5SmbFileSystem",
						"writeTmpFile", e.getMessage(),
						jobId
				);
			} else {
				FileSystemLog.writeErrorLog(
						54010050,
						"Krb5SmbFileSystem",
						"writeTmpFile",
						new StringBuffer()
						.append("Can't write to path ").append(smbPath)
						.toString(),
						null
				);
			}
			throw new FileException(
					54010052,
					new StringBuffer()
					.append("Can't write to path ").append(smbPath)
					.toString()
			);
		} catch (SecurityException e) {
			FileSystemLog.writeErrorLog(
					54010050,
					"Krb5SmbFileSystem",
					"writeTmpFile",
					"File creation isn't permitted.",
					jobId
			);
			throw new FileException(
					54010052,
					new StringBuffer()
					.append("File creation isn't permitted. path is: ")
					.append(smbPath)
					.toString()
			);
		} catch (Exception e) {
			throw new FileException(
					54010052,
					new StringBuffer()
					.append("Can't write to path ").append(smbPath).append(", ")
					.append(e.toString())
					.toString()
			);
		} finally {
			try {
				// The probe file is removed whenever it was created, whether or not a later step
				// failed.
				if (created) {
					file.delete();
				}
			} catch (Throwable e) {
				FileSystemLog.writeErrorLog(
						54010051,
						"Krb5SmbFileSystem",
						"writeTmpFile",
						new StringBuffer()
						.append("Fail to delete the temp file ")
						.append(file.getPath())
						.toString(),
						null
				);
			}
		}
	}

    /**
     * Returns the Subject used for authentication.
     * @return return object of Subject
     */
    public Subject getSubject() {
        return subject;
    }
}
