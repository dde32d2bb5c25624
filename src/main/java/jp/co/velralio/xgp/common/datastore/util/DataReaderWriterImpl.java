/*
 * Coordinates readers and writers of stored data, both per data ID and for the whole store, using
 * this object's monitor for every wait and notify. Per-ID locks live in LockEntry objects held by
 * LockPool, which recycles idle entries once the pool grows past 10 entries. Global counters and
 * flags track per-ID reads and writes and whole-store reads and writes, and the LockEntry waits
 * also consult the whole-store state. Each start call must be paired with the matching end call
 * for the same ID, because the end calls look up the entry and decrement counters directly.
 */
package jp.co.velralio.xgp.common.datastore.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * データの同時アクセスを制御するクラス.<br>
 * <br>
 * 
 */
public class DataReaderWriterImpl implements DataReaderWriter {
    
    /**
     * ID ごとのロックプール.<br>
     */
    private LockPool pool;

    /**
     * すべての読み込み用のカウンター.<br>
     */
    private int readingAllCount;

    /**
     * すべての書き込み用のカウンター.<br>
     */
    private int writingAllCount;

    /**
     * 多重操作フラグ.<br>
     */
    private boolean readingAllActive;

    /**
     * 多重操作フラグ.<br>
     */
    private boolean writingAllActive;

    /**
     * ID ごとの読み込み用のカウンター.<br>
     */
    private int readingCount;

    /**
     * ID ごとの書き込み用のカウンター.<br>
     */
    private int writingCount;

    /**
     * 多重操作フラグ.<br>
     */
    private boolean readingActive;
    /**
     * 多重操作フラグ.<br>
     */
    private boolean writingActive;

    /**
     * 待機と通知に使う監視オブジェクト（自身）.<br>
     */
    private DataReaderWriter self;

    /**
     * コンストラクタ
     */
    public DataReaderWriterImpl() {
        this.pool = new LockPool();
        this.readingAllCount = 0;
        this.writingAllCount = 0;
        this.readingAllActive = false;
        this.writingAllActive = false;
        this.readingCount = 0;
        this.writingCount = 0;
        this.readingActive = false;
        this.writingActive = false;
        // LockEntry waits and notifies through self, the outer instance, because the public
        // methods already hold this monitor; calling wait on the LockEntry itself would need that
        // entry's own monitor.
        this.self = this;
    }

    // ***************************************************************************
    // public メソッド
    // ***************************************************************************

    /**
     * id の読み込みを開始する.<br>
     * 
     * @param id データID
     * @return データIDの参照カウンター
     */
    public synchronized int startReading(String id) {
        int ret;
        LockEntry entry;
        // Either branch ends in acquireRead, which may wait on this monitor; the pool creates or
        // recycles an entry only when the ID has none.
        if (this.pool.hasEntry(id)) {
            entry = this.pool.getEntry(id);
            ret = entry.acquireRead();
        } else {
            entry = this.pool.acquireEntry(id);
            ret = entry.acquireRead();
        }
        // readingCount totals granted per-ID reads over all IDs and is counted only after the read
        // is granted; startWritingAll waits on the readingActive flag it drives.
        readingCount++;
        if (readingCount >= 1) {
            readingActive = true;
        }
        return ret;
    }

    /**
     * id の読み込みを終了する.<br>
     * 
     * @param id データID
     * @return データIDの参照カウンター
     */
    public synchronized int endReading(String id) {
        int ret;
        LockEntry entry;
        entry = this.pool.getEntry(id);
        // Needs a prior startReading for id: an unknown id yields a null entry and a
        // NullPointerException. releaseRead performs the notifyAll that wakes writers waiting on
        // this ID.
        ret = entry.releaseRead();
        readingCount--;
        if (readingCount == 0) {
            readingActive = false;
        }

        return ret;
    }

    /**
     * id の書き込みを開始する.<br>
     * 
     * @param id データID
     */
    public synchronized void startWriting(String id) {
        LockEntry entry;
        // Counted before waiting, so startReadingAll treats a pending writer like an active one
        // and holds off until writingCount returns to zero.
        writingCount++;

        // An interrupt is caught and the loop waits again, so the method returns only once no
        // whole-store read or write is active.
        while (this.readingAllActive || writingAllActive) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        if (this.pool.hasEntry(id)) {
            entry = this.pool.getEntry(id);
            entry.acquireWrite();
        } else {
            entry = this.pool.acquireEntry(id);
            entry.acquireWrite();
        }
        writingActive = true;

        return;
    }

    /**
     * id の書き込みを終了する.<br>
     *
     * @param id データID
     */
    public synchronized void endWriting(String id) {
        LockEntry entry;
        entry = this.pool.getEntry(id);
        entry.releaseWrite();
        writingCount--;
        if (writingCount == 0) {
            writingActive = false;
        }
        // Wakes startReadingAll and startWritingAll waiters so they re-check the global counters
        // updated above.
        notifyAll();

        return;
    }

    /**
     * すべての読み込みを開始する.<br>
     * 
     * @return 参照カウンター
     */
    synchronized public int startReadingAll() {

        // Waits for pending as well as active writers of either kind, but not for per-ID readers,
        // which may run alongside a whole-store read.
        while (writingAllCount > 0 || writingCount > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        readingAllCount++;
        if (readingAllCount >= 1) {
            readingAllActive = true;
        }
        // Returns the count after the increment, e.g. 2 when another whole-store read is already
        // in progress.
        return readingAllCount;
    }

    /**
     * すべての読み込みを終了する.<br>
     *
     * @return 参照カウンター
     */
    public synchronized int endReadingAll() {
        readingAllCount--;
        if (readingAllCount == 0) {
            readingAllActive = false;
        }
        notifyAll();

        return readingAllCount;
    }

    /**
     * すべての書き込みを開始する.<br>
     * 
     */
    synchronized public void startWritingAll() {

        // Counted before waiting, so acquireRead and startReadingAll stop admitting new readers
        // while this call waits for current activity to drain.
        writingAllCount++;

        while (this.readingAllActive
                || writingAllActive
                || readingActive
                || writingActive
                ) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        writingAllActive = true;

        return;
    }

    /**
     * すべての書き込みを終了する.<br>
     *
     */
    public synchronized void endWritingAll() {
       
        writingAllCount--;
        // Only one whole-store writer can hold writingAllActive, since startWritingAll waits while
        // it is set, so it is cleared here without checking writingAllCount.
        writingAllActive = false;
        notifyAll();

        return;
    }

    /**
     * LockEntryを集めるクラス.<br>
     */
    private final class LockPool {

        private HashMap entries;

        private int lowWater;

        private int highWater;

        public LockPool() {
            this.entries = new HashMap();
            this.lowWater = 10;
            this.highWater = 20;
        }

        public final boolean hasEntry(String id) {
            return this.entries.containsKey(id);
        }

        public final LockEntry getEntry(String id) {
            return (LockEntry) this.entries.get(id);
        }

        public final LockEntry acquireEntry(String id) {
            LockEntry entry = null;

            // Above 20 entries, each pass removes the first idle entry found and restarts the scan
            // until a pass finds none, so every idle entry is dropped and the last one removed is
            // reused. For example, 22 entries with 5 idle take six passes and leave 17, then 18
            // after the put.
            if (this.entries.size() > this.highWater) {
                for (boolean went = true; went;) {
                    went = false;
                    Iterator it = this.entries.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry next;
                        next = (Map.Entry) it.next();
                        LockEntry ne;
                        ne = (LockEntry) next.getValue();
                        if (ne.isIdle()) {
                            it.remove();
                            went = true;
                            entry = ne;
                            break;
                        }
                    }
                }
            } else if (this.entries.size() > this.lowWater) {
                for (Iterator it = this.entries.entrySet().iterator(); it
                        .hasNext();) {
                    Map.Entry next;
                    next = (Map.Entry) it.next();
                    LockEntry ne;
                    ne = (LockEntry) next.getValue();
                    if (ne.isIdle()) {
                        it.remove();
                        entry = ne;
                        break;
                    }
                }
            }

            // With 10 or fewer entries, or when none is idle, a fresh entry is made. A reused idle
            // entry has zero counts and cleared flags, so it carries no lock state over to the new
            // ID.
            if (entry == null) {
                entry = new LockEntry();
            }

            this.entries.put(id, entry);

            return entry;
        }
    }

    /**
     * ID ごとのロック内部クラス.<br>
     */
    private final class LockEntry {

        private int readCount;

        private int writeCount;

        private boolean readingActive;

        private boolean writingActive;

        /** for idle test */
        private boolean readWaiting;

        /**
         * Counts threads currently inside acquireRead's wait; readWaiting mirrors whether it is
         * nonzero.
         */
        private int readWaitingCount;

        private boolean readReleasing;

        private boolean writeStarting;

        private boolean writeReleasing;

        LockEntry() {
            readWaiting = false;
            readReleasing = false;
            writeStarting = false;
            writeReleasing = false;

            readCount = 0;
            writeCount = 0;
            readingActive = false;
            writingActive = false;
        }

        final int acquireRead() {
            int ret;
            // Marking the wait before blocking keeps isIdle false, so LockPool cannot hand this
            // entry to another ID while the reader waits.
            readWaitingCount++;
            readWaiting = true;
            // Pending writers count too, since writeCount and writingAllCount rise before their
            // own waits, so new readers yield to writers.
            while (writeCount > 0 || DataReaderWriterImpl.this.writingAllCount > 0) {
                try {
                    DataReaderWriterImpl.this.self.wait();
                } catch (InterruptedException e) {
                }
            }
            readCount++;
            if (readCount >= 1) {
                readingActive = true;
            }

            readWaitingCount--;
            readWaiting = readWaitingCount > 0;
            // Returns this entry's read count after the increment, e.g. 2 for the second
            // concurrent reader of one ID.
            ret = readCount;

            return ret;
        }

        final int releaseRead() {

            readReleasing = true;
            int ret;
            readCount--;
            if (readCount == 0) {
                readingActive = false;
            }
            // Wakes every waiter on the shared monitor; each re-checks its own loop condition.
            DataReaderWriterImpl.this.self.notifyAll();
            ret = readCount;
            readReleasing = false;

            return ret;
        }

        final void acquireWrite() {

            writeStarting = true;
            // Incremented before waiting so acquireRead blocks new readers of this ID while the
            // writer waits for current readers to finish.
            writeCount++;
            // Waits for readers and any writer of this ID, and for any active whole-store read or
            // write.
            while (readingActive
                    || writingActive
                    || DataReaderWriterImpl.this.readingAllActive
                    || DataReaderWriterImpl.this.writingAllActive
                    ) {
                try {
                    DataReaderWriterImpl.this.self.wait();
                } catch (InterruptedException e) {
                }
            }

            writingActive = true;

            writeStarting = false;

            return;
        }

        final void releaseWrite() {
            writeReleasing = true;

            writeCount--;

            writingActive = false;
            
            DataReaderWriterImpl.this.self.notifyAll();

            writeReleasing = false;

            return;
        }

        final boolean isIdle() {
            // An entry is idle only with no holders, no queued writer and no reader waiting, which
            // is what lets LockPool remove or reuse it.
            return readCount == 0 && writeCount == 0
                    && (readWaiting || readReleasing || writeStarting || writeReleasing) == false;
        }
    }
}
