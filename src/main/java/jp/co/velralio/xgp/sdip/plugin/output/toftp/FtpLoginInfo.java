/*
 * Holds one FTP login's settings: host and port parsed from the target-folder URL, plus user name,
 * password, auth type and job ID. Both constructors go through initLoginInfo, which sets the job
 * ID before the target folder because URL parsing receives the job ID. equals and hashCode cover
 * only host, port, user name, password and auth type, so two infos that differ only in target
 * folder or job ID compare equal.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

import java.net.URL;

public class FtpLoginInfo {
	// Host
	private String host = "";

	// Port
	private int port = Constant.FTP_DEFAULT_PORT;

	// 用户名
	private String userName = "";

	// 密码
	private String password = "";

	// 输送目标文件夹
	private String targetFolder = "";

	// Job ID
	private String jobID = ""; //$NON-NLS-1$

	// 用户认证方式
	private String authType = Constant.PROXY_USER;

	public FtpLoginInfo() throws FtpException {
		// Empty strings make setTargetFolder skip parsing, so host stays "", port stays 21 and
		// auth type stays PROXY_USER.
		this.initLoginInfo("", "", "", "", "");
	}

	public FtpLoginInfo(String targetFolder, String userName, String password,
			String authType, String jobID) throws FtpException {
		this.initLoginInfo(targetFolder, userName, password, authType, jobID);
	}

	private void initLoginInfo(String targetFolder, String userName,
			String password, String authType, String jobID) throws FtpException {

		this.setJobID(jobID);
		// 解析输送目标，设置host和port属性
		this.setTargetFolder(targetFolder);

		// 设置用户名
		this.setUserName(userName);

		// 设置密码
		this.setPassword(password);

		// 设置的认证方式
		this.setAuthType(authType);
	}

	/**
	 * 获取主机
	 * 
	 * @return
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 设置主机
	 * 
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 获取不带路径的URL
	 * 
	 * @return url
	 */
	public String getURLWithoutPath() {
		// The scheme prefix is always ftp, whatever the auth type; with host "" the result has
		// nothing between the slashes and the colon.
		return new StringBuffer().append("ftp://").append(this.getHost())
				.append(":").append(this.getPort()).toString();
	}

	/**
	 * 获取端口
	 * 
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 设置端口
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		// Only 0 to 65535 is accepted. Any other value, including the -1 that URL.getPort returns
		// when the URL has no explicit port, is ignored and the previous port kept.
		if (port > -1 && port < 65536) {
			this.port = port;
		}
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 设置用户名
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		// A null user name is ignored, so the field keeps its earlier value, "" at first.
		if (userName != null) {
			this.userName = userName;
		}
	}

	/**
	 * 设置认证方式
	 * 
	 * @param authType
	 */
	public void setAuthType(String authType) {
		if (authType != null) {
			this.authType = authType;
		}
	}

	/**
	 * 获取认证方式
	 * 
	 * @return 认证方式
	 */
	public String getAuthType() {
		return authType;
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置密码
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		// The check looks at userName, not at the argument, so a null password is stored as given.
		if (this.userName != null) {
			this.password = password;
		}
	}

	/**
	 * 获取输送目标文件夹
	 * 
	 * @return
	 */
	public String getWorkingDir() {
		// Recomputed on each call from the full stored target-folder string, not from host or
		// port.
		return ToFtpUtil.getPath(targetFolder);
	}

	/**
	 * 设置输送目标Url
	 * 
	 * @param targetFolder
	 */
	public void setTargetFolder(String targetFolder) throws FtpException {
		// A null or blank argument leaves folder, host and port unchanged. For a URL with host srv
		// and explicit port 2121, host becomes srv and port 2121. Without an explicit port,
		// getPort gives -1, which setPort rejects, so the port stays 21 or its earlier value.
		if (null != targetFolder && !"".equals(targetFolder.trim())) { //$NON-NLS-1$
			this.targetFolder = targetFolder;
			// targetFolder is assigned before parsing, so if urlCreate throws, the folder is
			// already replaced while host and port keep their old values.
			URL url = ToFtpUtil.urlCreate(targetFolder, this.jobID);
			this.setHost(url.getHost());
			this.setPort(url.getPort());
		}
	}

	/**
	 * 获取 Job ID
	 * 
	 * @return Job ID
	 */
	public String getJobID() {
		return jobID;
	}

	/**
	 * 设置 Job ID
	 * 
	 * @param jobID
	 */
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	/**
	 * 重写equals方法，判断Host Port Username Password 认证方式是否相同
	 */
	public boolean equals(Object loginInfo) {
		if (null != loginInfo && loginInfo instanceof FtpLoginInfo) {
			FtpLoginInfo loginInfo1 = (FtpLoginInfo) loginInfo;
			return this.host.equals(loginInfo1.host)
					&& this.port == loginInfo1.port
					&& this.userName.equals(loginInfo1.userName)
					&& this.password.equals(loginInfo1.password)
					&& this.authType.equals(loginInfo1.authType);
		}

		return false;
	}

	/**
	 * 重写HashCode方法，根据链接类型Host Port Username Password 认证方式计算hash值
	 */
	public int hashCode() {
		// Example: host srv, port 21, user u, password p and auth proxyUser hash the string
		// ftp|srv|21|u|p|proxyUser|. It uses the same five fields as equals, so equal infos get
		// equal hashes.
		return new StringBuffer().append("ftp").append("|").append(this.host)
				.append("|").append(this.port).append("|")
				.append(this.userName).append("|").append(this.password)
				.append("|").append(this.authType).append("|").toString()
				.hashCode();
	}
}
