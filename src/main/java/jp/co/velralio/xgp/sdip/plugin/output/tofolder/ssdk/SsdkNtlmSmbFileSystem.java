package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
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

public class SsdkNtlmSmbFileSystem implements SmbFileSystem {
	
	/**
	 * Credentials for the SmbFile objects built here. It stays null until init runs, and
	 * createSmbFile refuses to work without it.
	 */
	private NtlmPasswordAuthentication auth;
	private String jobId;
	/**
	 * Set by init to the current time in milliseconds; searchFolder measures elapsed time against
	 * it.
	 */
	private long startTime = 0;
	/**
	 * Milliseconds a search may run; init reads it from toFolder.embedded.search-time-out, with a
	 * default of 30000.
	 */
	private long searchTimeLimit = Integer.MAX_VALUE;
	/**
	 * Count of matches found by searchFolder. It grows across the recursive calls of a search, and
	 * init does not reset it.
	 */
	private long searchFolderNum = 0;
	/**
	 * Highest match count allowed; init reads it from toFolder.embedded.search-max-value.
	 */
	private long searchFolderMaxNum = Integer.MAX_VALUE;	
	
	/**
	 * Creates each non-blank sub folder in turn under parentPath and returns the final path in
	 * backslash form, for example "\\host\share\a\b\" for subFolders {"a", "b"}; a separator is put
	 * between entries.
	 */
	public String createSubFolders(String parentPath, String[] subFolders, boolean autoSuffix, String[] needCreateFolders) throws FileException {
		
		String smbPath = CommonUtil.getSmbPath(parentPath);
		
		StringBuffer creationPath = new StringBuffer(smbPath);
		try {
			for (int i = 0; i < subFolders.length; i++) {
				// Blank names are skipped and add nothing to the path, so {"a", "", "b"} builds
				// ".../a/b".
				if (subFolders[i] == null || "".equals(subFolders[i].trim())) {
					continue;
				}
				
				if (!creationPath.toString().endsWith("/")) {
					creationPath.append('/');
				}
				creationPath.append(subFolders[i]);
				
				SmbFile smbFileTemp;
				try {
					// mkdir reports an existing folder as a FileException carrying
					// NT_STATUS_OBJECT_NAME_COLLISION, which the catch below handles instead of
					// treating it as a failure.
					smbFileTemp = this.createSmbFile(creationPath.toString());
	                               smbFileTemp.mkdir();
				} catch (FileException e) {
					// Any failure other than an existing folder is logged and passed on to the
					// outer handler.
					if (e.getErrorCode() != SmbFile.NT_STATUS_OBJECT_NAME_COLLISION) {
						FileSystemLog.writeErrorLog(54010030, "NtlmSmbFileSystem", "createUniqueFolder", 
								"File creation is failed because of " + e.getMessage() + ".", jobId);
	
						throw e;
					} else {
						// Only the last folder gets a numeric suffix; subFolders[i] is rewritten
						// so the caller sees the name actually used, such as "b(2)".
						if (autoSuffix && i == subFolders.length - 1) {
							int num = this.addSuffix(creationPath.toString());
							
							subFolders[i] = new StringBuffer(subFolders[i]).append("(").append(num).append(")").toString();
							creationPath.append('(').append(num).append(")\\");
						} else {
							// An existing folder is recorded in needCreateFolders and set to null
							// in subFolders, so deleteFolders steps over it and does not remove a
							// folder this call did not create.
							needCreateFolders[i] = subFolders[i];
							subFolders[i] = null;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including the rethrown FileException, goes to handleCreateSubfolder
			// with the path reached so far and the user and domain for its message.
			SsdkHandleException.handleCreateSubfolder(e, creationPath.toString(), parentPath, auth.getUsername(), auth.getDomain(), jobId);
		}
		
        creationPath.append("/");
        String tmpStr = StringUtils.removeStart(creationPath.toString(), "smb://");
        tmpStr = StringUtils.replace(tmpStr, "/", "\\");

		return new StringBuffer("\\\\").append(tmpStr).toString();
	}
	/**
	 * @param path 文件路径（请使用"\\"开始的路径）
	 * @throws FileException 
	 */
	public void deleteFile(String path) throws FileException {

		if (path.startsWith("\\\\")) {
			String tmpPath = StringUtils.removeStart(path, "\\\\");
			path = new StringBuffer("smb://").append(tmpPath).toString();
		}
		
		path = StringUtils.replace(path, "\\", "/");
		try {
			SmbFile smbFile = this.createSmbFile(path);
			// A missing file is not an error, and a directory at the path is left alone; only a
			// plain file is deleted.
			if (!smbFile.exists()) {
				return;
			}
			if (smbFile.isFile()) {
				smbFile.delete();
			}
			
		} catch (Exception e) {
			// Any failure, including a missing authenticator, is reported under the single code
			// 54010024.
			throw new FileException(54010024, "error occurs when delete files. path is " + path);
		}
	}

	public void deleteFolders(String parentPath, String[] subFolders, String[] needCreateFolders) throws FileException {
		
		String smbPath = CommonUtil.getSmbPath(parentPath);
		
		StringBuffer creationPath = new StringBuffer(smbPath);
		try {

			for (int i = 0; i < subFolders.length; i++) {
				if(needCreateFolders[i] != null){
					creationPath.append(needCreateFolders[i]).append('/');
					continue;
				}else if (subFolders[i] != null && !"".equals(subFolders[i].trim())) {
					creationPath.append(subFolders[i]).append('/');
					SmbFile smbFileTemp = this.createSmbFile(creationPath.toString());
					// Whatever state this first created folder is in, the method returns here, so
					// later entries are never examined.
					if (!smbFileTemp.exists()) {
						return;
					}
					if (smbFileTemp.isDirectory()) {
						smbFileTemp.delete();
					}
					return;
				}
			}
		} catch (Exception e) {
			throw new FileException(54010024, 
					"error occurs when delete folders. parent path is: " + smbPath 
					+ "; subfolders are: " + Arrays.asList(subFolders));
		} 
	}
	
	/**
	 * Lists the direct children of parentPath, one row per child with six entries in order: the
	 * name without its trailing slash, the parent smb path, a leaf flag of "true" or "false", id,
	 * the displayName from m, and the formatted url from m.
	 */
	public List getList(String parentPath, String id, Map m) throws FileException {
		String smbPath = CommonUtil.getSmbPath(parentPath);
		String sourceUrl = CommonUtil.getFormatedPath((String) m.get("url"));
		List list = new ArrayList();
		
		SmbFile smbFile = null;
		try {
			smbFile = this.createSmbFile(smbPath);
			String[] fileList = smbFile.list(true);
			
			if (fileList == null) {
				return list;
			}
			
			for (int i = 0; i < fileList.length; i++) {
				List temp = new ArrayList(4);
				String child = fileList[i];
				
				if (child.endsWith("/")) {
					child = child.substring(0, child.lastIndexOf("/"));
				}
				
				temp.add(child);
				temp.add(smbPath);
				
				SmbFile smbSubFile = null;
				String isLeaf = null;
				// When toFolder.check-child-folders is false, no child is opened and every entry
				// is reported as non-leaf with "false". The setting is read again on each
				// iteration.
				boolean checkFlag = PluginConfiguration.getBoolean("toFolder.check-child-folders", true);
				if (!checkFlag) {
					isLeaf = "false";
				} else {
					// A child counts as a leaf only when listing it returns null or an empty
					// array; any error while listing it marks it "false".
					try {
						smbSubFile = new SmbFile(smbFile, new StringBuffer(fileList[i]).append("/").toString());
						String[] subList = smbSubFile.list(true);  
						if (subList == null) {
							isLeaf = "true";
						} else if (subList.length > 0) {
							isLeaf = "false";
						} else {
							isLeaf = "true";
						}
					} catch (Exception e) {
						isLeaf = "false";
					}
				}
				temp.add(isLeaf);
				temp.add(id);
				temp.add(m.get("displayName"));
				temp.add(sourceUrl);
				
				list.add(temp);
			} 
		} 
		catch (Exception e) {
			// Failures while listing the parent go to handleList with the path and the
			// credentials' user and domain.
			SsdkHandleException.handleList(e, smbPath, jobId, auth.getUsername(),auth.getDomain());
		} 
		
		return list;
	}

	public String saveFileToFolder(String folderPath, String fullFilePath) throws FileException{
		SmbFile smbFile = null;
		boolean isExists = false;
		boolean isShared = false;

		try {

			smbFile = this.createUniqueTempFile(CommonUtil.getSmbPath(folderPath));
			isExists = true;
			smbFile.upload(fullFilePath);
			isShared = true;
		} catch (Exception e) {
			
			String path =  null;
			// The error is reported against the reserved file when one exists, and against
			// folderPath otherwise.
			if(smbFile != null && smbFile.getPath() != null){
				path = smbFile.getPath();
			}else{
				path = folderPath;
			}
			SsdkHandleException.handleSaveFile(e, path, jobId, auth.getUsername(), auth.getDomain());
		} 
		return smbFile.getPath();
	}

	/**
	 * Recursively collects every entry below parentPath whose name contains searchWord, ignoring
	 * case. The third column of each row holds the marker "search". Every subfolder is descended,
	 * not only the matching ones.
	 */
	public List searchFolder(String parentPath, String searchWord, String id, Map m)  throws FileException{
		String smbPath = CommonUtil.getSmbPath(parentPath);
		List list = new ArrayList();
		
		SmbFile smbFile = null;
		String[] fileList = null;
		// Each call, including every recursive one, first checks the time and match limits against
		// the state shared through the fields.
		CommonUtil.checkExceedTimeLimit(startTime, searchTimeLimit, searchFolderNum, smbPath, jobId, searchWord);

		String sourceUrl = CommonUtil.getFormatedPath((String) m.get("url"));
		FileSystemLog.writeDebugLog("NtlmSmbFileSystem.java", "searchFolder", " 1029 Search NtlmSmbFileSystem", "");
		try {
			smbFile = this.createSmbFile(smbPath);
			fileList = smbFile.list(true);
			
			if (fileList == null) {
				return list;
			}
			// change lower cases
			searchWord = searchWord.toLowerCase();
			
			for (int i = 0; i < fileList.length; i++) {
				// Matching is a substring test on lower-cased names, so "Rep" matches
				// "old_report/".
				if (fileList[i].toLowerCase().indexOf(searchWord.toLowerCase()) != -1) {
					List temp = new ArrayList(4);
					String child = fileList[i];
					if (child.endsWith("/")) {
						child = child.substring(0, child.lastIndexOf("/"));
					}
					
					temp.add(child);
					temp.add(smbPath);
					temp.add("search");
					temp.add(id);
					temp.add(m.get("displayName"));
					temp.add(sourceUrl);
					
					list.add(temp);

					// Each match counts toward searchFolderMaxNum; going past it raises a
					// FileException, which the catch below rethrows unchanged.
					searchFolderNum++;
					CommonUtil.checkExceedFolderNumLimit(searchFolderNum, searchFolderMaxNum, System.currentTimeMillis() - startTime, searchTimeLimit, smbPath, jobId, searchWord);	
				}
			}
		} 
		catch (FileException e){
			throw e;
		}
		catch (Exception e) {
			SsdkHandleException.handleSearch(e, smbPath, jobId, searchWord);
		}
		if (smbFile != null && fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				SmbFile smbSubFile = null;
				try {
					// Each entry is reopened relative to the parent with a trailing "/", so the
					// child is addressed as a directory.
					if (fileList[i].endsWith("/")) {
						smbSubFile = new SmbFile(smbFile, fileList[i]);
					} else {
						smbSubFile = new SmbFile(smbFile, new StringBuffer(fileList[i]).append("/").toString());
					}
				} catch (MalformedURLException e) {
					continue;
				} catch (Exception e){
					SsdkHandleException.handleSearch(e, smbPath, jobId, searchWord);
				}

				List subList = null;
				try {
					subList = searchFolder(StringUtils.removeStart(smbSubFile.getPath(),"smb://"), searchWord, id, m);
				} catch (FileException e){
					// Error code 99999999 ends the whole search; any other failure in a subtree
					// skips only that subtree.
					if(e.getErrorCode()==99999999){
						throw e;
					}else{
						continue;
					}
				} catch (Exception e) {
					continue;
				}
				list.addAll(subList);
			}
		}
		
		return list;
	}

	/**
	 * Takes the user name and password from the subject's AuthenticatedInfo and the domain from
	 * UserInfo, then hands them to the string-based init.
	 */
	public void init(Subject subject, String jobId, String authType)
			throws FileException {
		
		AuthenticatedInfo authInfo = AuthenticatedInfo
		.retrieveInstance(subject);
		if (null == authInfo) {
			throw new FileException(54010005, "login user must be with a authentication project!");
		}

		String password = "";
		try {
			try {
				// The password is read inside doPrivileged with a null context. The
				// PrivilegedActionException wrapper is unwrapped so that its
				// GeneralSecurityException reaches the outer catch and becomes FileException
				// 54010005.
				password = (String) AccessController.doPrivileged(
						new PrivilegedExceptionAction() {
							public Object run() throws GeneralSecurityException {
								AuthenticatedInfo authenticatedInfo = AuthenticatedInfo
										.retrieveInstance(subject);
								
								return authenticatedInfo.getPassword(null);
							}
						}, null);
			} catch (PrivilegedActionException e) {
				throw (GeneralSecurityException) e.getException();
			}
		} catch (GeneralSecurityException ex) {
			StringBuffer errorMsg = new StringBuffer(
					"Failed password getting for authenticatoin. ");
			errorMsg.append(ex.toString());
			throw new FileException(54010005, errorMsg
					.toString());
		}

		String domain = "";
		try {
			// A failed domain lookup is not fatal; authentication goes ahead with an empty domain.
			Map userInfo = UserInfo.getUserInfo(subject, authType);
			domain = (String) userInfo.get("domain");
		} catch (PluginException ex) {
			domain = "";
		}
		
		init(authInfo.getUserName(), password, domain, jobId);
	}

	
	/**
	 * Also restarts the search clock, so it must run before each search whose time limit should
	 * start fresh.
	 */
	public void init(String user, String pass, String domain, String jobId) {
		
		// When user, password and domain are all blank, the credentials object is built from null
		// instead of from the three values.
		if (StringUtils.isBlank(user) && StringUtils.isBlank(pass) && StringUtils.isBlank(domain)) {
			this.auth = new NtlmPasswordAuthentication(null);
		} else {
			this.auth = new NtlmPasswordAuthentication(domain, user, pass);
		}
		this.jobId = jobId;
		this.startTime = System.currentTimeMillis();
		// The configured limits are narrowed to int before being stored in the long fields.
		this.searchTimeLimit = (int) PluginConfiguration.getLong("toFolder.embedded.search-time-out", 30000);
		this.searchFolderMaxNum = (int) PluginConfiguration.getLong("toFolder.embedded.search-max-value", Integer.MAX_VALUE);
	}
	
	//=================================================================================================================================
	// Internal methods
	
	private SmbFile createSmbFile(String path)
			throws FileException,
	               MalformedURLException,
	               SecurityException,
	               UnknownHostException, 
	               IOException,
	               SsdkSmbAuthException,
	               SsdkSmbException {
		
		// Guards against calls made before init.
		if (null == this.auth) {
			throw new FileException(54010005, "Authenticator is null. path is: " + path);
		}
		
		SmbFile smbFile = null;
		smbFile = new SmbFile(path, this.auth);
		
		return smbFile;
	}
	
	/**
	 * Creates "creationPath(n)/" for the smallest n from 1 upward whose mkdir does not collide,
	 * and returns n. With "b" and "b(1)" present, it creates "b(2)" and returns 2. After 9999
	 * collisions it throws 54010030. A FileException that is not a collision passes through, and
	 * any other exception is logged and rewrapped as 54010030.
	 */
	private int addSuffix(String creationPath) throws FileException,
                                         			  MalformedURLException,
                                         			  SecurityException,
                                         			  UnknownHostException, 
                                         			  IOException,
                                         			  SsdkSmbAuthException,
                                         			  SsdkSmbException {
	
		boolean isCreated = false;
		int number = 0; 
		SmbFile smbFile = null;
		while (!isCreated) {
			number ++;
			if (number > 9999) {
				FileSystemLog.writeErrorLog(54010030,"NtlmSmbFileSystem.java", "addSuffix", "Folder name suffix exceeds 9999.", jobId);
				throw new FileException(54010030, "Folder name suffix exceeds 9999. path is: " + creationPath );
			}
			
			String pathTmp = new StringBuffer(creationPath).append("(").append(number).append(")/").toString();
			try {
				smbFile = this.createSmbFile(pathTmp);
				smbFile.mkdir();
				isCreated = true;
			} catch (FileException e) {
				if (e.getErrorCode() == SmbFile.NT_STATUS_OBJECT_NAME_COLLISION) {
					isCreated = false;
				} else {
					throw e;
				}
			} catch (Exception e) {
				FileSystemLog.writeErrorLog(54010030, "SsdkNtlmSmbFileSystem", "addSuffix", 
						"Folder creation is failed because of " + e.getMessage() + ".", jobId);

				throw new FileException(54010030, "Folder creation isn't permitted. path is: " + pathTmp);
			}
		}
		
		return number;
    }
	
	private SmbFile createUniqueTempFile(String path) 
	                               throws FileException,
	               					      MalformedURLException,
                           			      SecurityException,
                           			      UnknownHostException, 
                           			      IOException,
                           			      SsdkSmbAuthException,
                           			      SsdkSmbException {
		
		String creationPath = StringUtils.removeEnd(path, "/");
		SmbFile smbFile = null;
		
		String extName = null;
		try {
			extName = this.getExtensionName(creationPath);
		} catch (MalformedURLException e) {
			String errMsg = "File name do not follow the prescribed syntax.";
			FileSystemLog.writeErrorLog(54010005,"NtlmSmbFileSystem", "createUniqueTempFile", errMsg, jobId);
			throw new FileException (54010005 , errMsg + new StringBuffer(" path: ").append(creationPath).toString());
		}
		// extName starts at the last dot, so only the final extension moves: "a.tar.gz" becomes
		// "a.tar(1).gz".
		if (!"".equals(extName)) {
			creationPath = creationPath.substring(0, creationPath.lastIndexOf("."));
		}
		
		int number = 0;
		smbFile = null;
		String pathTmp = new StringBuffer(creationPath).append(extName).toString();
		smbFile = this.tryCreation(pathTmp);
		while (null == smbFile) {
			number ++;
			if (number > 9999) {
				FileSystemLog.writeErrorLog(54010030,"NtlmSmbFileSystem", "createUniqueTempFile", "File name suffix exceeds 9999.", jobId);
				throw new FileException (54010030 , "File name suffix exceeds 9999. path is: " + pathTmp );
			}
			pathTmp = new StringBuffer(creationPath).append("(").append(number).append(")").append(extName).toString();
			smbFile = this.tryCreation(pathTmp);
		}
		
		return smbFile;
	}
	
	/**
	 * Returns null when the name is taken, either because exists sees it or because createNewFile
	 * reports a collision. The second check covers a file created between the two calls. The
	 * caller then tries the next number.
	 */
	private SmbFile tryCreation(String path) throws FileException,
					                     MalformedURLException,
                            			 SecurityException,
                            			 UnknownHostException, 
                            		     IOException,
                            		     SsdkSmbAuthException,
                            		     SsdkSmbException {
		SmbFile smbFile = null;
		try {
			smbFile = this.createSmbFile(path);
			if (smbFile.exists()) {
				return null;
			}
		} catch (MalformedURLException e) {
			String errMsg = "File name do not follow the prescribed syntax.";
			FileSystemLog.writeErrorLog(54010030,"NtlmSmbFileSystem", "tryCreation", errMsg, jobId);
			throw new FileException (54010030 , errMsg + new StringBuffer(" path: ").append(path).toString());
		}
		try {
			smbFile.createNewFile();
		} catch (SsdkSmbException e){
			if(e.getNtStatus()== SmbFile.NT_STATUS_OBJECT_NAME_COLLISION){
				return null;
			}
			// NT_STATUS_UNSUCCESSFUL is only logged, and the file object is still returned as if
			// created.
			if(e.getNtStatus() ==SmbFile.NT_STATUS_UNSUCCESSFUL){
				FileSystemLog.writeErrorLog(54010026, "NtlmSmbFileSystem", "tryCreation", e.getMessage(), "");
			}else{
				throw new FileException(54010030, "NtlmSmbFileSystem tryCreation error. path is: " + path);
			}
		}catch (SecurityException e) {
			FileSystemLog.writeErrorLog(54010030, "NtlmSmbFileSystem", "tryCreation", "File creation isn't permitted.", jobId);
			
			throw new FileException (54010030 , "File creation isn't permitted. path is: " + path);
		}

		return smbFile;
	}
	
	private String getExtensionName(String path) throws FileException,
                                         				MalformedURLException,
                                         				SecurityException,
                                         				UnknownHostException, 
                                         				IOException,
                                         				SsdkSmbAuthException,
                                         				SsdkSmbException {
		
		SmbFile smbFile = this.createSmbFile(path);
		if (smbFile.getName().lastIndexOf(".") <= 0) {
			return "";
		} else {
			return path.substring(path.lastIndexOf("."));
		}
	}
	
	/**
	 * Confirms that the path names an existing directory reachable with the current credentials,
	 * turning each kind of failure into its own FileException code.
	 */
	public void checkConn(String path,Subject subject) throws FileException {
		String smbPath = StringUtils.removeEnd(CommonUtil.getSmbPath(path), "/");
		SmbFile smbFile = null;
		if(smbPath.equals("smb://")){
			
			FileSystemLog.writeErrorLog(54010038, "NtlmSmbFileSystem", "checkConn", 
					"path " + smbPath + " is not valid format.", null);
			throw new FileException(54010039,
					"path " + smbPath + " is not valid format.");
		}
		
		try{
			smbFile = new SmbFile(smbPath, this.auth);
		}catch(MalformedURLException e){
			
			FileSystemLog.writeErrorLog(54010038,"NtlmSmbFileSystem", "checkConn", "path " + smbPath + " is not valid format.", null);
			throw new FileException(54010039,"path " + smbPath + " is not valid format.");					
		}catch (Exception e2){
			
			FileSystemLog.writeErrorLog(54010049,"NtlmSmbFileSystem", "checkConn", e2.toString(), null);
			throw new FileException(54010049,e2.toString());
		}
		
		try {
			if(!smbFile.exists()){
				FileSystemLog.writeErrorLog(54010035, "NtlmSmbFileSystem", "checkConn", 
						"path " + smbPath + " doesn't exist.", null);
				throw new FileException(54010037,
						 "path " + smbPath + " doesn't exist.");
			}
			else if(!smbFile.isDirectory()){
				FileSystemLog.writeErrorLog(54010034, "NtlmSmbFileSystem", "checkConn",
						"path " + smbPath + " specifies one file.", null);
				throw new FileException(54010036,
						"path "+smbPath+" specifies one file.");
			}
		}
		catch(SsdkSmbAuthException e){
			FileSystemLog.writeDebugLog("NtlmSmbFileSystem", "checkConn",(auth.getUsername()==null?"":"user name is " + auth.getUsername()) +(auth.getDomain() ==null ?"":" domain is " + auth.getDomain()), null);
			throw new FileException(54010041,(auth.getUsername()==null?"":"user name is " + auth.getUsername()) +(auth.getDomain() ==null ?"":" domain is " + auth.getDomain()));
		} 
		catch(SsdkSmbException  e1){
			// Other SMB failures are sorted by root cause and status: transport errors become
			// 54010043, an unknown host 54010045, NT_STATUS_BAD_NETWORK_NAME 54010047, and
			// anything else 54010049.
			if(e1.getRootCause() instanceof SsdkTransportException){
				FileSystemLog.writeErrorLog(54010042,"NtlmSmbFileSystem", "checkConn", e1.toString(), null);
				throw new FileException(54010043,e1.toString());
			}
			else if(e1.getRootCause() instanceof UnknownHostException){
				FileSystemLog.writeErrorLog(54010044, "NtlmSmbFileSystem", "checkConn",e1.toString(),null);
				throw new FileException(54010045,e1.toString());
			}else if(SmbFile.NT_STATUS_BAD_NETWORK_NAME == e1.getNtStatus()){
				FileSystemLog.writeErrorLog(54010046,"NtlmSmbFileSystem", "checkConn", e1.toString(), null);
				throw new FileException(54010047,e1.toString());
			}			
			else{
				FileSystemLog.writeErrorLog(54010049, "NtlmSmbFileSystem", "checkConn", e1.toString(), null);
				throw new FileException(54010049,e1.toString());
			}
		}
		catch(FileException e3){
			throw e3;
		}
		catch(Exception e2){
			
			throw new FileException(54010049,e2.toString());
		}
	}
	/**
	 * Replaces the instance credentials with a Guest login and reruns checkConn; the Guest
	 * credentials stay in place even when the check fails.
	 */
	private void changeAuthAndRetry(String path, Subject subject, String jobId) throws FileException{
		auth = new NtlmPasswordAuthentication("", "Guest", "");
		try{
			checkConn(path, subject);
		}catch(FileException e){
			throw e;
		}
	}
	
	/**
	 * Checks write access by creating an empty file with a random UUID name directly under the
	 * path, then deleting it again in finally.
	 */
	public void writeTmpFile(String path) throws FileException {
		String smbPath = StringUtils.removeEnd(CommonUtil.getSmbPath(path), "/");
		SmbFile smbFile = null;
		boolean isFileCreated = false;
		try {
			smbFile = new SmbFile(
					new StringBuffer().append(smbPath).append("/").append(UUIDGenerator.getInstance().generateRandomBasedUUID().toString()).toString(), this.auth);
			smbFile.createNewFile();
			isFileCreated = true;
		}catch(FileException e){
			// Both branches end in 54010052; only the logged code differs, with 54010026 when the
			// error code is NT_STATUS_UNSUCCESSFUL.
			if(e.getErrorCode() == SmbFile.NT_STATUS_UNSUCCESSFUL){
				FileSystemLog.writeErrorLog(54010026, "NtlmSmbFileSystem", "writeTmpFile", e.getMessage(), this.jobId);
			}else{
				FileSystemLog.writeErrorLog(54010050,"NtlmSmbFileSystem", "writeTmpFile", "Can't write to path " + smbPath, null);
			}
			throw new FileException(54010052, "Can't write to path " + smbPath);
		}catch(MalformedURLException e){
			FileSystemLog.writeErrorLog(54010038,"NtlmSmbFileSystem", "writeTmpFile", "path " + smbPath + " is not valid format.", null);
			throw new FileException(54010039,	"path " + smbPath + " is not valid format.");
		}catch(Exception e){
			throw new FileException(54010052,"Can't write to path " + smbPath + ", " + e.toString());
		}
		finally{
			// Deletion runs only if creation succeeded. A failed delete is logged as 54010051 and
			// does not change the outcome, so the temp file can remain on the share.
			try{
				if(isFileCreated){
					smbFile.delete();
				}
			}catch(Throwable e){
				FileSystemLog.writeErrorLog(54010051, "NtlmSmbFileSystem", "writeTmpFile", "Fail to delete the temp file " + smbFile.getPath(), null);
			}
		}
	}
}
