/*
 * Checked exception for SMB authentication failures that carries an NT status code beside the
 * message; checkConn handles it apart from SsdkSmbException.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

public class SsdkSmbAuthException extends Exception {
    
	private int status;
	
	public SsdkSmbAuthException(int ntStatus, String message){
		super(message);
		this.status = ntStatus;
	}
	
	public int getNtStatus(){
		return this.status;
	}
	
	public String toString(){
		return super.toString();
	}
	
	/**
	 * Returns the standard cause; the constructor sets none, so it is non-null only after
	 * initCause.
	 */
	public Throwable getRootCause(){
		return super.getCause();
	}
}
