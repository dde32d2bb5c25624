/*
 * Applies an uploaded profile to the device on a background thread. Under the energy-module lock
 * it tells the message bus to stop entries, loads the uploaded archives, copies version data from
 * the sync XML onto the device entry, saves the client properties and, in embedded mode,
 * synchronizes plug-ins. Afterwards the uploaded files are deleted, a reboot is requested if
 * plug-in sync asked for one, settings are reloaded and entries restarted, and the creator's
 * shared lock is released. A failure in the main steps clears the client's properties and logs
 * error 52020002 instead of propagating. STOP_ENTRY is sent before any setting is changed.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.archive.Zipper;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.messagebus.MessageBus;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.security.KeyStoreAdmin;
import jp.co.velralio.xgp.common.uc.UnifiedClientException;
import jp.co.velralio.xgp.common.uc.UnifiedClientImpl;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SharedLock;
import jp.co.velralio.xgp.sdip.distsetting.Device;
import jp.co.velralio.xgp.sdip.distsetting.DistSetting;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingManager;
import jp.co.velralio.xgp.sdip.distsetting.Item;
import jp.co.velralio.xgp.sdip.plugin.management.synchronize.PluginSyncConstants;
import jp.co.velralio.xgp.sdip.plugin.management.synchronize.PluginSynchronizer;
import jp.co.velralio.xgp.sdip.plugin.manager.systemsettings.SystemSettingsPluginManagement;
import jp.co.velralio.xgp.sdip.util.DistSettingUtil;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * An asynchronous thread that does profile sync action.
 */
final class ProfileSyncThread
extends Thread {
    
    /**
     * Released in the outer finally on every path, even when the energy lock fails, so the creator
     * must hold it before starting the thread.
     */
    private SharedLock lock = null;
    
    /**
     * Entries are SyncService.UploadedFile; each one's fieldName selects how it is loaded, and all
     * of them are deleted after the sync attempt.
     */
    private List uploadedFiles = null;
    
    /**
     * Optional XML carrying the device's version tags; null means the device entry is left
     * unchanged.
     */
    private String syncXml = null;
    
    private boolean resetSettings = false;
    
    private String deviceName;
    
    private String profileName;
    
    /**
     * Modified in place: missing keys get defaults before the map is saved for clientName.
     */
    private Map props;
    
    private String clientName;
    
    public ProfileSyncThread(SharedLock lock,
            List uploadedFiles,
            String syncXml,
            boolean resetSettings,
            String deviceName,
            String profileName,
            Map props,
            String clientName) {
        this.lock      = lock;
        this.uploadedFiles = uploadedFiles;
        this.syncXml       = syncXml;
        this.resetSettings = resetSettings;
        this.deviceName    = deviceName;
        this.profileName   = profileName;
        this.props         = props;
        this.clientName    = clientName;
    }
    
    public final void run() {
        XGPEnergyControl ec = new XGPEnergyControl();
        boolean isLocked = false;
        
        try {
            // Lock energy module
            ec.lock();
            // Only set after lock() succeeds, so the finally unlocks only an acquired energy lock;
            // if lock() throws, the exception leaves run after the shared lock is released.
            isLocked = true;
            
            MessageBus mb = (MessageBus) InstanceProvider.getInstance(
            "MessageBus");
            
            // Stays 0 unless plug-in sync runs and returns a value; only the value 1 triggers a
            // reboot in the finally.
            int syncResult = 0;
            
            // Any exception from these steps, including sending STOP_ENTRY, lands in the catch,
            // which clears every property of clientName and logs 52020002 with a note such as
            // "dev1 <- profA"; the cleanup in the finally still runs.
            try {
                // Stop entry
                mb.sendMessage("STOP_ENTRY");
                
                // Load files
                loadFiles(uploadedFiles, resetSettings);
                
                // Apply device settings
                applyDeviceSettings(syncXml);
                
                // Save client properties
                if (!props.containsKey("isProfileSync")) {
                    // Defaults fill only absent keys, so values sent by the client win; for
                    // example a map without priorAppSpecGuest gets the three-line value
                    // "stdapl\nname\ncopy".
                    props.put("isProfileSync", "false");
                }
                if (!props.containsKey("faxProjectDistMode")) {
                    props.put("faxProjectDistMode", "");
                }
                if (!props.containsKey("priorAppSpecGuest")) {
                    props.put("priorAppSpecGuest", "stdapl\nname\ncopy");
                }
                
                UnifiedClientImpl.getInstance().setProperties(
                clientName, props);
                
                // Synchronize plug-ins
                if (isEmbeddedMode()) {
                    // Exceptions from plug-in sync are swallowed, leaving syncResult at 0 so no
                    // reboot follows, and the profile sync still counts as successful.
                    try {
                        syncResult = PluginSynchronizer.syncPlugin();
                    } catch (Exception e) {
                        // Nothing to do
                    }
                } 
            } catch (Exception e) {
                // Clear client properties
                clearClientProperties(clientName);
                
                // Log error
                logError(52020002,
                deviceName + " <- " + profileName,
                "doSync()");
            } finally 
            {
                // Delete files
                for (int i = 0; i < uploadedFiles.size(); i++) {
                    // Each file is deleted whether loading succeeded or not; delete failures are
                    // ignored so the later cleanup steps still run.
                    SyncService.UploadedFile uploadedFile =
                            (SyncService.UploadedFile) uploadedFiles.get(i);
                    try {
                        uploadedFile.file.delete();
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                
                // Reboot
                if (syncResult == 1) {
                    // The reboot request comes before the reload and START_ENTRY steps below.
                    PluginSynchronizer.reboot();
                }
                
                // Reload all settings and restart entries
                try {
                    // Reload and restart are tried separately, so a failing reload does not keep
                    // entries stopped.
                    reloadSettings();
                } catch (Exception e) {
                    // Ignore
                }
                try {
                    mb.sendMessage("START_ENTRY");
                } catch (Exception e) {
                    // Ignore
                }
            }
        } finally {
            // Unlock shared lock
            if (null != lock) {
                lock.unlock();
            }
            
            // Unlock energy lock
            if (isLocked) {
                try {
                    ec.unlock();
                } catch (Exception e) {
                    // Ignore
                }
            }
            
            System.gc();
            System.gc();
        }
    }
    
    /**
     * Determines whether we should operate in embedded mode or simulation mode.
     * Returns true if we should operate in embedded mode.
     */
    private boolean isEmbeddedMode() {
        // Defaults to false, so a missing mode property or a UnifiedClientException means
        // simulation mode.
        boolean ret = false;
        
        try {
            String mode = UnifiedClientImpl.getInstance().getPropertyValue(
            clientName, "mode");
            // Comparison is case-insensitive and tolerates null: "EMBEDDED" counts, a null mode
            // gives false.
            ret = "embedded".equalsIgnoreCase(mode);
        } catch (UnifiedClientException e) {
            // Nothing to do.
        }
        
        return ret;
    }
    
    /**
     * Clears all properties of the specified client.
     */
    private static void clearClientProperties(String clientName) {
        // Failures are swallowed so the error path in run goes on to logging.
        try {
            UnifiedClientImpl.getInstance().clearProperties(clientName);
        } catch (Exception e) {
            // Ignore
        }
    }
    
    /**
     * Loads the specified files.
     *
     * @param files the uploded files
     * @param resetSettings true if you want to remove all settings before
     * loading, or false
     * @throws IOException when failed to load files.
     */
    private void loadFiles(List files, boolean resetSettings)
    throws IOException {
        // Hold the name and size of the file being processed, so the log note names the one that
        // failed, e.g. "sys.zip[1024bytes]"; both keep their initial values if the reset itself
        // fails.
        String fileName = "";
        long fileSize = 0L;
        
        try {
            // Reset settings
            if (resetSettings) {
                // Clearing happens before any file is read, so with a reset every device, profile
                // and system item is removed even when the file list is empty.
                clearDistSettings();
            } 
            
            // Load files
            for (int ii = 0; ii < files.size(); ii++) {
                boolean ret;
                
                SyncService.UploadedFile uploadedFile = (SyncService.UploadedFile) files.get(ii);
                
                fileName = uploadedFile.fieldName;
                fileSize = uploadedFile.file.length();
                
                // Names are matched case-insensitively; any name other than the four known ones is
                // treated as a distribution-settings archive.
                if (uploadedFile.fieldName.equalsIgnoreCase("misc.zip")) {
                    //
                    // Plug-in miscellaneous settings
                    //
                    ret = true;
                    Zipper.uncompress("devsync",
                            uploadedFile.file.getCanonicalPath()); 
                } else if (uploadedFile.fieldName.equalsIgnoreCase(
                "sys.zip")) {
                    //
                    // Apply system settings
                    //
                    SystemSettingsPluginManagement sspm =
                            (SystemSettingsPluginManagement)
                    InstanceProvider.getInstance("SystemSettingsPluginManager");
                    
                    if (null == sspm) {
                        // A missing system-settings manager is turned into an exception so the
                        // catch below clears settings and logs.
                        throw new IOException();
                    }
                    
                    // Unpacks the archive with a new, empty Subject.
                    sspm.unpackSystemSettings(
                    uploadedFile.file.getCanonicalPath(), new Subject());
                    ret = true;
                } else if (uploadedFile.fieldName.equalsIgnoreCase(
                "Conf.zip")) {
                    // Plug-in configuration files
                    ret = true;
                    Zipper.uncompress(PluginSyncConstants.ZIPPER_KEY_CONF, uploadedFile.file.getCanonicalPath());
                } else if (uploadedFile.fieldName.equalsIgnoreCase(
                "Plugins.zip")) {
                    // Plug-ins
                    ret = true;
                    Zipper.uncompress(PluginSyncConstants.ZIPPER_KEY_PLUGINS, uploadedFile.file.getCanonicalPath());
                } else {
                    // Distribution settings
                    ret = DistSettingUtil.getInstance().updateWithZip(
                    uploadedFile.file.getCanonicalPath());
                }
                
                // Only the distribution-settings branch can yield false; the other branches set
                // ret to true and report failure by throwing.
                if (!ret) {
                    throw new IOException();
                }
            }
        } catch (Exception e) {
            // Clear settings
            clearDistSettings();
            
            // Log error
            logError(52020002,
            fileName + "[" + fileSize + "bytes]", "loadFiles()");
            
            // By this point all distribution settings have been cleared, whether or not a reset
            // was requested, and the failure logged; run then clears the client properties and
            // logs again with the device and profile note.
            throw new IOException();
        }
    }
    
    /**
     * Updates the device named by the device-id tag; returns quietly when syncXml is null, when
     * its sync tag is missing or blank, or when no such device exists, and swallows any exception
     * so run carries on either way.
     */
    private static void applyDeviceSettings(String syncXml) {
        if (null == syncXml) {
            return;
        }
        
        // Check syncXml is available data
        String strSync = extractTagValue(syncXml, SyncConsts.TAG_SYNC);
        if (null == strSync) {
            return;
        }
        
        try {
            DistSettingManager dsm =
                    (DistSettingManager) InstanceProvider.getInstance(
            "DistSettingManager");
            
            DistSetting ds = dsm.createDistSetting();
            
            // Get device
            Device device =
                    (Device) ds.getItem(
                    extractTagValue(syncXml, SyncConsts.TAG_DEVICE_ID));
            
            if (null != device) {
                String str;
                
                // SystemVer
                str = extractTagValue(syncXml, SyncConsts.TAG_SYSTEM_VER);
                // Each field is set only when its tag holds non-blank text, so absent tags keep
                // the stored values.
                if (null != str) {
                    device.setSystemVersion(str);
                }
                
                // Profile
                str = extractTagValue(syncXml, SyncConsts.TAG_PROFILE_ID);
                if (null != str) {
                    device.setProfile(str);
                }
                
                // ProfileVer
                str = extractTagValue(syncXml, SyncConsts.TAG_PROFILE_VER);
                if (null != str) {
                    device.setProfileVersion(str);
                }
                
                // AdminVer
                str = extractTagValue(syncXml, SyncConsts.TAG_ADMIN_VER);
                if (null != str) {
                    device.setSystemSettingsVersion(str);
                }
                
                // Update device
                ds.updateItem(device);
            }
        } catch (Exception e) {
            // Nothing to do.
        }
    }
    
    /**
     * Returns the trimmed text between the first "<name>" and the next "</name>", or null when
     * either tag is missing or the text is blank; tags with attributes are not matched, and
     * xmlString must not be null. Example: "<a> x </a>" with "a" gives "x".
     */
    public static String extractTagValue(String xmlString, String tagName) {
        String beginTag = "<" + tagName + ">";
        String endTag = "</" + tagName + ">";
        String tagValue = null;
        int beginPos = 0;
        int endPos = 0;
        
        beginPos = xmlString.indexOf(beginTag);
        beginPos = beginPos + beginTag.length();
        // A missing tag makes indexOf return -1, so beginPos becomes beginTag.length() - 1 and
        // fails this test; a tag found at index p gives p + length, which passes, e.g. "<a>" at 0
        // gives 3.
        if (beginPos >= beginTag.length()) {
            endPos = xmlString.indexOf(endTag, beginPos);
            // Searching from beginPos finds the end tag after the value, so an end tag placed
            // earlier in the string is ignored.
            if (endPos >= 0) {
                tagValue = xmlString.substring(beginPos, endPos).trim();
                if (0 == tagValue.length()) {
                    tagValue = null;
                }
            }
        }
        return tagValue;
    }
    
    /**
     * Refreshes the key store first, then sends RELOAD on the message bus; run calls this during
     * cleanup and ignores its exceptions.
     */
    static void reloadSettings()
    throws IOException {
        KeyStoreAdmin.refresh();
        
        MessageBus mb = (MessageBus) InstanceProvider.getInstance("MessageBus");
        mb.sendMessage("RELOAD");
    }
    
    /**
     * Clears all distribution settings.
     */
    private void clearDistSettings() {
        // Device, profile and system items are removed in that order, each type in its own guarded
        // call so a failure in one does not stop the others; a failure obtaining the settings
        // store is swallowed.
        try {
            DistSettingManager dsm =
                    (DistSettingManager) InstanceProvider.getInstance(
            "DistSettingManager");
            
            DistSetting ds = dsm.createDistSetting();
            
            deleteItemsOfType(ds, DistSettingConsts.ItemType.DEVICE);
            deleteItemsOfType(ds, DistSettingConsts.ItemType.PROFILE);
            deleteItemsOfType(ds, DistSettingConsts.ItemType.SYSTEM);
        } catch (Exception e) {
            // Nothing to do.
        }
    }
    
    /**
     * Builds one record per item, with TargetUUID holding the item's data ID and an empty
     * ParentUUID, and deletes them all in a single deleteItems call; a null or empty list makes no
     * call, and errors are ignored.
     */
    private static void deleteItemsOfType(DistSetting ds, String types) {
        try {
            List list = ds.getItemList(types);
            
            if (null != list) {
                if (list.size() > 0) {
                    List vecDelete = new ArrayList();
                    
                    for (int ii = 0; ii < list.size(); ii++) {
                        Map recID = new HashMap();
                        Item item = (Item) list.get(ii);
                        recID.put(DistSettingConsts.Common_Schema.TargetUUID,
                        item.getDataID());
                        recID.put(DistSettingConsts.Common_Schema.ParentUUID,
                        "");
                        vecDelete.add(recID);
                    }
                    
                    ds.deleteItems(vecDelete);
                }
            }
        } catch (Exception e) {
            // Nothing to do.
        }
    }
    
    private void logError(int errorCode, String note, String position) {
        // Logging failures are ignored so the caller's error handling continues.
        try {
            Category logger =
                    Logger.getLogger(getClass());
            
            SystemLogInfo sLogInfo = new SystemLogInfo();
            String className = getClass().getName();
            sLogInfo.setComponentID("sdipprsc");
            sLogInfo.setErrorCode(errorCode);
            sLogInfo.setNote(note);
            // Uses the simple class name, giving "[Profile Sync Service] ProfileSyncThread".
            sLogInfo.setSource("[Profile Sync Service] " + className.substring(
            className.lastIndexOf('.') + 1));
            sLogInfo.setPosition(position);
            
            // Log error
            logger.error(sLogInfo);
        } catch (Exception e) {
            // Ignore
        }
    }
}
