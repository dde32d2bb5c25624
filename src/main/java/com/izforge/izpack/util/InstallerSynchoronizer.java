package com.izforge.izpack.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Keeps a second installer from running at the same time: the first one holds a lock on a file in
 * the temp folder until its JVM ends.
 */
public class InstallerSynchoronizer {

    /**
     * Static and never released, so the lock lasts until the JVM ends.
     */
    private static FileLock lock;

    private InstallerSynchoronizer() {
    }

    /** True when this installer holds the lock (also on later calls); false when another one does. */
    public static synchronized boolean startInstall() {
        if (lock != null) {
            return true;
        }
        try {
            File lockFile = new File(System.getProperty("java.io.tmpdir"), "installer.lock");
            // The file stays open, since closing its channel would release the lock. tryLock gives
            // null while another process holds it.
            lock = new RandomAccessFile(lockFile, "rw").getChannel().tryLock();
        } catch (IOException e) {
            // A failure to open the file also counts as another installer running.
            LogHander.getLogger().println(e);
        }
        return lock != null;
    }
}
