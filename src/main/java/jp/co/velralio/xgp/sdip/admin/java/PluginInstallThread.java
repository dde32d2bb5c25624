/*
 * Unpacks uploaded plug-in archives on a background thread while holding the energy-module lock,
 * then releases both that lock and the shared lock handed in by the creator. Each list entry is
 * cast to SyncService.UploadedFile, expanded under the "pluginst" key when it is non-empty, and
 * deleted afterwards whether or not unpacking worked.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;
import java.util.List;

import jp.co.velralio.xgp.common.archive.Zipper;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.SharedLock;

/**
 * An asynchronous thread that does plugin install action.
 */
final class PluginInstallThread
extends Thread {
    
    /**
     * Released at the end of run on every path, including when the energy lock cannot be taken, so
     * the creator must hold it before starting the thread; null skips the release.
     */
    private SharedLock lock = null;
    
    private List uploadedFiles = null;
    
    public PluginInstallThread(SharedLock lock,
            List uploadedFiles) {
        this.lock      = lock;
        this.uploadedFiles = uploadedFiles;
    }
    
    public final void run() {
        XGPEnergyControl ec = new XGPEnergyControl();
        boolean isLocked = false;
        
        try {
            // Lock energy module
            ec.lock();
            // Set only after lock() returns, so the finally block never unlocks an energy lock
            // that was not acquired.
            isLocked = true;
            
            String fileName = "";
            long   fileSize = 0L;
            
            try {
                // Load files
                for (int ii = 0; ii < uploadedFiles.size(); ii++) {
                    SyncService.UploadedFile uploadedFile =
                            (SyncService.UploadedFile) uploadedFiles.get(ii);
                    
                    fileName = uploadedFile.fieldName;
                    fileSize = uploadedFile.file.length();
                    
                    try {
                        // Zero-length files are skipped but still deleted by the finally below;
                        // File.length() also gives 0 for a file that does not exist.
                        if (fileSize > 0) {
                            Zipper.uncompress("pluginst", uploadedFile.file.getCanonicalPath());
                        }
                    } finally 
                    {
                        // Delete file
                        try {
                            uploadedFile.file.delete();
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("Plug-in install failed.");
                // The loop stops at the first failing file; this exception, naming that file and
                // its size, is absorbed by the outer catch, so run ends without propagating it and
                // only the console line records the failure.
                throw new IOException("Plug-in " + fileName + "[" + fileSize + "] install failed.");
            }
        } catch (Exception e) {
            // Nothing to do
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
        }
    }
}
