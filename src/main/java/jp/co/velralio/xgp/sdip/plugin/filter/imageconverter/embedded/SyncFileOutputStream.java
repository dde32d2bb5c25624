package jp.co.velralio.xgp.sdip.plugin.filter.imageconverter.embedded;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;

/**
 * A FileOutputStream that synchronizes the written data with the file
 * system through java.io.FileDescriptor.sync().
 * 
 * Instead of synchronizing after every write, a synchronization proccessing
 * is only called once the data written since the last one reaches the
 * threshold (1MByte by default).
 */
public class SyncFileOutputStream extends FileOutputStream {

    /**
     * 1MByte data, as the default data size for synchronization.
     */
    public static final long DEFAULT_SYNC_THRESHOLD = 1048576;

    /**
     * Data size for synchronization.
     */
    private long syncThreshold = DEFAULT_SYNC_THRESHOLD;

    /**
     * Write data size from last synchronization proccessing.
     */
    private long currentBytes = 0;

    /**
     * Instantiates.
     * 
     * @param name
     *            the file name
     * @throws FileNotFoundException
     */
    public SyncFileOutputStream(String name) throws FileNotFoundException {
        super(name);
    }

    /**
     * Instantiates.
     * 
     * @param file
     *            the file
     * @throws FileNotFoundException
     */
    public SyncFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    /**
     * Instantiates.
     * 
     * @param fd
     *            the file descriptor
     */
    public SyncFileOutputStream(FileDescriptor fd) {
        super(fd);
    }

    /**
     * Instantiates.
     * 
     * @param name
     *            the file name
     * @param append
     *            use true for append function, false for truncate
     * @throws FileNotFoundException
     * @see java.io.FileOutputStream#FileOutputStream(String, boolean)
     */
    public SyncFileOutputStream(String name, boolean append) throws FileNotFoundException {
        super(name, append);
    }

    /*
     * (non-Javadoc)
     * @see java.io.FileOutputStream#write(byte[])
     */
    public void write(byte[] b) throws IOException {
        super.write(b);
        // Counted only after super.write returns, so a write that throws adds nothing toward the
        // threshold.
        currentBytes += b.length;
        syncAsNecessary();
    }

    /*
     * (non-Javadoc)
     * @see java.io.FileOutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        currentBytes += len;
        syncAsNecessary();
    }

    /*
     * (non-Javadoc)
     * @see java.io.FileOutputStream#write(int)
     */
    public void write(int b) throws IOException {
        // One call adds one byte, so single-byte writes reach the default threshold only after
        // 1048576 calls.
        super.write(b);
        currentBytes += 1;
        syncAsNecessary();
    }

    /**
     * Sets the threshold of data size for synchronizing. 
     * 0 means synchronize a every time for writing.
     * @param syncThreshold
     */
    public void setSyncThreshold(long syncThreshold) {
        // Applies from the next write on, and the bytes already counted are kept, so lowering the
        // threshold below them makes that write sync.
        this.syncThreshold = syncThreshold;
    }

    /**
     * Execute synchronization if the condition was matched.
     * @throws SyncFailedException
     * @throws IOException
     */
    private void syncAsNecessary() throws SyncFailedException, IOException {
        // With a threshold of 0 or less this always holds, so every write syncs. With the default
        // 1048576, writing 4096-byte chunks syncs on the 256th write.
        if (currentBytes >= syncThreshold) {
            sync();
        }
    }

    /**
     * Execute synchronization, and reset some settings.
     * @throws SyncFailedException
     * @throws IOException
     */
    private void sync() throws SyncFailedException, IOException {
        // Reset before flushing and syncing, so if flush or sync throws, the counter is already
        // zero and the next sync waits for another full threshold of writes.
        currentBytes = 0;
        super.flush();
        FileDescriptor fd = super.getFD();
        // An invalid descriptor, for example after close, would make sync() throw
        // SyncFailedException, so it is skipped and the data is only flushed.
        if (fd != null && fd.valid()) {
            fd.sync();
        }
    }

}
