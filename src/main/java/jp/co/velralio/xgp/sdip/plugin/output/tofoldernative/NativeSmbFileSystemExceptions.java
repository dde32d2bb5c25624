/*
 * Translates failures from the native SMB folder operations into FileException values with numeric
 * codes, and writes an error log entry on most paths. Each handle method first checks whether the
 * failure is a ToFolderJNIException. If so, it classifies it through the private predicates in a
 * fixed order: access denied, then authentication, then bad network path, then (for saving files
 * and creating subfolders) a suffix-limit code. Anything left unclassified falls to a generic code
 * for that operation, whose log carries e.toString(). The predicates compare the exception's
 * sub-code against the int constants declared here and share isWindowsError as their gate.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofoldernative;

import java.util.Arrays;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;

/**
 * Holds only constants and static methods; each handler returns its FileException rather than
 * throwing it.
 */
public class NativeSmbFileSystemExceptions {

    /** Network path was not found */
    static final int ERROR_BAD_NETPATH = 53;
    
    /** Network resource or device is no longer available */
    static final int ERROR_DEV_NOT_EXIST = 55;
    
    /** Invalid share specified */
    static final int ERROR_BAD_NET_NAME = 67;

    /** Directory name is invalid */
    static final int ERROR_DIRECTORY = 267;
    
    /** Remote host cannot be connected */
    static final int ERROR_HOST_UNREACHABLE = 1232;

    
    
    /** .NET exception name reported for unauthorized access */
    static final String INNEREXCEPTION_UNAUTHORIZED = "System.UnauthorizedAccessException";
    
    /** Access is denied. */
    static final int ERROR_ACCESS_DENIED = 5;
    
    /** The specified network password is not correct. */
    static final int ERROR_WRONG_PASSWORD = 86;
    
    /** The user name or password is incorrect */
    static final int ERROR_LOGON_FAILURE = 1326;
    
    /** Logon failure: account restrictions are preventing this user from signing in. */
    static final int ERROR_ACCOUNT_RESTRICTION = 1327;
    
    /** Logon failure: account logon time restriction violation. */
    static final int ERROR_INVALID_LOGON_HOURS = 1328;
    
    /** Logon failure: not allowed to log on to this computer. */
    static final int ERROR_INVALID_WORKSTATION = 1329;
    
    /** Logon failure: the specified account password has expired. */
    static final int ERROR_PASSWORD_EXPIRED = 1330;
    
    /** Logon failure: account currently disabled. */
    static final int ERROR_ACCOUNT_DISABLED = 1331;
    
    /** The referenced account is currently locked out and may not be logged on to. */
    static final int ERROR_ACCOUNT_LOCKED_OUT = 1909;
    
    /** The trust relationship between this domain and the primary domain failed. */
    static final int ERROR_TRUSTED_DOMAIN_FAILURE = 1789;
    
    
    /**
     * Maps a listing failure to 54010013, 54010009 or 54010043 when the native error is
     * classified, and to the generic 54010002 otherwise. The predicate order settles overlaps, so
     * sub-code 5 is reported as access denied before the authentication check runs. Logs name the
     * method getList and include the folder and the exception text, while the returned message for
     * a classified case carries no path.
     */
    public static FileException handleList(Exception e, String smbFolder, String jobId, String userName, String domain) {
        // if JNI, follow the convention of that call.
        if (e instanceof ToFolderJNIException) {
            ToFolderJNIException ex = (ToFolderJNIException) e;
            if (isAccessDeniedError(ex)) {
                FileSystemLog.writeErrorLog(54010013, "NativeSmbFileSystem.java", "getList", "Access denied. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010013, "Access denied.");
            } else if (isAuthenticationError(ex)){
                FileSystemLog.writeErrorLog(54010009, "NativeSmbFileSystem.java", "getList", "Authentication error occurs. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010009, "Authentication error occurs.");
            } else if (isNetworkPathError(ex)){
                FileSystemLog.writeErrorLog(54010043, "NativeSmbFileSystem.java", "getList", "Bad network path. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010043, "Bad network path.");
            } 
        }
        
        // The null guard covers an exception whose toString returns null; the generic code is then
        // still logged, with a placeholder.
        String tempstr = e.toString();
		if (tempstr == null) {
			tempstr = "UNKNOWN";
		}
		FileSystemLog.writeErrorLog(54010002, "NativeSmbFileSystem.java",
				"getList", "Error occurs when list folders." + " path is " + smbFolder + " and detail reason: " + tempstr, jobId);

		// The returned message omits tempstr, so the detailed cause appears only in the log.
		return new FileException(54010002, 
        			 "Error occurs when list folders." + " path is " + smbFolder);
    }
    
	/**
	 * Classifies like handleList, plus a fourth JNI case that maps ERR_FILE_SUFFIXLIMIT to
	 * 54010030; unclassified failures become 54010003.
	 */
	public static FileException handleSaveFile(Exception e, String smbFolder, String jobId, String userName, String domain) {
        // if JNI, follow the convention of that call.
        if (e instanceof ToFolderJNIException) {
            ToFolderJNIException ex = (ToFolderJNIException) e;
            if (isAccessDeniedError(ex)) {
                FileSystemLog.writeErrorLog(54010013, "NativeSmbFileSystem.java", "saveFileToFolder", "Access denied. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010013, "Access denied.");
            } else if (isAuthenticationError(ex)){
                FileSystemLog.writeErrorLog(54010009, "NativeSmbFileSystem.java", "saveFileToFolder", "Authentication error occurs. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010009, "Authentication error occurs.");
            } else if (isNetworkPathError(ex)){
                FileSystemLog.writeErrorLog(54010043, "NativeSmbFileSystem.java", "saveFileToFolder", "Bad network path. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010043, "Bad network path.");
            } else if (ToFolderJNIException.ERR_FILE_SUFFIXLIMIT == ex.getErrorCode()){
                // Unlike the other branches, this log entry omits the folder and exception text;
                // the folder goes into the returned message instead.
                FileSystemLog.writeErrorLog(54010030, "NativeSmbFileSystem.java", "saveFileToFolder", "File name suffix exceeds 9999.", jobId);
                return new FileException(54010030, "File name suffix exceeds 9999. path is: " + smbFolder);
            }
        }
        
		String tempstr = e.toString();
		if (tempstr == null) {
			tempstr = "UNKNOWN";
		}
		FileSystemLog.writeErrorLog(54010003, "NativeSmbFileSystem.java",
				"saveFileToFolder", "Error occurs when uploading folders." + " path is " + smbFolder + " and detail reason: " + tempstr, jobId);
		return new FileException(54010003, "Error occurs when uploading folders." + " path is "
					+ smbFolder);
	}

	/**
	 * Uses the same three JNI classifications. The generic 54010008 case differs from the other
	 * handlers: it puts the keywords and the tempstr detail into the returned message as well as
	 * the log.
	 */
	public static FileException handleSearch(Exception e, String smbFolder, String keywords, String jobId, String userName,
			String domain) {
        // if JNI, follow the convention of that call.
        if (e instanceof ToFolderJNIException) {
            ToFolderJNIException ex = (ToFolderJNIException) e;
            if (isAccessDeniedError(ex)) {
                FileSystemLog.writeErrorLog(54010013, "NativeSmbFileSystem.java", "searchFolder", "Access denied. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010013, "Access denied.");
            } else if (isAuthenticationError(ex)){
                FileSystemLog.writeErrorLog(54010009, "NativeSmbFileSystem.java", "searchFolder", "Authentication error occurs. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010009, "Authentication error occurs.");
            } else if (isNetworkPathError(ex)){
                FileSystemLog.writeErrorLog(54010043, "NativeSmbFileSystem.java", "searchFolder", "Bad network path. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010043, "Bad network path.");
            }
        }
        
		String tempstr = e.toString();
		if (tempstr == null) {
			tempstr = "UNKNOWN";
		}
		FileSystemLog.writeErrorLog(54010008, "NativeSmbFileSystem.java", "searchFolder",
				"search failed! folder is: " + smbFolder + "; keyword is: " + keywords + " detail: " + tempstr, jobId);
		return new FileException(54010008, "search failed! folder is: " + smbFolder
				+ "; keyword is: " + keywords + " detail: " + tempstr);
	}

	/**
	 * Mirrors handleSaveFile, but checks ERR_DIR_SUFFIXLIMIT instead of the file code and reuses
	 * 54010030 for it. It uses parent as the path in every message, and sub appears in none.
	 * Unclassified failures become 54010023.
	 */
	public static FileException handleCreateSubfolder(Exception e, String parent, String sub, String jobId, String userName,
			String domain) {
        if (e instanceof ToFolderJNIException) {
            ToFolderJNIException ex = (ToFolderJNIException) e;
            if (isAccessDeniedError(ex)) {
                FileSystemLog.writeErrorLog(54010013, "NativeSmbFileSystem.java", "createSubFolders", "Access denied. " + parent + " " + ex.toString(), jobId);
                return new FileException(54010013, "Access denied.");
            } else if (isAuthenticationError(ex)){
                FileSystemLog.writeErrorLog(54010009, "NativeSmbFileSystem.java", "createSubFolders", "Authentication error occurs. " + parent + " " + ex.toString(), jobId);
                return new FileException(54010009, "Authentication error occurs.");
            } else if (isNetworkPathError(ex)){
                FileSystemLog.writeErrorLog(54010043, "NativeSmbFileSystem.java", "createSubFolders", "Bad network path. " + parent + " " + ex.toString(), jobId);
                return new FileException(54010043, "Bad network path.");
            } else if (ToFolderJNIException.ERR_DIR_SUFFIXLIMIT == ex.getErrorCode()){
                FileSystemLog.writeErrorLog(54010030, "NativeSmbFileSystem.java", "createSubFolders", "Folder name suffix exceeds 9999.", jobId);
                return new FileException(54010030, "Folder name suffix exceeds 9999. path is: " + parent);
            }
        }
        
		String tempstr = e.toString();
		if (tempstr == null) {
			tempstr = "UNKNOWN";
		}
		FileSystemLog.writeErrorLog(54010023, "NativeSmbFileSystem.java",
				"createSubFolders", "Error occurs when creating folders." + " path is " + parent + " and detail reason: " + tempstr, jobId);
		return new FileException(54010023, "Error occurs when creating folders." + " path is "
					+ parent);
	}

	/**
	 * Builds 54010024 straight from the arguments, without inspecting e or writing a log.
	 * Arrays.asList renders the names in brackets, for example [a, b], and a null subfolders array
	 * throws NullPointerException here.
	 */
	public static FileException handleDeleteFolders(Exception e, String parent, String[] subfolders, String jobId, String userName,
			String domain) {
		return new FileException(54010024, "error occurs when delete folders. parent path is: " + parent
					+ "; subfolders are: " + Arrays.asList(subfolders));
	}

	/**
	 * Shares code 54010024 with folder deletion and, like it, neither inspects e nor logs.
	 */
	public static FileException handleDeleteFile(Exception e, String filepath, String jobId, String userName, String domain) {
		return new FileException(54010024,
					"error occurs when delete files. path is " + filepath);
	}

	/**
	 * Classifies like handleList. For the generic case it reuses the listing code 54010002 and the
	 * same list-folders wording, so only the checkConn method name in the log tells the two apart.
	 */
	public static FileException handleCheckConn(Exception e, String smbFolder, String jobId, String userName, String domain) {
        if (e instanceof ToFolderJNIException) {
            ToFolderJNIException ex = (ToFolderJNIException) e;
            if (isAccessDeniedError(ex)) {
                FileSystemLog.writeErrorLog(54010013, "NativeSmbFileSystem.java", "checkConn", "Access denied. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010013, "Access denied.");
            } else if (isAuthenticationError(ex)){
                FileSystemLog.writeErrorLog(54010009, "NativeSmbFileSystem.java", "checkConn", "Authentication error occurs. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010009, "Authentication error occurs.");
            } else if (isNetworkPathError(ex)){
                FileSystemLog.writeErrorLog(54010043, "NativeSmbFileSystem.java", "checkConn", "Bad network path. " + smbFolder + " " + ex.toString(), jobId);
                return new FileException(54010043, "Bad network path.");
            } 
        }
        
		String tempstr = e.toString();
		if (tempstr == null) {
			tempstr = "UNKNOWN";
		}
		FileSystemLog.writeErrorLog(54010002, "NativeSmbFileSystem.java",
				"checkConn", "Error occurs when list folders." + " path is " + smbFolder + " and detail reason: " + tempstr, jobId);

		return new FileException(54010002, 
				"Error occurs when list folders." + " path is " + smbFolder);
	}

	/**
	 * Applies the same three classifications with path as context; unclassified failures become
	 * 54010050.
	 */
	public static FileException handleWriteTempFile(Exception e, String path, String jobId, String userName, String domain) {
        if (e instanceof ToFolderJNIException) {
            ToFolderJNIException ex = (ToFolderJNIException) e;
            if (isAccessDeniedError(ex)) {
                FileSystemLog.writeErrorLog(54010013, "NativeSmbFileSystem.java", "writeTempFile", "Access denied. " + path + " " + ex.toString(), jobId);
                return new FileException(54010013, "Access denied.");
            } else if (isAuthenticationError(ex)){
                FileSystemLog.writeErrorLog(54010009, "NativeSmbFileSystem.java", "writeTempFile", "Authentication error occurs. " + path + " " + ex.toString(), jobId);
                return new FileException(54010009, "Authentication error occurs.");
            } else if (isNetworkPathError(ex)){
                FileSystemLog.writeErrorLog(54010043, "NativeSmbFileSystem.java", "writeTempFile", "Bad network path. " + path + " " + ex.toString(), jobId);
                return new FileException(54010043, "Bad network path.");
            }
        }
        
		String tempstr = e.toString();
		if (tempstr == null) {
			tempstr = "UNKNOWN";
		}
		FileSystemLog.writeErrorLog(54010050, "NativeSmbFileSystem.java", "writeTempFile",
				"Can't write to path." + " path is " + path + " and detail reason: " + tempstr, jobId);
		return new FileException(54010050, "Can't write to path." + " path is "
				+ path);
	}

	/**
	 * Return true if the Windows error code indicates a network path problem.
	 * 
	 * @param jniException
	 *            the exception thrown by CPP
	 */
	private static boolean isNetworkPathError(ToFolderJNIException jniException) {
		// Sub-codes are consulted only when isWindowsError holds. For example, sub-code 53 returns
		// true, while sub-code 5 falls through the switch to false.
		if (isWindowsError(jniException)) {
			switch (jniException.getSubCode()) {
			case ERROR_BAD_NETPATH:
			case ERROR_BAD_NET_NAME:
			case ERROR_DEV_NOT_EXIST:
			case ERROR_DIRECTORY:
			case ERROR_HOST_UNREACHABLE:
				return true;
			}
		}

		return false;
	}

	/**
	 * Determine if the current exception corresponds to an access denied
	 * problem.
	 * 
	 * @param jniException
	 *            the exception thrown by CPP
	 */
	private static boolean isAccessDeniedError(ToFolderJNIException jniException) {
		// A Windows-flagged error is decided by sub-code alone and never by the inner exception
		// name. Only non-Windows errors are matched on the .NET name, and a null inner name yields
		// false.
		if (isWindowsError(jniException)) {
			switch (jniException.getSubCode()) {
			case ERROR_ACCESS_DENIED:
				return true; // Folder authorization
			}

		} else if (INNEREXCEPTION_UNAUTHORIZED.equals(jniException.getInnerException())) {
			return true; // .NET runtime information
		}

		return false;
	}

	/**
	 * Matches the logon-related sub-codes, including 86 for a wrong network password; any other
	 * sub-code, such as 5, gives false.
	 */
	private static boolean isAuthenticationError(ToFolderJNIException jniException) {
		if (isWindowsError(jniException)) {
			switch (jniException.getSubCode()) {
			case ERROR_WRONG_PASSWORD:
			case ERROR_LOGON_FAILURE:
			case ERROR_ACCOUNT_RESTRICTION:
			case ERROR_INVALID_LOGON_HOURS:
			case ERROR_INVALID_WORKSTATION:
			case ERROR_PASSWORD_EXPIRED:
			case ERROR_ACCOUNT_DISABLED:
			case ERROR_ACCOUNT_LOCKED_OUT:
			case ERROR_TRUSTED_DOMAIN_FAILURE:
				return true;
			}
		}
		return false;
	}

	/**
	 * True for error code ERR_WIN32 or for any nonzero sub-code, so a sub-code paired with another
	 * error code still counts. ERR_WIN32 with sub-code 0 passes this gate but matches no
	 * predicate's switch.
	 */
	private static boolean isWindowsError(ToFolderJNIException jniException) {
		return (ToFolderJNIException.ERR_WIN32 == jniException.getErrorCode())
				|| (0 != jniException.getSubCode());
	}

}
