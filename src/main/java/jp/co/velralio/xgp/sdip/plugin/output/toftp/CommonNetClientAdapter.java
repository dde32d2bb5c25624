/*
 * Adapts a Commons Net FTPClient to the UploadFtpClient base class: it logs in, changes
 * directories, checks whether names exist, creates folders, uploads and deletes files, and lists
 * or searches subfolders page by page. login stores the login info and option map, and
 * doCheckReconnect reuses them to log in again after logout has cleared the client, or when a NOOP
 * times out or finds the connection closed. Listing and searching share one PageInfo: entries
 * before the requested start are counted and skipped, collection stops once the page is full, and
 * the running count is written back. I/O and server failures become FtpException through
 * ExceptionHandler, usually with the server reply text. Folder hrefs are built from loginInfo, so
 * listing and searching need a successful login first.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

import org.apache.commons.net.SocketClient;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.ParserInitializationException;
import org.apache.commons.net.telnet.TelnetClient;

/**
 * Ftp typical client class
 *
 */
public class CommonNetClientAdapter extends UploadFtpClient {

    /**
     * the jakara commons Ftpclient
     */
    private FTPClient ftpc;

    /** ftp login information. */
    private FtpLoginInfo loginInfo;

    /** login options, reused when reconnecting */
    private Map option;

    /**
     * constructor
     * @param ftpc jakara commons Ftpclient
     */
    public CommonNetClientAdapter(FTPClient ftpc) {
        // Keeps the given client as the one every later command goes through, then applies the
        // default encoding and buffer size.
        this.ftpc = ftpc;
        initialFTPClient();

    }

    /**
     * Sets UTF-8 control encoding and a 6 * 1024 = 6144 byte buffer. Both the constructor and
     * doCheckReconnect call this when a client is created. login later replaces the encoding with
     * the "encoding" option when one is given.
     */
    private void initialFTPClient() {
        ((FTP) ftpc).setControlEncoding("UTF-8");
        ftpc.setBufferSize(6 * 1024);
    }

    /**
     * constructor
     */
    public CommonNetClientAdapter() {
        // Delegates to the main constructor with a fresh, unconnected client.
        this(new FTPClient());
    }

    /**
     * if the folder or file exist
     * @param tempName fileName or folderName
     * @param baseURL base url
     * @return true if exist
     * @throws FtpException ftpexception
     */
    protected boolean isExist(String tempName, String baseURL) throws FtpException {

        // A name counts as an existing folder if the server lets us enter it. The check then steps
        // back up one level so that later relative commands still run in the original directory.
        try {
            if (ftpc.changeWorkingDirectory(tempName)) {
                if (!ftpc.changeToParentDirectory()) {
                    // If stepping back fails, the working directory is left inside tempName.
                    // Relative paths would then resolve in the wrong place, so this is treated as
                    // an error rather than a plain "exists".
                    throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "isExist",
                            54030015, "Failed to change parent dir, "
                                    + ((FTP) ftpc).getReplyString(), baseURL);
                }
                return true;
            }
        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "isExist",
                    54030015, "Failed to change dir for get unique name, "
                            + e.toString(), baseURL);
        }

        // Not a folder, so the name is probed as a file by opening a RETR data stream on it.
        InputStream inputStream = null;

        try {
            inputStream = ftpc.retrieveFileStream(tempName);
        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "hasFileExist",
                    54030015, "Failed to get unique file name, " + e.toString(),
                    baseURL);
        }

        // A null stream means the server refused the retrieve, which this method counts as "does
        // not exist".
        if (null == inputStream) {
            return false;
        }

        // The stream must be closed and completePendingCommand called to read the transfer's final
        // reply. Otherwise that reply would still be waiting when the next command reads its own
        // reply.
        try {
            inputStream.close();
            ftpc.completePendingCommand();
        } catch (IOException e) {
            // Existence is already known at this point, so a cleanup failure is only logged and
            // true is still returned.
            ExceptionHandler.writeInfo("CommonNetClientAdapter", "hasFileExist", 54030015,
                    "Failed to close inputStream, " + e.toString(), baseURL);
        }

        return true;
    }

    /**
     * if the file exist
     * @param tempName fileName
     * @param baseURL base url
     * @return true if exist
     * @throws FtpException ftpexception
     */
    protected boolean isUploadFileExist(String tempName, String baseURL) throws FtpException {
        // Same RETR probe as the file half of isExist, without first trying the name as a
        // directory. A folder name therefore normally reports false here.
        InputStream is = null;

        try {
            is = ftpc.retrieveFileStream(tempName);
        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "hasFileExist",
                    54030015, "Failed to get unique file name, " + e.toString(),
                    baseURL);
        }

        if (null == is) {
            return false;
        }

        try {
            is.close();
            ftpc.completePendingCommand();
        } catch (IOException e) {
            ExceptionHandler.writeInfo("CommonNetClientAdapter", "hasFileExist", 54030015,
                    "Failed to close inputStream, " + e.toString(), baseURL);
        }
        return true;
    }

    /**
     * try to create the folder
     * @param tempName folderName
     * @param baseURL base url
     * @return true if created
     * @throws FtpException ftpexception
     */
    protected boolean hasFolderCreated(String tempName, String baseURL) throws FtpException {
        // Returns the MKD result as is: false when the server refuses, for example because the
        // name is taken. Only an I/O failure is raised as an exception.
        try {
            return ftpc.makeDirectory(tempName);
        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "hasFolderExist",
                    54030015, "Failed to get unique folder name, " + e.toString(),
                    baseURL);
        }
    }

    /**
     * init working directory
     * @param desDir work folder
     */
    public void initWorkingDir(String desDir) {
        // Only records the path in the inherited curPath. No command is sent to the server.
        curPath = desDir;
    }

    /**
     * if the connection expired, reconnect and login
     * @param desDir the dir will access
     * @param urlString url
     * @throws FtpException ftpexception
     */
    protected void doCheckReconnect(String desDir, String urlString) throws FtpException {
        // A null client means logout has run. A new client is built and logged in with the stored
        // info and options, which also moves it to the login working directory.
        if (ftpc == null) {
            ftpc = new FTPClient();
            initialFTPClient();
            login(loginInfo, urlString, option);
        } else {
            // The NOOP runs under a short 10 second read timeout so a dead connection is noticed
            // quickly. The configured timeout is restored only if the NOOP succeeds.
            try {
                ((SocketClient) ftpc).setSoTimeout(10000);
                ftpc.sendNoOp();
                ((SocketClient) ftpc).setSoTimeout(getConnectTimeOut());
            } catch (IOException e) {
                // A timeout or closed connection is treated as an expired session: log in again,
                // then return to desDir. When desDir is "", changeWorkingDir does nothing and the
                // login working directory stays current. Any other I/O error is fatal.
                if (e instanceof InterruptedIOException || e instanceof FTPConnectionClosedException) {
                    // time out
                    login(loginInfo, urlString, option);
                    changeWorkingDir(desDir, urlString);
                } else {
                    throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "doCheckReconnect",
                            54030013, "Failed to connect server, " + e.toString(), urlString);
                }
            }
        }
    }

    /**
     * list Folders from source dir
     * @param desDir target dir
     * @param targetFileid target file url
     * @param baseURL base url
     * @param startPointPar starting point param
     * @param startPoint starting point
     * @return the list of the folders
     * @throws FtpException ftpexception
     */

    protected List listFolders(String desDir, String targetFileid, String baseURL, PageInfo startPointPar,
            StartPoint startPoint) throws FtpException {
        // An empty desDir means a reconnect does not move away from the login directory. desDir
        // itself is only used below to build hrefs.
        doCheckReconnect("", baseURL);

        // Paging rules: the first startIndex directories are skipped, and maxCount of -1 means no
        // limit. Example with start 10 and max 5: entries 1–10 are counted and skipped, 11–15 are
        // added, and the 16th raises count to 16 and stops the loop.
        int startIndex = startPointPar.getReqStartPosi();
        int maxCount = startPointPar.getReqMaxItemCount();
        int count = 0;

        List beanList = new ArrayList();
        FTPListParseEngine engine = null;
        FTPFile[] ftpFile;
        try {
            // Lists the server's current working directory, so the caller must already be in the
            // folder described by desDir.
            engine = ftpc.initiateListParsing(".");

            for (; engine.hasNext();) {
                // Entries are taken one at a time so each can be filtered and counted on its own.
                ftpFile = engine.getNext(1);
                if (null != ftpFile[0]) {
                    if (isCommonDirectory(ftpFile[0])) {
                        if (count < startIndex) {
                            count++;
                            continue;
                        }
                        String title = ftpFile[0].getName();
                        ftpFile[0] = null;

                        String dirPath = getFolderHref(desDir, title);
                        String fileid = null;

                        // With a non-blank targetFileid, the id is targetFileid, then
                        // Constant.UUIDSPLIT, then the folder href. Otherwise the href alone is
                        // used.
                        if (null != targetFileid && !"".equals(targetFileid.trim())) {
                            fileid = new StringBuffer(targetFileid).append(Constant.UUIDSPLIT).append(dirPath)
                                    .toString();
                        } else {
                            fileid = dirPath;
                        }

                        // The full-page check comes after skipping and before adding. The one
                        // extra directory found is still counted, which tells the caller that more
                        // entries exist.
                        if (beanList.size() >= maxCount && maxCount != -1) {
                            count++;
                            break;
                        }
                        // The displayed path is made relative to startPoint, while the id keeps
                        // the full href.
                        String path = ToFtpUtil.getRelativePath(dirPath, startPoint, baseURL);
                        // add an entry to the list
                        beanList.add(ToFtpUtil.getMap4List(fileid, fileid, path, title, false));
                        count++;
                    }
                } else {
                    continue;
                }
            }

        } catch (ParserInitializationException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "listFolders",
                    54030007,
                    "ParserInitializationException:Failed to acquire subfolders listed under " + desDir + ", "
                            + e.toString(), baseURL);
        } catch (FTPConnectionClosedException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "listFolders",
                    54030007,
                    "FTPConnectionClosedException:Failed to acquire subfolders listed under " + desDir + ", "
                            + e.toString(), baseURL);
        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "listFolders",
                    54030007, "Failed to acquire subfolders listed under " + desDir + ", "
                            + e.toString(), baseURL);
        } finally {
            engine = null;
        }
        // Leaf status is filled in after the listing completes. Each check sends its own CWD and
        // LIST, so the server working directory ends up inside the last folder checked. The value
        // is stored as the string "true" or "false".
        for (int i = 0; i < beanList.size(); i++) {
            Map bean = (Map) beanList.get(i);
            String url = ToFtpUtil.getUrlFromTargetFolder((String) bean.get("value"));
            bean.put("isLeaf", String.valueOf(!judgeIsBranch(url, baseURL)));
        }
        // The count written back includes skipped entries and the overflow entry, not just the
        // entries returned.
        startPointPar.setCount(count);
        return beanList;
    }

    /**
     * search Folders from source dir
     * @param currentDir target dir
     * @param targetFileid target file url
     * @param increamentURL folder url
     * @param searchText search keyword
     * @param startPointPar starting point param
     * @param listFolderList the list of the folders
     * @param startPoint starting point
     * @throws FtpException ftpexception
     */
    protected void searchFolders(String currentDir, String targetFileid, String increamentURL, String searchText, PageInfo startPointPar,
            List listFolderList, StartPoint startPoint) throws FtpException {
        // Searches breadth first. searchPathList is a queue that starts with currentDir; doSearch
        // appends every subdirectory it sees, and the head is removed after it has been searched.
        doCheckReconnect("", increamentURL);
        List searchPathList = null;
        searchPathList = new ArrayList();
        searchPathList.add(currentDir);
        while (0 != searchPathList.size()) {
            // Queue entries are hrefs built by getFolderHref, so they are turned back into server
            // paths before the directory is entered.
            String tempPath = ToFtpUtil.getPath((String) searchPathList.get(0));
            doSearch(tempPath, targetFileid, increamentURL, searchText, startPointPar, listFolderList, searchPathList, startPoint);

            // The search stops once a match beyond the page has been counted, or continues until
            // the tree is done when maxCount is -1.
            if (startPointPar.getCount() > startPointPar.getReqStartPosi() + startPointPar.getReqMaxItemCount()
                    && -1 != startPointPar.getReqMaxItemCount()) {
                // Example with start 0 and max 20: the 21st match sets count to 21, and 21 > 0 +
                // 20 ends the whole search, leaving unvisited folders in the queue.
                return;
            }
            searchPathList.remove(0);
        }
    }

    /**
     * search Folders from source dir
     * @param currentDir target dir
     * @param targetFileid target file url
     * @param parentUrlString parent url
     * @param conditionKey search text
     * @param startPointPar starting point param
     * @param listFolderList the list of the folders
     * @param serachPathList the list of the paths
     * @param startPoint starting point
     * @throws FtpException ftpexception
     */
    private void doSearch(String currentDir, String targetFileid, String parentUrlString, String conditionKey,
            PageInfo startPointPar, List listFolderList, List serachPathList, StartPoint startPoint) throws FtpException {
        FTPListParseEngine ftpLPE = null;
        int startIndex = startPointPar.getReqStartPosi();
        int maxCount = startPointPar.getReqMaxItemCount();
        // The count is carried over from earlier directories through PageInfo, so skipping and the
        // page limit span the whole tree rather than one folder.
        int count = startPointPar.getCount();
        try {
            // Listing is relative to ".", so the search must first enter the directory being
            // scanned.
            changeWorkingDir(currentDir, parentUrlString);
            ftpLPE = ftpc.initiateListParsing(".");
            while (ftpLPE.hasNext()) {
                FTPFile[] files = ftpLPE.getNext(1);

                if (null != files[0]) {
                    if (isCommonDirectory(files[0])) {
                        String title = files[0].getName();
                        String tempPath = getFolderHref(currentDir, title);
                        // Every subdirectory is queued, whether or not its name matches, so the
                        // search descends through non-matching folders as well.
                        serachPathList.add(tempPath);
                        files[0] = null;

                        // Only names accepted by ToFtpUtil.matchKeyword count towards paging or go
                        // into the result.
                        if (ToFtpUtil.matchKeyword(title, conditionKey)) {
                            // Matches before the requested start are counted but not returned, as
                            // in listFolders.
                            if (count < startIndex) {
                                count++;
                                continue;
                            }
                            String id = null;
                            if (null != targetFileid && !"".equals(targetFileid.trim())) {
                                id = new StringBuffer(targetFileid).append(Constant.UUIDSPLIT).append(tempPath)
                                        .toString();
                            } else {
                                id = tempPath;
                            }
                            if (listFolderList.size() >= maxCount && maxCount != -1) {
                                count++;
                                // Break leaves only this directory; the caller's count check then
                                // ends the whole search.
                                break;
                            }
                            String path = ToFtpUtil.getRelativePath(tempPath, startPoint, parentUrlString);
                            // Search results use the relative path in the place where listFolders
                            // puts the bare folder name, and pass true where listFolders passes
                            // false.
                            listFolderList.add(ToFtpUtil.getMap4List(id, id, path, path, true));
                            count++;
                        }
                    }
                } else {
                    continue;
                }
            }

        } catch (ParserInitializationException e) {

            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "searchFolders",
                    54030007, "ParserInitializationException :Failed to search under " + currentDir
                            + ", " + e.toString(), parentUrlString);

        } catch (FTPConnectionClosedException e1) {

            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "searchFolders",
                    54030007, "FTPConnectionClosedException :Failed to search under " + currentDir
                            + ", " + e1.toString(), parentUrlString);

        } catch (IOException e2) {

            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "searchFolders",
                    54030007, "Failed to search under " + currentDir + ", " + e2.toString(),
                    parentUrlString);

        } finally {
            ftpLPE = null;
        }
        // Saves the updated count so the next doSearch call and the stop check in searchFolders
        // both see it.
        startPointPar.setCount(count);
    }

    /**
     * login to ftp server
     * @param loginFtp login info
     * @param baseUrl baseurl
     * @param map optional parameters (isCheck, encoding)
     * @throws FtpException ftpexception
     */
    public void login(FtpLoginInfo loginFtp, String baseUrl, Map map) throws FtpException {
        String workingDir = null;
        boolean loginSuccess = false;

        boolean isCheck = false;
        String encoding = "UTF-8";
        // Options are read only when a map is given, and that map is kept for reconnects. Without
        // it, isCheck stays false and the encoding stays UTF-8.
        if (null != map) {
            this.option = map;
            isCheck = Boolean.valueOf(ToFtpUtil.getStringOptionalParam(map, "isCheck", String.valueOf(false)));
            encoding = ToFtpUtil.getStringOptionalParam(map, "encoding", "UTF-8");
        }

        ((FTP) ftpc).setControlEncoding(encoding);

        try {
            ((SocketClient) ftpc).setDefaultTimeout(getConnectTimeOut());
            // Both timeouts are set before connecting so they apply to this session. The data
            // timeout falls back to 30000 ms when the setting is absent.
            ftpc.setDataTimeout((int) PluginConfiguration.getLong("toFtp.connectTimeOut", 30000L));
            ((TelnetClient) ftpc).setReaderThread(false);

            ((SocketClient) ftpc).connect(loginFtp.getHost(), loginFtp.getPort());

            // try to login
            ftpc.login(loginFtp.getUserName(), loginFtp.getPassword());

            // Success is judged from the reply code of the login exchange, not from the return
            // value of login.
            int resultCode = ((FTP) ftpc).getReplyCode();

            // Any reply that is not a 2xx completion is a failure.
            if (!FTPReply.isPositiveCompletion(resultCode)) {
                // With isCheck, failures are reported in more detail. 530 (FTP "not logged in") is
                // reported with the user name. A 500 reply or a blank user name gives "User name
                // is blank". Any other reply passes the server text through with a separate code.
                if (isCheck) {
                    if (530 == resultCode) {
                        throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "login",
                                54030029, "User name is " + loginFtp.getUserName(), baseUrl);

                    } else if (500 == resultCode || loginFtp.getUserName().equals("")) {
                        throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "login",
                                54030029, "User name is blank", baseUrl);

                    } else {
                        throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "login",
                                54030030, ((FTP) ftpc).getReplyString(), baseUrl);
                    }
                }
                // Without isCheck, every login failure maps to one generic error carrying the
                // server reply.
                throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "login",
                        54030003, "Failed to login server, " + ((FTP) ftpc).getReplyString(),
                        baseUrl);
            }

            // Login info is saved only after the server accepts it, so reconnects reuse the last
            // credentials that worked.
            this.loginInfo = loginFtp;

            // set Binary Type
            ((FTP) ftpc).type(FTP.BINARY_FILE_TYPE);

            ((FTP) ftpc).sendCommand("CLNT", "RICOH");
            ((FTP) ftpc).sendCommand("OPTS", "UTF8 ON");


            // passive mode on the embedded ssdk platform, active mode otherwise
            boolean sdktype = false;
            // Passive mode is used only when the system property xgp.embedded.sdk.type equals
            // "ssdk"; in every other case, including when it is unset, active mode is used.
            if ("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))) {
                sdktype = true;
            }
            if (sdktype) {
                ftpc.enterLocalPassiveMode();
            } else {
                ftpc.enterLocalActiveMode();
            }

            // Both the inherited curPath and the server session start at the working directory
            // from the login info.
            curPath = loginFtp.getWorkingDir();
            workingDir = curPath;

            // The isCheck variant reports the raw server reply, where changeWorkingDir uses its
            // own messages.
            if (isCheck) {
                changeWorkingDir4CheckConnection(workingDir, baseUrl);
            } else {
                changeWorkingDir(workingDir, baseUrl);
            }

            // Set last, so any exception thrown above leaves it false.
            loginSuccess = true;

        } catch (ConnectException e) {
            // Connection refusals and unknown hosts get a message that names the host; other I/O
            // errors and bad arguments get their own messages under the same code.
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "login",
                    54030013, "Failed to connect " + loginFtp.getHost()
                            + " for invalid host or port, " + e.toString(), baseUrl);
        } catch (UnknownHostException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "login",
                    54030013, "Failed to connect " + loginFtp.getHost()
                            + " for invalid host or port, " + e.toString(), baseUrl);
        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "login", 54030013,
                    "Failed to connect server for I/O error, " + e.toString(), baseUrl);
        } catch (IllegalArgumentException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "login", 54030013,
                    e.toString(), baseUrl);
        } finally {
            // Any failed login, thrown FtpException included, disconnects and sets ftpc to null.
            // The next doCheckReconnect therefore starts from a new client.
            if (!loginSuccess) {
                logout(baseUrl);
            }
        }
    }

    /**
     * get connect timeout from the propertie file
     * @return connect timeout
     */
    private int getConnectTimeOut() {
        // Reads the timeout in milliseconds from configuration. A value that fails to parse, or is
        // zero or negative, becomes 300 * 1000 = 300000 ms. For example, "0" gives 300000.
        int time = 0;
        try {
            time = Integer.parseInt(PluginConfiguration.getString("toFtp.connectTimeOut"));
        } catch (NumberFormatException e) {
            time = 300 * 1000;
        }
        if (time <= 0) {
            time = 300 * 1000;
        }
        return time;
    }

    /**
     * ftpclient is exist
     * @return true if exist
     */
    protected boolean hasClientExist() {
        // False after logout, which also runs when a login fails.
        return null != ftpc;
    }

    /**
     * logout from ftp server
     */
    public void logout(String baseUrl) {

        // QUIT and disconnect are tried separately, so the socket is still closed when QUIT fails.
        // Both failures are only logged at debug level.
        if (null != ftpc) {
            try {
                ftpc.logout();
            } catch (Exception e) {
                ExceptionHandler.writeDebug("CommonNetClientAdapter", "logout", 54030005, 0,
                        "Failed to logout, " + e.toString(), baseUrl);
            }
            try {
                ftpc.disconnect();
            } catch (Exception e) {
                ExceptionHandler.writeDebug("CommonNetClientAdapter", "logout", 54030005, 0,
                        "Failed to disconnect, " + e.toString(), baseUrl);
            }
        }
        // The client is always dropped, which is the signal doCheckReconnect uses to build a new
        // one.
        ftpc = null;
    }

    /**
     * change work folder to ftp server
     * @param desDir folder name need changed to
     * @param baseURL base url
     * @throws FtpException ftpexception
     */
    public void changeWorkingDir(String desDir, String baseURL) throws FtpException {
        try {
            // A blank path leaves the current directory unchanged, and this counts as success.
            if ("".equals(desDir.trim())) {
                return;
            }

            if (ftpc.changeWorkingDirectory(desDir)) {

            } else {

                // Reply 550 is the FTP "file unavailable" reply, reported as a missing folder or
                // one without access. Other refusals get a generic message.
                if (((FTP) ftpc).getReplyCode() == 550) {
                    throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "changeWorkingDir",
                            54030013, "Requested path " + desDir + " is unavailable for "
                                    + "unexisting or having not authority, " + ((FTP) ftpc).getReplyString(),
                            baseURL);
                }
                throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "changeWorkingDir",
                        54030013, "Requested path " + desDir + " is unavailable for unknow error."
                                , baseURL);
            }

        } catch (IOException e) {
            // I/O failures use a separate error code from refusals by the server.
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "setWorkingDir",
                    54030016, "Requested path " + desDir + " is unavailable for I/O error, "
                            + e.toString(), baseURL);
        }
    }

    /**
     * change work folder to ftp server
     * @param desDir folder name need changed to
     * @param baseURL base url
     * @return true if success
     */
    public boolean changeWorkingDir4IsBranch(String desDir, String baseURL){
        // Boolean version used by judgeIsBranch: a blank path counts as success, and a refusal or
        // any exception returns false instead of throwing.
        try {
            if ("".equals(desDir.trim())) {
                return true;
            }

            if (ftpc.changeWorkingDirectory(desDir)) {
                return true;

            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * delete the file
     * @param srcPath filename
     * @throws FtpException ftpexception
     */
    protected void deleteFile(String srcPath) throws FtpException {
        // The server's true/false result is not checked, so only an I/O failure is reported.
        try {
            ftpc.deleteFile(srcPath);
        } catch (IOException e) {
            throw ExceptionHandler.ftpException("CommonNetClientAdapter", "this.channel.rm(pathname);",
                    54030007, "Failed to remove file, " + e.toString());
        }
    }

    /**
     * delete the folder
     * @param pathname folder url
     * @throws FtpException ftpexception
     */
    protected void rmdir(String pathname) throws FtpException {
        try {
            // As with deleteFile, a refused RMD is not reported; only I/O failures throw.
            ftpc.removeDirectory(pathname);
        } catch (IOException e) {
            throw ExceptionHandler.ftpException("CommonNetClientAdapter", "rmdir", 54030007,
                    "Failed to remove folder, " + e.toString());
        }
    }

    /**
     * do upload the file to ftp server
     * @param file file need upload
     * @param desPath target folder url
     * @param baseURL base url
     * @throws FtpException ftpexception
     */
    protected void doUpload(File file, String desPath, String baseURL) throws FtpException {
        // putResult stays false until storeFile succeeds, which drives both the cleanup and the
        // final outcome below.
        boolean putResult = false;
        FileInputStream fis = null;
        try {
            ftpc.setFileType(FTP.BINARY_FILE_TYPE);

            fis = new FileInputStream(file);

            // desPath is resolved by the server, relative to its current working directory unless
            // it is absolute.
            putResult = ftpc.storeFile(desPath, fis);

        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "doUpload",
                    54030006, "Failed to use put command to deliver file, "
                            + e.toString(), baseURL);
        } finally {
            // On failure or exception, the possibly partial remote file is deleted, and any error
            // from that delete is ignored.
            if (!putResult) {
                try {
                    ftpc.deleteFile(desPath);
                } catch (IOException e) {

                }
            }

            // The local stream is closed in every case; a close failure is only logged.
            try {
                fis.close();
            } catch (Exception e) {
                ExceptionHandler.writeDebug("CommonNetClientAdapter", "doUpload", 0, 0,
                        "Failed to close FileInputStream.", baseURL);
            }
        }
        if (putResult) {
            return;
        }
        // Reached only when storeFile returned false without an exception. The server reply
        // explains the refusal.
        throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "doUpload",
                54030006, "Failed to deliver file, " + ((FTP) ftpc).getReplyString(),
                baseURL);
    }

    /**
     * create the folder
     * @param dir target folder url
     * @param url base url
     * @throws FtpException ftpexception
     */
    protected void mkdir(String dir, String url) throws FtpException {
        int replyCode = 0;
        boolean mkdirResult = false;

        try {
            // An I/O failure and a refusal by the server use different error codes, and the
            // refusal includes the folder name and the reply.
            mkdirResult = ftpc.makeDirectory(dir);
        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "mkdir",
                    54030015, "Failed to create folder for I/O error, "
                            + e.toString(), url);
        }
        if (mkdirResult) {
            return;
        }
        throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "mkdir",
                54030002, "Failed to create subfolder " + dir + ", "
                        + ((FTP) ftpc).getReplyString(), url);
    }

    /**
     * create the mutex by name
     * @param nameString mutex name
     * @return mutex
     */
    protected MutexManager.Mutex createMutex(String nameString) {
        // Prefixes the name with "FTP:" before asking the shared MutexManager instance, so "a"
        // becomes the key "FTP:a".
        return MutexManager.getInstance().createMutex("FTP:" + nameString);
    }

    /**
     * filter item name
     * @param pathname path name
     * @return pathname
     */
    public String itemNamefilter(String pathname) {
        // Strips a leading "./" that some listings add. For example, "./docs" becomes "docs", and
        // "docs" is returned as is.
        if (pathname.startsWith("./")) {
            return pathname.substring(2);
        } else {
            return pathname;
        }
    }

    /**
     * judge if the folder has sub folker
     * @param url folder url
     * @param baseURL base url
     * @return if this is a branch
     * @throws FtpException ftpexception
     */
    private boolean judgeIsBranch(String url, String baseURL) throws FtpException {
        // A folder is a branch when it holds at least one subdirectory other than "." and "..".
        boolean isBranch = false;

        // A folder that cannot be entered is reported as a leaf rather than as an error.
        boolean isChange = changeWorkingDir4IsBranch(ToFtpUtil.getPath(url), baseURL);
        if (!isChange){return isBranch;}

        FTPListParseEngine engine = null;
        FTPFile[] fileList;
        try {
            engine = ftpc.initiateListParsing(".");
            while (engine.hasNext()) {
                // a null entry ends the check
                fileList = engine.getNext(1);
                // A null entry stops the scan, and the result so far (false) is kept.
                if (null != fileList[0]) {
                    if (isCommonDirectory(fileList[0])) {
                        isBranch = true;
                        fileList[0] = null;
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (ParserInitializationException e) {
            // Listing failures are only logged, so the folder is reported as a leaf instead of
            // failing the whole listing.
            ExceptionHandler.writeError("CommonNetClientAdapter", "judgeIsBranch", 54030007,
                    "ParserInitializationException:Failed to cheack branch under " + url + ", " + e.toString(), baseURL);
        } catch (FTPConnectionClosedException e1) {
            ExceptionHandler.writeError("CommonNetClientAdapter", "judgeIsBranch", 54030007,
                    "FTPConnectionClosedException:Failed to cheack branch under " + url + ", " + e1.toString(), baseURL);
        } catch (IOException e2) {
            ExceptionHandler.writeError("CommonNetClientAdapter", "judgeIsBranch", 54030007,
                    "IOException:Failed to cheack branch under " + url + ", " + e2.toString(), baseURL);
        } catch (Exception e) {
            ExceptionHandler.writeError("CommonNetClientAdapter", "judgeIsBranch", 54030007,
                    "Exception:Failed to cheack branch under " + url + ", " + e.toString(), baseURL);
        } finally {
            engine = null;
            fileList = null;
        }

        return isBranch;
    }

    /**
     * create the folder url
     * @param path target folder path
     * @param folderName folder name
     * @return url string
     */
    private String getFolderHref(String path, String folderName) {
        // The root "/" is treated as an empty path, so a folder "a" at the root becomes the login
        // URL followed by "a".
        if (path.equals("/")) {
            path = "";
        }
        return ToFtpUtil.appendPath(ToFtpUtil.appendPath(loginInfo.getURLWithoutPath(), path), folderName);
    }

    /**
     * return if this is a normal dir
     * @param f file need check
     * @return if this is a normal dir
     */
    private boolean isCommonDirectory(FTPFile f) {
        // Some servers list "." and ".." as directories; leaving them out keeps listings, searches
        // and branch checks from looping on them.
        return f.isDirectory() && (!f.getName().equals(".")) && (!f.getName().equals(".."));
    }

    /**
     * Used only by login when isCheck is set. Any refusal or I/O error becomes a check failure
     * carrying the raw reply or exception text.
     */
    private void changeWorkingDir4CheckConnection(String desDir, String url) throws FtpException {
        try {
            if ("".equals(desDir.trim())) {
                return;
            }
            if (ftpc.changeWorkingDirectory(desDir)) {
            } else {
                throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "checkWorkingDir",
                        54030030, ((FTP) ftpc).getReplyString(), url);
            }
        } catch (IOException e) {
            throw ExceptionHandler.ftpExceptionAndError("CommonNetClientAdapter", "checkWorkingDir",
                    54030030, e.toString(), url);
        }
    }
}
