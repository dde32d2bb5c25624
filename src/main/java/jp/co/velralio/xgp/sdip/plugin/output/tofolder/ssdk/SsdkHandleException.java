/*
 * Converts exceptions raised while creating subfolders, listing, saving files or searching on an
 * SMB share into FileException carrying a numeric error code. Each case is logged through
 * FileSystemLog with an operation name and the sequence number. Each static handler tests the
 * exception type in a fixed order, and for SMB exceptions also tests the NT status and root cause,
 * so the first matching check decides the code. Authentication failures are logged at debug level
 * and everything else at error level. Every path throws, except the "no such file" status in
 * listing and searching, which returns without logging or throwing.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.util.transport.TransportException;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;

/**
 * 对异常进行处理的类。
 */
public class SsdkHandleException {

	/**
	 * 对创建子文件夹时出现的异常进行处理。
	 * @param error 抛出的异常
	 * @param path smbURL
	 * @param folderPath 子文件夹uri
	 * @param userName 用户名
	 * @param authType 认证方式
	 * @param seqNo 序號
	 * @throws FileException FileException
	 */
	public static void handleCreateSubfolder(Exception error,
			String path,String folderPath,String userName,String authType,
			String seqNo) throws FileException { 
		// An incoming FileException is rethrown as is, so a code already chosen upstream is kept
		// and no second log entry is written.
		if (error instanceof FileException) {
			throw (FileException) error;

		} else if (error instanceof MalformedURLException) {
			// MalformedURLException is tested before the SMB branches, so a bad URL always gets
			// 54010005 whatever else it carries.
			FileSystemLog.writeErrorLog(54010005,
					"SmbFileSystem.java",
					"createSubFolders",
					"a malformed URL has occurred.  " + "path is " + path, seqNo);
			throw new FileException(54010005,
					"a malformed URL has occurred.  " + "path is " + path);
		} else if (error instanceof SsdkSmbAuthException) {
			// This branch comes before the general SsdkSmbException branch, so an exception that
			// matches both takes the authentication path.
			SsdkSmbAuthException authError = (SsdkSmbAuthException) error;
			int errCode = 0;

			// -1073741790: 0xC0000022, -1073741819: 0xC0000005
			if (SmbFile.NT_STATUS_ACCESS_DENIED == authError
					.getNtStatus()
					|| SmbFile.NT_STATUS_ACCESS_VIOLATION == authError
							.getNtStatus()) {
				// Access denied or access violation maps to 54010015; any other status on an
				// authentication exception maps to 54010009.
				errCode = 54010015;
			} // end of if
			else {
				errCode = 54010009;
			} // end of else

			// authType must not be null, because compareTo is called on it. Both branches log the
			// same debug text and throw the same code, so the authentication type does not change
			// the result.
			if (0 == authType.compareTo("Kerberos Authentication")) {
				FileSystemLog.writeDebugLog(
						"SmbFileSystem.java",
						"createSubFolders",
						"Authentication error occurs.", seqNo);
				throw new FileException(errCode,
						"Authentication error occurs.");
			} else {
				FileSystemLog.writeDebugLog(
						"SmbFileSystem.java",
						"createSubFolders",
						"Authentication error occurs.", seqNo);
				throw new FileException(errCode,
						"Authentication error occurs.");
			} // end of else
		} else if (error instanceof SsdkSmbException) {
			// The checks run in order: path-not-found status, then a TransportException root
			// cause, then an UnknownHostException root cause. A path-not-found status is therefore
			// reported as a missing folder even when its root cause is a transport failure.
			SsdkSmbException smbError = (SsdkSmbException) error;

			// 0xC000003A:STATUS_OBJECT_PATH_NOT_FOUND
			if (SmbFile.NT_STATUS_OBJECT_PATH_NOT_FOUND == smbError
					.getNtStatus()) {
				FileSystemLog.writeErrorLog(
						54010011,
						"SmbFileSystem.java",
						"createSubFolders",
						"the folder does not exist. path is " + folderPath,
						seqNo);
				// The missing-folder message names folderPath, the subfolder, while the connection
				// messages below name path, the SMB URL.
				throw new FileException(
						54010011,
						"the folder does not exist. path is " + folderPath);
			} // end of if
			else if (smbError.getRootCause() instanceof TransportException) {
				FileSystemLog.writeErrorLog(
						54010026,
						"SmbFileSystem.java",
						"createSubFolders",
						"Can't connect the server. "	 + "destination is "
								+ path, seqNo);
				// The message thrown to the caller leaves out the path, which appears only in the
				// log. TransportException and UnknownHostException causes share code 54010026.
				throw new FileException(54010026,
						"Can't connect the server. ");
			} // end of else if
			else if (smbError.getRootCause() instanceof UnknownHostException) {
				FileSystemLog.writeErrorLog(
						54010026,
						"SmbFileSystem.java",
						"createSubFolders",
						"Can't connect the server. "	+ "path is "
								+ path, seqNo);
				throw new FileException(54010026,
						"Can't connect the server.");
			} else {
				// Any other SMB status becomes 54010023, and the full exception text goes only to
				// the log.
				FileSystemLog.writeErrorLog(
						54010023,
						"SmbFileSystem.java",
						"createSubFolders",
						"smb error occurs when creating subfolders."
								+ " path is: " + folderPath
								+ " detail: "
								+ error.toString(), seqNo);
				throw new FileException(54010023,
						"smb error occurs when creating subfolders.");
			}
		} else {
			// This branch catches every other exception type and shares 54010023 with the
			// unmatched SMB case. The summary falls back to "UNKNOWN" if toString yields null.
			String errorSummary = error.toString();
			if (null == errorSummary) {
				errorSummary = "UNKNOWN";
			} // end of if

			FileSystemLog.writeErrorLog(
					54010023,
					"SmbFileSystem.java",
					"createSubFolders",
					"Error occurs when creating folders." + " path is "
							+ path + " and detail reason: " + errorSummary, seqNo);
			throw new FileException(
					54010023,
					"Error occurs when creating folders." + " path is " + path);
		} // end of else
	}

	/**
	 * 对列出目录时出现的异常进行处理。
	 * 
	 * @param error 抛出的异常
	 * @throws FileException FileException
	 */
	public static void handleList(Exception error,String path
			,String seqNo,String userName,String authType) throws FileException {
		// handleList has no FileException branch, so a FileException passed here reaches the final
		// branch and is rewrapped as 54010002.
		if (error instanceof MalformedURLException) {
			FileSystemLog.writeErrorLog(54010005,
					"SmbFileSystem.java",
					"getList",
					"a malformed URL has occurred.  "
							+ "path is: " + path, seqNo);
			throw new FileException(54010005,
					"a malformed URL has occurred.  "
							+ "path is: " + path);
		} // end of if 
		else if (error instanceof SsdkSmbAuthException) {
			int errCode = 0;
			SsdkSmbAuthException authError = (SsdkSmbAuthException) error;

			if (SmbFile.NT_STATUS_ACCESS_DENIED == authError
					.getNtStatus()
					|| SmbFile.NT_STATUS_ACCESS_VIOLATION == authError
							.getNtStatus()) {
				// Listing maps access denied or access violation to 54010013, while create and
				// save map the same statuses to 54010015.
				errCode = 54010013;
			} // end of if
			else {
				errCode = 54010009;
			} // end of else
			
			if (0 == authType.compareTo("Kerberos Authentication")) {
				FileSystemLog.writeDebugLog(
						"SmbFileSystem.java",
						"getList",
						"Authentication error occurs.", seqNo);
				throw new FileException(errCode,
						"Authentication error occurs.");
			} // end of if
			else {
				FileSystemLog.writeDebugLog(
						"SmbFileSystem.java",
						"getList",
						"Authentication error occurs.", seqNo);
				throw new FileException(errCode,
						"Authentication error occurs.");
			} // end of else
		} // end of else if 
		else if (error instanceof SsdkSmbException) {
			// Unlike create and save, a missing folder here is recognised by the
			// object-name-not-found status rather than object-path-not-found.
			SsdkSmbException smbError = (SsdkSmbException) error;

			// 0xC0000034:STATUS_OBJECT_NAME_NOT_FOUND
			if (SmbFile.NT_STATUS_OBJECT_NAME_NOT_FOUND == smbError
					.getNtStatus()) {
				FileSystemLog.writeErrorLog(
						54010011,
						"SmbFileSystem.java",
						"getList",
						"the folder does not exist. path is " + path, seqNo);
				throw new FileException(
						54010011,
						"the folder does not exist. path is " + path);
			} // end of if
			else if (smbError.getRootCause() instanceof TransportException) {
				FileSystemLog.writeErrorLog(
						54010026,
						"SmbFileSystem.java",
						"getList",
						"Can't connect the server. " + "path is "
								+ path, seqNo);
				throw new FileException(54010026,
						"Can't connect the server. ");
			} // end of else if 
			// 0xC000000F:STATUS_NO_SUCH_FILE
			else if (SmbFile.NT_STATUS_NO_SUCH_FILE == smbError
					.getNtStatus()) {
				// NO_SUCH_FILE returns normally, with no log and no exception. The
				// TransportException check sits above it, so an exception with this status but a
				// transport root cause still throws 54010026.
				return;
			} else if (smbError.getRootCause() instanceof UnknownHostException) {
				FileSystemLog.writeErrorLog(
						54010026,
						"SmbFileSystem.java",
						"getList",
						"Can't connect the server. " + "path is "
								+ path, seqNo);
				throw new FileException(54010026,
						"Can't connect the server.");
			}  // end of else if
			else {
				// An SMB error that matches none of the above becomes 54010002, with the exception
				// text in the log only.
				FileSystemLog.writeErrorLog(
						54010002,
						"SmbFileSystem.java",
						"getList",
						"smb error occurs when list folders." + " path is "
								+ path + " and detail reason: "
								+ error.toString(), seqNo);
				throw new FileException(54010002,
						"smb error occurs when list folders." + " path is " + path);
			} // end of else
		} // end of else if
		else {
			// Non-SMB, non-URL exceptions, including FileException, end here with code 54010002.
			String errorSummary = error.toString();

			if (null == errorSummary) {
				errorSummary = "UNKNOWN";
			} // end of if

			FileSystemLog.writeErrorLog(54010002,
					"SmbFileSystem.java",
					"getList",
					"Error occurs when list folders." + " path is " + path
							+ " and detail reason: " + errorSummary, seqNo);
			throw new FileException(54010002,
					"Error occurs when list folders." + " path is " + path);
		} // end of else
	}

	/**
	 * 对保存文件时出现的异常进行处理。
	 * 
	 * @param error 抛出的异常
	 * @throws FileException FileException
	 */
	public static  void handleSaveFile(Exception error,String destination
			,String seqNo,String userName,String authType) throws FileException {
		// As in subfolder creation, a FileException passes through untouched.
		if (error instanceof FileException) {
			throw (FileException) error;
		} // end of if
		else if (error instanceof MalformedURLException) {
			FileSystemLog.writeErrorLog(54010005,
					"SmbFileSystem.java",
					"saveFileToFolder",
					"a malformed URL has occurred.  " + "path is: " + destination, seqNo);
			throw new FileException(54010005,
					"a malformed URL has occurred.  " + "path is: " + destination);
		} // end of else if
		else if (error instanceof SsdkSmbAuthException) {
			SsdkSmbAuthException authError = (SsdkSmbAuthException) error;
			int errCode = 0;

			if (SmbFile.NT_STATUS_ACCESS_DENIED == authError
					.getNtStatus()
					|| SmbFile.NT_STATUS_ACCESS_VIOLATION == authError
							.getNtStatus()) {
				// Same mapping as subfolder creation: access denied or violation gives 54010015,
				// anything else 54010009.
				errCode = 54010015;
			} // end of if
			else {
				errCode = 54010009;
			} // end of else

			if (0 == authType.compareTo("Kerberos Authentication")) {
				FileSystemLog.writeDebugLog(
						"SmbFileSystem.java",
						"saveFileToFolder",
						"Authentication error occurs.", seqNo);
				throw new FileException(errCode,
						"Authentication error occurs.");
			} // end of if
			else {
				FileSystemLog.writeDebugLog(
						"SmbFileSystem.java",
						"saveFileToFolder",
						"Authentication error occurs.", seqNo);
				throw new FileException(errCode,
						"Authentication error occurs.");
			} // end of else
		} // end of else if
		else if (error instanceof SsdkSmbException) {
			SsdkSmbException smbError = (SsdkSmbException) error;

			// 0xC000003A:STATUS_OBJECT_PATH_NOT_FOUND
			if (SmbFile.NT_STATUS_OBJECT_PATH_NOT_FOUND == smbError
					.getNtStatus()) {
				// A path-not-found status gives 54010011, and the thrown message leaves out the
				// destination, which appears only in the log.
				FileSystemLog.writeErrorLog(
						54010011,
						"SmbFileSystem.java",
						"saveFileToFolder",
						"The target doesn't exist. destination is " + destination,
						seqNo);
				throw new FileException(
						54010011,
						"The target doesn't exist.");
			} // end of if
			else if (smbError.getRootCause() instanceof TransportException) {
				FileSystemLog.writeErrorLog(
						54010026,
						"SmbFileSystem.java",
						"saveFileToFolder",
						"Can't connect the server. "	 + "destination is "+ destination, seqNo);
				throw new FileException(54010026,
						"Can't connect the server. ");
			} // end of else if
			else if (smbError.getRootCause() instanceof UnknownHostException) {
				FileSystemLog.writeErrorLog(
						54010026,
						"SmbFileSystem.java",
						"saveFileToFolder",
						"Can't connect the server. "
								+ "path is " + destination, seqNo);
				throw new FileException(54010026,
						"Can't connect the server.");
			} // end of else if 
			else {
				// The log uses getMessage rather than toString here, so it shows the message
				// without the exception class name.
				FileSystemLog.writeErrorLog(
						54010003,
						"SmbFileSystem.java",
						"saveFileToFolder",
						"smb error occurs when upload files."
								+ " destination is " + destination
								+ " " + error.getMessage(), seqNo);
				throw new FileException(
						54010003,
						"smb error occurs when upload files.");
			} // end of else
		} // end of else if
		else if (error instanceof IOException) {
			// An IOException that is neither a malformed URL nor an SMB exception gets 54010003.
			// Unlike the other branches, the thrown message also carries the destination and the
			// full exception text.
			FileSystemLog.writeErrorLog(
					54010003,
					"SmbFileSystem.java",
					"saveFileToFolder",
					"IOException occurs when save files to folders."
							+ " path is: " + destination
							+ " detail reason: "
							+ error.toString(), seqNo);
			throw new FileException(
					54010003,
					"IOException occurs when save files to folders." + " path is: "
							+ destination + " detail reason: "
							+ error.toString());
		} // end of else if
		else {
			// Every remaining exception type shares 54010003 with the upload failures above.
			String errorSummary = error.toString();

			if (null == errorSummary) {
				errorSummary = "UNKNOWN";
			} // end of if

			FileSystemLog.writeErrorLog(
					54010003,
					"SmbFileSystem.java",
					"saveFileToFolder",
					"Error occurs when uploading folders." + " path is " + destination
							+ " and detail reason: " + errorSummary, seqNo);
			throw new FileException(
					54010003,
					"Error occurs when uploading folders." + " path is " + destination);
		} // end of else
	}

	/**
	 * 对搜索时出现的异常进行处理。
	 * 
	 * @param error 抛出的异常
	 * @throws FileException FileException
	 */
	public static  void handleSearch(Exception error,String folder
			,String seqNo,String keyword) throws FileException {
		// handleSearch has no FileException or MalformedURLException branch, so both fall through
		// to the generic 54010008 branch at the end.
		if (error instanceof SsdkSmbAuthException) {
			SsdkSmbAuthException smbError = (SsdkSmbAuthException) error;
			// Only ACCESS_DENIED maps to 54010013 here. An access-violation status, which the
			// other handlers treat like access denied, gets 54010009 in this method.
			if (smbError.getNtStatus() == SmbFile.NT_STATUS_ACCESS_DENIED) { // 0xC0000022
				FileSystemLog.writeDebugLog(
						"SmbFileSystem.java",
						"searchFolder",
						"no right to access folder: " + folder, seqNo);
				throw new FileException(
						54010013,
						"no right to access folder: " + folder);
			}// end of if
			else {
				FileSystemLog.writeDebugLog(
						"SmbFileSystem.java",
						"searchFolder",
						"Authentication error occurs.", seqNo);
				throw new FileException(
						54010009,
						"authentication error when search in folder: "
								+ folder + "; keyword is: " + keyword);
			} // end of else
		}else if (error instanceof SsdkSmbException) {
			SsdkSmbException smbError = (SsdkSmbException) error;
			
			// 0xC000000F:STATUS_NO_SUCH_FILE
			if (SmbFile.NT_STATUS_NO_SUCH_FILE == smbError
					.getNtStatus()) {
				// NO_SUCH_FILE returns without logging, and it is tested before any root-cause
				// check. For example, status 0xC000000F with a transport root cause returns here
				// instead of throwing 54010026.
				return;
			} // end of if
			else if (SmbFile.NT_STATUS_OBJECT_PATH_NOT_FOUND == smbError.getNtStatus() // 0xC000003A: object path not found (folder)
				|| SmbFile.NT_STATUS_OBJECT_NAME_NOT_FOUND == smbError.getNtStatus()) { // 0xC0000034: object name not found (file)
				// Search treats both path-not-found and name-not-found as a missing folder and
				// reports both as 54010011.
				FileSystemLog.writeErrorLog(
						54010011,
						"SmbFileSystem.java",
						"searchFolder",
						"the folder does not exist. path is " + folder, seqNo);
				throw new FileException(
						54010011,
						"the folder does not exist. path is " + folder);

			} else if (smbError.getRootCause() instanceof TransportException) {
				FileSystemLog.writeErrorLog(
						54010026,
						"SmbFileSystem.java",
						"searchFolder",
						"Can't connect the server. " + "path is "
								+ folder, seqNo);
				throw new FileException(54010026,
						"Can't connect the server.");
			} else if (smbError.getRootCause() instanceof UnknownHostException) {
				FileSystemLog.writeErrorLog(
						54010026,
						"SmbFileSystem.java",
						"searchFolder",
						"Can't connect the server. " + "path is "
								+ folder, seqNo);
				throw new FileException(54010026,
						"Can't connect the server.");
			} else {
				// An unmatched SMB error gives 54010008, and both the log and the thrown message
				// carry folder, keyword and the exception text.
				FileSystemLog.writeErrorLog(
						54010008,
						"SmbFileSystem.java",
						"searchFolder",
						"search failed! folder is: " + folder + "; keyword is: "
								+ keyword
								+ " detail: " + error.toString(),
						seqNo);
				throw new FileException(
						54010008,
						"search failed! folder is: " + folder + "; keyword is: "
								+ keyword
								+ " detail: "
								+ error.toString());
			} // end of else
		} else {
			// For the generic case the "UNKNOWN" fallback is used in both the log entry and the
			// thrown message.
			String reason = error.toString();
			if (reason == null) {
				reason = "UNKNOWN";
			}
			FileSystemLog.writeErrorLog(
					54010008,
					"SmbFileSystem.java",
					"searchFolder",
					"search failed! folder is: " + folder + "; keyword is: " + keyword
							+ " detail: " + reason, seqNo);
			throw new FileException(54010008,
					"search failed! folder is: " + folder + "; keyword is: " + keyword
							+ " detail: " + reason);
		}
	}
}
