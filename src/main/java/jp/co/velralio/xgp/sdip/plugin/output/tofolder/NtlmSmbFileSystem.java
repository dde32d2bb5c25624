package jp.co.velralio.xgp.sdip.plugin.output.tofolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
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

import jcifs.smb.NtlmPasswordAuthentication;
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
 * Access to SMB folders with NTLM authentication.
 * 
 */
public class NtlmSmbFileSystem implements SmbFileSystem {
	
	private NtlmPasswordAuthentication auth;

    private String jobId;

    // in embedded environment, timeLimit defaults to 30 sec.
    private long startTime = 0;
    private long searchTimeLimit = Integer.MAX_VALUE;
    private long searchFolderNum = 0;
    private long searchFolderMaxNum = Integer.MAX_VALUE;
    
    /**
     * Create sub folders of parent folder.
     */
    public String createSubFolders(String parentPath, String[] subFolders,
            boolean rename, String[] originalNames) throws FileException{
    	
        String path = CommonUtil.getSmbPath(parentPath);
        StringBuffer sumPath = new StringBuffer(path); 
        try {
            for (int i = 0; i < subFolders.length; i++) {
                // Null or blank entries are skipped and add no path segment, so the result may
                // equal the parent path.
                if (null == subFolders[i] || "".equals(subFolders[i].trim())) {
                    // do nothing
                } else {
                    sumPath.append(subFolders[i]).append("/");
                    SmbFile smbFile = createSmbFile(sumPath.toString());
                    try {
                    	smbFile.mkdir();
                    } catch (SmbException smbe) {
                        // Any error other than "name already exists" aborts the whole creation and
                        // goes to the handler below.
                        if(smbe.getNtStatus() != SmbException.NT_STATUS_OBJECT_NAME_COLLISION) {
                            throw smbe;
                        }
	                    // A name collision on an earlier level, or with renaming off, reuses the
	                    // existing folder; only the last level is renamed.
	                    if (rename && i == subFolders.length - 1) {
	                    	
                            // The collision hit the last level and renaming is on: addSuffix
                            // creates the "name(n)" folder, the trailing '/' is dropped first so
                            // the suffix goes onto the folder name, e.g. "share/a/b/" becomes
                            // "share/a/b" and then "share/a/b(2)\" when b and b(1) already exist.
                            int suffixNum = addSuffix(sumPath.deleteCharAt(sumPath.length()-1).toString());
	                    	subFolders[i] = new StringBuffer(subFolders[i]).append("(").append(suffixNum).append(")").toString();
	                    	// The suffix is closed with a backslash, not '/', so the built path
	                    	// ends in '\'; the UNC conversion below turns any remaining '/' into
	                    	// '\' as well.
	                    	sumPath.append('(').append(suffixNum).append(")\\");
	                    } else {
	                    	
	                    	// should mark original name
	                    	// so that it is not deleted later, as it was not created here
	                    	//
	                    	originalNames[i] = subFolders[i];
	                    	// A null entry here with originalNames[i] set tells deleteFolders that
	                    	// this level already existed and must be kept.
	                    	subFolders[i] = null; // skip to add this sub-folder
	                    }
                    }
                }
            }
        } catch (Exception e) {
            FileException.handleCreateSubfolder(e, sumPath.toString(), parentPath,
					auth.getUsername(), auth.getDomain(), jobId);
        }
        String uncPath = sumPath.toString(); 
        uncPath = StringUtils.removeStart(uncPath, "smb://");
        uncPath = StringUtils.replace(uncPath, "/", "\\");
        uncPath = new StringBuffer("\\\\").append(uncPath).toString();
        return uncPath;
    }
    
    /**
     * Delete a saved file.
     */
	public void deleteFile(String filePath) throws FileException {
		
		String uncPath = filePath;
		

		if (uncPath.startsWith("\\\\")) {
			
			uncPath = StringUtils.removeStart(uncPath, "\\\\");
			uncPath = new StringBuffer("smb://").append(uncPath).toString();
		}
		uncPath = StringUtils.replace(uncPath, "\\", "/");

		try {
			SmbFile smbFile = createSmbFile(uncPath);
			// A file that is already missing is not an error; a directory at the path is left
			// alone.
			if (!smbFile.exists()) {
				return;
			}
			if (smbFile.isFile()) {
				smbFile.delete();
			}
		} catch (Exception e) {
			
			throw new FileException(54010024,
					"error occurs when delete files. path is "
							+ uncPath);
		}
	}

    /**
     * Delete directories created by self.
     */
    public void deleteFolders(String parentPath, String[] subFolders,
    		String[] originalNames) throws FileException {
    	
		String path = CommonUtil.getSmbPath(parentPath);
		StringBuffer sumPath = new StringBuffer(path);
    	
		try {
			// Walks the levels in creation order; levels that existed before are only appended to
			// the path, and the first level created by createSubFolders is the one removed.
			for (int i = 0; i < subFolders.length; i++) {
				if (originalNames[i] != null) {
					// folders can keep on
					sumPath.append(originalNames[i]).append('/');
				} else if (subFolders[i] != null && !"".equals(subFolders[i].trim())) {
					// only the first folder created here is deleted
					sumPath.append(subFolders[i]).append('/');
					SmbFile smbFile = createSmbFile(sumPath.toString());
					if (!smbFile.exists()) {
						return;
					}
					// check directory before delete
					// this will not check whether this folder is empty
					if (smbFile.isDirectory()) {
						// Only deletes a directory; a non-empty directory makes the SMB delete
						// fail, which ends up as the exception below.
						smbFile.delete();
					}
					// Stops after the first created level because deeper levels sit inside it.
					return;
				}
			}

		} catch (Exception e) {
			throw new FileException(54010024,
					"error occurs when delete folders. parent path is: "
							+ path + "; subfolders are: "
							+ Arrays.asList(subFolders));
		}
	
    }
    
    /**
     * Get the list of files and folders the folder path contains.
     */
    public List getList(String folderPath, String labelName, Map folderData) throws FileException {
        String path = CommonUtil.getSmbPath(folderPath);
        String absolutePath = CommonUtil.getFormatedPath((String)folderData.get("url"));
        List folders = new ArrayList();
        try{
        	SmbFile smbFile = createSmbFile(path);
        	String[] folderNames = null;
        	folderNames = smbFile.list(new NtlmSMBFolderNameFilter());
        	// A null list means the path is a file or cannot be read, and an empty result is
        	// returned.
        	if(folderNames == null){ //it's file or no right to access.
        		return folders;
        	}
        	int len = folderNames.length;
        	for(int i=0; i<len; i++) {
        		List folder = new ArrayList(4);
        		folder.add(folderNames[i]);
        		folder.add(path);

                String hasNoChildFlag = null;
            	// Get a setting value from plugin configuration 
                boolean checkChildFolders = PluginConfiguration.getBoolean("toFolder.check-child-folders", true);
                //To know whether  a folder has no sub folders.
            	if(!checkChildFolders){
            		hasNoChildFlag = "false";
            	}else{
            		try{
            			// The child URL needs a trailing '/' so jcifs treats it as a directory.
            			SmbFile child = new SmbFile(smbFile,new StringBuffer(folderNames[i]).append("/").toString(),SmbFile.FILE_NO_SHARE);
                		// The filter with true stops accepting after the first folder, so only the
                		// existence of one subfolder is checked, not the full list.
                		String[] childNames = child.list(new NtlmSMBFolderNameFilter(true));
                		// "true" means the folder has no subfolders; any failure gives "false" so
                		// the folder is still shown as expandable.
                		hasNoChildFlag = (childNames.length>0)?"false":"true";
                	}catch(Exception e){
                		//maybe Access Denied.so don't draw foldername as link.
                		hasNoChildFlag = "false";
                	}
            	}

        		folder.add(hasNoChildFlag);
                
                folder.add(labelName);
                //display name
                folder.add(folderData.get("displayName"));
                //to know where search start with.
                folder.add(absolutePath);
                
        		folders.add(folder);
        	}
        	
        }catch(Exception e){
            FileException.handleList(e, path, jobId, auth.getUsername(), auth.getDomain());
        }
		
        return folders;
    }
    
    /**
     * Save a file to the folder path and return an absolute path.
     */
    public String saveFileToFolder(String folderPath, String filePath) throws FileException{
            
        File file = new File(filePath);
        SmbFileOutputStream sfos = null;
        FileInputStream fis = null;
        SmbFile smbFile = null;
        boolean isSuccess = false;
        boolean isCreated = false;
        String absolutePath = null;
        try {
        	String path = CommonUtil.getSmbPath(folderPath);
        	// The target name is reserved by creating an empty file first; isCreated marks that it
        	// must be removed if copying fails.
        	smbFile = createUniqueTempFile(path);
        	isCreated = true;
        	sfos = new SmbFileOutputStream(smbFile, false);
			fis = new FileInputStream(file);
			copy(fis, sfos);
			isSuccess = true;
        } catch (Exception e) {
            String path = folderPath;
            // Reports the reserved file's UNC path when one exists, otherwise the folder path
            // given.
            if( smbFile != null && smbFile.getUncPath() != null ){
                path = smbFile.getUncPath();
            }
            FileException.handleSaveFile(e, path, jobId, auth.getUsername(), auth.getDomain());

        }finally{
        	 try {
				if( sfos != null )
					sfos.close();
	        	if( fis != null )
	        		fis.close();
			} catch (IOException e) {
			    
			    FileSystemLog.writeDebugLog("NtlmSmbFileSystem.java", "saveFileToFolder",
                        "errors occur when close file stream." , jobId);
			}
			// remove the created file if copying failed
			if( isCreated && !isSuccess ){
				try {
					smbFile.delete();
				} catch (SmbException e) {
				    FileSystemLog.writeWarningLog(54010075, "NtlmSmbFileSystem.java", "saveFileToFolder",
                            new StringBuffer().append("Fail to delete file. ").append(smbFile.getUncPath()).toString(), jobId);
				}
			}
        }
        // This is reached only when handleSaveFile did not throw; if it returned without throwing
        // after a failure before smbFile was set, smbFile is null here.
        absolutePath = smbFile.getUncPath();
        return absolutePath;
    }
    
    /**
     * Search folders in ths folder path.
     */
    public List searchFolder(String folderPath, String keyword, String labelName, Map folderData) throws FileException {

        String path = CommonUtil.getSmbPath(folderPath);
        String[] folderNames = null;
        List folders = new ArrayList();
    	SmbFile smbFile = null;
    	
    	//check if time exceeds limit.
    	CommonUtil.checkExceedTimeLimit(startTime, searchTimeLimit, searchFolderNum, path, jobId, keyword);

    	String absolutePath = CommonUtil.getFormatedPath((String)folderData.get("url"));
        FileSystemLog.writeDebugLog("NtlmSmbFileSystem.java", "searchFolder",
                " 1029 Search NtlmSmbFileSystem", "");
      try{
    	  	 smbFile = createSmbFile(path);
    	  	 //get folders that match condition.
    	     folderNames = smbFile.list(new NtlmSMBFolderNameFilter());
    	     //match folder names against the keyword, ignoring case
    	 	 keyword = keyword.toLowerCase();
    	     for(int i=0; i<folderNames.length; i++){
    	    	 if(folderNames[i].toLowerCase().indexOf(keyword.toLowerCase()) != -1){
    	        		List folder = new ArrayList(4);
    	        		folder.add(folderNames[i]);
    	        		folder.add(path);
    	        		folder.add("search");
        				//to know which folder it is from.
    	        		folder.add(labelName);
    	        		folder.add(folderData.get("displayName"));
    	        		folder.add(absolutePath);
    	        		folders.add(folder);
            	
        				//check if searched num exeeds the max folder num.
    	        		searchFolderNum ++;
    	        		// Counts matches across the whole recursive search, not per folder, since
    	        		// searchFolderNum is a field that only init resets by replacing the start
    	        		// time.
    	        		CommonUtil.checkExceedFolderNumLimit(searchFolderNum, searchFolderMaxNum, (System.currentTimeMillis() - startTime), searchTimeLimit, path, jobId, keyword);
    	        	}
    		 }
        }catch(FileException e){
        	throw e;
        }catch(Exception e){
            FileException.handleSearch(e, path, jobId, keyword);
        }

        // to implement the recursive search
    	// get sub folders each time and to search its sub folders until leaf folder.
		if(smbFile != null && folderNames != null){
			for(int i = 0; i < folderNames.length; i++) {
				SmbFile child;
				List children;
				try {
					child = new SmbFile(smbFile, new StringBuffer(folderNames[i]).append("/").toString(),SmbFile.FILE_NO_SHARE);
				} catch (MalformedURLException e){
					continue;
				}catch (UnknownHostException e){
					continue;
				}
        
				//get the keywords matched list from its subfolders.
				try{
					children = searchFolder(child.getUncPath(),keyword,labelName,folderData);
				}catch (FileException e){
					// Error code 99999999 ends the whole search; every other failure in a
					// subfolder only skips that subfolder.
					if(e.getErrorCode() == 99999999){
						throw e;
					}
					continue;
				}catch (Exception e){
					continue;
				}
        
				//add to list.	
				folders.addAll(children);
			}
		}
    
        return folders;
    }

    /**
     * Initialize with the authenticated user of the subject.
     */
    public void init(final Subject subject, String jobId, String authType) throws FileException{
        
        // convert authenticated data to real user name
        AuthenticatedInfo authInfo = AuthenticatedInfo.retrieveInstance(subject);
        // An unauthenticated subject cannot be turned into SMB credentials.
        if( null == authInfo ){
            String message = "login user must be with a authentication project!";
            throw new FileException(54010005, message);
        }
        // Resolve password if Subject object has Credentials
        String userPassword = "";
        try {
			// The password is read inside doPrivileged with a null context, so only this class's
			// own permissions apply to the read.
			userPassword = 
			    (String) AccessController.doPrivileged(new PrivilegedExceptionAction () {

			        public Object run() throws GeneralSecurityException {

			            return AuthenticatedInfo.retrieveInstance( subject ).getPassword( null ) ;
			        }

			    }, null );

		} catch (PrivilegedActionException e) {
			
		    Exception ex = e.getException();
            throw new FileException(
                    54010005,
                    new StringBuffer().append("Failed password getting for authenticatoin. ")
                                        .append(ex.toString()).toString());

		}
        // get domain
		String domainName = "";
        // A missing domain is not fatal; the empty domain is used instead.
        try {
            Map userInfo = UserInfo.getUserInfo( subject , authType ) ;
            domainName = (String) userInfo.get( "domain" );
        } catch (PluginException e) {
            domainName = "";
        }

        init(authInfo.getUserName(), userPassword, domainName, jobId);
    }
    
    /**
     * Initialize auth object, jobId
     * @param userName
     * @param userPassword
     * @param domainName
     * @param jobId
     */
    public void init(String userName, String userPassword, String domainName,
			String jobId) {
    	
    	// set authenticator
		if (StringUtils.isBlank(userName)
				&& StringUtils.isBlank(userPassword)
				&& StringUtils.isBlank(domainName)) {
			
			// to access with guest privilege.
			auth = new NtlmPasswordAuthentication(null);
		} else {
			auth = new NtlmPasswordAuthentication(domainName, userName,
					userPassword);
		}

		this.jobId = jobId;

		// get the start time of search.
		startTime = System.currentTimeMillis();
		
		// Outside embedded mode both search limits stay at Integer.MAX_VALUE; the cast to int
		// keeps configured values in int range.
		if(CommonUtil.isEmbedded()) {
			searchTimeLimit = (int)PluginConfiguration.getLong("toFolder.embedded.search-time-out", 30000);
			searchFolderMaxNum = (int)PluginConfiguration.getLong("toFolder.embedded.search-max-value", Integer.MAX_VALUE);
		}
	}

	private SmbFile createSmbFile(String path) throws MalformedURLException,
			FileException {
		
		// Every SMB access needs init to have run first.
		if (null == auth) {
			// if not initialized, throw exception
			throw new FileException(54010005,
					"Authenticator is null. path is: " + path);
		}

		return new SmbFile(path, auth, SmbFile.FILE_NO_SHARE);
	}

	/**
     * Add suffix after folder name and return the number of suffix
     * */
    private int addSuffix(String parentPath) throws FileException, MalformedURLException, SmbException{
    	SmbFile smbFile = null;
    	int num = 0;
    	// Tries "name(1)", "name(2)", … and returns the first number whose folder could be
    	// created; the folder is left created.
    	while(smbFile == null){
    		num++;
    		// More than 9999 collisions stops the search with an error.
    		if(num > 9999){
    			FileSystemLog.writeErrorLog(54010030, "NtlmSmbFileSystem.java", "addSuffix",
    			        "Folder name suffix exceeds 9999." , jobId);
    			throw new FileException(54010030, "Folder name suffix exceeds 9999. path is: " + parentPath);
    		}
            smbFile = createSmbFile(new StringBuffer(parentPath)
                            .append("(").append(num).append(")/").toString());
			try {
			    smbFile.mkdir();
			} catch (SmbException smbe) {
                if (smbe.getNtStatus() == SmbException.NT_STATUS_OBJECT_NAME_COLLISION) {
                    smbFile = null;
                } else {
                    throw smbe;
                }
            }
    	}
    	return num;
    }
    
    /**
     * Create a unique temporary file.<br>
     * If there is a file with the same name, create a file by adding numbers from 1 to 9999 as suffix  
     * this suffix is added after a file name. 
     * @exception If there is no file path or a file name is wrong grammatically, return exception. <br>
     *            eg: a file name is "1.txt" ; the suffix1 is "(1)"; the suffix2 is ".txt" ; <br>
     * 				  fileNames are 1.txt,1(1).txt,...1(9999).txt
     */
    private SmbFile createUniqueTempFile(String folderPath) throws FileException, SmbException{
    	
    	// The extension is split off, so suffixes go before it: "1.txt" is tried first, then
    	// "1(1).txt" up to "1(9999).txt".
    	String parentUrl = StringUtils.removeEnd(folderPath, "/");
    	SmbFile smbFile = null;
    	String extension = null;
    	
    	try{
    		extension = getExtensionName(parentUrl);
    	}catch(MalformedURLException url){
    		String errorMsg = new StringBuffer("File name do not follow the prescribed syntax.").append(" path: ").append(parentUrl).toString();
        	FileSystemLog.writeErrorLog(54010005, "NtlmSmbFileSystem", "createUniqueTempFile", 
        			"File name do not follow the prescribed syntax." , jobId);
        	throw new FileException(54010005, errorMsg);
    	}
    	// An empty extension means no dot in the name, so the whole path is the base.
    	if( !"".equals(extension) ){
    		parentUrl = parentUrl.substring(0, parentUrl.lastIndexOf("."));
    	}
    	
    	int num = 0;
    	String tryName = new StringBuffer( parentUrl ).append(extension).toString();
    	while( null == (smbFile = tryCreation(tryName)) ){
    		num++;
    		if(num > 9999){
    			FileSystemLog.writeErrorLog(54010030, "NtlmSmbFileSystem", "createUniqueTempFile",
    	    			"File name suffix exceeds 9999." , jobId);
    			throw new FileException(54010030, "File name suffix exceeds 9999. path is: " + tryName);
    		}
            tryName = new StringBuffer(parentUrl).append("(").append(num).append(")").append(extension).toString();
    	}
        return smbFile;
    }
    
    /**
     * @return <br>
     *         Destination of an empty file if there is no file with the same name in one folder.<br>
     *         null if there is a file with the same name in one folder.
     */
    private SmbFile tryCreation(String tryName) throws FileException, SmbException{
    	SmbFile smbFile = null;
    	try{
        	smbFile = createSmbFile(tryName);
    	}catch(MalformedURLException mal){
    		String errorMsg = new StringBuffer("File name do not follow the prescribed syntax.").append(" path: ").append(tryName).toString();
    		FileSystemLog.writeErrorLog(54010030, "NtlmSmbFileSystem", "tryCreation", 
	    			"File name do not follow the prescribed syntax." , jobId);
        	throw new FileException(54010030, errorMsg);
    	}
    	try{
            smbFile.createNewFile();
        }
        catch( SmbException smbe ){
              if(smbe.getNtStatus() == SmbException.NT_STATUS_OBJECT_NAME_COLLISION) {
            	smbFile = null;
            }else if(smbe.getNtStatus() == SmbException.NT_STATUS_UNSUCCESSFUL){
            	FileSystemLog.writeErrorLog(54010026, "NtlmSmbFileSystem", "tryCreation", 
            			smbe.getMessage(), jobId);
            }else{
                  throw smbe;
            }
        }
        catch( SecurityException se ){
            FileSystemLog.writeErrorLog(54010030, "NtlmSmbFileSystem", "tryCreation", 
        			"File creation isn't permitted." , jobId);
        	throw new FileException(54010030, "File creation isn't permitted. path is: " + tryName);
        }
        return smbFile;
    }
    
    /**
     * Get file name from path. <br>
     * file name and path must be valid or return an exception.
     * @return file name including suffix. <br>
     *         eg: ("") if a file name has no suffix; <br>
     *             (".txt") if a file name is like "1.txt".
     */
    private String getExtensionName(String path) throws MalformedURLException, FileException{
    	
        String name = createSmbFile(path).getName();
        String extension = "";

        int pos = name.lastIndexOf(".");

        // pos > 0 ignores a leading dot, so ".profile" counts as having no extension.
        if( pos > 0 ){
            // The position is taken from the whole path, not the name; this is the same dot only
            // because the name is the last segment of the path.
            extension = path.substring( path.lastIndexOf(".") );
        }
        return extension;
    }
    
    /**
     * Copy file from input stream to output stream.<br>
     * Improve efficiency by reading several source blocks before each write<br>
     * by default use 256:1536
     * 
     */
    private void copy(FileInputStream fis, OutputStream os) throws IOException{
    	
    	int times = 1;
    	// 256
    	String readBufSize = PluginConfiguration.getString("toFolder.readBufSize");
    	// A value of 0, which is used when the setting is missing or not a number, falls back to
    	// 256 bytes per read.
    	int sourceBufLen = CommonUtil.converString2Int(readBufSize) == 0 ? 256 : CommonUtil.converString2Int(readBufSize);
    	// 512*3
    	String writeBufSize = PluginConfiguration.getString("toFolder.writeBufSize");
    	int buflen = CommonUtil.converString2Int(writeBufSize) == 0 ? 1536 : CommonUtil.converString2Int(writeBufSize);
    	
    	// Several reads are grouped into one write; with 256 and 1536 that is 6 reads into a
    	// 1536-byte buffer. A read buffer of equal or larger size gives one read per write.
    	if(sourceBufLen < buflen){
    		times = buflen/sourceBufLen;
    	}
    	
    	// Integer division can leave the buffer smaller than the write size, e.g. 500 and 1536
    	// give 3×500 = 1500 bytes.
    	byte[] buf = new byte[sourceBufLen*times];
    	
    	int len = 0;
    	int bufferLen = 0;
    	int readLen = 0;
    	
    	// read all streams(written)
    	while( len != -1 ){
    		
    		readLen = 0;
    		bufferLen = 0;
    		
    		while( readLen < times && len != -1){
    			// Each read continues right after the bytes read so far, so a short read leaves
    			// no gap and bufferLen counts only the bytes read.
    			len = fis.read(buf, bufferLen, sourceBufLen);
    			readLen++;
    			
    			//at the end of the stream, keep the length read so far.
    			bufferLen = (len == -1)? (bufferLen):(bufferLen + len);
    		}
    		// A zero-length batch at end of stream is not written.
    		if( bufferLen > 0 ){
    		    os.write(buf, 0, bufferLen);
    		}
    	}
    	os.flush();
    }

    /**
     * Check that the path is an existing folder that can be accessed.
     * */
    public void checkConn(String path, Subject subject) throws FileException {
    	
    		path = CommonUtil.getSmbPath(path);
    		path = StringUtils.removeEnd(path, "/");

    		if ( path.equals("smb://") ) {
               FileSystemLog.writeErrorLog(54010038, "NtlmSmbFileSystem", "checkConn", "path " + path + " is not valid format." , null);
               throw new FileException(54010039, "path " + path + " is not valid format.");
           }
           // create a existed directory instance.
           //
           SmbFile smbFile = null;
           try {
            // Uses the current auth, so init must have been called first.
            smbFile = new SmbFile(path, auth, SmbFile.FILE_NO_SHARE);
           } catch ( MalformedURLException me) {
               FileSystemLog.writeErrorLog(54010038, "NtlmSmbFileSystem", "checkConn", "path " + path + " is not valid format." , null);
               throw new FileException(54010039, "path " + path + " is not valid format.");
           }

           try {
               if( !smbFile.exists() ){
                       FileSystemLog.writeErrorLog(54010035, "NtlmSmbFileSystem", "checkConn", "path " + path + " doesn't exist." , null);
                    throw new FileException(54010037, "path " + path + " doesn't exist.");
               }else if(!smbFile.isDirectory()){
                    FileSystemLog.writeErrorLog(54010034, "NtlmSmbFileSystem", "checkConn", "path " + path + " specifies one file." , null);
                    throw new FileException(54010036, "path " + path + " specifies one file." );
               }
           } catch (SmbAuthException smbAuth) {
                FileSystemLog.writeDebugLog("NtlmSmbFileSystem", "checkConn",
                        ( auth.getUsername() == null ? "" : (new StringBuffer().append("user name is ").append(auth.getUsername()).toString())) + 
                        ( auth.getDomain() == null ? "" : (new StringBuffer().append(" domain is ").append(auth.getDomain()).toString())),
                        null);
                throw new FileException(54010041, (auth.getUsername() == null ? "" : (new StringBuffer().append("user name is ").append(auth.getUsername()).toString())) + 
                        ( auth.getDomain() == null ? "" : (new StringBuffer().append(" domain is ").append(auth.getDomain()).toString())));
           } catch(SmbException smbe) {
                if( smbe.getRootCause() instanceof TransportException ) {
                    FileSystemLog.writeErrorLog(54010042, "NtlmSmbFileSystem", "checkConn", smbe.toString(), null);
                    throw new FileException(54010043, smbe.toString());
                }
                if( smbe.getRootCause() instanceof UnknownHostException ) {
                    FileSystemLog.writeErrorLog(54010044, "NtlmSmbFileSystem", "checkConn", smbe.toString(), null);
                    throw new FileException(54010045, smbe.toString());
                }
                // NT_STATUS_BAD_NETWORK_NAME
                if( SmbException.NT_STATUS_BAD_NETWORK_NAME == smbe.getNtStatus() ) {
                    FileSystemLog.writeErrorLog(54010046, "NtlmSmbFileSystem", "checkConn", smbe.toString(), null);
                    throw new FileException(54010047, smbe.toString());
                }
                FileSystemLog.writeErrorLog(54010049, "NtlmSmbFileSystem", "checkConn", smbe.toString(), null);
                throw new FileException(54010049, smbe.toString());
           }
    	} 
    
    /**
     * Check the connection again with the guest account.
     */
    private void changeAuthAndRetry(String path, Subject subject, String folder) throws FileException{
    	
    	// Replaces the instance's credentials for all later calls, not only for this check.
    	auth = new NtlmPasswordAuthentication("", "Guest", "");
        try {
        	checkConn(path, subject);
        } catch (FileException e){
        	throw e;
        }
    }
    
    /**
     * Check that a file can be written to the path by creating
     * and deleting a temporary file.
     * @exception
     * <br>
     * the path can't be written to: 54010052<br>
     * the path is not valid: 54010039<br>
     * 
     */
    public void writeTmpFile(String path) throws FileException{
    	
    	path = StringUtils.removeEnd(CommonUtil.getSmbPath(path), "/");
		SmbFile smbFile = null;
		boolean isSuccess = false;
		try {
			// A random UUID name keeps the probe file from clashing with existing files.
			smbFile = new SmbFile(
					new StringBuffer()
							.append(path)
							.append("/")
							.append(UUIDGenerator.getInstance()
									.generateRandomBasedUUID().toString())
							.toString(), auth, SmbFile.FILE_NO_SHARE);

			smbFile.createNewFile();
			isSuccess = true;
		} catch (SmbAuthException sa) {// auth
			FileSystemLog.writeDebugLog("NtlmSmbFileSystem", "writeTmpFile",
					new StringBuffer().append("Can't write to path ").append(
							path).toString(), null);

			throw new FileException(54010052,
					new StringBuffer().append("Can't write to path ").append(
							path).toString());
		} catch (SmbException smbe) {
			if (smbe.getNtStatus() == SmbException.NT_STATUS_UNSUCCESSFUL) {
				FileSystemLog.writeErrorLog(54010026, "NtlmSmbFileSystem", "writeTmpFile", 
						smbe.getMessage(), jobId);
			} else {
				// other exceptions
				FileSystemLog.writeErrorLog(
						54010050,
						"NtlmSmbFileSystem", "writeTmpFile",
						new StringBuffer().append("Can't write to path ")
								.append(path).toString(), null);
			}
			throw new FileException(54010052,
					new StringBuffer().append("Can't write to path ").append(
							path).toString());
		} catch (MalformedURLException malo) {
			FileSystemLog.writeErrorLog(54010038,
					"NtlmSmbFileSystem", "writeTmpFile",
					new StringBuffer().append("path ").append(path).append(
							" is not valid format.").toString(), null);
			throw new FileException(54010039,
					new StringBuffer().append("path ").append(path).append(
							" is not valid format.").toString());
		} finally {
			try {
				// The probe file is deleted only if it was created; a failed delete is only
				// logged.
				if (isSuccess) {
					smbFile.delete();
				}
			} catch (Throwable t) {
				FileSystemLog.writeErrorLog(
						54010051,
						"NtlmSmbFileSystem", "writeTmpFile",
						new StringBuffer().append("Fail to delete the temp file ").append(smbFile.getPath()).toString(), null);
			}
		}
    }
    
    /**
     * A filter class which helps you to get folders only in the folder path.
     */
    private static class NtlmSMBFolderNameFilter implements SmbFilenameFilter {
    	private String keyword;
    	
    	boolean firstFoundedOnly;
    	
    	boolean isAlreadyFoundedFirst;
    	
    	public NtlmSMBFolderNameFilter() {
    		this(null, false);
    	}
    	
    	public NtlmSMBFolderNameFilter(boolean firstFoundedOnly) {
    		this(null, firstFoundedOnly);
    	}
        
    	public NtlmSMBFolderNameFilter(String keyword, boolean firstFoundedOnly) {
    		this.keyword = keyword;
			this.firstFoundedOnly = firstFoundedOnly;
		}

		public boolean accept(SmbFile dir, String filename) throws SmbException {
    		
    		// After the first match in first-only mode every later entry is rejected; one instance
    		// therefore serves a single listing.
    		if (isAlreadyFoundedFirst) {
    			return false;
    		}
    		
    		if (keyword != null) {
    			if (filename.toLowerCase().indexOf(keyword.toLowerCase()) == -1) {
    				return false;
    			}
    		}
    		SmbFile file;
    		try{
    			file = new SmbFile(dir, filename,SmbFile.FILE_NO_SHARE);
    		}catch( MalformedURLException mal ){
    			return false;
    		}catch( UnknownHostException unk ){
    			return false;
    		}
            
    		try{
                // Hidden entries are dropped unless toFolder.showHiddenFolders is set.
                if( file.isHidden() && !PluginConfiguration.getBoolean( "toFolder.showHiddenFolders" , false ) ){
                    return false;
                }
                // only directories of type share (8) or filesystem (1)
	            if( file.isDirectory()
	             && (file.getType() == 8 || file.getType() == 1)){
	                if (firstFoundedOnly) {
	                	isAlreadyFoundedFirst = true;
	                }
	            	return true;
	            }
            }catch (SmbException smbe){
            	return false;
            }
            return false;
    	}
    }
}
