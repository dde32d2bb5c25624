/*
 * Pulls received faxes from the device's stored receptions and sends each one's pages and
 * properties to SSA. executeAll searches for storages received since the earliest reception start
 * time and runs processStorage on each. execute handles a single storage passed in by the
 * reception listener. processStorage converts the pages to TIFF files in a timestamped temporary
 * folder and calls upload, which opens an SSA session, transmits and distributes, then schedules
 * an SSAUploadPostProcessor on TimerControl to poll for completion. Both entry points serialize on
 * the class monitor and the shared lock, and every device access is bracketed by acquiring and
 * releasing the energy lock.
 */
package jp.co.velralio.xgp.sdip.apl.fax;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * All state is static: the two polling values start at zero and are read from configuration by the
 * first upload, and storagePath is set by the static initializer or by setOutputPath.
 */
public class FaxProcessor {

	/** Interval to start Document Management after SSA start. (specified in msec) */
	private static long ssaPollingDelay = 0L;
	/** Interval for Document Management to check if the upload is complete. (specified in msec) */
	private static long ssaPollingInterval = 0L;

	/** A lock object used to process FAX jobs in serial. */
	private static final Object lock = new Object();

/**
 * Fetch a list of FAX jobs to be processed.
 *
 * @return {@code <code>FaxStorage</code>} array
 */
	private static Object[] fetchPendingStorages() {
	    // Stays null unless the search returns event code 8961; a null result becomes an empty
	    // FaxStorage array at the end.
	    Object[] retArray = null;

        List<Calendar> fromTimeList = FaxStatus.getReceptFromTimeList();
        // Keeps the earliest non-null reception start time. Null entries are skipped, and an empty
        // or all-null list leaves minCal null, so no search runs. Example: 10:00, null, 09:30
        // gives 09:30.
        Calendar minCal = null;
        for (int i = 0; i < fromTimeList.size(); i++) {
        	Calendar fromCal = fromTimeList.get(i);
        	if (minCal == null) {
        		if (fromCal != null) {
        			minCal = fromCal;
        		}
        	} else {
        		if (fromCal != null && fromCal.before(minCal)) {
        			minCal = fromCal;
        		}
        	}
        }
        final Calendar fromTime = minCal;
        //fax ONの時のみfaxをuploadするようにする。
        if (FaxStatus.isEnableFax() && fromTime != null && acquireEnergyLock()) {

            // The energy lock taken in the condition above is released by the finally block below,
            // whatever happens inside.
            try {
                ReceptionTimeFilter filter = new ReceptionTimeFilter();
                filter.setReceptFromTime(fromTime);

                // 指定のFAXイベントを取得する。

                GlobalConfiguration gc = getGlobalConfiguration();
                long retryInterval = gc.getLong("XG-SDiP_Application.Fax.retry-interval", 1000L);
                // A negative configured interval falls back to 1000 ms; a negative count likewise
                // falls back to 3.
                if (retryInterval < 0) {
                    retryInterval = 1000L;
                }
                long retryCount = gc.getLong("XG-SDiP_Application.Fax.retry-count", 3L);
                if (retryCount < 0) {
                    retryCount = 3L;
                }
                int resultValue = 0;

                // Runs retryCount + 1 attempts. With the default of 3 that is up to four searches,
                // with three sleeps of retryInterval between them.
                for (; resultValue <= retryCount; resultValue++) {
                    // 蓄積FAXイベントを取得する処理。
                    try {
                        Object[] storages = null;
                        FaxStorageResult result = new FaxStorageManager()
                                .getFaxStorages(new FaxStorageSearcher.SearchFilter(filter));
                        String errorDetail = "Unknown error";
                        // Code 8961 carries the result array. The four codes below throw only so
                        // that the catch block sleeps and tries again. Any other code is logged
                        // and ends the loop with no storages.
                        switch (result.getEventCode()) {
                        case 1282:
                        case 2050:
                        case 8448:
                        case 8962:
                            // The MFP is busy; handled by the retry below
                            throw new IllegalStateException();
                        case 8961:
                            storages = (Object[]) result.getData();
                            break;
                        default:
                            SystemLog.writeError("", "sdipesac", FaxStorageSearcher.class.getName(), "execute", 0,
                                    "Failed to retrive Fax event from stored reception file. Error code : "
                                            + errorDetail);
                            break;
                        }
                        retArray = storages;
                        // Breaks after any outcome that does not throw, including the logged error
                        // codes, so only exceptions lead to another attempt.
                        break;
                    } catch (Exception e) {
                        // Sleeps only while attempts remain; after the last failure it logs, and
                        // the loop ends with retArray still null.
                        if (resultValue < retryCount) {
                            try {
                                SystemLog.writeInfo("", "sdipesac",
                                        "FaxProcessor.java", "getRecieptTargets", 0,
                                        "Retry because MFP was processing. " + e.getMessage());
                                Thread.sleep(retryInterval);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            SystemLog.writeError("", "sdipesac", "FaxProcessor.java",
                                    "executeAll", 0,
                                    "Failed to retry. Exception occurred while processing faxes. Exception : "
                                            + e.getMessage());
                        }
                    }
                }
            } catch (Throwable e) {
                SystemLog.writeError("", "sdipesac", "FaxProcessor.java", "executeAll", 0,
                        "Exception occurred while processing faxes. Exception : " + e.getMessage());
                e.printStackTrace();
            } finally {
                releaseEnergyLock();
            }
        }
        // Callers always get a non-null array.
        if (retArray == null) {
            retArray = new FaxStorage[0];
        }
        return retArray;
    }

	/**
	 * Process all FAX jobs.
	 */
	public synchronized static void executeAll() {
		synchronized (lock) {
			Object[] faxes = fetchPendingStorages();
			for (int i = 0; i < faxes.length; i++) {
				// Entries that are not FaxStorage are skipped. A Throwable from one fax is logged,
				// so the remaining faxes are still processed.
				if (faxes[i] instanceof FaxStorage) {
					FaxStorage fax = (FaxStorage) faxes[i];
					try {
						processStorage(fax);
					} catch (Throwable e) {
						SystemLog.writeError("", "sdipesac", "FaxProcessor.java",
								"executeAll", 0,
								"Exception occurred while processing faxes. Exception : " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Process a FAX job.
	 *
	 * @param fax FAX job to be processed
	 */
	public synchronized static void execute(FaxStorage fax) {
		synchronized (lock) {
			// Uses the same lock as executeAll, so a fax delivered by the listener never runs at
			// the same time as a polling pass.
			processStorage(fax);
		}
	}

	/**
	 * Process a <code>FaxStorage</code>
	 *
	 * @param storage FAX storage
	 */
	private synchronized static void processStorage(FaxStorage storage) {
		if (FaxStatus.isAccept(storage)) {
			FaxStorage fax = storage;
			String fcode = null;
			RxAdditionalInfo info = fax.getRxAdditionalInfo();
			if ((info != null) && (info instanceof RxFCode)) {
				fcode = ((RxFCode) info).getFCode();
			}
			// A fax with an F-code counts as confidential. Like a fax already in progress, it is
			// left untouched: no upload and no cleanup.
			boolean fcodeIsConfidential = (fcode != null ? true : false);

			//fcode受信、処理中のfaxはdistributeしない。
			if (!fcodeIsConfidential && !FaxStatus.isCurrentlyProcessing(storage)) {
				// Non-candidates are not uploaded; the else branch passes them to
				// cleanupProcessedFax instead.
				if (FaxStatus.isProcessingCandidate(storage)) {
					// If the energy lock cannot be taken, the fax is skipped this time and no
					// state changes.
					if (acquireEnergyLock()) {
						String faxId = null;
						try {
							// The ID is marked before the disk check so that both failure handlers
							// below can unmark it; on success it stays marked here.
							faxId = FaxDocSupervisor.getInstance().generateUniqueID(storage);
							// Mark the fax as in process
		                    FaxDocSupervisor.getInstance().markCurrentlyProcessing(faxId);

							// Check if disk space available
							DiskChecker.checkDiskAvailable(System.getProperty("xgp.dataPath"));
							// Retrieve fax contents from file system--this will convert the fax
							// to individual tiff images
							String fIDPropName = faxId;
							File outputFolder = null;

							try {
								// Generate file names corresponding to the pages on the FAX
								FaxStorage fStorage = storage;
								// One name per page: with 3 pages the loop produces 0001.tif,
								// 0002.tif and 0003.tif. A zero-page fax skips conversion and
								// uploads empty content and metadata lists.
								String[] fileNames = new String[fStorage.getPage()];

								NumberFormat formatter = new DecimalFormat("0000");
								for (short i = 0; i < fileNames.length; i++) {
									fileNames[i] = formatter.format(i + 1) + ".tif";
								}

								List<File> contents = null;
								List metadata = null;
								if (fileNames.length > 0) {
									// The folder is storagePath, plus a slash if it lacks a
									// separator, then the current time in milliseconds and a
									// slash.
									StringBuffer sb = new StringBuffer(storagePath);
									if (!storagePath.endsWith("/")
											&& !storagePath.endsWith("\\")) {
										sb.append("/");
									}
									sb.append(String.valueOf(System.currentTimeMillis())).append("/");
									outputFolder = new File(sb.toString());

									if (!outputFolder.exists()) {
										outputFolder.mkdirs();
									}

									FaxStorageConvert converter = new FaxStorageConvert(fStorage);
									GlobalConfiguration gc = getGlobalConfiguration();
									long retryInterval = gc.getLong("XG-SDiP_Application.Fax.retry-interval", 1000L);
									long retryCount = gc.getLong("XG-SDiP_Application.Fax.retry-count", 3L);
									int resultValue = 0;

									// Uses the same retry scheme as the search: retryCount + 1
									// conversion attempts with a sleep between failures. Only
									// FaxStorageConvertException is retried.
									for (; resultValue <= retryCount; resultValue++) {
										// Convert the fax data to file system

										try {
											converter.toSingle(ConvertType.TIFF,
												sb.toString(), fileNames);
											break;
										} catch (FaxStorageConvertException e) {
											if (resultValue < retryCount) {
												try {
													SystemLog.writeInfo("", "sdipesac",
															"FaxProcessor.java", "process", 0,
															"Retry because it failed to retrieve Fax from stored reception file. Exception: "
																	+ e.getMessage());
													Thread.sleep(retryInterval);
												} catch (InterruptedException ex) {
													ex.printStackTrace();
												}
											} else {
												SystemLog.writeError("", "sdipesac",
														"FaxProcessor.java", "process", 0,
														"Failed to retrieve Fax from stored reception file. Exception: "
																+ e.getMessage());
												// After the last attempt the exception propagates,
												// skips the upload and reaches the outer Throwable
												// handler, which unmarks the fax.
												throw e;
											}
										}
									}
									// Builds File objects from the names in page order without
									// checking that the files exist.
									contents = toFileList(sb.toString(), fileNames);
									metadata = FaxDocProperty.getSectionProps(fStorage);
								} else {
									contents = new ArrayList<File>(0);
									metadata = new ArrayList(0);
								}

								upload(fStorage, contents, metadata, fIDPropName);
							} catch (XgSdipApplicationException e) {
								SystemLogUtils.writeDebugLog("Distribution failed for fax!");
								e.printStackTrace();
								throw e;
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							} finally {
								// Delete temporary TIFF files written to file system
								if ((outputFolder != null) && (outputFolder.isDirectory())) {
									// The temporary TIFFs are deleted on success and on failure,
									// as soon as upload returns.
									FileUtils.deleteDirectory(outputFolder);
								}
							}

						} catch (DiskFullException e) {
							// A full disk is reported to the administrator rather than logged as
							// an exception. In both handlers faxId is still null if
							// generateUniqueID threw.
							FaxDocSupervisor.getInstance().unmarkCurrentlyProcessing(faxId);
		                    DiskChecker.notifyAdministrator(FaxProcessor.class.getName(), e.getMessage(), true);
						} catch (Throwable e) {
							// Unmark the fax as no longer being processed
							FaxDocSupervisor.getInstance().unmarkCurrentlyProcessing(faxId);
							SystemLogUtils.writeExceptionLog("An Exception occurred while processing a fax. Fax_id = "
									+ faxId, e);
							e.printStackTrace();
						} finally {
							// Pairs with the acquire above, and also runs when processing failed.
							releaseEnergyLock();
						}
					}
				} else {
					// Fax is not a processing candidate--do cleanup
					FaxDocSupervisor.getInstance().cleanupProcessedFax(storage);
				}

			}
		}
	}

/**
 * Prepare a list of {@code <code>File</code>} objects from the directory path and a
 * list of file names.
 *
 * @param path path of directory
 * @param fileNames list of file names
 * @return list of {@code <code>File</code>} objects
 */
	private static List<File> toFileList(String path, String[] fileNames) {
		List<File> list = new ArrayList<File>();
		for (int i = 0; i < fileNames.length; i++) {
			// Index i of the list matches fileNames[i], so page order is kept.
			list.add(i, new File(path, fileNames[i]));
		}
		return list;
	}

/**
 * Upload the FAX data to SSA.
 *
 * @param fax the FaxStorage
 * @param contents tiff file list
 * @param metadata metadata
 * @param fID the id of FAX
 * @throws XgSdipApplicationException
 */
	protected static void upload(FaxStorage fax, List contents, List metadata, String fID)
			throws XgSdipApplicationException {
		// Configuration is read again on every call until both values are positive, so a
		// configured zero or negative value keeps being re-read.
		if (ssaPollingDelay <= 0 || ssaPollingInterval <= 0) {
			GlobalConfiguration conf = getGlobalConfiguration();
			ssaPollingDelay = conf.getLong("XG-SDiP_Application.Fax.ssa-polling-delay", 3000L);
			ssaPollingInterval = conf.getLong("XG-SDiP_Application.Fax.ssa-polling-interval", 3000L);
		}

		try {
			Map props = null;
			props = FaxDocProperty.getFaxDocProps(fax, contents);

			String distributeProjectName = XgAppUtil.getFaxProjectDistMode();
			// May block for several minutes while SSA reports busy; see initializeSsa.
			String projectDistSessionId = initializeSsa(distributeProjectName);

			// With no pages, only distribute is called.
			if (contents.size() > 0) {
				SsaAdapter.getInstance().transmit(contents, metadata, projectDistSessionId, distributeProjectName);
			}

			SsaAdapter.getInstance().distribute(props, null, null, projectDistSessionId, distributeProjectName);

			// Completion is not awaited here. The task first runs after ssaPollingDelay ms and
			// then every ssaPollingInterval ms.
			SSAUploadPostProcessor ssaTask = new SSAUploadPostProcessor(projectDistSessionId, fax, fID);

			TimerControl.setTask(ssaTask, ssaPollingDelay, ssaPollingInterval);
		} catch (SSAException e) {
			SystemLog.writeError("", "sdipesac", "FaxProcessor.java", "upload()", 0,
					"SSAException occurred. Exception message: " + e.getMessage());
			ExceptionHandler.convertToAppException(e);
		}
	}

/**
 * Initialize session to SSA, retrying while the upload is busy.
 *
 * @param projectName the SSA project name
 * @return the session ID
 * @throws SSAException if an SSA error occurs
 */
	private static String initializeSsa(String projectName) throws SSAException {
		String sessId = null;
		// Makes up to 16 attempts, retrying only UPLOAD_BUSY with a 20 s wait. The worst case
		// waits 15 × 20 s = 300 s before the final busy error is rethrown. Any other SSA error is
		// rethrown at once.
		for (int resultValue = 0; resultValue <= 15; resultValue++) {
			try {
				sessId = SsaAdapter.getInstance().initialize(projectName);
				break;
			} catch (SSAException e) {
				if (SSAExceptionType.UPLOAD_BUSY.equals(e.getType())
						&& (resultValue < 15)) {
					try {
						Thread.sleep(20000L);
					} catch (InterruptedException ex) {
						// Ignore
					}
					continue;
				} else {
					throw e;
				}
			}
		}
		return sessId;
	}


/**
 * Acquire and hold the energy lock.
 *
 * @return boolean
 */
	private static boolean acquireEnergyLock() {

		// Returns false on any Throwable from lock, and callers then skip their device work.
		boolean status = false;

		try {
	        XGPEnergyControl energyControl = new XGPEnergyControl();
	        energyControl.lock();
	        status = true;
        } catch (Throwable e) {
            SystemLogUtils.writeExceptionLog("Failed to disable state transition to energy save mode. ", e);
            e.printStackTrace();
        }

		return status;
	}

/**
 * Release the energy lock.
 */
	private static void releaseEnergyLock() {

		XGPEnergyControl energyControl = new XGPEnergyControl();
		energyControl.unlock();

	}

/**
 * Get the global configuration.
 *
 * @return global configuration
 */
	private static GlobalConfiguration getGlobalConfiguration() {
		GlobalConfiguration gc = null;
		// Looks the configuration up each time it is called; nothing is cached in this class.
		gc = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
		return gc;
	}

	/** The path to store FAX data. */
	private static String storagePath;

	static {
		// The default path is the xgp.dataPath property followed directly by tmp/xg-apl/faxData/,
		// with no separator added between them.
		setOutputPath(new StringBuffer().append(System.getProperty("xgp.dataPath")).append("tmp/xg-apl/faxData/")
				.toString());
	}

	/**
	 * Set the path to store FAX data.
	 */
	public static void setOutputPath(String path) {
		// Affects only later conversions, because the timestamped folder is built from storagePath
		// when a fax is processed.
		storagePath = path;
	}

}
