/*
 * Carries a failure decoded from a native result string. errorCode holds one of the ERR_
 * categories below, subCode holds a Windows error number (nonzero marks a Windows error to the
 * mapper), and innerException holds the name of a runtime exception reported by the native side.
 * The constructor is package-private, so instances are created within this package, as
 * ToFolderJNI.checkError does.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofoldernative;

public class ToFolderJNIException extends Exception {

	
	private static final long serialVersionUID = 1616232825523093562L;
	
	public static final int ERR_OTHER = 0x0;

	public static final int ERR_WIN32 = 0x1;

	public static final int ERR_DIR_NOTEXISTS = 0x2;

	public static final int ERR_DIR_CREATE = 0x3;

	public static final int ERR_DIR_DELETE = 0x4;

	public static final int ERR_DIR_SUFFIXLIMIT = 0x5;

	public static final int ERR_DIR_COLLISION = 0x6;

	public static final int ERR_FILE_NOTEXISTS = 0x7;

	public static final int ERR_FILE_COPY = 0x8;

	public static final int ERR_FILE_DELETE = 0x9;

	public static final int ERR_FILE_SUFFIXLIMIT = 0xa;

	public static final int ERR_FILE_COLLISION = 0xb;
	
	private int errorCode;
	private int subCode;
	private String innerException;

	ToFolderJNIException(int errorCode, int subCode, String innerMessage, String innerException) {
		super(innerMessage);
		this.errorCode = errorCode;
		this.subCode = subCode;
		this.innerException = innerException;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getSubCode() {
		return subCode;
	}

	public String toString() {
		return "ToFolderJNIException [errorCode=" + errorCode + ", subCode=" + subCode + ", innerException="
				+ innerException + ", getMessage()=" + getMessage() + "]";
	}

	public String getInnerException() {
		return innerException;
	}
}
