/*
 * Checked exception for FTP/SFTP failures that records the class and method where the failure
 * arose and a numeric code, which getErrorCode returns.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toftp;

public class FtpException extends Exception {
	private static final long serialVersionUID = 4097374055139575049L;

	// 出现异常的类名
	String source;

	// 出现异常的方法名
	String method;

	// 错误编号
	int errorCode;

	public FtpException(String source, String method, int errorCode,
			String message) {
		super(message);
		this.source = source;
		this.method = method;
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}
}
