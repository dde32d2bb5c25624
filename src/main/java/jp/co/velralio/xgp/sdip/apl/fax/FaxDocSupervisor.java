package jp.co.velralio.xgp.sdip.apl.fax;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.dsdk.function.fax.FaxStorageManager;
import jp.co.velralio.dsdk.function.fax.FaxStorageResult;
import jp.co.velralio.dsdk.util.EnergyStatus;
import jp.co.velralio.dsdk.util.EnergyStatusException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.sdip.util.SystemLog;

/**
 * Process-wide registry of faxes being processed and of faxes whose storage deletion failed; the
 * failed ids are kept in RetryDelList.csv so they survive a restart.
 */
public class FaxDocSupervisor {
	
	/** Class instance. */
	private static FaxDocSupervisor instance = null;
	
	/** Ids of faxes whose deletion failed and has to be retried. Persisted in the retry list. */
	private List processedIds = null;
	/** Ids of documents that are currently being processed. */
	private List processingIds = new ArrayList();

	/**
	 * <p>Constructor.</p>
	 */
	private FaxDocSupervisor() {
		
	}

	/**
	 * <p>Get an instance of this class.</p>
	 * @return Instance of this class.
	 */
	public static FaxDocSupervisor getInstance() {
		// Lazy creation is not synchronized, so two first callers at once can each build an
		// instance and load the file.
		if (instance == null) {
			instance = new FaxDocSupervisor();
			instance.processedIds = new ArrayList();

			// Load the retry list from disk
			//
			File file = new File(getRetryFolder() + "RetryDelList.csv");

			FileReader fileReader = null;
			BufferedReader reader = null;
			String fileName = null;
			try {
			    fileReader = new FileReader(file);
			    reader = new BufferedReader(fileReader);
			    while (reader.ready()) {
			    	fileName = reader.readLine();
			    	// Ids are separated by commas and may span several lines; empty tokens are
			    	// skipped by StringTokenizer.
			    	StringTokenizer stkTxt = new StringTokenizer(fileName, ",");
			    	while( stkTxt.hasMoreTokens() ){
			    		instance.processedIds.add(stkTxt.nextToken());
			    	}
			    }
			} catch (FileNotFoundException e) {
					
			} catch (IOException e) {
			    e.printStackTrace();
			} finally {
				try {
					if (reader != null) reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return instance;
	}

	/**
	 * The next getInstance() builds a new instance and reloads the retry list; in-memory
	 * processing marks are lost.
	 */
	public static void release() {
		instance = null;
	}

	/**
	 * <p>Check if the mechanism is currently processing the specified document.</p>
	 * 
	 * @param rx The FaxStorage object being visited.
	 */
	public synchronized boolean isCurrentlyProcessing(FaxStorage rx) {
		if (rx == null) return false;
		// Ids are fileNumber_generationDate, so two faxes with the same file number and second
		// compare equal.
		String faxId = buildFaxId(rx);
		boolean result = false;
		
		synchronized (processingIds) {
			result = processingIds.contains(faxId);
		}
		return result;
	}

	/**
	 * <p>Check if the mechanism has processed the specified document before?</p>
	 * 
	 * @param rx The document being checked.
	 */
	public synchronized boolean isAlreadyProcessed(FaxStorage rx) {
		if (rx == null) return false;
		String faxId = buildFaxId(rx);
		return processedIds.contains(faxId);
	}

	/**
	 * <p>Mark the fax as being processed.</p>
	 * 
	 * @param rx The FaxStorage object being visited.
	 */
	public synchronized void markCurrentlyProcessing(FaxStorage rx) {
		synchronized (processingIds) {
			processingIds.add(buildFaxId(rx));
		}
	}

	/**
	 * <p>Mark the fax as being processed.</p>
	 * 
	 * @param faxId The ID of the fax being processed.
	 */
	public synchronized void markCurrentlyProcessing(String faxId) {
		synchronized (processingIds) {
			processingIds.add(faxId);
		}
	}
	
	/**
	 * <p>Unmark a document previously marked as in use.</p>
	 * 
	 * @param rx The FaxStorage object being visited.
	 */
	public synchronized void unmarkCurrentlyProcessing(FaxStorage rx) {
		synchronized (processingIds) {
			processingIds.remove(buildFaxId(rx));
		}
	}

	/**
	 * <p>Unmark a fax previously marked as being processed.</p>
	 * 
	 * @param faxId The ID of the fax being processed.
	 */
	public synchronized void unmarkCurrentlyProcessing(String faxId) {
		synchronized (processingIds) {
			processingIds.remove(faxId);
		}
	}

	/**
	 * <p>Try to delete the Fax document.And remember in case of problem
	 * that the associated files need to be removed later.</p>
	 * 
	 * @param rx The FaxStorage object.
	 */
	public synchronized void cleanupProcessedFax(FaxStorage rx) {
		if (rx == null) return;
		// Retry how many times if failed to delete
		GlobalConfiguration config = null;
		try {
			config = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException e) {
			e.printStackTrace();
		}

		// Defaults used when the configuration cannot be loaded: 2 retries, 1000 ms apart.
		long maxRetry = 2;
		long retryInterval = 1000; // in millisecond
		if (config != null) {
			maxRetry      = config.getLong("XG-SDiP_Application.Environment.Fax.retry-count", 2);
			retryInterval = config.getLong("XG-SDiP_Application.Environment.Fax.retry-interval", 1000);
		}
		cleanupProcessedFax(rx, maxRetry, retryInterval);
	}

	/**
	 * <p>Try to delete the Fax document. And remember in case of problem
	 * that the associated files need to be removed later.</p>
	 * 
	 * @param rx The FaxStorage object.
	 * @param maxRetry The number of retries after the first failed attempt.
	 * @param retryInterval The wait between attempts, in milliseconds.
	 */
	public synchronized void cleanupProcessedFax(FaxStorage rx, 
			long maxRetry, long retryInterval) {
		if (rx == null) return;
		
		// Print the start time of the cleanup.
		String faxIdOut = buildFaxId(rx);  
		System.out.println("[XG-SD]FaxDocSupervisor#cleanupProcessedFax() FaxId:" 
		+ faxIdOut + ". Start at:" + new Date() );

		boolean failed = true;
		boolean deleted = false;
	    // A negative count means a single attempt; a negative interval falls back to 1000 ms.
	    if (maxRetry < 0) maxRetry = 0;
	    if (retryInterval < 0) retryInterval = 1000;
	    
	    // Delete FaxStorage.
	    FaxStorageManager fstManager = new FaxStorageManager();
	    int retry = 0;
	    // maxRetry + 1 attempts in total, e.g. maxRetry 2 gives 3 delete calls with a sleep after
	    // each failure, including the last one.
	    while (failed && retry < maxRetry + 1) {
	    	FaxStorageResult eventCode = fstManager.delete(rx);
	    	// 8961: deletion succeeded
	    	if (eventCode.getEventCode() == 8961){
	    		failed = false;
	    		deleted = true;
	    		// Remove this Id from the list of Ids to be checked if needed.
	        	String rxId = buildFaxId(rx);
	        	// A successful delete of an id saved earlier drops it from the list and rewrites
	        	// the file.
	        	if (processedIds.contains(rxId)) {
	        		processedIds.remove(rxId);
	        		saveRetryList();
	        	}
	    	} else if (retry >= maxRetry + 1) {
	    		failed = false;
	    	}
	    	if (failed) {
		    	try {
					Thread.sleep(retryInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
	    	retry++;
	    }

		if (!deleted) {
			// #### handle event on system energy saving state ####
			int statusNo = -1;
			try {
				EnergyStatus enyStatus = EnergyStatus.getInstance();
				statusNo = enyStatus.getEnergyStatus();
				// status 3: power cut
		     	if(statusNo != 3){
					// write error log
		     		SystemLog.writeError(
		     				"",
		     				"sdipesac",
		     				"FaxDocSupervisor",
		     				"cleanupProcessedFax",
		     				0,
		     				"Failed to delete FaxStorage. FaxId: " + buildFaxId(rx) );
		     	}else {
					System.out.println("[XG-SD]FaxDocSupervisor#cleanupProcessedFax() FaxId:" 
							+ faxIdOut + ". Status is EnergyStatus.STATE_PWR_CUT).");				
		     	}
			} catch (EnergyStatusException e) {
		     	// write error log
	     		SystemLog.writeError(
	     				"",
	     				"sdipesac",
	     				"FaxDocSupervisor",
	     				"cleanupProcessedFax",
	     				0,
	     				"Failed to get energy status when deleting FaxStorage. FaxId:" + buildFaxId(rx) );
			    e.printStackTrace();
			}

	    	// Remember this Id so that its deletion can be retried later.
			//
        	String rxId = buildFaxId(rx);
        	// The id is added only once, so repeated failures do not grow the file.
        	if (!processedIds.contains(rxId)) {
        		processedIds.add(rxId);
        		saveRetryList();
        	}
		}		
	}

	/**
	 * <p>Generate a unique ID of document.</p>
	 * 
	 * @param rx The FaxStorage object.
	 * @return The unique ID of document.
	 */
	public String generateUniqueID(FaxStorage rx) {
		return buildFaxId(rx);
	}

	/**
	 * <p>Returns the document ID of the specified rx object.</p>
	 * 
	 * @param rx The FaxStorage object.
	 */
	private static String buildFaxId(FaxStorage rx) {
		// Format: fileNumber_generationDate
		StringBuffer id = new StringBuffer();
		id.append( FaxDocProperty.getFileNumber(rx) );
		id.append( "_" );
		id.append( FaxDocProperty.getGenerationDate(rx) );
		return id.toString();
	}

	/**
	 * <p>Save the retry list onto disk. It is read back when the
	 * instance is created.</p>
	 */
	private void saveRetryList() {

		String retryFolder = getRetryFolder();
		File retryFolderFile = new File(retryFolder);
		if( !retryFolderFile.isDirectory() ){
			// The folder is created on first save; if mkdirs fails the FileWriter below throws and
			// the list is not saved.
			retryFolderFile.mkdirs();
		}
		File file = new File(retryFolder + "RetryDelList.csv");
		FileWriter fileWriter = null;
		BufferedWriter writer = null;
		String crlf = System.getProperty("line.separator");
		try {
			// The file is rewritten in full from the in-memory list on every change.
			fileWriter = new FileWriter(file);
			writer = new BufferedWriter(fileWriter);
			for (int i = 0; i < processedIds.size(); i++) {
				writer.write((processedIds.get(i) + ","));
				// A line break follows the 1st, 11th, 21st... id. The reader splits every line on
				// commas, so where the breaks fall does not matter.
				if(i%10 == 0){
					writer.write(crlf);
				}
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * <p>Get the location of the retry list.</p>
	 * @return The retry folder.
	 */
	private static String getRetryFolder() {
		GlobalConfiguration config = null;
		try {
			config = GlobalConfigurationFactory.getInstance();
		} catch (GlobalConfigurationException e) {
			e.printStackTrace();
		}

		String retryFolder = "retryFaxDelete";
		if (config != null) {
			retryFolder = config.getString("XG-SDiP_Application.Environment.Fax.retry-delete-folder", "retryFaxDelete");
		}
        
		// xgp.dataPath must be set; a missing property makes the StringBuffer constructor throw.
		String dataPath = System.getProperty("xgp.dataPath");
		StringBuffer buf = new StringBuffer(dataPath);
		
		// Both parts are normalised to end in "/" so the file name can be appended directly, e.g.
		// data + retryFaxDelete gives data/retryFaxDelete/.
		if(!dataPath.endsWith("/")){
			buf.append("/");
		}
		buf.append(retryFolder);
		if(!retryFolder.endsWith("/")){
			buf.append("/");
		}
		return buf.toString();
	}

}
