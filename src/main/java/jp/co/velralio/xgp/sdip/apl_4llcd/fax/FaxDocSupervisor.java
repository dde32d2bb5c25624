package jp.co.velralio.xgp.sdip.apl_4llcd.fax;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.dsdk.function.fax.FaxStorageManager;
import jp.co.velralio.dsdk.function.fax.FaxStorageResult;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

/**
 * the class to supervise fax.
 */
public class FaxDocSupervisor {

	/**
	 * Ids whose delete failed are kept here and mirrored in RetryDelList.csv; getInstance reloads
	 * them, so they survive a restart.
	 */
	private List processedFaxIds = null;

	private List processingFaxIds = new ArrayList();

	private static FaxDocSupervisor instance = null;

	private FaxDocSupervisor() {
	}

	/**
	 * The null check and creation are not synchronized, so two first callers can each build an
	 * instance and read the file.
	 */
	public static FaxDocSupervisor getInstance() {
		if (null == instance) {
			instance = new FaxDocSupervisor();

			instance.processedFaxIds = new ArrayList();

			BufferedReader reader = null;
			File file = new File(getRetryFolder() + "RetryDelList.csv");

			try {
				reader = new BufferedReader(new FileReader(file));

				// Each line is split on commas, and every token becomes one id; empty tokens are
				// skipped, which tolerates the trailing comma saveRetryList writes.
				while (reader.ready()) {
					String tempstr = reader.readLine();
					StringTokenizer st = new StringTokenizer(tempstr, ",");
					while (st.hasMoreTokens()) {
						instance.processedFaxIds.add(st.nextToken());

					}
				}
			} catch (FileNotFoundException e) {

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Dropping the instance makes the next getInstance reread the retry file; the in-memory
	 * processing set is lost.
	 */
	public static void release() {
		instance = null;
	}

	/**
	 * @param faxStorage
	 * @return true if the fax is being processed.
	 */
	public synchronized boolean isCurrentlyProcessing(FaxStorage faxStorage) {
		if (faxStorage == null) {
			return false;
		}
		String faxKey = faxKey(faxStorage);
		// Both this lock and the method's own monitor are held, so callers must not take them in
		// the other order.
		synchronized(processingFaxIds) {
			return processingFaxIds.contains(faxKey);
		}
	}

	/**
	 * @param faxStorage
	 * @return true if the fax data has already been processed.
	 */
	public synchronized boolean isAlreadyProcessed(FaxStorage faxStorage) {
		if (faxStorage == null) {
			return false;
		}
		return processedFaxIds.contains(faxKey(faxStorage));
	}

	/**
	 * marks the supervisor that the fax is processing data.
	 * @param faxStorage
	 */
	public synchronized void markCurrentlyProcessing(FaxStorage faxStorage) {
		synchronized(processingFaxIds) {
			processingFaxIds.add(faxKey(faxStorage));
		}
	}

	/**
	 * Externally provided key
	 * @param faxID
	 */
	public synchronized void markCurrentlyProcessing(String faxID) {
		synchronized(processingFaxIds) {
			processingFaxIds.add(faxID);
		}
	}

	/**
	 * unmarks the supervisor that the fax is processing data.
	 * @param faxStorage
	 */
	public synchronized void unmarkCurrentlyProcessing(FaxStorage faxStorage) {
		synchronized(processingFaxIds) {
			processingFaxIds.remove(faxKey(faxStorage));
		}
	}

	/**
	 * works well with markCurrentlyProcessing(String faxId)
	 * @param faxId
	 */
	public synchronized void unmarkCurrentlyProcessing(String faxId) {
		synchronized(processingFaxIds) {
			processingFaxIds.remove(faxId);
		}
	}

	/**
	 * deletes the fax data from storage, keeps track of data ids that have
	 * been processed but could not be deleted from storage
	 * @param faxStorage
	 */
	public synchronized void cleanupProcessedFax(FaxStorage faxStorage) {
		if (faxStorage == null) {
			return;
		}
		GlobalConfiguration config = null;
		try {
			config = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException e) {
			e.printStackTrace();
		}
		// Defaults: 2 retries one second apart, also used when configuration cannot be obtained.
		long numRetries = 2;
		long retryInterval = 1000;
		if (config != null) {
			numRetries = config.getLong(
					"XG-SDiP_Application.Environment.Fax.retry-count", 2);
			retryInterval = config.getLong(
					"XG-SDiP_Application.Environment.Fax.retry-interval", 1000);
		}
		cleanupProcessedFax(faxStorage, numRetries, retryInterval);
	}

	/**
	 * deletes the fax data from storage, keeps track of data ids that have
	 * been processed but could not be deleted from storage
	 * @param faxStorage - object representing the fax data, nothing is done when null
	 * @param numRetries - number of times to try deleting the fax
	 * @param retryInterval - amount of time to wait between retries
	 */
	public synchronized void cleanupProcessedFax(FaxStorage faxStorage,
			long numRetries, long retryInterval) {

		if (faxStorage == null) {
			return;
		}
		// A negative count still allows the single initial attempt; a negative interval falls back
		// to one second.
		if (numRetries < 0) {
			numRetries = 0;
		}
		if (retryInterval < 0) {
			retryInterval = 1000;
		}

		boolean doRetry = true;
		boolean succeeded = false;
		long retries = 0;
		FaxStorageManager manager = new FaxStorageManager();
		// The loop runs at most numRetries + 1 times, e.g. 3 attempts for numRetries 2.
		while (doRetry && retries < numRetries + 1) { // (num retries + initial
			// try)
			FaxStorageResult result = manager.delete(faxStorage);
			// If delete succeeded
			if (result.getEventCode() == 8961) {
				doRetry = false;
				succeeded = true;
				String key = faxKey(faxStorage);
				if (processedFaxIds.contains(key)) {

					processedFaxIds.remove(key);
					// The file is rewritten only when the set actually changes.
					saveRetryList();

				}

			} else {
				// This test is always true inside the loop, so a sleep also follows the last
				// failed attempt before the loop exits.
				if (retries < numRetries + 1) {
					doRetry = true;
				} else {
					doRetry = false;
				}
			}
			if (doRetry) {
				// sleep for the retry interval
				try {
					// The sleep holds the supervisor lock, blocking every other synchronized call
					// for the whole retry period.
					Thread.sleep(retryInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			retries++;
		}
		// A fax that could not be deleted is recorded once, so a later call can retry it.
		if (!succeeded) {
			String key = faxKey(faxStorage);
			if (processedFaxIds.contains(key) == false) {
				processedFaxIds.add(key);
				saveRetryList();

			}
		}
	}

	public String generateUniqueID(FaxStorage faxStorage) {
		return faxKey(faxStorage);
	}

	/**
	 * generates the unique identification for the fax data
	 * @param faxStorage
	 * @return the file number and generation date joined by an underscore
	 */
	private static String faxKey(FaxStorage faxStorage) {
		StringBuffer keyBuffer = new StringBuffer();
		String faxFileNumber = FaxDocProperty.getFileNumber(faxStorage);
		keyBuffer.append(faxFileNumber);
		keyBuffer.append("_");
		String faxDateStr = FaxDocProperty.getGenerationDate(faxStorage);
		keyBuffer.append(faxDateStr);
		return keyBuffer.toString();
	}

	private void saveRetryList() {

		String folderPath = FaxDocSupervisor.getRetryFolder();
		File folder = new File(folderPath);
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}

		BufferedWriter writer = null;
		File file = new File(folderPath + "RetryDelList.csv");

		try {
			// The whole file is overwritten from the in-memory list each time.
			writer = new BufferedWriter(new FileWriter(file));
			for (int i = 0; i < processedFaxIds.size(); i++) {
				writer.write(processedFaxIds.get(i) + ",");
				// A line break follows ids 0, 10, 20 and so on, so the first line holds one id and
				// later lines ten.
				if (i % 10 == 0) {
					writer.write(System.getProperty("line.separator"));
				}

			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

	}

	private static String getRetryFolder() {
		GlobalConfiguration config = null;
		try {
			config = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException e) {
			e.printStackTrace();
		}
		String retryFolder = "retryFaxDelete";
		if (config != null) {
			retryFolder = config
					.getString(
							"XG-SDiP_Application.Environment.Fax.retry-delete-folder",
							"retryFaxDelete");
		}

		// xgp.dataPath must be set; a null value throws here.
		String xgpDataPath = System.getProperty("xgp.dataPath");
		StringBuffer folderPath = new StringBuffer(xgpDataPath);

		if (!xgpDataPath.endsWith("/")) {
			folderPath.append("/");
		}
		folderPath.append(retryFolder);
		// The returned path always ends with a slash so a filename can be appended directly.
		if (!retryFolder.endsWith("/")) {
			folderPath.append("/");
		}

		return folderPath.toString();
	}

}
