/*
 * Copies data into a file named by path: one method re-encodes a character stream into the file as
 * UTF-8, and the other replaces the file with a Java-serialized object. Both methods print the
 * stack trace of a failure and rethrow it as a fatal PluginManagerException, and they close their
 * streams in finally blocks.
 */
package jp.co.velralio.xgp.sdip.plugin.manager.input.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;

import jp.co.velralio.xgp.common.util.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;
import jp.co.velralio.xgp.sdip.plugin.manager.input.ConfigurationKey;

public class FileDisposal {

	/**
	 * A null stream is only logged: no file is created and no exception is thrown.
	 */
	public void writeInputStreamToFile(InputStream is, String tempFileName) throws PluginManagerException {
		BufferedReader bufferedReader = null;
		BufferedWriter bufWriter = null;

		try {
			if (null != is) {
				// Because the stream is decoded and encoded again, the output is a copy of the
				// text rather than of the raw bytes. The caller's stream is closed in finally
				// through this reader.
				bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				bufWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(tempFileName), "UTF-8"));
				char[] buf = new char[1024];
				int count = -1;
				// The loop writes only count characters, so a final partial read of 300 characters
				// writes 300 and not 1024.
				while (-1 != (count = bufferedReader.read(buf, 0, buf.length))) {
					bufWriter.write(buf, 0, count);
				}
				// Closing here flushes the buffer, so a write failure at flush becomes an
				// IOException that is rethrown; the second close in finally then does nothing.
				bufWriter.close();

			} else {
				String msg1 = "InputStream ls null ,couldnt write file=" + tempFileName;
				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
						"FileDisposal.java",
						"writeInputStreamToFile()",
						52000010,
						0,
						msg1);
			}
		} catch (IOException e) {
			e.printStackTrace();

			String msg = "writeInputStreamToFile() IOException exception ";
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"FileDisposal.java",
					"writeInputStreamToFile()",
					52000010,
					0,
					msg);
			// This message omits the cause. Non-IO failures fall through to the next catch, which
			// includes getMessage().
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, msg,
					ConfigurationKey.COMPONENT_ID,
					0,
					0);
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "writeInputStreamToFile()　exception=" + e.getMessage();
			SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
					"FileDisposal.java",
					"writeInputStreamToFile()",
					52000010,
					0,
					msg);
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, msg,
					ConfigurationKey.COMPONENT_ID,
					0,
					0);
		} finally {
			// Close failures are only logged, so they cannot replace an exception already thrown
			// from a catch block.
			try {
				if (null != bufferedReader) {
					bufferedReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
						"FileDisposal.java",
						"writeInputStreamToFile()",
						52000010,
						0,
						"bufferedReader.close() IOException in writeInputStreamToFile()");
			}
			try {
				if (null != bufWriter) {
					// On the normal path the writer is already closed above; a failure here is
					// logged but not thrown.
					bufWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

				SystemLog.writeError("", ConfigurationKey.COMPONENT_ID,
						"FileDisposal.java",
						"writeInputStreamToFile()",
						52000010,
						0,
						"bufWriter.close() IOException in writeInputStreamToFile()");
			}
		}

	}

	/**
	 * The object must be Serializable, otherwise writeObject fails and the failure becomes a
	 * PluginManagerException.
	 */
	public void writeObjectToFile(Object jobTicket, String tempFileName) throws PluginManagerException {
		ObjectOutputStream oos = null;
		try {
			File file = null;
			// Any failure while deleting the old file is only debug-logged. The FileOutputStream
			// below truncates an existing file anyway.
			try {
				file = new File(tempFileName);
				if (file.exists()) {
					file.delete();
				}

			} catch (Exception e) {
				String msg1 = "new File or file.exists() or file.delete() exception:"
						+ e.getMessage();
				SystemLog.writeDebug("", ConfigurationKey.COMPONENT_ID,
						"FileDisposal.java",
						"writeObjectToFile()",
						0,
						0,
						msg1);
			}

			oos = new ObjectOutputStream(new FileOutputStream(tempFileName));
			oos.writeObject(jobTicket);
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "writeObjectToFile() into file=" + tempFileName + ",exception=" + e.getMessage();
			throw new PluginManagerException(ExceptionType.FATAL_ERROR, msg,
					ConfigurationKey.COMPONENT_ID,
					52000010,
					0);
		} finally {
			// Unlike in the method above, a close failure here is thrown. Thrown from finally, it
			// replaces any exception from the catch.
			try {
				if (null != oos) {
					oos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				String msg = "oos.close() exception=" + e.getMessage();
				throw new PluginManagerException(ExceptionType.FATAL_ERROR, msg,
						ConfigurationKey.COMPONENT_ID,
						52000010,
						0);
			}
		}

	}

}
