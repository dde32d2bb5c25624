/*
 * Interactive command-line tool that copies a backup folder holding data.xml and xgsdip.zip into a
 * numbered slot under the install's data path. main reads the install path and an optional debug
 * flag, then loads etc/inspire.properties for xgp.dataPath and the target system's gsnx settings.
 * It asks for the backup folder, reads its info through readBackupInfo and checks compatibility,
 * then asks for a slot from 1 to 30 and, if needed, an overwrite confirmation, before calling
 * uploadBackupData. readBackupInfo fills the static dataXmlInfo that uploadBackupData later
 * rewrites, so the two must run in that order. Problems found along the way print an error banner
 * and return from main.
 */
package jp.co.velralio.xgp.common.maintenance.framework.tool;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import jp.co.velralio.xgp.common.datastore.accessor.DataXmlAccessor;
import jp.co.velralio.xgp.common.datastore.util.FolderHandler;
import jp.co.velralio.xgp.common.maintenance.framework.BackupDataHandler;

/**
 * 
 * Upload the backup data to the specified slot of DataStore.
 *
 */
public class UploadTool {
    
    /** data.xml info of the backup data being uploaded */
    private static Map dataXmlInfo = null;

    /** Debug switch */
    private static boolean debug = false;

    /**
     * Log an debug message
     */
    private static void debugLog(String msg) {
        // Debug output goes to System.out, which main has replaced with a SuppressingPrintStream.
        if (debug) {
            System.out.println("[DEBUG] " + msg);
        }
    }

    /**
     * Log an debug exception
     */
    private static void logException(Throwable t) {
        if (debug) {
            System.out.println("[DEBUG]------Exception Begin---------");
            t.printStackTrace();
            System.out.println("[DEBUG]------Exception End-----------");
        }
    }

    /**
     * Main entry
     *
     * @param args
     *            args[0]: install path
     *            args[1]: (option)debug
     */
    public static void main(String[] args) {
        // suppress part of messages when initializing datastore failed.
        System.setOut(new SuppressingPrintStream(System.out,
            "[GlobalConfiguration] Give up initialize."));

        // get install path
        String installPath = null;
        try {
            // The install path argument is required; without it the tool prints an error and
            // stops.
            if (args.length < 1) {
                System.out
                        .println("\n !!! Error !!! Start the UploadTool with a parameter(InstallPath).");
                System.out
                        .println("\n============================================================\n");
                return;
            }
            // getCanonicalPath resolves relative parts and may throw IOException, which the catch
            // below reports as an invalid install path.
            installPath = new File(args[0]).getCanonicalPath();
            // Debug output is enabled only when exactly two arguments are given and the second is
            // exactly "debug", case-sensitive.
            if (args.length == 2) {
                debug = "debug".equals(args[1]);
            }
        } catch (Throwable t) {
            logException(t);
            System.out
                    .println("\n !!! Error !!! Invalid InstallPath: [" + args[0] + "]");
            System.out
                    .println("\n============================================================\n");
            return;
        }

        // get data path
        String dataPath = null;
        FileInputStream fis = null;
        Properties properties = new Properties();
        try {
            // The same Properties object supplies xgp.dataPath here and later serves as toInfo,
            // giving the target system's type, region and version.
            fis = new FileInputStream(installPath + "/etc/inspire.properties");
            properties.load(fis);
            dataPath = properties.getProperty("xgp.dataPath");
            // A missing xgp.dataPath is reported the same way as an unreadable properties file.
            if (dataPath == null) {
                System.out
                        .println("\n !!! Error !!! Invalid InstallPath: [" + installPath
                                + "]");
                System.out
                        .println("\n============================================================\n");
                return;
            }
        } catch (Throwable t) {
            logException(t);
            System.out.println("\n !!! Error !!! Invalid InstallPath: [" + installPath
                    + "]");
            System.out
                    .println("\n============================================================\n");
            return;
        }

        // check backup data
        String userInput;
        File fromFolder;
        Scanner scanner = new Scanner(System.in);
        System.out.print("Input the absolute path of your backup data: ");
        userInput = scanner.nextLine().trim();
        fromFolder = new File(userInput);
        // Starts as true so that, if the check below throws, the chosen path is rejected.
        boolean isParent = true;
        try {
            // The chosen folder is tested against the slot store root. A true result, like a
            // folder that does not exist, stops the tool.
            File toRoot = new File(dataPath + "/DataStore/Maintenance/BackupData/");
            isParent = FolderHandler.isParentFolder(toRoot, fromFolder);
        } catch (Throwable t) {
            logException(t);
        }
        if (!fromFolder.exists() || isParent) {
            System.out.println("\n !!! Error !!! Invalid backup data path: ["
                    + userInput + "]");
            System.out
                    .println("\n============================================================\n");
            return;
        }
        
        // A null result covers a missing data.xml or xgsdip.zip and any failure while reading
        // them.
        Map fromInfo = readBackupInfo(fromFolder);
        if (fromInfo == null) {
            System.out.println("\n !!! Error !!! Invalid backup data: ["
                    + fromFolder.getAbsolutePath() + "]");
            System.out
                    .println("\n============================================================\n");
            return;
        }
        Map toInfo = properties;
        
        // check system compatible
        debugLog("fromInfo: " + fromInfo);
        debugLog("toInfo: " + toInfo);
        boolean compatible = true;

        // The backup's keys carry no prefix, while the target's keys carry the gsnx. prefix.
        String fromType = (String) fromInfo.get("type");
        String fromRegion = (String) fromInfo.get("region");
        String fromVersionMajor = (String) fromInfo.get("version.major");
        String fromVersionMinor = (String) fromInfo.get("version.minor");

        String toType = (String) toInfo.get("gsnx.type");
        String toRegion = (String) toInfo.get("gsnx.region");
        String toVersionMajor = (String) toInfo.get("gsnx.version.major");
        String toVersionMinor = (String) toInfo.get("gsnx.version.minor");

        // The rules are checked in order. Regions must match exactly, and a utility target cannot
        // take a server backup. The backup's major version, compared on two parts, must not exceed
        // the target's, and with equal majors the minor version, compared on one part, must not
        // exceed it either. For example, backup major 2.1 against target 2.3 passes, while equal
        // majors with minor 4 against 2 fails.
        if (!fromRegion.equals(toRegion)) {
            debugLog("Incompatible region: from- " + fromRegion + ", to- "
                    + toRegion);
            compatible = false;
        } else if (toType.equals("utility") && fromType.equals("server")) {
            debugLog("Incompatible type: from- " + fromType + ", to- " + toType);
            compatible = false;
        } else if (compareVersion(fromVersionMajor, toVersionMajor, 2) > 0) {
            debugLog("Incompatible Major version: from- " + fromVersionMajor
                    + ", to- " + toVersionMajor);
            compatible = false;
        } else if (compareVersion(fromVersionMajor, toVersionMajor, 2) == 0
                && compareVersion(fromVersionMinor, toVersionMinor, 1) > 0) {
            debugLog("Incompatible Minor version: from- " + fromVersionMinor
                    + ", to- " + toVersionMinor);
            compatible = false;
        }

        if (!compatible) {
            System.out
                    .println("\n !!! Error !!! Unable to upload because the backup data is incompatible.");
            System.out
                    .println("\n============================================================\n");
            return;
        }
        
        // get toFolder
        String inputSlot = "\nInput the Slot No. to which you want to upload(1-30): ";
        String toSlot;
        System.out.print(inputSlot);
        toSlot = scanner.nextLine().trim();
        // Reprompts until isInvalidSlotNo accepts the input, so toSlot ends as a decimal from 1 to
        // 30 with no leading zero.
        while (isInvalidSlotNo(toSlot)) {
            System.out.println("\n !!! Error !!! Invalid Slot No.: [" + toSlot + "]");
            System.out.print(inputSlot);
            toSlot = scanner.nextLine().trim();
        }
        File toFolder = new File(dataPath + "/DataStore/Maintenance/BackupData/" + toSlot);
        boolean overwrite = false;
        // An existing slot needs a Y or N answer, case-insensitive and asked again on any other
        // input. N ends the tool without changes, and Y sends uploadBackupData down its
        // save-and-restore path.
        if (toFolder.exists()) {
            String inputOverwrite = "\nThe backup data already exists in the specified location ["
                        + toSlot + "]. Do you want to overwrite it.(Y: overrite, N: exit)? ";
            String yn;
            System.out.print(inputOverwrite);
            yn = scanner.nextLine().trim();
            while (!"N".equalsIgnoreCase(yn) && !"Y".equalsIgnoreCase(yn)) {
                System.out.print(inputOverwrite);
                yn = scanner.nextLine().trim();
            }
            if ("N".equalsIgnoreCase(yn)) {
                System.out
                        .println("\n============================================================\n");
                return;
            } else {
                overwrite = true;
            }
        }
        // Closed only after the last prompt, because closing the Scanner also closes System.in.
        scanner.close();

        System.out.println("\nBackup data uploading...");
        System.out.println("\n============================================================");
        System.out.println(" PROCESS RESULT");
        System.out.println("============================================================");
        boolean result = uploadBackupData(fromFolder, dataPath, toSlot, overwrite);
        if (result) {
            System.out.println("\n RESULT: SUCCESS");
            System.out.println(" Please restart the GlobalScan Service service.");
        } else {
            System.out.println("\n RESULT: FAILURE");
            System.out
                    .println("\n !!! Error !!! Failed to copy backup data to folder: ["
                            + toFolder.getAbsolutePath() + "]");
        }
        System.out.println("\n============================================================\n");
    }
    
    /**
     * Copies the backup's xgsdip.zip and data.xml into the slot folder and rewrites data.xml with
     * the slot as DataID. A new slot is then registered in datastore.xml, while an overwrite
     * instead discards the saved copy. Returns false with nothing copied when the source is the
     * slot folder itself, and false after rolling back if anything throws.
     */
    private static boolean uploadBackupData(
			File fromFolder, String dataPath, String toSlot, boolean overwrite) {
    	boolean result = false;
    	File toFolder = new File(dataPath + "/DataStore/Maintenance/BackupData/" + toSlot);		
    	String toDataPath = toFolder.getAbsolutePath();
        String toDataXmlPath = toDataPath + "/" + "data.xml";
        String toAttachmentsPath = toDataPath + "/" + "xgsdip.zip";
        // An overwrite first stages the old slot contents under BackupDataTmp/<slot>, so the catch
        // block can put them back.
        String tmpPath = dataPath + "/DataStore/Maintenance/BackupDataTmp/";
        File tmpFolder = new File(tmpPath);
        
    	// Uploading a folder onto its own slot returns false before any copy; the messages show
    	// only when debug is on.
    	if (fromFolder.equals(new File(toDataPath))) {
    		debugLog("\n !!! Error !!! Invalid backup data path: ["
    				+ fromFolder.getAbsolutePath() + "]");
        	debugLog("fromFolder and toFolder is the same.");
    		return result;
    	}
        try {           
            if (overwrite) {
                // keep a copy of the existing backup data for rollback
                FolderHandler.copyFolderToFolder(toDataPath, tmpPath + toSlot, true, true);
            }
            FolderHandler.copyFileToFile(fromFolder.getAbsolutePath() + "/"
                + "xgsdip.zip", toAttachmentsPath);
            FolderHandler.copyFileToFile(fromFolder.getAbsolutePath() + "/"
                + "data.xml", toDataXmlPath);
            // save data.xml info with the new data id
            dataXmlInfo.put("DataID", toSlot);          
            // Relies on dataXmlInfo having been filled by readBackupInfo. The copied data.xml is
            // rewritten with that info but with the slot as DataID, so slot "7" gives DataID "7".
            DataXmlAccessor.saveDataInfo(toDataPath + "/" + "data.xml",
                    dataXmlInfo);
            if (!overwrite) {
                // register the new slot in datastore.xml
                String dsFPath = dataPath
                        + "/DataStore/Maintenance/BackupData/" + "datastore.xml";
                Map storeInfo = new HashMap();
                LinkedList dataIDList = new LinkedList();
                // When datastore.xml is absent, a new map holding an empty DataIDList is written.
                // Otherwise the slot is appended to the existing list, which must be a LinkedList
                // for the cast to succeed.
                if (new File(dsFPath).exists()) {
                    storeInfo = DataXmlAccessor.getDataInfo(dsFPath);
                    dataIDList = (LinkedList) storeInfo.get("DataIDList");
                } else {
                    storeInfo.put("DataIDList", dataIDList);
                }
                dataIDList.add(toSlot);
                DataXmlAccessor.saveDataInfo(dsFPath, storeInfo);
			}else {
				// After a successful overwrite the staged copy is removed. File.delete on
				// tmpFolder succeeds only if BackupDataTmp is empty by then.
				FolderHandler.removeFolder(tmpPath + toSlot);
				tmpFolder.delete();
			}
            result = true;
        } catch (Throwable t) {
            logException(t);
            // On failure, a new slot folder is deleted whole. For an overwrite, the two copied
            // files are deleted and the staged copy is copied back into the slot.
            if (!overwrite) {
				FolderHandler.removeFolder(toDataPath);
			}else {
				new File(toDataXmlPath).delete();
				new File(toAttachmentsPath).delete();
				FolderHandler.copyFolderToFolder(tmpPath + toSlot,
						toDataPath , true, true);
				tmpFolder.delete();
			}          
        }
        return result;
    }    

    /**
     * Returns the info that BackupDataHandler.getBackupDataInfo reads from xgsdip.zip. Returns
     * null if the folder cannot be listed, either file is missing, or anything throws. As a side
     * effect it stores data.xml's info in dataXmlInfo.
     */
    private static Map readBackupInfo(File fromFolder) {
        Map info = null;
        try {
            File fromDataXml = new File(fromFolder, "data.xml");
            File fromAttachment = new File(fromFolder, "xgsdip.zip");
            File[] files = fromFolder.listFiles();
            if (files != null) {
                // Counts down once per required file found, so 0 means both data.xml and
                // xgsdip.zip sit directly inside the folder.
                int isValid = 2;
                for (int i = 0; i < files.length; i++) {
                    // if dataFile is data.xml: read its data info
                    if (files[i].equals(fromDataXml)) {
                        isValid--;
                        dataXmlInfo = DataXmlAccessor.getDataInfo(fromDataXml.getAbsolutePath());
                        debugLog("BackupData dataXmlInfo: " + dataXmlInfo);
                    }
                    // if dataFile is xgsdip.zip: count it as present
                    if (files[i].equals(fromAttachment)) {
                        isValid--;
                    }
                }
                if (isValid == 0) {
                    info = BackupDataHandler
                            .getBackupDataInfo(new FileInputStream(fromAttachment));
                    debugLog("BackupData xgsdipZipInfo: " + info);
                }
            }
        } catch (Throwable t) {
            logException(t);
        }
        return info;
    }

    /**
     * Compares the first limit dot-separated parts as integers and returns -1, 0 or 1 at the first
     * difference. For example, "2.10" against "2.9" with limit 2 gives 1 because 10 > 9, and "3"
     * against "3.5" with limit 1 gives 0. Both strings need at least limit parts that parse as
     * integers.
     */
    public static int compareVersion(String str1, String str2, int limit) {
        String[] v1 = str1.split("\\.");
        String[] v2 = str2.split("\\.");
        for (int i = 0; i < limit; i++) {
            int int1 = new Integer(v1[i]);
            int int2 = new Integer(v2[i]);

            if (int1 < int2) {
                return -1;
            } else if (int1 > int2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Returns true unless the text is a decimal from 1 to 30. A leading zero, as in "0" or "07",
     * is rejected before parsing. Empty or non-numeric text makes new Integer throw, which is
     * caught, so it stays invalid.
     */
    private static boolean isInvalidSlotNo(String slotNo) {
        boolean invalid = true;
        try {
            if (slotNo.startsWith("0")) {
                return invalid;
            }
            int no = new Integer(slotNo);
            if (0 < no && no < 31) {
                invalid = false;
            }
        } catch (Throwable e) {
            logException(e);
        }
        return invalid;
    }

}
