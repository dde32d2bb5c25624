/*
 * Wraps a real UploadFtpClient that a PooledFtpClientFactory hands out, so pool users can treat it
 * as an ordinary client. Most operations forward unchanged to the wrapped client. logout, however,
 * hands this proxy back to the pool through returnTo, while doLogout logs the wrapped client out
 * for cases where the connection must not be reused. The login info given at construction is kept
 * as an Object and returned as is by getLoginInfo.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.io.File;
import java.util.List;

/**
 * FTP(SFTP)客户端代理类，用于客户端池中的客户端管理
 *
 *
 */
public class FtpClientProxy extends UploadFtpClient {

	/**
	 * 客户端池工厂
	 */
	private PooledFtpClientFactory clientPoolFactory;

	/**
	 * FTP(SFTP)客户端对象
	 */
	private UploadFtpClient uploadFtpClient;

	/**
	 * 客户端登录信息
	 */
	private Object loginInfo;

	/**
	 * FTP代理用与注销客户端
	 * @param clientPoolFactory
	 *            客户端池工厂
	 * @param uploadFtpClient
	 *            Real FTP(SFTP)客户端对象
	 * @param loginInfo
	 *            客户端登录信息
	 */
	public FtpClientProxy(PooledFtpClientFactory clientPoolFactory,
			UploadFtpClient uploadFtpClient, Object loginInfo) {
		// Each operation shown here forwards to uploadFtpClient, not to state inherited from
		// UploadFtpClient.
		super();
		this.clientPoolFactory = clientPoolFactory;
		this.uploadFtpClient = uploadFtpClient;
		this.loginInfo = loginInfo;
	}

	/**
	 * FTP注销方法，如ftp出现异常等原因需要直接注销ftp，调用该方法。
	 *
	 * @throws FtpException
	 */
	public void doLogout(String jobId) throws FtpException {
		// Calls the wrapped client's own logout and never returnTo, so the pool gets nothing back
		// on this path.
		this.uploadFtpClient.logout(jobId);
	}

	public void initialFtpClient() {
		this.uploadFtpClient.initialUploadFtpClient();
	}

	public void logout(String jobId) {
	    // Passes this proxy, not the wrapped client, to returnTo; this method makes no call on the
	    // wrapped client itself.
	    this.clientPoolFactory.returnTo(this, jobId);
	}


	public void changeWorkingDir(String jobId, String conName)
			throws FtpException {
		this.uploadFtpClient.changeWorkingDir(jobId, conName);
	}

	public boolean changeWorkingDir4IsBranch(String jobID, String path) {
		return uploadFtpClient.changeWorkingDir4IsBranch(jobID, path);
	}

	@Override
	protected void deleteFile(String jobID) throws FtpException {
		uploadFtpClient.deleteFile(jobID);
	}

	/**
	 * 获取真实的Ftp客户端
	 *
	 * @return the uploadFtpClient
	 */
	public UploadFtpClient getRealClient() {
		// Calls made straight on the returned client bypass the proxy, including the pool return
		// that logout performs.
		return uploadFtpClient;
	}

	@Override
	protected void doCheckReconnect(String jobID, String username)
			throws FtpException {
		uploadFtpClient.doCheckReconnect(jobID, username);
	}

	@Override
	protected void doUpload(File scannedFile, String targetDir,
			String fileName) throws FtpException {
		uploadFtpClient.doUpload(scannedFile, targetDir, fileName);
	}

	@Override
	protected boolean hasClientExist() {
		return uploadFtpClient.hasClientExist();
	}

	@Override
	protected boolean isExist(String targetDir, String checkTime)
			throws FtpException {
		return uploadFtpClient.isExist(targetDir, checkTime);
	}

	@Override
	protected boolean isUploadFileExist(String jobID, String fileName)
			throws FtpException {
		return uploadFtpClient.isUploadFileExist(jobID, fileName);
	}

	@Override
	protected MutexManager.Mutex createMutex(String key) {
		// Mutex creation belongs to the wrapped client, so the keys and the sharing rules are
		// whatever that client uses.
		return uploadFtpClient.createMutex(key);
	}

	@Override
	protected void mkdir(String path, String  jobID) throws FtpException {
		uploadFtpClient.mkdir(path, jobID);

	}

	@Override
	protected void rmdir(String jobID) throws FtpException {
		uploadFtpClient.rmdir(jobID);
	}

	/**
	 * Returns the constructor's object untouched; callers cast it to the login-info type they
	 * expect.
	 */
	public Object getLoginInfo() {
		return loginInfo;
	}

	@Override
	protected List listFolders(String source, String startPoint, String userName,
			PageInfo pageInfo, StartPoint sp) throws FtpException {
		// pageInfo passes through untouched, so any paging values the wrapped client writes into
		// it are visible to the caller.
		return uploadFtpClient.listFolders(source, startPoint, userName, pageInfo, sp);
	}

	@Override
	protected void searchFolders(String startpoint, String condition,
			String userName, String authMode, PageInfo pageInfo, List list, StartPoint sp)
			throws FtpException {
		uploadFtpClient.searchFolders(startpoint, condition, userName, authMode, pageInfo, list, sp);
	}

	public void initWorkingDir(String jobID) {
		uploadFtpClient.initWorkingDir(jobID);
	}
}
