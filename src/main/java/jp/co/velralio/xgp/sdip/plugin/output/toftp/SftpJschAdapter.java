/*
 * Gives the upload plugin an SFTP client over JSch, used to log in, move around remote folders,
 * list and search folders page by page, upload files, and create or remove files and folders.
 * login picks a password or key-file ChannelFactory, which opens the session and the sftp channel.
 * It then either changes into the working folder or also lists it as a connection check, and logs
 * out again on any failure. Every other method works through the shared channel, so login must
 * succeed first. Listing, searching and the leaf checks also change the channel's remote working
 * folder.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

/**
 *  jsch客户端Sftp
 */
public class SftpJschAdapter extends UploadFtpClient {

    static {
        //ssdk環境では暗号プロバイダを追加しない
        if(!("ssdk".equals(System.getProperty("xgp.embedded.sdk.type"))))
        {
        	// Runs once, when the class loads; Security.addProvider appends the provider at the
        	// lowest priority and does nothing if one of that name is already installed.
        	java.security.Security.addProvider(new com.sun.crypto.provider.SunJCE());
        }
    }

    /**
     * Null before login and after logout; hasClientExist reports exactly this, and every remote
     * operation dereferences it.
     */
    private ChannelSftp channel;
    private SftpLoginInfo loginInfo;
    /**
     * Assigned inside ChannelFactory.createChannel, an inner class writing this outer field, and
     * disconnected by logout after the channel.
     */
    private Session session;

    /**
     * Sftp服务登陆
     * @param loginInfo
     * 相关信息
     * @param jobID
     * 作业ID
     * @param option
     * 选项
     * @throws FtpException
     * 异常
     */
    public void login(SftpLoginInfo loginInfo, String jobID, Map option) throws FtpException {
        // Stored before connecting because getHref reads getURLWithoutPath from it while listing
        // and searching.
        this.loginInfo = loginInfo;
    	ChannelFactory cf=null;

        // The match ignores case and a null type falls to the password branch; for key auth the
        // configured password is passed on as the key passphrase.
        if ("publicKey".equalsIgnoreCase(loginInfo.getAuthType())) {
        	cf = new PublicKeyChannelFactroy(loginInfo.getUserName(),loginInfo.getHost()
        			,loginInfo.getPort(),loginInfo.getPrivateKeyPath(),loginInfo.getPassword());
        } else {
        	cf = new PasswordChannelFactroy(loginInfo.getUserName(),loginInfo.getHost()
        			,loginInfo.getPort(),loginInfo.getPassword());
        }
        boolean isCheck = false;
        String fileNameEncoding = "UTF-8";
        // With no option map, the check mode stays off and file names use UTF-8; isCheck is true
        // only for the text "true" in any case.
        if (null != option) {
            isCheck = Boolean.valueOf(ToFtpUtil.getStringOptionalParam(option, "isCheck", "false"))
                    .booleanValue();
            fileNameEncoding = ToFtpUtil.getStringOptionalParam(option, "encoding", "UTF-8");
        }
        boolean isSuccess = false;
        // curPath is the base set by initWorkingDir, with the login working folder appended, so
        // initWorkingDir must run before login.
        curPath = ToFtpUtil.appendPath(curPath, loginInfo.getWorkingDir());
        try {
        	channel = cf.createChannel();
            // Set before any path is sent, so the cd or listing below already encodes names this
            // way.
            channel.setFilenameEncoding(fileNameEncoding);
            // Check mode also lists the folder, proving read access as well as reachability;
            // normal mode only changes into it.
            if(isCheck){
            	listFolder4CheckConnection(curPath, jobID);;
            } else {
            	changeWorkingDir(curPath, jobID);
            }
            isSuccess = true;
        } catch (JSchException e) {
            // In check mode every failure, whether connection or path, is reported under the one
            // check code; otherwise connection failures and path failures get different codes.
            if(isCheck){
                throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "login",
                        54030030, e.toString(), jobID);
            }else{
                throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "login",
                        54030013,
                        "Failed to connect server for invald host/port or error authentication, "
                        + e.toString(), jobID);
            }
        } catch (SftpException e) {
            if(isCheck){
            	throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "login",
                        54030030, e.toString(),
                        jobID);
            }else{
                throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "login",
                        54030028, e.toString(),
                        jobID);
            }
        } finally {
            // Covers every exit before isSuccess is set, including an FtpException from
            // changeWorkingDir or an unchecked exception, so a half-opened session is always
            // closed.
            if (!isSuccess) {
                logout(jobID);
            }
        }
    }

    /**
     * 是否客户端存在
     * @return 存在true ,否则 false;
     */
    protected boolean hasClientExist() {
        return (null != channel);
    }
    /**
     * 判断文件或文件夹是否存在
     * @param filePathToJudge
     * 待判断对象的路径
     * @param jobID
     * 作业ID
     * @return true 存在,false 不存在
     * @throws FtpException
     * 异常
     */
    protected boolean isExist(String filePathToJudge, String jobID) throws FtpException {
        // A path counts as a folder when cd into it succeeds. In that case the old folder is
        // restored and true is returned. Otherwise the path counts as a file when a download
        // stream can be opened on it, and that stream is closed unread.
        boolean isFolder = false;
        InputStream is = null;
        String curPath;
        try {
            // Read first because a successful cd below moves the channel, and this value is the
            // only way back.
            curPath = channel.pwd();
        } catch (SftpException e) {
            throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "isExist",
                    54030007, e.toString(), jobID);
        }
        try {
            channel.cd(filePathToJudge);
            isFolder = true;
        } catch (SftpException e) {
            isFolder = false;
        }
        if(isFolder){
            try {
            	// Restores the starting folder so later relative operations are not run from
            	// inside the probed folder.
            	channel.cd(curPath);
            	return isFolder;
            } catch (SftpException e) {
            	throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter",
                    "isExist", 54030015,
                    "Failed to change dir for get unique name, " + e.toString(), jobID);
            }
        }
        // Any SftpException, whether the file is missing or reading is refused, is taken as "does
        // not exist".
        try {
            is = channel.get(filePathToJudge);
        } catch (SftpException e) {
            return false;
        }
        if(null == is){
            return false;
        }
        // A failed close is only logged; the file was openable, so the result stays true.
        try{
            is.close();
        }catch(IOException e){
            ExceptionHandler.writeInfo("SftpJschAdapter", "hasFileExist",
                    54030015, "Failed to close inputStream, "
                            + e.toString(), jobID);
        }
        return true;
    }

    /**
     * 待上传文件是否存在
     * @param filePathToJudge
     * 待判断文件的路径
     * @param jobID
     * 作业ID
     * @return 存在true, 否则false
     * @throws FtpException
     * 异常
     */
    protected boolean isUploadFileExist(String filePathToJudge, String jobID)
            throws FtpException {
        // Only the stream probe of isExist, with no cd test, so a path is judged only on whether
        // it can be opened for reading.
        InputStream is = null;
        try {
            is = channel.get(filePathToJudge);
        } catch (SftpException e) {
            return false;
        }
        if(null == is){
            return false;
        }
        try{
            is.close();
        }catch(IOException e){
            ExceptionHandler.writeInfo("SftpJschAdapter", "hasFileExist",
                    54030015, "Failed to close inputStream, "
                            + e.toString(), jobID);
        }
        return true;
    }

    /**
     * 新文件夹可否创建
     * @param newFolderPath
     * 文件名
     * @param jobID
     * 作业ID
     * @return 可创建true, 否则false
     * @throws FtpException
     * 异常
     */
    protected boolean hasFolderCreated(String newFolderPath, String jobID)
            throws FtpException {
        // This creates the folder rather than only testing for it; any SftpException, such as an
        // existing folder or missing rights, gives false instead of an error.
        try {
            channel.mkdir(newFolderPath);
        } catch (SftpException e) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否重新连接
     * @param callerString
     * 调用处
     * @param jobID
     * 作业ID
     */
    protected void doCheckReconnect(String callerString, String jobID) {
        // Does nothing, so callers of this hook never get a reconnect for SFTP.
        return;
    }

    /**
     * 初始化工作目录
     * @param path
     * 路径
     */
    public void initWorkingDir(String path) {
        // Only sets the base path; login appends the configured working folder to it.
        curPath = path;
    }

    /**
     * 登出
     * @param jobID
     * 作业ID
     */
    public void logout(String jobID) {
        // Each close step has its own try, so a failure in quit still lets disconnect and the
        // session close run; failures are logged at debug level only.
        if (null != channel) {
            try {
                channel.quit();
            } catch (Exception e) {
                ExceptionHandler.writeDebug("SftpJschAdapter", "logout",
                        54030005,
                        0, "Failed to logout, " + e.toString()
                                , jobID);
            }
            try {
                channel.disconnect();
            } catch (Exception e) {
                ExceptionHandler.writeDebug("SftpJschAdapter", "logout",
                        54030005,
                        0, "Failed to disconnect, "
                                + e.toString(), jobID);
            }
        }

        if (null != session) {
            try {
            	session.disconnect();
            } catch (Exception e) {
                ExceptionHandler.writeDebug("SftpJschAdapter", "logout",
                        54030005,
                        0,
                        "Failed to disconnect session, " + e.toString(), jobID);
            }
        }

        // Clearing these makes hasClientExist false; a second call then finds no channel and only
        // tries the session again.
        channel = null;
        loginInfo = null;
    }

    /**
     * 获取路径列表
     * @param currentPath
     * 当前路径
     * @param configHref
     * 写在配置里的路径
     * @param jobID
     * 作业ID
     * @param tempPageInfo
     * 临时
     * @param startPoint
     * 起始
     * @return 列表
     * @throws FtpException
     * 异常
     */
    protected List listFolders(String currentPath, String configHref, String jobID,
            PageInfo tempPageInfo, StartPoint startPoint) throws FtpException {
        // Pages through the subfolders of the channel's current folder. Say start is 10, max is 5
        // and there are 20 folders: the first 10 are skipped, the next 5 are added, and the 16th
        // makes the count 16 and stops the loop. Since 16 exceeds 10+5, a further page exists;
        // with exactly 15 folders the count is 15.
        List listResult = new ArrayList();
        Vector fileList = null;
        //获取开始结束位置
        int startIndex = tempPageInfo.getReqStartPosi();
        int endIndex = tempPageInfo.getReqMaxItemCount();
        int currentIndex = 0;
        try {
            // Lists "." and not currentPath, so the caller must already be in that folder;
            // currentPath is only used to build hrefs.
            fileList = channel.ls(".");
            if(null == fileList){
                return listResult;
            }
            for (Iterator ite = fileList.iterator(); ite.hasNext();) {
                ChannelSftp.LsEntry se = (ChannelSftp.LsEntry) ite.next();
                // 判断是否文件夹
                if (judgeIsFolder(se)) {
                    // 当前标记开始位置
                    if (currentIndex < startIndex) {
                        currentIndex++;
                        continue;
                    }
                    // 文件名称
                    String fileName = se.getFilename();
                    // 文件路径
                    String href = getHref(currentPath, fileName);
                    // area FTP 配置的 文件链接
                    String hrefConf = null;
                    // A non-blank configured href is prefixed with Constant.UUIDSPLIT between it
                    // and the item href; a blank or null one leaves the plain href.
                    if(null != configHref && !"".equals(configHref.trim())){
                        hrefConf = new StringBuffer(configHref).append(Constant.UUIDSPLIT)
                                .append(href).toString();
                    }else{
                        hrefConf = href;
                    }
                    // 超过最大项目时候，退出并标记下一页开始的标记
                    if (listResult.size() >= endIndex && endIndex!=-1) {
                        currentIndex++;
                        break;
                    }
                    // 生成对象
                    Map map = ToFtpUtil.getMap4List(hrefConf, hrefConf, ToFtpUtil
                            .getRelativePath(href, startPoint, jobID), fileName, false);
                    listResult.add(map);
                    currentIndex++;
                }
            }
        } catch (SftpException e) {
            throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "listFolders",
                    54030007,
                    "Failed to acquire list under " + currentPath + " , " + e.toString(), jobID);
        } finally {
            if (fileList != null) {
                // Cleared in finally so the entry list is released on both normal and failing
                // paths.
                fileList.clear();
                fileList = null;
            }
        }
        // 判读是否叶子
        for (int i = 0; i < listResult.size(); i++) {
            Map map = (Map) listResult.get(i);
            String href = (String) map.get("value");
            String url = ToFtpUtil.getUrlFromTargetFolder(href);
            boolean isLeaf = !judgeIsBranch(url, jobID);
            map.put("isLeaf", String.valueOf(isLeaf));
        }
        // Skipped items, returned items, plus one when the loop stopped early at the page limit.
        tempPageInfo.setCount(currentIndex);
        return listResult;
    }

    /**
     * 搜索文件夹
     * @param currentPath
     * 当前路径
     * @param configHref
     * 配置文件里的路径
     * @param jobID
     * 作业ID
     * @param conValue
     * 内容
     * @param tempPageInfo
     * 临时
     * @param listResult
     * 结果列表
     * @param startPoint
     * 起始
     * @throws FtpException
     * 异常
     */
    protected void searchFolders(String currentPath, String configHref, String jobID,
            String conValue, PageInfo tempPageInfo, List listResult, StartPoint startPoint)
            throws FtpException {
        // 待检索列表
        List searchArray = new ArrayList();
        // Breadth-first walk: the queue starts with currentPath, doSearch appends every subfolder
        // it sees, and the head is removed only after it has been searched.
        searchArray.add(currentPath);
        while(0 != searchArray.size()){
            // Entries after the first are hrefs from getHref, so each one is converted by
            // ToFtpUtil.getPath before it is used as a remote path.
            String searchDir = (String)searchArray.get(0);
            doSearch(ToFtpUtil.getPath(searchDir), configHref, jobID, conValue, tempPageInfo,
                    listResult, searchArray, startPoint);
            // Stops once the count has passed start plus max, meaning doSearch met one match
            // beyond the page. With start 0 and max 5, the sixth match raises the count to 6 and
            // ends the walk; a max of -1 walks the whole tree.
            if(tempPageInfo.getCount() > tempPageInfo.getReqStartPosi() + tempPageInfo.getReqMaxItemCount()
                    && -1 != tempPageInfo.getReqMaxItemCount()){
                break;
            }
            searchArray.remove(0);
        }
    }

    private void doSearch(String currentPath, String configHref, String jobID,
            String conValue, PageInfo tempPageInfo, List listResult, List searchArray,
            StartPoint startPoint) throws FtpException {
        Vector fileList = null;
        //获取开始结束位置
        int startIndex = tempPageInfo.getReqStartPosi();
        int endIndex = tempPageInfo.getReqMaxItemCount();
        // The count carries over from earlier folders through tempPageInfo, so skipping and paging
        // span the whole walk.
        int currentIndex = tempPageInfo.getCount();
        try {
            // Needed because the listing below is of ".", the channel's current folder.
            changeWorkingDir(currentPath, jobID);
            fileList = channel.ls(".");
            if(null == fileList){
                return;
            }
            for (Iterator ite = fileList.iterator(); ite.hasNext();) {
                ChannelSftp.LsEntry se = (ChannelSftp.LsEntry) ite.next();
                // 判断是否文件夹
                if (judgeIsFolder(se)) {
                    // 文件名称
                    String fileName = se.getFilename();
                    // 文件路径
                    String href = getHref(currentPath, fileName);
                    // 追加到搜索
                    searchArray.add(href);
                    // 文件夹名称中是否包含检索内容
                    if (!ToFtpUtil.matchKeyword(fileName, conValue)) {
                        continue;
                    }
                    // 当前标记开始位置
                    if (currentIndex < startIndex) {
                        currentIndex++;
                        continue;
                    }
                    // area FTP 配置的文件链接
                    String hrefConf = null;
                    if(null != configHref && !"".equals(configHref.trim())){
                        hrefConf = new StringBuffer(configHref).append(Constant.UUIDSPLIT)
                                .append(href).toString();
                    }else{
                        hrefConf = href;
                    }
                    // 超过最大项目时候，退出并标记下一页开始的标记
                    if (listResult.size() >= endIndex && endIndex!=-1) {
                        currentIndex++;
                        break;
                    }
                    String shortHref = ToFtpUtil.getRelativePath(href, startPoint, jobID);
                    // Unlike listFolders, the relative path fills both name fields and the last
                    // flag is true.
                    Map map = ToFtpUtil.getMap4List(hrefConf, hrefConf, shortHref, shortHref, true);
                    listResult.add(map);
                    currentIndex++;
                }
            }
        } catch (SftpException e) {
            throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "listFolders",
                    54030007,
                    "Failed to acquire list under " + currentPath + " , " + e.toString(), jobID);
        } finally {
            if (fileList != null) {
                fileList.clear();
                fileList = null;
            }
        }
        // Written back so the next doSearch call and the stop test in searchFolders see the
        // running count.
        tempPageInfo.setCount(currentIndex);
    }

    /**
     * 设置当前路径
     * @param newDir
     * 路径
     * @param jobID
     * 作业ID
     * @throws FtpException
     * 异常
     */
    public void changeWorkingDir(String newDir, String jobID) throws FtpException {
        try {
            // A blank path leaves the channel where it is; newDir must not be null, since trim is
            // called on it.
            if ("".equals(newDir.trim())) {
                return;
            }
            channel.cd(newDir);
        } catch (SftpException e) {
            // A missing folder and missing rights both give this one error code and message.
            throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "setWorkingDir",
                    54030013,
                    new StringBuffer().append("Requested path ").append(newDir).append(
                    " is unavailable for unexisting ").append("or having not authority.").toString(), jobID);
        }
    }

    /**
     * 为了判断是否文件夹而设置的当前路径
     * @param newDir
     * 路径
     * @param jobID
     * 作业ID
     * @return 成功 true ,失败 false
     */
    public boolean changeWorkingDir4IsBranch(String newDir, String jobID) {
        try {
            // Blank counts as success without moving. Any exception, including unchecked ones,
            // gives false, so judgeIsBranch can treat a folder it cannot enter as a leaf.
            if ("".equals(newDir.trim())) {
                return true;
            }
            channel.cd(newDir);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 上传文件
     * @param from
     * 本地文件
     * @param to
     * 远端文件
     * @param jobID
     * 作业ID
     * @throws FtpException
     * 异常
     */
    protected void doUpload(File from, String to, String jobID) throws FtpException {
        InputStream sis = null;
        try {
            sis = new FileInputStream(from);
            // ChannelSftp.put writes the stream to the remote path in its default overwrite mode.
            channel.put(sis, to);
        } catch (SftpException e) {
            try {
                // Removes what may have been partly written; a failure of this removal is ignored
                // so the upload error is the one reported.
                channel.rm(to);
            }catch(SftpException ex){
               //do nothing
            }
            throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "doUpload",
                    54030006, "Failed to deliver file, " + e.toString(), jobID);
        } catch (FileNotFoundException e) {
            throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "doUpload",
                    54030006,
                    "Failed to deliver file for not founding file, " + e.toString(), jobID);
        } finally {
            try {
                // If the local file could not be opened, sis is still null here; the resulting
                // exception is caught and only logged at debug level.
                sis.close();
            } catch (Exception e) {
                ExceptionHandler.writeDebug("SftpJschAdapter", "doUpload",
                        54030005,
                        0, "Failed to close stream of file.",
                        jobID);
            }
        }
    }

    /**
     * 创建文件夹
     * @param pathname
     * 文件名
     * @param jobID
     * 作业ID
     * @throws FtpException
     * 异常
     */
    protected void mkdir(String pathname, String jobID) throws FtpException {
        try{
            // Unlike hasFolderCreated, a failure here is raised as an FtpException.
            channel.mkdir(pathname);
        }catch(SftpException e){
            throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter", "mkdir",
                    54030006, "Failed to create subfolder "
                    + pathname + ", " + e.toString(), jobID);
        }
    }
    /**
     * 判读是否文件夹
     * @param se
     * 文件对象
     * @return 文件夹 true , 否则 false
     */
    private boolean judgeIsFolder(ChannelSftp.LsEntry se){
        // Skips the "." and ".." entries that a listing includes, so they are never counted,
        // queued or paged.
        return se.getAttrs().isDir() && !".".equals(se.getFilename())
        && !"..".equals(se.getFilename());
    }

    /**
     * 是否分支节点
     * @param targetUrl
     * 文件夹路径
     * @param jobID
     * 作业ID
     * @return 分支true，叶子false
     */
    private boolean judgeIsBranch(String targetUrl, String jobID){
        boolean isBranch = false;
         Vector fileList = null;
        try {
            // Any exception after this point, such as a failed listing, returns the flag as it
            // stands, which is false unless a subfolder was already found.
            if (!changeWorkingDir4IsBranch(ToFtpUtil.getPath(targetUrl), jobID)) {
                return false;
            }
            fileList = channel.ls(".");
            if(null == fileList){
                return isBranch;
            }
            Iterator ite = fileList.iterator();
            while (ite.hasNext()) {
                ChannelSftp.LsEntry se = (ChannelSftp.LsEntry) ite.next();
                // 判断是否文件夹
                if (judgeIsFolder(se)) {
                    // The first subfolder settles the answer, so the rest of the listing is not
                    // examined.
                    isBranch = true;
                    se = null;
                    break;
                }
                se = null;
            }
        } catch (Exception e) {
            return isBranch;
        } finally {
            if (null != fileList) {
                fileList.clear();
                fileList = null;
            }
        }
       return isBranch;
    }

    /**
     * 获取连接
     * @param currentPath
     * 当前路径
     * @param fileName
     * 文件名称
     * @return 连接
     */
    private String getHref(String currentPath, String fileName) {
        // For the root, an empty path is used, so its children are built from the server URL base
        // and the name alone: "/" with "a" becomes appendPath(appendPath(base, ""), "a").
        if(currentPath.equals("/")){
            currentPath = "";
        }
        return ToFtpUtil.appendPath(ToFtpUtil.appendPath(loginInfo.getURLWithoutPath(),
                currentPath), fileName);
    }

    /**
     * 删除文件
     * @param pathname
     * 文件名
     * @throws FtpException
     * 异常
     */
    protected void deleteFile(String pathname) throws FtpException {
        try {
            this.channel.rm(pathname);
        } catch (SftpException e) {
            // Reported with ftpException and no job ID, unlike most methods here.
            throw ExceptionHandler.ftpException("SftpJschAdapter", "deleteFile",
                    54030007, "Failed to remove file, " + e.toString());
        }

    }

    /**
     * 删除文件夹
     * @param pathname
     * 文件名
     * @throws FtpException
     * 异常
     */
    protected void rmdir(String pathname) throws FtpException {
        try {
            this.channel.rmdir(pathname);
        } catch (SftpException e) {
            throw ExceptionHandler.ftpException("SftpJschAdapter", "this.channel.rm(pathname);",
                    54030007, "Failed to remove folder, "
                            + e.toString());
        }

    }

    protected MutexManager.Mutex createMutex(String loginInfo) {
        // The key is "SFTP:" followed by the argument, so the argument "x" yields "SFTP:x".
        String type = "SFTP";
        return MutexManager.getInstance().createMutex(
                type + ":" + loginInfo);
    }
    
    protected void listFolder4CheckConnection(String currentPath, String jobID)
            throws FtpException{
        Vector fileList = null;
        // Both cd and the listing must succeed; the entries are discarded, and the channel is left
        // in currentPath.
        try {
        	channel.cd(currentPath);
            fileList = this.channel.ls(".");
        } catch (SftpException e) {
            throw ExceptionHandler.ftpExceptionAndError("SftpJschAdapter",
                    "listFolder4CheckConnection", 54030030,
                    e.toString(), jobID);
        } finally {
            if (fileList != null) {
                fileList.clear();
            }
        }
    }
    /**
     * 基于密码连接工厂
     */
    class PasswordChannelFactroy  extends ChannelFactory{

    	/**
    	 * Handed back to JSch through getPassword of the UserInfo below.
    	 */
    	private String password="";

    	/**
    	 * 构造方法
    	 * @param user 用户名
    	 * @param host	ip地址
    	 * @param port 端口号
    	 * @param password 密码
    	 */
    	PasswordChannelFactroy(String user,String host,int port,String password){
    		super(user, host, port);
    		this.password = password;
    	}

		/**
		 * Adds no identity, so only password authentication is available.
		 */
		@Override
		void processJsch(JSch jsch) {

		}

		@Override
		UserInfo createUserInfo() {
            // Returns true from every prompt so JSch goes ahead with the values given, answers yes
            // to any yes/no question, and drops messages.
            UserInfo ui = new UserInfo(){
                public String getPassphrase(){
                	return null;
                }
                public String getPassword(){
                	return password;
                }
                public boolean promptPassword(String message){
                	return true;
                }
                public boolean promptPassphrase(String message){
                	return true;
                }
                public boolean promptYesNo(String message){
                	return true;
                }
                public void showMessage(String message){  }
            };
            return ui;
		}

    }

    /**
     * 基于公钥连接工厂
     */
    class PublicKeyChannelFactroy  extends ChannelFactory{


    	/**
    	 * Handed to JSch through getPassphrase to unlock the key file.
    	 */
    	private String passPhrase = "";

    	private String privateKeyPath = "";

    	/**
    	 * 构造方法
    	 * @param user 用户名
    	 * @param host ip地址
    	 * @param port 端口号
    	 * @param privateKeyPath 密钥文件路径
    	 * @param passPhrase 解密密码
    	 */
		PublicKeyChannelFactroy(String user,String host,int port
				,String privateKeyPath,String passPhrase){
			super(user, host, port);
			this.passPhrase = passPhrase;
			this.privateKeyPath = privateKeyPath;
		}

		@Override
		void processJsch(JSch jsch) {
	        try {
				// Must run before the session connects; a failure is only printed, so a bad key
				// path shows up later as an authentication failure from connect.
				jsch.addIdentity(privateKeyPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		UserInfo createUserInfo(){
			 // Same answers as the password factory, except the passphrase is supplied and no
			 // password is.
			 UserInfo ui = new UserInfo(){
	                public String getPassphrase(){
	                	return passPhrase;
	                }
	                public String getPassword(){
	                	return null;
	                }
	                public boolean promptPassword(String message){
	                	return true;
	                }
	                public boolean promptPassphrase(String message){
	                	return true;
	                }
	                public boolean promptYesNo(String message){
	                	return true;
	                }
	                public void showMessage(String message){  }
	            };
			return ui;
		}

    }

    /**
     * 连接工厂
     */
    private abstract class ChannelFactory {

    	protected String user;
    	protected String host;
    	protected int port;

    	/**
    	 * 构造方法
    	 * @param user 用户名
    	 * @param host ip地址
    	 * @param port 端口号
    	 */
    	ChannelFactory(String user,String host,int port){
        	this.user = user;
        	this.host = host;
        	this.port = port;
    	}

        /**
         * 连接超时设置
         * @return 超时时间
         */
    	private int getConnectTimeOut() {
    		// The value is taken in milliseconds. Text that is not a number, or is missing, falls
    		// back to 300000, and so does zero or a negative value: "abc" and "0" both give
    		// 300000, and "60000" stays 60000.
    		int timeOut = 0;
    		try{
    			timeOut = Integer.parseInt(PluginConfiguration.getString("toFtp.connectTimeOut"));
    		}catch(NumberFormatException e){
    			timeOut = 300000;
    		}
    		if(timeOut <= 0){
    			timeOut = 300000;
    		}

    		return timeOut;
    	}

    	/**
    	 * 创建客户端
    	 * @return 客户端
    	 * @throws JSchException Jsch异常
    	 */
    	ChannelSftp createChannel() throws JSchException{
            JSch jsch=new JSch();
            // Runs before getSession so any key identity is registered on this JSch object before
            // authenticating.
            processJsch(jsch);
            // 服务器主机密钥: 首次连接时记入本插件数据文件夹的known_hosts, 以后密钥改变则拒绝连接
            jsch.setKnownHosts(PluginConfiguration.getPluginDataDirPath("@ToFtp") + "known_hosts");
        	// Stored in the outer field so logout can close the session later.
        	session = jsch.getSession(user,host,port);
            session.setUserInfo(createUserInfo());
            // Known hosts store a non-default port as "[host]:port" and port 22 as the bare host;
            // a port of 2222 looks up "[host]:2222".
            HostKey[] knownKeys = jsch.getHostKeyRepository().getHostKey(port == 22 ? host : "[" + host + "]:" + port, null);
            // With no stored key, checking is off, so the first key is accepted and recorded; once
            // a key is stored, a different key makes connect fail.
            session.setConfig("StrictHostKeyChecking", (knownKeys == null || knownKeys.length == 0) ? "no" : "yes");
            // JSch uses this both for the connect and as the read timeout on the socket.
            session.setTimeout(getConnectTimeOut());
            session.connect();
            // Opened only after the session connects; this local variable shadows the outer
            // channel field, which login sets from the returned value.
            Channel channel = session.openChannel("sftp");
            channel.connect();
            return (ChannelSftp)channel;
    	}

    	/**
    	 * Jsch处理
    	 * @param jsch Jsch对象
    	 */
    	abstract void processJsch(JSch jsch);

    	/**
    	 * 创建用户信息
    	 * @return 用户信息
    	 */
    	abstract UserInfo createUserInfo();

    }
}
