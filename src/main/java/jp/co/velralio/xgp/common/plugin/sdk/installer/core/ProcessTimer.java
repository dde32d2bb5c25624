package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

import java.util.TimerTask;

/**
 * This class forces a process to finish at a time out.
 * 
 */
class ProcessTimer extends TimerTask {

	private Logger logger = Logger.getInstance();
	private String methodName = null;
	private Process process = null;

	/**
	 * Initialize this class.
	 * 
	 * @param methodName A method name.
	 * @param process A process.
	 */
	ProcessTimer(String methodName, Process process) {

		this.methodName = methodName;
		this.process = process;
	}

	/**
	 * This method is executed at the time out.
	 */
	public void run() {

		// destroy asks the process to end but does not wait for it to end; the caller still has to
		// handle the process exit status.
		process.destroy();

		// The key is the method name, so the entry reads "method: Process time out".
		logger.writeLog(methodName, "Process time out");
	}
}
