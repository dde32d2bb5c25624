package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.Calendar;

/**
 * This class is to output a log file.
 * 
 */
class Logger {

	private static Logger logger = new Logger();
	private String logFilePath = null;

	// directory separator
	private static final String DIRECTORY_SEPARATOR = "/";
	// name of log file
	private static final String LOG_FILE_NAME = "pluginInstaller.log";
	/** separation character of the log message. **/
	private static final String LOG_SEPARATOR = "\t";
	/** Message separation character. **/
	private static final String LOG_SEPARATOR_MESSAGE = ": ";
	/**
	 * The platform line separator is used inside a message for the stack trace, while newLine ends
	 * each record; both give the same separator.
	 */
	private static String LINE_SEPARATOR = System.getProperty("line.separator");
	// character set
	private static String CHARSET = "UTF-8";

	/**
	 * Initialize this class.
	 */
	protected Logger() {

		String tempFilePath = null;
		File tempFile = null;
		String tempSystemProperties = System.getProperty("java.io.tmpdir");
		// Check whether the temporary folder exists or can be created
		tempFile = new File(tempSystemProperties);
		// If the temp directory can neither be found nor created, logFilePath stays null and every
		// write is silently dropped.
		if (tempFile.exists() || tempFile.mkdirs()) {
			tempFilePath = tempSystemProperties + DIRECTORY_SEPARATOR + LOG_FILE_NAME;
			this.logFilePath = tempFilePath;
		}
	}

	/**
	 * Output the log.
	 * 
	 * @param message Log message.
	 */
	synchronized void writeLog(String message) {

		if (message != null) {
			this.writeMessage(logFilePath, getDateTime().append(LOG_SEPARATOR).append(message).toString());
		} else {
			this.writeMessage(logFilePath, getDateTime().toString());
		}
	}

	/**
	 * Output the log.
	 * 
	 * @param message Log message.
	 * @param t throw the exception Object.
	 */
	synchronized void writeLog(String message, Throwable t) {

		if (t != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			if (message != null) {
				this.writeMessage(logFilePath, getDateTime().append(LOG_SEPARATOR).append(message).append(LINE_SEPARATOR).append(sw.toString()).toString());
			} else {
				this.writeMessage(logFilePath, getDateTime().append(LINE_SEPARATOR).append(sw.toString()).toString());
			}
		} else {
			this.writeLog(message);
		}
	}

	/**
	 * Output the log.
	 * 
	 * @param key Log key.
	 * @param value Log value.
	 */
	synchronized void writeLog(String key, String value) {

		String message = null;
		if (key != null && value != null) {
			message = key + LOG_SEPARATOR_MESSAGE + value;
		} else if (key == null && value != null) {
			message = value;
		} else if (key != null) {
			message = key;
		}
		writeLog(message);
	}

	/**
	 * Output the log.
	 * 
	 * @param key Log key.
	 * @param value Log value.
	 * @param t throw the exception Object.
	 */
	synchronized void writeLog(String key, String value, Throwable t) {

		String message = null;
		if (key != null && value != null) {
			message = key + LOG_SEPARATOR_MESSAGE + value;
		} else if (key == null && value != null) {
			message = value;
		} else if (key != null) {
			message = key;
		}
		writeLog(message, t);
	}

	/**
	 * Append a message to the log file, going through a temporary copy when the file exists.
	 * 
	 * @param filePath Log file path.
	 * @param message Log message.
	 */
	synchronized void writeMessage(String filePath, String message) {
		// Checks the field, yet the file actually written is the filePath argument; every caller
		// in this class passes the field.
		if (logFilePath == null) {
			return;
		}
		File file = new File(filePath);
		boolean isExists = false;
		String filePathTemp = filePath + "-temp";
		File fileTemp = new File(filePathTemp);
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		try {
			isExists = file.exists();
			if (isExists) {
				// The existing log is copied line by line into the "-temp" file, with the new
				// message appended at the end. Each message therefore rewrites the whole file, and
				// the cost grows with the log size.
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), CHARSET));
				bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePathTemp), CHARSET));

				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					bufferedWriter.write(line);
					bufferedWriter.newLine();
				}
			} else {
				bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), CHARSET));
			}
			bufferedWriter.write(message);
			bufferedWriter.newLine();
		} catch (FileNotFoundException fnfe) {
			// nop
		} catch (IOException ioe) {
			// nop
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
			} catch (IOException ioe) {
				// nop
			}
		}
		// The name is inverted: it becomes true when the backup copy failed. In that case the swap
		// is skipped and the "-temp" file is left behind.
		boolean copied = false;
		File fileOld;
		String filePathOld;
		filePathOld = filePath + "-old";
		// The file is swapped in the order backup, delete the original, rename temp, then drop the
		// backup. If the rename fails, the "-old" copy is kept so the previous contents survive.
		if (isExists) {
			try {
				this.copyFile(filePath, filePathOld);
			} catch (IOException ioe) {
				copied = true;
				// nop
			}
			if (copied == false) {
				fileOld = new File(filePathOld);
				if (file.delete()) {
					if (fileTemp.renameTo(file)) {
						fileOld.delete();
					}
				} else {
					fileOld.delete();
				}
			}
		}
	}

	/**
	 * Get an instance.
	 * 
	 * @return Return an instance.
	 */
	static Logger getInstance() {
		return logger;
	}

	/**
	 * Get a date and time string.
	 * 
	 * @return Return a date and time string.
	 */
	private StringBuffer getDateTime() {

		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added. The fields are not zero-padded, so 5 March
		// 09:04:07 in 2024 gives "2024-3-5T9:4:7".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);

		int houre = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		StringBuffer loggingDateTime = new StringBuffer(new Integer(year).toString());
		loggingDateTime.append("-").append(month).append("-");
		loggingDateTime.append(day);
		loggingDateTime.append("T").append(houre);
		loggingDateTime.append(":").append(minute);
		loggingDateTime.append(":").append(second);

		return loggingDateTime;
	}

	/**
	 * Copy the file.
	 * 
	 * @param in The copy source.
	 * @param out The copy destination.
	 * @throws IOException input-output exception.
	 */
	private void copyFile(String in, String out) throws IOException {
		File inFile = new File(in);
		File outFile = new File(out);
		// The input channel is opened before the try block. If the output cannot be opened, the
		// finally block still closes the input.
		FileChannel inChannel = new FileInputStream(inFile).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(outFile).getChannel();
			// A single transferTo call may move fewer bytes than requested, so for a large file
			// the copy can be partial.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null){
				inChannel.close();
			}
			if (outChannel != null){
				outChannel.close();
			}
		}
	}
}
