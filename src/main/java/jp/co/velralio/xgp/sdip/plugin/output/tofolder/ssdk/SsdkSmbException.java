/*
 * Checked exception for general SMB failures that carries an NT status code; checkConn sorts it by
 * getRootCause and by that status.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.ssdk;

public class SsdkSmbException extends Exception {
    
	private int status;
	
	public SsdkSmbException(int ntStatus, String message){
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
