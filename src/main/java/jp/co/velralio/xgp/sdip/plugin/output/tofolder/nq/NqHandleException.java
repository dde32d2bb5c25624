package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import com.visuality.nq.client.ClientException;
import com.visuality.nq.common.NqException;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;

/**
 * Handle nq common exceptions happened when executing SMB methods.
 * 
 */
public class NqHandleException {

	/**
	 * Writes the function name, exception class and message, then one "at" line per stack frame to
	 * standard error, independent of FileSystemLog.
	 */
	private static void printStackTrace(Exception e, String function) {
		StackTraceElement[] stes = e.getStackTrace();
		System.err.println(function + " " + e.getClass().getName() + ": " + e.getMessage());
		for (int i = 0; i < stes.length; i++) {
			System.err.println("\tat " + stes[i]);
		}
	}

	/**
	 * handle common exceptions
	 * 
	 * @param e
	 * @param path
	 *            is used as folder path
	 * @param function
	 * @param entryNumber
	 * @throws FileException
	 */
	public static void handleCommon(Exception e, String path, String function, String entryNumber) throws FileException {
		// A FileException is rethrown unchanged, so an error already logged and coded further down
		// keeps its original code instead of being wrapped again.
		if (e instanceof FileException) {
			throw (FileException)e;
		} else if (e instanceof ClientException) {
			// The cast to NqException relies on ClientException being a subclass of it; only
			// getErrCode() is needed here.
			NqException ne = (NqException)e;
			int errorCode = ne.getErrCode();
			// Only these three client error codes become the "can't connect" error; any other
			// ClientException falls through so the caller raises its own operation-specific error.
			if (errorCode == -105 || errorCode == -111 || errorCode == -102) {
				String className = "SmbFileSystem.java";
				errorCode = 54010026;
				String errorMsg = "Can't connect the server.";
				// The detail text goes only into the log; the thrown FileException carries just
				// the code and short message.
				String detailMsg = " destination is " + path + " detail: " + e.toString();
				FileSystemLog.writeErrorLog(errorCode, className, function, errorMsg + detailMsg, entryNumber);
				throw new FileException(errorCode, errorMsg);
			}
		}
	}

	/**
	 * handle exceptions in creating smb file
	 * 
	 * @param e
	 * @param path
	 * @param entryNumber
	 * @throws FileException
	 */
	public static void handleCreateSmbFile(Exception e, String path, String entryNumber) throws FileException {
		String function = "CreateSmbFile";
		printStackTrace(e, function);
		// Order matters: the common check runs first and may throw a connection error, so the
		// specific error below is reached only when it returns normally.
		handleCommon(e, path, function, entryNumber);

		String className = "SmbFileSystem.java";
		int errorCode = 54010005;
		String errorMsg = "The specified smb path is wrong.";
		String detailMsg = " path: " + path + ". " + e.toString();
		FileSystemLog.writeErrorLog(errorCode, className, function, errorMsg + detailMsg, entryNumber);
		// Every handler ends by throwing, so callers can treat a call to it as never returning
		// normally.
		throw new FileException(errorCode, errorMsg);
	}

	/**
	 * handle exceptions in creating sub folder
	 * 
	 * @param e
	 * @param path
	 * @param entryNumber
	 * @throws FileException
	 */
	public static void handleCreateSubfolder(Exception e, String path, String entryNumber) throws FileException {
		String function = "createSubFolders";
		printStackTrace(e, function);
		handleCommon(e, path, function, entryNumber);

		String className = "SmbFileSystem.java";
		int errorCode = 54010023;
		String errorMsg = "Error occurs when creating folders.";
		String detailMsg = " path is " + path + " and detail reason: " + e.toString();
		FileSystemLog.writeErrorLog(errorCode, className, function, errorMsg + detailMsg, entryNumber);
		throw new FileException(errorCode, errorMsg);
	}

	/**
	 * handle exceptions in listing folders
	 * 
	 * @param e
	 * @param path
	 * @param entryNumber
	 * @throws FileException
	 */
	public static void handleList(Exception e, String path, String entryNumber) throws FileException {
		String function = "getList";
		printStackTrace(e, function);
		handleCommon(e, path, function, entryNumber);

		String className = "SmbFileSystem.java";
		int errorCode = 54010002;
		String errorMsg = "Error occurs when list folders.";
		String detailMsg = " path is " + path + " and detail reason: " + e.toString();
		FileSystemLog.writeErrorLog(errorCode, className, function, errorMsg + detailMsg, entryNumber);
		throw new FileException(errorCode, errorMsg);
	}

	/**
	 * handle exceptions in uploading file to folder
	 * 
	 * @param e
	 * @param path
	 * @param entryNumber
	 * @throws FileException
	 */
	public static void handleSaveFile(Exception e, String path, String entryNumber) throws FileException {
		String function = "saveFileToFolder";
		printStackTrace(e, function);
		handleCommon(e, path, function, entryNumber);

		String className = "SmbFileSystem.java";
		int errorCode = 54010003;
		String errorMsg = "Error occurs when uploading folders.";
		String detailMsg = " path is " + path + " and detail reason: " + e.toString();
		FileSystemLog.writeErrorLog(errorCode, className, function, errorMsg + detailMsg, entryNumber);
		throw new FileException(errorCode, errorMsg);
	}

	/**
	 * handle exceptions in searching folders
	 * 
	 * @param e
	 * @param path
	 * @param entryNumber
	 * @param srcKeyword
	 * @throws FileException
	 */
	public static void handleSearch(Exception e, String path, String entryNumber, String srcKeyword) throws FileException {
		String function = "searchFolder";
		printStackTrace(e, function);
		handleCommon(e, path, function, entryNumber);

		String className = "SmbFileSystem.java";
		int errorCode = 54010008;
		String errorMsg = "search failed!";
		// The search keyword is logged alongside the folder so a failed search can be reproduced
		// from the log.
		String detailMsg = "folder is: " + path + "; keyword is: " + srcKeyword + "  detail: " + e.toString();
		FileSystemLog.writeErrorLog(errorCode, className, function, errorMsg + detailMsg, entryNumber);
		throw new FileException(errorCode, errorMsg);
	}

	/**
	 * handle exceptions in checking connection to folder
	 * 
	 * @param e
	 * @param path
	 * @param entryNumber
	 * @throws FileException
	 */
	public static void handleCheckConn(Exception e, String path, String entryNumber) throws FileException {
		String function = "checkConn";
		printStackTrace(e, function);
		handleCommon(e, path, function, entryNumber);

		String className = "SmbFileSystem.java";
		int errorCode = 54010049;
		String errorMsg = "Error occurs when check folder.";
		String detailMsg = " path is " + path + " and detail reason: " + e.toString();
		FileSystemLog.writeErrorLog(errorCode, className, function, errorMsg + detailMsg, entryNumber);
		throw new FileException(errorCode, errorMsg);
	}

}
