/*
 * Pulls received faxes out of device storage and sends each one to the SsaAdapter upload service.
 * getReceptionFaxes finds stored faxes received since the oldest time known to FaxStatus.
 * executeAll and execute pass them to processFax, which filters them and calls process2 to convert
 * the pages to TIFF files in a temporary directory and then upload them. Both entry points hold
 * the class monitor and processingLock, so only one fax is handled at a time. The energy-save lock
 * is taken around the storage search and around each fax's processing, and finally blocks release
 * it. Static fields hold the output path and the cached polling timings, shared by all calls.
 */
package jp.co.velralio.xgp.sdip.apl.fax;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.function.fax.ConvertType;
import jp.co.velralio.dsdk.function.fax.FaxStorage;
import jp.co.velralio.dsdk.function.fax.FaxStorageConvert;
import jp.co.velralio.dsdk.function.fax.FaxStorageConvertException;
import jp.co.velralio.dsdk.function.fax.FaxStorageManager;
import jp.co.velralio.dsdk.function.fax.FaxStorageResult;
import jp.co.velralio.dsdk.function.fax.RxAdditionalInfo;
import jp.co.velralio.dsdk.function.fax.RxFCode;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.apl.adapter.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionHandler;
import jp.co.velralio.xgp.sdip.apl.exception.XgSdipApplicationException;
import jp.co.velralio.xgp.sdip.apl.util.DiskChecker;
import jp.co.velralio.xgp.sdip.apl.util.DiskFullException;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.FileUtils;

public class FaxProcessor {
	
	/**
	 * Base directory under which process2 creates one working directory per fax; setOutputPath
	 * replaces it for all later calls.
	 */
	private static String outputPath = 
		System.getProperty("xgp.dataPath") + "tmp/xg-apl/faxData/";
	/**
	 * Delay and period in ms for the post-upload polling task. Zero means not yet loaded: upload
	 * reads both from configuration whenever either is zero or less, then reuses them.
	 */
	private static long uploadPollingDelay = 0;
	private static long uploadPollingInterval = 0;

	/**
	 * Held by executeAll and execute around all fax processing, in addition to the class monitor
	 * that their synchronized modifiers take.
	 */
	private static final Object processingLock = new Object();

	public static void setOutputPath(String path){
		
		outputPath = path;
		
	}

	/**
	 * Returns the stored faxes to process, never null. The result is an empty FaxStorage array
	 * when fax is disabled, no start time is known, the energy-save lock can't be taken, or every
	 * search attempt fails.
	 */
	private static Object[] getReceptionFaxes() {

		// \u53d6\u5f97\u3059\u308b\u53d7\u4fe1FAX\u306e\u53d7\u4fe1\u958b\u59cb\u6642\u523b\u3092\u8a2d\u5b9a
		Object[] faxStorages = null;
		List times = FaxStatus.getReceptFromTimeList();
		// Picks the earliest non-null start time and skips nulls. For example [null, 10:05, 09:30]
		// gives 09:30, while a list holding only nulls leaves recept_from null, so no search is
		// done.
		Calendar oldest = null;
		for (int i = 0; i < times.size(); i++) {
			Calendar t = (Calendar) times.get(i);
			if (oldest == null) {
				if (t != null)
					oldest = t;
			} else {
				if (t != null && t.before(oldest))
					oldest = t;
			}
		}
		Calendar recept_from = oldest;

		if (FaxStatus.isEnableFax() && recept_from != null) {
			if (lockEnergySave()) {
				try {
					ReceptionTimeFilter filter = new ReceptionTimeFilter();
					filter.setReceptFrom(recept_from);

					GlobalConfiguration conf = getGlobalConfiguration();
					// A negative configured interval falls back to 1000 ms, and a negative count
					// falls back to 3.
					long sleepTimes = conf.getLong("XG-SDiP_Application.Fax.retry-interval", 1000L);	// \u518d\u8a66\u884c\u9593\u9694
					if (0 > sleepTimes) {
						sleepTimes = 1000;
					}
					long retryCount = conf.getLong("XG-SDiP_Application.Fax.retry-count", 3L);	// \u518d\u8a66\u884c\u56de\u6570
					if (0 > retryCount) {
						retryCount = 3;
					}
					// count runs from 0 to retryCount inclusive, so retryCount 3 allows up to 4
					// searches, with a sleep after each failed one. The break after the switch
					// ends the loop after any search that throws nothing.
					for (int count = 0; count <= retryCount; count++) {
						try{
							FaxStorageManager fsm = new FaxStorageManager();
							FaxStorageResult result = fsm.getFaxStorages(
								new FaxStorageSearcher.FaxStorageSearchCriteria(filter));

							// Only event 8961 yields data. The listed known codes throw, so the
							// catch below retries; any other code is logged and, through the
							// break, not retried.
							switch (result.getEventCode()) {
								case 8961:
									faxStorages = (Object[]) result.getData();
									break;
								case 1282:
								case 2050:
								case 8448:
								case 8962:

									// \u65e2\u77e5\u306e\u30a8\u30e9\u30fc\u306e\u72b6\u614b
									throw new IllegalStateException();
								default:
									// \u672a\u77e5\u306e\u30a8\u30e9\u30fc\u304c\u767a\u751f
									// \u300c\u30d5\u30a1\u30a4\u30eb\u304b\u3089FAX\u306e\u5165\u529b\u30a4\u30d9\u30f3\u30c8\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u30a8\u30e9\u30fc\u30b3\u30fc\u30c9:\u3010\u30a8\u30e9\u30fc\u30b3\u30fc\u30c9\u3011
									SystemLog.writeError("", "sdipesac", FaxStorageSearcher.class.getName(), "execute", 0,
										"Failed to retrive Fax event from stored reception file. Error code : " + "Unknown error");
							}
							break;
						}catch(Exception e){
							// Sleeps before the next attempt only while attempts remain. The last
							// failure is logged, and faxStorages stays null.
							if(count < retryCount){
								// \u300cMFP\u304c\u51e6\u7406\u4e2d\u3060\u3063\u305f\u305f\u3081\u3001\u77ed\u6642\u9593\u5f8c\u518d\u8a66\u884c\u3057\u307e\u3059\u3002\u3011
								 SystemLog.writeInfo("", "sdipesac", 
									"FaxProcessor.java", "getRecieptTargets", 0,
									"Retry because MFP was processing. " + e.getMessage());
								try{
									Thread.sleep(sleepTimes);
								}catch(InterruptedException ie){
									ie.printStackTrace();
								}
							}else{
								// \u300c\u30d5\u30a1\u30a4\u30eb\u304b\u3089FAX\u306e\u5165\u529b\u30a4\u30d9\u30f3\u30c8\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u30a8\u30e9\u30fc\u30b3\u30fc\u30c9:\u3010\u30a8\u30e9\u30fc\u30b3\u30fc\u30c9\u3011
								SystemLog.writeError("", "sdipesac",
									"FaxProcessor.java", "executeAll", 0,
									"Failed to retry. Exception occurred while processing faxes. Exception : " + e.getMessage());
							}
						}
						
					}

				} catch (Throwable e) {
					// \u300cFAX\u306e\u51e6\u7406\u4e2d\u306b\u4e88\u671f\u305b\u306cException\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002Exception\u3010Exception\u540d\u3011\u300d
					SystemLog.writeError("", "sdipesac",
						"FaxProcessor.java", "executeAll", 0,
						"Exception occurred while processing faxes. Exception : " + e.getMessage());
					e.printStackTrace();
				} finally {
					// Reached only when lockEnergySave succeeded, so each lock is paired with one
					// unlock.
					unlockEnergySave();
				}
			}
		}

		if (faxStorages == null) {
			faxStorages = new FaxStorage[0];
		}
		return faxStorages;

	}

	/**
	 * Processes every stored fax found by getReceptionFaxes, in order. Entries that are not
	 * FaxStorage are skipped, and a failure on one fax is logged so the rest still run.
	 */
	public static synchronized void executeAll() {

		synchronized (processingLock) {
			
			Object[] faxStorages = getReceptionFaxes();
			System.out.println("[XG-SD]FaxProcessor#executeAll() faxStorages size:" + faxStorages.length);

			for (int i = 0; i < faxStorages.length; i++) {
				if (faxStorages[i] instanceof FaxStorage) {
					FaxStorage fs = (FaxStorage) faxStorages[i];
					try {
						processFax(fs);
					} catch (Throwable e) {
						// \u300cFAX\u306e\u51e6\u7406\u4e2d\u306b\u4e88\u671f\u305b\u306cException\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002Exception\u3010Exception\u540d\u3011\u300d
						SystemLog.writeError("", "sdipesac",
							"FaxProcessor.java", "executeAll", 0,
							"Exception occurred while processing faxes. Exception : " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Processes a single fax under the same two locks as executeAll, so it never runs alongside a
	 * batch.
	 */
	public static synchronized void execute(final FaxStorage faxStorage) {
		synchronized (processingLock) {
			processFax(faxStorage);
		}
	}

	/**
	 * Decides whether a fax is handled. Faxes that FaxStatus does not accept, faxes carrying an F
	 * code and faxes already in progress are skipped. Non-candidates get only cleanupProcessedFax;
	 * the rest are marked as processing and passed to process2.
	 */
	private static synchronized void processFax(final FaxStorage faxStorage) {

		////////////////////////////	\u30c7\u30d0\u30c3\u30b0\u51fa\u529b\u7528
		System.out.println("[XG-SD]FaxProcessor#_execute() FaxStorage basic info:"
			+ FaxDocProperty.getBasicInfo(faxStorage)
			+ ". Start at:" + (new Date()));
		////////////////////////////

		if ( FaxStatus.isAccept(faxStorage)) {

			// Faxes received with an F code are not processed here
			boolean isFCode = false;
			String fcodeValue = null;
			RxAdditionalInfo fcode = faxStorage.getRxAdditionalInfo();
			// Only an RxFCode additional info with a non-null code marks the fax as F-code; any
			// other or missing info lets the fax through.
			if(fcode!=null && fcode instanceof RxFCode){
				fcodeValue = ((RxFCode)fcode).getFCode();
			}
			if (fcodeValue != null) {
				isFCode = true;
			}
			if (!isFCode) {

				if (!FaxStatus.isCurrentlyProcessing(faxStorage)) {
					if(FaxStatus.isProcessingCandidate(faxStorage)) {
						// \u30e1\u30a4\u30f3\u51e6\u7406
						if(lockEnergySave()) {
						
							/* 
							\u4e88\u671f\u305b\u306cException\u304c\u767a\u751f\u3057\u305f\u5834\u5408\u3067\u3082\u3001\u30ed\u30c3\u30af\u3092\u89e3\u9664\u3059\u308b\u305f\u3081
							\u51e6\u7406\u3059\u308bFAX\u306eID\u306ftry\u30d6\u30ed\u30c3\u30af\u306e\u5916\u306b\u5b9a\u7fa9 */
							String fax_id = null;
							try {
								fax_id = FaxDocSupervisor.getInstance().generateUniqueID(faxStorage);	// \u30d3\u30b8\u30cd\u30b9\u30e6\u30cb\u30fc\u30af\u30a4\u30c9\u6761\u4ef6
								// The mark is removed in this method only on failure; a successful
								// process2 leaves it set.
								FaxDocSupervisor.getInstance().markCurrentlyProcessing(fax_id);
								
								// \u30c7\u30a3\u30b9\u30af\u306b\u7a7a\u304d\u304c\u306a\u3044\u5834\u5408\u306b\u3001DiskFullException\u3092\u30b9\u30ed\u30fc
								DiskChecker.checkDiskAvailable(System.getProperty("xgp.dataPath"));
								
								// \u5404\u51e6\u7406\u3002\u305d\u308c\u305e\u308c\u304c\u4e00\u3064\u306e\u8a71\u3067\u30c8\u30e9\u30f3\u30b6\u30af\u30b7\u30e7\u30f3\u3092\u69cb\u6210 
								 process2(faxStorage, fax_id);

							} catch (DiskFullException e) {
								FaxDocSupervisor.getInstance().unmarkCurrentlyProcessing(fax_id);
								DiskChecker.notifyAdministrator(FaxProcessor.class.getName(),
									e.getMessage(), true);
							} catch (Throwable e) {
								FaxDocSupervisor.getInstance().unmarkCurrentlyProcessing(fax_id);

								SystemLogUtils.writeExceptionLog("An Exception occurred while processing a fax. Fax_id = " + fax_id, e);
								e.printStackTrace();
							} finally {
								// Runs whether or not process2 succeeded, releasing the lock taken
								// just above.
								unlockEnergySave();
							}
						}
					} else {
						System.out.println(
							"[XG-SD]FaxProcessor#_execute() FaxId:"
							+ FaxDocSupervisor.getInstance().generateUniqueID(faxStorage)
							+ ". The fax is already processed. Need to retry the cleanup."
						);
						// The fax is neither a processing candidate nor in progress, so only the
						// cleanup is retried, without uploading again.
						FaxDocSupervisor.getInstance().cleanupProcessedFax(faxStorage);
					}
				}
			}
		}

		System.out.println(
			"[XG-SD]FaxProcessor#_execute() FaxId:"
			+ FaxDocSupervisor.getInstance().generateUniqueID(faxStorage)
			+ ". End at:" + (new Date()));
	}

	/**
	 * Converts the fax's pages to TIFF files in a fresh directory, uploads them, and deletes the
	 * directory afterwards whatever the outcome. A fax with zero pages skips conversion and
	 * uploads empty file and section lists.
	 */
	private static void process2(final FaxStorage faxStorage, final String fax_id) throws XgSdipApplicationException, Exception {

		////////////////////////////	\u30c7\u30d0\u30c3\u30b0\u51fa\u529b\u7528
		System.out.println("[XG-SD]FaxProcessor#process() FaxId:"
			+ fax_id + ". Start at:" + (new Date()));
		////////////////////////////

		File faxDir = null;
		try {
			final String fstTiffArray[] = getPageFileNames(faxStorage);
			List<File> fileLst = null;
			List sectionPropLst = null;
			if (fstTiffArray.length > 0) {
				StringBuffer dirResult = new StringBuffer(100);
				dirResult.append(outputPath);
				// Adds a separator only when one is missing, then appends a millisecond timestamp.
				// For example, outputPath "/data/fax" gives "/data/fax/12345/".
				if (!(outputPath.endsWith("/") || outputPath.endsWith("\\"))) {
					dirResult.append("/");
				}
				dirResult.append(String.valueOf(System.currentTimeMillis()))
							.append("/");
				faxDir = new File(dirResult.toString());
				if (!faxDir.exists()) {
					faxDir.mkdirs();
				}

				// tif\u3078\u5909\u63db
				FaxStorageConvert fsc = new FaxStorageConvert(faxStorage);

				GlobalConfiguration conf = getGlobalConfiguration();
				long sleepTimes = conf.getLong("XG-SDiP_Application.Fax.retry-interval", 1000L);	// \u518d\u8a66\u884c\u9593\u9694
				long retryCount = conf.getLong("XG-SDiP_Application.Fax.retry-count", 3L);	// \u518d\u8a66\u884c\u56de\u6570
				// Uses the same inclusive counting as the search loop: with the default count 3,
				// conversion is tried up to 4 times. Only FaxStorageConvertException is retried,
				// and the last one is rethrown.
				for (int count = 0; count <= retryCount; count++) {
					try{
						fsc.toSingle(ConvertType.TIFF, dirResult.toString(), fstTiffArray);
						break;
					}catch(FaxStorageConvertException e){
						if(count < retryCount){
							try{
								 SystemLog.writeInfo("", "sdipesac", 
									"FaxProcessor.java", "process", 0,
									"FaxId:" + fax_id
									+ ". Retry because it failed to retrieve Fax from stored reception file. Exception: "
									+ e.getMessage());
								Thread.sleep(sleepTimes);
							}catch(InterruptedException ie){
								ie.printStackTrace();
							}
						}else{
							SystemLog.writeError("", "sdipesac",
								"FaxProcessor.java", "process", 0,
								"FaxId:" + fax_id
								+ ". Failed to retrieve Fax from stored reception file. Exception: "
								+ e.getMessage());
							throw e;
						}								
					}
				}
				// Builds File objects from the same names passed to toSingle, so the list follows
				// page order.
				fileLst = toFileList(dirResult.toString(), fstTiffArray);
				sectionPropLst = FaxDocProperty.getSectionProps(faxStorage);

			} else {
				fileLst = new ArrayList<File>(0);
				sectionPropLst = new ArrayList(0);
			}

			// SSA\u306e\u5165\u529b
			upload(faxStorage, fileLst, sectionPropLst, fax_id);

		} catch (XgSdipApplicationException e) {

			SystemLogUtils.writeDebugLog("Distribution failed for fax!");
			e.printStackTrace();
			throw e;
		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		} finally {
			// Deletes the working directory once upload has returned, including after a failure.
			if (faxDir != null && faxDir.isDirectory()) {
				FileUtils.deleteDirectory(faxDir);
			}
		}
	}

	/**
	 * \u30d5\u30a1\u30a4\u30eb\u540d\u306e\u914d\u5217\u3092\u751f\u6210\u3057\u8fd4\u3057\u307e\u3059\u3002
	 * @param faxStorage
	 * @return Faex\u306e\u30d5\u30a1\u30a4\u30eb\u540d\u306e\u914d\u5217
	 */
	private static String[] getPageFileNames(final FaxStorage faxStorage) {

		// Names are 1-based and zero-padded to four digits: 3 pages give 0001.tif, 0002.tif,
		// 0003.tif.
		final short numImage = faxStorage.getPage();
		final String[] fstTiffArray = new String[numImage];
		final NumberFormat nf = new DecimalFormat("0000");
		for (short i = 0; i < numImage; i++) {
			StringBuffer buff = new StringBuffer(10);
			buff.append(nf.format(i + 1)).append(".tif");
			fstTiffArray[i] = buff.toString();
		}
		return (fstTiffArray);
	}

	/**
	 * Builds the list of page files in the given directory.
	 * @param fstTiffDir directory holding the TIFF files
	 * @param fileNames page file names
	 * @return files in the order of the given names
	 */
	private static List<File> toFileList(final String fstTiffDir, final String[] fileNames) {
		List<File> fileList = new ArrayList<File>();
		for (int i = 0; i < fileNames.length; i++) {
			File file = new File(fstTiffDir, fileNames[i]);
			fileList.add(i, file);
		}
		return fileList;
	}

	/**
	 * FAX\u306e\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u3092\u884c\u3044\u307e\u3059\u3002
	 */
	protected static void upload(final FaxStorage faxStorage,
								final List uploadFileList,
								final List sectionPropLst,
								final String fax_id)
	throws XgSdipApplicationException {
		
		// Polling timings are loaded from configuration and cached in the static fields; the
		// defaults are 3000 ms each.
		if(uploadPollingDelay <= 0 || uploadPollingInterval <= 0 ) {
			GlobalConfiguration config = getGlobalConfiguration();
			uploadPollingDelay 
				= config.getLong("XG-SDiP_Application.Fax.ssa-polling-delay", 3000L);
			uploadPollingInterval 
				= config.getLong("XG-SDiP_Application.Fax.ssa-polling-interval", 3000L);
		}

		Map faxDocProperties = FaxDocProperty.getFaxDocProps(
									faxStorage, uploadFileList);
		String distributionFlowName = XgAppUtil.getFaxProjectDistMode();
		
		GlobalConfiguration conf = getGlobalConfiguration();
		// A negative count or interval is clamped to 0, so the loop below always makes at least
		// one attempt.
		long retryCount = conf.getLong("XG-SDiP_Application.Fax.send-job-retry-count", 6L);	// \u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u4e0a\u56f2\u4e2d\u306b\u518d\u8a66\u884c\u3059\u308b\u5834\u5408\u306e\u30ea\u30c8\u30e9\u30a4\u30ab\u30a6\u30f3\u30bf
		if (0 > retryCount) {
			retryCount = 0;
		}
		long sleepTimes = conf.getLong("XG-SDiP_Application.Fax.send-job-retry-interval", 0L);	// \u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u4e0a\u56f2\u4e2d\u306b\u518d\u8a66\u884c\u3059\u308b\u5834\u5408\u306e\u30ea\u30c8\u30e9\u30a4\u9593\u9694
		if (0 > sleepTimes) {
			sleepTimes = 0;
		}
		
		String key = null;
		// Busy errors are already retried inside initializeWithRetry, so this loop retries only
		// other SSA errors. It allows up to retryCount more attempts with sleepTimes between them;
		// the default 6 allows 7 attempts with no wait. A busy error that escaped, or the last
		// failure, is passed to ExceptionHandler.convertToAppException.
		for (int count = 0; count <= retryCount; count++) {
			try {
				key = initializeWithRetry(distributionFlowName);
				break;
			} catch (SSAException e) {
				// A busy error has already been retried in initializeWithRetry
				if (count == retryCount || SSAExceptionType.UPLOAD_BUSY.equals(e.getType())) {
					SystemLog.writeError("", "sdipesac", "FaxProcessor.java", "upload()", 0
						, "SSAException occurred. Exception message: " + e.getMessage());
					ExceptionHandler.convertToAppException(e);
				} else {
					try {
						Thread.sleep(sleepTimes);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		try {
			// transmit is skipped for a fax with no pages, but distribute still runs with the same
			// key.
			if (uploadFileList.size() > 0) {
				SsaAdapter.getInstance().transmit(uploadFileList, sectionPropLst, key, distributionFlowName);
			}
			SsaAdapter.getInstance().distribute(faxDocProperties, null, null, key, distributionFlowName);

			// SSA\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u7d42\u4e86\u7b49\u306e\u72b6\u614b\u76e3\u8996\u306e\u300e\u30bf\u30a4\u30de\u5951\u3012\u3010SSA\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u58fd\u8a98\u30bf\u30a4\u30de\u3011
			final SSAUploadPostProcessor faxTask
							= new SSAUploadPostProcessor(key, faxStorage, fax_id);
			// Schedules SSAUploadPostProcessor with the key, the fax and fax_id, so the upload can
			// be followed after this method returns.
			TimerControl.setTask(faxTask,
				uploadPollingDelay,
				uploadPollingInterval);

		} catch (SSAException e) {
			SystemLog.writeError("", "sdipesac", "FaxProcessor.java", "upload()", 0
				, "SSAException occurred. Exception message: " + e.getMessage());
			ExceptionHandler.convertToAppException(e);
		}

	}

	/**
	 * Calls initialize up to 16 times (retryCount 15, counted inclusively) while the error is
	 * UPLOAD_BUSY, sleeping 20000 ms between calls, which is up to 300 seconds of waiting. Any
	 * other error, or a busy error on the last attempt, is rethrown.
	 */
	private static String initializeWithRetry(final String flowName) throws SSAException {
		String key = null;
		int retryCount = 15;
		int sleepTimes = 20000;
		for (int count = 0; count <= retryCount; count++) {
			try {
				key = SsaAdapter.getInstance().initialize(flowName);
				break;
			} catch (SSAException e) {
				if (!SSAExceptionType.UPLOAD_BUSY.equals(e.getType()) || count >= retryCount) {
					throw e;
				} else {
					try {
						Thread.sleep(sleepTimes);
					} catch (InterruptedException ie) {
					}
				}
			}
		}
		return key;
	}

	/**
	 * PAL\u30ed\u30c3\u30af\u3092\u53d6\u5f97\u3057\u307e\u3059\u3002
	 */
	private static boolean lockEnergySave() {
		// Returns false instead of throwing when the lock fails, so callers skip their work rather
		// than run without the lock.
		boolean hasLock = false;
		try {
			XGPEnergyControl energy = new XGPEnergyControl();
			energy.lock();
			hasLock = true;
		} catch (Throwable e) {
			SystemLogUtils.writeExceptionLog("Failed to disable state transition to energy save mode. ", e);
			e.printStackTrace();
		}
		return hasLock;
	}

	/**
	 * PAL\u30ed\u30c3\u30af\u3092\u89e3\u9664\u3057\u307e\u3059\u3002
	 */
	private static void unlockEnergySave() {
		// Unlocks through a new XGPEnergyControl instance rather than the one that took the lock.
		XGPEnergyControl energy = new XGPEnergyControl();
		energy.unlock();
	}

	/**
	 * Looks up the shared configuration object on each call; callers read their retry and polling
	 * settings from it.
	 */
	private static GlobalConfiguration getGlobalConfiguration() {
		final GlobalConfiguration config
			= (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
		return config;
	}
}
