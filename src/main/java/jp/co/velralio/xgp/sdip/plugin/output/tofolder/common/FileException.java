/*
 * Defines the checked exception the folder-output code uses to carry a numeric error code with a
 * message, plus four static handlers that turn an exception raised while creating subfolders,
 * listing, saving or searching into one. Each handler tests the exception type in a fixed order,
 * checking SmbAuthException before its parent type SmbException. Each then writes a log entry
 * through FileSystemLog and throws a new FileException whose code depends on the branch taken. The
 * list and search handlers return normally for NT_STATUS_NO_SUCH_FILE, so the caller carries on as
 * if nothing was found rather than failing.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.common;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.util.transport.TransportException;

/**
 * A exception class for file operation postprocesses
 * 
 */
public
class FileException extends Exception
{
    /**
     * Fixed serialization version, so serialized instances stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Numeric code returned by getErrorCode, which SmbFileSystemFactory passes to
     * FileSystemLog.writeErrorLog; the only constructor overwrites the 0 default.
     */
    private int errorCode = 0;
    
    /**
     * constructor
     * 
     * @param code
     *            error code
     * @param message
     *            error message
     */
    public FileException(int code, String message)
    {
        // The message is handed to Exception so getMessage returns it, and the factory logs that
        // text alongside the code.
        super(message);
        this.errorCode = code;
    }
    
    /**
     * get error code
     * 
     * @return error code
     */
    public int getErrorCode()
    {
        return this.errorCode;
    }
    
    /**
     * Log and convert an exception raised while creating subfolders.
     * 
     * @param e
     * @param path
     * @param userId
     * @param password
     * @param authentication
     * @param jobId
     * @throws FileException
     */
    public static 
    void handleCreateSubfolder( 
            Exception e,
            String path,
            String userId, 
            String password, 
            String authentication, 
            String jobId
            )
        throws FileException 
    {
        // A FileException already carries its own code, so it is rethrown unchanged rather than
        // being re-coded as 54010023 by the final else branch.
        if (e instanceof FileException) 
        {                
            throw (FileException)e;
        }
        else if (e instanceof MalformedURLException) 
        {
            // A malformed URL maps to 54010005, which FileSystemLog.getExcepionType classifies as
            // INVALID_PARAMETER; the same text with the path is both logged and thrown.
            FileSystemLog.writeErrorLog(54010005,
                "SmbFileSystem.java", "createSubFolders", "a malformed URL has occurred. "
                + " path is " + path, jobId);
            throw new FileException(
                54010005,
                "a malformed URL has occurred. "
                + " path is " + path);
            
        }
        else if (e instanceof SmbAuthException) 
        {
            // SmbAuthException is a subclass of SmbException in jcifs, so this branch must stay
            // ahead of the SmbException branch, or authentication failures would fall into the
            // generic SMB handling.
            SmbException smbException = (SmbAuthException)e;
            // smb authentication exception
            int errorCode = 54010009;
            //match the error code
            if(SmbException.NT_STATUS_ACCESS_DENIED /* STATUS_ACCESS_DENIED */ == smbException.getNtStatus() 
                || SmbException.NT_STATUS_ACCESS_VIOLATION /* STATUS_ACCESS_VIOLATION */ == smbException.getNtStatus()) 
            {
                // Access denied or access violation raises the code from 54010009 to 54010015;
                // getExcepionType maps both codes to ACCESS_DENIED.
                errorCode = 54010015;
            }
            
            // Both branches log the same debug text and throw the same code, so the Kerberos
            // comparison only chooses between two identical paths; authentication failures go to
            // the debug log, not the error log.
            if (0 == authentication.compareTo("Kerberos Authentication")) 
            {
                FileSystemLog.writeDebugLog("SmbFileSystem.java", "createSubFolders",
                    "Authentication error occurs.", jobId);
                throw new FileException(errorCode, "Authentication error occurs.");
            }
            else
            {
                FileSystemLog.writeDebugLog("SmbFileSystem.java", "createSubFolders", 
                    "Authentication error occurs.", jobId);
                throw new FileException(errorCode, "Authentication error occurs.");
            }

        } 
        else if (e instanceof SmbException) 
        {
            SmbException e1 = (SmbException)e;
            // Non-auth SMB errors are sorted first by NT status and then by root cause: a missing
            // path gives 54010011, a TransportException or UnknownHostException root cause gives
            // 54010026, and anything else gives 54010023. Because the status test comes first, a
            // path-not-found status wins even when one of those root causes is set.
            if(SmbException.NT_STATUS_OBJECT_PATH_NOT_FOUND /* STATUS_OBJECT_PATH_NOT_FOUND */ == e1.getNtStatus())
            {
                // the folder does not exist
                FileSystemLog.writeErrorLog(54010011, 
                    "SmbFileSystem.java", "createSubFolders", "the folder does not exist. " + 
                    "path is " + userId, jobId);
                throw new FileException(54010011, 
                    "the folder does not exist. " + 
                    "path is " + userId);
            }
            else if (e1.getRootCause() instanceof TransportException) 
            {
                // the server can not be reached
                FileSystemLog.writeErrorLog(54010026, 
                    "SmbFileSystem.java", "createSubFolders", "Can't connect the server. " +
                     "destination is " + path, jobId);
                // The thrown message leaves out the destination that the log entry records.
                throw new FileException(54010026, 
                    "Can't connect the server. ");
            }
            else if (e1.getRootCause() instanceof UnknownHostException) 
            {
                // the server host is unknown
                FileSystemLog.writeErrorLog(54010026, 
                    "SmbFileSystem.java", "createSubFolders", "Can't connect the server. " 
                    + "path is " + path, jobId);
                // An unknown host shares code 54010026 with the transport case, so callers cannot
                // tell the two apart by code; only the log wording differs.
                throw new FileException(54010026, 
                    "Can't connect the server.");
            }
            else 
            {
                //other smb error
                FileSystemLog.writeErrorLog(54010023, 
                    "SmbFileSystem.java", "createSubFolders", "smb error occurs when creating subfolders."
                    + " path is: "+ userId + " detail: " + e.toString(), jobId);
                // Code 54010023 maps to FAILED_TO_PROCESS_DATA in getExcepionType; the e.toString
                // detail goes only into the log.
                throw new FileException(54010023, 
                    "smb error occurs when creating subfolders.");
                
            }
        } 
        else 
        {
        
            // Reached by every exception not matched above, such as a plain IOException or a
            // RuntimeException; the fallback to UNKNOWN covers a toString override that returns
            // null.
            String reason = e.toString();
            if (reason == null) 
            {
                reason = "UNKNOWN";
            }
            // other unknow exception
            FileSystemLog.writeErrorLog(54010023, 
                "SmbFileSystem.java", "createSubFolders", 
                "Error occurs when creating folders."
                        + " path is " + path
                        + " and detail reason: " + reason, jobId);
            // The reason is logged but not thrown; the thrown message carries only the path.
            throw new FileException(54010023, 
                "Error occurs when creating folders."
                        + " path is " + path);
        }
    }
    
    /**
     * Log and convert an exception raised while listing a folder.
     * 
     * @param e
     * @param path
     * @param jobId
     * @param userId
     * @param password
     * @throws FileException
     */
    public static
    void handleList(
            Exception e,
            String path,
            String jobId,
            String userId,
            String password
            )
        throws FileException
    {
        // Unlike handleCreateSubfolder and handleSaveFile, this handler has no FileException
        // pass-through, so a FileException passed in falls to the final branch and is rethrown
        // with code 54010002.
        if (e instanceof MalformedURLException) 
        {
            FileSystemLog.writeErrorLog(54010005,
                "SmbFileSystem.java", "getList", "a malformed URL has occurred. "
                + " path is: " + path, jobId);
            throw new FileException(
                54010005,
                "a malformed URL has occurred."
                + "  path is: " + path);            
        } 
        else if (e instanceof SmbAuthException)
        {
            // smb authentication exception
            SmbException smbException = (SmbAuthException)e;           
            //match the error code
            int errorCode = 54010009;
            if(SmbException.NT_STATUS_ACCESS_DENIED /* STATUS_ACCESS_DENIED */ == smbException.getNtStatus() 
                || SmbException.NT_STATUS_ACCESS_VIOLATION /* STATUS_ACCESS_VIOLATION */ == smbException.getNtStatus()) 
            {
                // For listing, access denied or access violation gives 54010013, whereas the
                // create and save handlers use 54010015; getExcepionType treats 54010009, 54010013
                // and 54010015 alike as ACCESS_DENIED.
                errorCode = 54010013;
            }
            
            // The Kerberos test reads the password parameter; as in the other handlers, both
            // branches log and throw the same thing.
            if (0 == password.compareTo("Kerberos Authentication")) 
            { 
                FileSystemLog.writeDebugLog("SmbFileSystem.java", "getList", 
                    "Authentication error occurs.", jobId);
                throw new FileException(errorCode, "Authentication error occurs.");
            }
            else 
            {
                FileSystemLog.writeDebugLog("SmbFileSystem.java", "getList", 
                    "Authentication error occurs.", jobId);
                throw new FileException(errorCode, "Authentication error occurs.");
            }
        }
        else if (e instanceof SmbException) 
        {
            SmbException e1 = (SmbException)e;
            // Listing tests NAME_NOT_FOUND where create and save test PATH_NOT_FOUND, so a
            // PATH_NOT_FOUND status here goes on to the root-cause checks and, failing those, to
            // 54010002.
            if (SmbException.NT_STATUS_OBJECT_NAME_NOT_FOUND /* STATUS_OBJECT_NAME_NOT_FOUND */ == e1.getNtStatus()) 
            {
                // the folder does not exist
                FileSystemLog.writeErrorLog(54010011, 
                    "SmbFileSystem.java", "getList", "the folder does not exist. " + 
                    "path is " + path, jobId);
                throw new FileException(54010011, 
                    "the folder does not exist. " + 
                    "path is " + path);
            }
            else if (e1.getRootCause() instanceof TransportException) 
            {
                // the server can not be reached
                FileSystemLog.writeErrorLog(54010026, 
                    "SmbFileSystem.java", "getList", "Can't connect the server. " +
                     "path is " + path, jobId);
                // This test runs before the NO_SUCH_FILE test below, so an exception whose root
                // cause is a TransportException is thrown as 54010026 even if its status is
                // NT_STATUS_NO_SUCH_FILE.
                throw new FileException(54010026, 
                    "Can't connect the server. ");
            }
            else if (SmbException.NT_STATUS_NO_SUCH_FILE /* STATUS_NO_SUCH_FILE */ == e1.getNtStatus())
            {
                // nothing to list, not treated as an error
                return;
            }
            else if (e1.getRootCause() instanceof UnknownHostException) 
            {
                // the server host is unknown
                FileSystemLog.writeErrorLog(54010026, 
                    "SmbFileSystem.java", "getList", "Can't connect the server. " 
                    + "path is " + path, jobId);
                throw new FileException(54010026, 
                    "Can't connect the server.");
            }
            else 
            {
                //other smb error
                FileSystemLog.writeErrorLog(54010002, 
                    "SmbFileSystem.java", "getList", "smb error occurs when list folders."
                    + " path is " + path + " and detail reason: " + e.toString(), jobId);
                // The remaining SMB errors here, and all other exceptions in the branch below, use
                // 54010002, which getExcepionType maps to FAILED_TO_ACQUIRE_LIST.
                throw new FileException(54010002, 
                    "smb error occurs when list folders."
                    + " path is " + path);
                
            }
        } 
        else 
        {
            // The reason text goes only into the log; the thrown message carries just the path.
            String reason = e.toString();
            if (reason == null)
            {
                reason = "UNKNOWN";
            }
            // other unknow exception
            FileSystemLog.writeErrorLog(54010002, 
                "SmbFileSystem.java", "getList", 
                "Error occurs when list folders."
                + " path is " + path
                + " and detail reason: " + reason, jobId);
            throw new FileException(54010002, 
                "Error occurs when list folders."
                + " path is " + path);
        }
    }
    
    /**
     * Log and convert an exception raised while saving a file.
     * 
     * @param e
     * @param filePath
     * @param jobId
     * @param userID
     * @param password
     * @throws FileException
     */
    public static 
    void handleSaveFile(
            Exception e,
            String filePath,
            String jobId,
            String userID,
            String password)
        throws FileException
    {
        // As in handleCreateSubfolder, an existing FileException passes through with its own code
        // instead of becoming 54010003.
        if (e instanceof FileException) 
        {                
            throw (FileException)e;
        }
        else if (e instanceof MalformedURLException) 
        {
            // Same malformed-URL code, 54010005, as the other handlers, logged under the
            // saveFileToFolder method name.
            FileSystemLog.writeErrorLog(54010005,
                "SmbFileSystem.java", "saveFileToFolder", "a malformed URL has occurred. "
                + " path is: " + filePath, jobId);
            throw new FileException(
                54010005,
                "a malformed URL has occurred."
                + "  path is: " + filePath);
            
        }
        else if (e instanceof SmbAuthException) 
        {
            // Access denied or access violation gives 54010015, otherwise 54010009; the Kerberos
            // comparison below reads the password parameter, and both of its branches behave the
            // same.
            SmbException smbException = (SmbAuthException)e;
            // smb authentication exception                   
            //match the error code
            int errorCode = 54010009;
            if(SmbException.NT_STATUS_ACCESS_DENIED /* STATUS_ACCESS_DENIED */ == smbException.getNtStatus() 
                || SmbException.NT_STATUS_ACCESS_VIOLATION /* STATUS_ACCESS_VIOLATION */ == smbException.getNtStatus()) 
            {
                errorCode = 54010015;
            }
            if (0 == password.compareTo("Kerberos Authentication")) 
            {
                FileSystemLog.writeDebugLog("SmbFileSystem.java", "saveFileToFolder",
                    "Authentication error occurs.", jobId);
                throw new FileException(errorCode, "Authentication error occurs.");
            }
            else 
            {
                FileSystemLog.writeDebugLog("SmbFileSystem.java", "saveFileToFolder",
                    "Authentication error occurs.", jobId);
                throw new FileException(errorCode, "Authentication error occurs.");
            }
        } 
        else if (e instanceof SmbException) 
        {
            SmbException e1 = (SmbException)e;
            // A missing target path on save gives 54010011; the log names the destination but the
            // thrown message does not.
            if(SmbException.NT_STATUS_OBJECT_PATH_NOT_FOUND /* STATUS_OBJECT_PATH_NOT_FOUND */ == e1.getNtStatus()) 
            {
                // the target folder does not exist
                FileSystemLog.writeErrorLog(54010011, 
                    "SmbFileSystem.java", "saveFileToFolder", "The target doesn't exist. " 
                    + "destination is " + filePath, jobId);
                throw new FileException(54010011, 
                    "The target doesn't exist.");
            }
            else if (e1.getRootCause() instanceof TransportException) 
            {
                // the server can not be reached
                FileSystemLog.writeErrorLog(54010026, 
                    "SmbFileSystem.java", "saveFileToFolder", "Can't connect the server. " +
                    "destination is " + filePath, jobId);
                throw new FileException(54010026, 
                    "Can't connect the server. ");
            }
            else if (e1.getRootCause() instanceof UnknownHostException) 
            {
                // the server host is unknown
                FileSystemLog.writeErrorLog(54010026, 
                    "SmbFileSystem.java", "saveFileToFolder", "Can't connect the server. " 
                    + "path is " + filePath, jobId);
                throw new FileException(54010026, 
                    "Can't connect the server.");
            }
            else 
            {
                //other smb error
                FileSystemLog.writeErrorLog(54010003, 
                    "SmbFileSystem.java", "saveFileToFolder", "smb error occurs when upload files."
                    + " destination is " + filePath + " " + e.getMessage(), jobId);
                // Generic SMB save errors log e.getMessage rather than e.toString, so this log
                // line does not include the exception class name.
                throw new FileException(54010003, 
                    "smb error occurs when upload files.");
                
            }
        } 
        else if (e instanceof IOException) 
        {
            // local io exception   
            FileSystemLog.writeErrorLog(54010003, 
                "SmbFileSystem.java", "saveFileToFolder", 
                "IOException occurs when save files to folders. "
                + "path is: " + filePath 
                + " detail reason: "  + e.toString(), jobId);
            // IOException is tested only after the SMB and URL branches, because SmbException and
            // MalformedURLException are IOException subclasses and would otherwise land here.
            // Local I/O failures share code 54010003 with generic SMB save errors, and unlike the
            // other branches, the detail reason also goes into the thrown message.
            throw new FileException(54010003, 
                "IOException occurs when save files to folders. "
                + "path is: " + filePath
                + " detail reason: "  + e.toString());
        } 
        else 
        {
            
            // Any other exception type also gets 54010003, so the code alone does not set it apart
            // from an I/O or SMB failure.
            String reason = e.toString();
            if (reason == null) 
            {
                reason = "UNKNOWN";
            }
            // other unknow exception
            FileSystemLog.writeErrorLog(54010003, 
                "SmbFileSystem.java", "saveFileToFolder", 
                "Error occurs when uploading folders."
                        + " path is " + filePath
                        + " and detail reason: " + reason, jobId);
            throw new FileException(54010003, 
                "Error occurs when uploading folders."
                        + " path is " + filePath);
        }
    }
  
    /**
     * Log and convert an exception raised while searching a folder.
     * 
     * @param e
     * @param path
     * @param jobId
     * @param keyword
     * @throws FileException
     */
    public static
    void handleSearch(
            Exception e,
            String path,
            String jobId,
            String keyword
    )
    throws FileException
    {
        // Search handling has neither a MalformedURLException nor a FileException branch, so both
        // reach the final else and become 54010008.
        if (e instanceof SmbAuthException) 
        {
            // Only NT_STATUS_ACCESS_DENIED selects 54010013; an access violation takes the
            // 54010009 branch, unlike in the other handlers.
            SmbException e1 = (SmbAuthException)e;
            //according to the errorcode to know auth is null or wrong
            if(e1.getNtStatus() == SmbException.NT_STATUS_ACCESS_DENIED /* STATUS_ACCESS_DENIED */)
            {
                FileSystemLog.writeDebugLog("SmbFileSystem.java", "searchFolder",
                        "no right to access folder: " + path, jobId);
                throw new FileException(54010013,
                        "no right to access folder: " + path);
            }
            else
            {
                FileSystemLog.writeDebugLog("SmbFileSystem.java", "searchFolder",
                        "Authentication error occurs.", jobId);
                // The thrown message includes the folder and keyword, while the log line holds
                // only fixed text.
                throw new FileException(54010009,    
                        "authentication error when search in folder: " + path
                        + "; keyword is: " + keyword);
            }         
        } 
        else if (e instanceof SmbException) 
        {
            // NO_SUCH_FILE is tested before any root-cause check, so an empty search result
            // returns normally whatever its root cause; after that, both not-found statuses map to
            // 54010011.
            SmbException e1 = (SmbException)e;
            // nothing found, not treated as an error
            if (SmbException.NT_STATUS_NO_SUCH_FILE /* STATUS_NO_SUCH_FILE */ == e1.getNtStatus())
            {
                return;
            }
            else if(SmbException.NT_STATUS_OBJECT_PATH_NOT_FOUND /* STATUS_OBJECT_PATH_NOT_FOUND */ == e1.getNtStatus() 
                || SmbException.NT_STATUS_OBJECT_NAME_NOT_FOUND /* STATUS_OBJECT_NAME_NOT_FOUND */ == e1.getNtStatus())
            {
                // the folder does not exist
                FileSystemLog.writeErrorLog(54010011,
                        "SmbFileSystem.java", "searchFolder",
                        "the folder does not exist. " 
                        + "path is " + path, jobId);
                throw new FileException(54010011,
                        "the folder does not exist. " 
                        + "path is " + path);
            }
            else if (e1.getRootCause() instanceof TransportException) 
            {
                // the server can not be reached
                FileSystemLog.writeErrorLog(54010026, 
                        "SmbFileSystem.java", "searchFolder", "Can't connect the server. " +
                        "path is " + path, jobId);
                throw new FileException(54010026, 
                        "Can't connect the server.");
            }
            else if (e1.getRootCause() instanceof UnknownHostException) 
            {
                // the server host is unknown
                FileSystemLog.writeErrorLog(54010026, 
                        "SmbFileSystem.java", "searchFolder", "Can't connect the server. " 
                        + "path is " + path, jobId);
                throw new FileException(54010026, 
                        "Can't connect the server.");
            }
            else
            {
               // Generic SMB search failures use 54010008, which getExcepionType classifies as
               // FAILED_TO_ACQUIRE_LIST, and both the log and the thrown message include the
               // keyword and the full e.toString detail.
               FileSystemLog.writeErrorLog(54010008,
                       "SmbFileSystem.java", "searchFolder", "search failed! folder is: " 
                       + path + "; keyword is: " + keyword + " detail: "+ e.toString(), jobId);
                throw new FileException(54010008, 
                       "search failed! folder is: " 
                       + path + "; keyword is: " + keyword + " detail: "+ e.toString());               
            }
        } else {
            // The final branch gives any non-SMB exception the same code and wording as the SMB
            // fallback, with UNKNOWN standing in for a null toString.
            String reason = e.toString();
            if (reason == null) 
            {
                reason = "UNKNOWN";
            }
            // other unknow exception
            FileSystemLog.writeErrorLog(54010008, 
                    "SmbFileSystem.java", "searchFolder", 
                      "search failed! folder is: "
                    + path + "; keyword is: " + keyword +
                    " detail: "+ reason, jobId);
            throw new FileException(54010008, 
                    "search failed! folder is: "
                    + path + "; keyword is: " + keyword +
                    " detail: "+ reason);
        }
    }
}
