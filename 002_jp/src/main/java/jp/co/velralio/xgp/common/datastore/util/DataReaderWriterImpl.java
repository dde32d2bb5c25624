/*
 * Coordinates readers and writers at two levels: per key, where a key is a name string passed by
 * the caller, and for the whole store. All public methods synchronize on this object, and each
 * per-key OneDataRW waits and notifies on the same object through owner. So a thread waiting at
 * either level releases the single lock, and every state change wakes all waiters to recheck their
 * conditions. Writers at both levels raise their count before waiting, which holds back newly
 * arriving readers so writers get a turn. Each start call must be paired with its end call using
 * the same key.
 */
package jp.co.velralio.xgp.common.datastore.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DataReaderWriterImpl
 *
 * データ単位および全データ単位で読み書きの同期を行う実装。
 */
public class DataReaderWriterImpl implements DataReaderWriter {
    /** 待機・通知に使う同期オブジェクト（自身） */
    private DataReaderWriter owner;

    /** 単独のデータアクセス用読み書き同期オブジェクト */
    private AutoCleanMap _oneDataRWs = new AutoCleanMap();

    /** 全てのデータアクセス用読み書き状態 */
    private int _allDataReaderCount = 0;
    /**
     * Writer counts include writers still waiting, while the boolean flags mean access is actually
     * in progress. The waiting conditions check counts to block newcomers and flags to wait out
     * active work.
     */
    private int _allDataWriterCount = 0;
    private boolean _dbReadingAllData = false;
    private boolean _dbWritingAllData = false;

    /** 単独のデータアクセス用読み書き状態 */
    private int _oneDataReaderCount = 0;
    /**
     * Counts per-key writers across all keys, both waiting and active; startReadingAll waits while
     * it is above zero.
     */
    private int _oneDataWriterCount = 0;
    private boolean _dbReadingOneData = false;
    private boolean _dbWritingOneData = false;



    public DataReaderWriterImpl() {
        // Inner classes wait and notify on owner, which is this object, because the public methods
        // hold only this object's monitor. Waiting on any other object here would throw
        // IllegalMonitorStateException.
        owner = this;
    }


    /**
     * 処理名毎にデータソースアクセス抑制オブジェクトをキャッシュするMAP
     */
    private class AutoCleanMap {
        private int cacheSize;
        private int cleanAllSize;
        private HashMap map = new HashMap();
        public AutoCleanMap() {
            cacheSize = 10;
            cleanAllSize = cacheSize * 2;
        }
        public AutoCleanMap(int cacheSize) {
            this.cacheSize = cacheSize;
            cleanAllSize = this.cacheSize * 2;
        }
        public boolean containsKey(String methodName) {
            return map.containsKey(methodName);
        }
        public OneDataRW get(String methodName) {
            return (OneDataRW) map.get(methodName);
        }
        public OneDataRW put(String methodName) {
            OneDataRW oneDataRW = null;
            // Put is called only for a key absent from the map. With the default limit of 10, a
            // map of 11 entries reclaims one idle entry and reuses its object for the new key;
            // above 20 entries it removes every idle entry and reuses the last one. If no entry is
            // idle, a new OneDataRW is made, so the map keeps growing while all entries are busy.
            if (map.size() > cleanAllSize) {
                // キャッシュ上限の倍を超えていた場合、テーブル全刈り
                oneDataRW = cleanMapAll();
            } else if (map.size() > cacheSize) {
                // キャッシュ上限を超えていた場合、1つ刈り取り
                oneDataRW = cleanMap();
            }
            if (oneDataRW == null) {
                oneDataRW = new OneDataRW();
            }
            map.put(methodName, oneDataRW);
            return oneDataRW;
        }
        /**
         * 破棄可能なものを1つ削除
         *
         * @return 削除したオブジェクト
         */
        private OneDataRW cleanMap() {
            OneDataRW oneDataRW = null;
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                OneDataRW rw = (OneDataRW) entry.getValue();
                // An idle object has zero counts, and its end methods have already cleared
                // _dbReading and _dbWriting, so a reused object starts unlocked.
                if (rw.canRemoved()) {
                    iter.remove();
                    oneDataRW = rw;
                    break;
                }
            }
            return oneDataRW;
        }
        /**
         * 破棄可能なものを全て削除
         *
         * @return 最後に削除したオブジェクト
         */
        private OneDataRW cleanMapAll() {
            OneDataRW oneDataRW = null;
            boolean reloop = true;
            while (reloop) {
                // The scan restarts with a fresh iterator after each removal and stops only after
                // a full pass finds no idle entry.
                reloop = false;
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    OneDataRW rw = (OneDataRW) entry.getValue();
                    if (rw.canRemoved()) {
                        iter.remove();
                        oneDataRW = rw;
                        reloop = true;
                        break;
                    }
                }
            }
            return oneDataRW;
        }
    }

    private class OneDataRW {
        private int _readerCount;
        private int _writerCount;
        private boolean _dbReading;
        private boolean _dbWriting;
        private boolean _startReading = false;
        private boolean _endReading = false;
        private boolean _startWriting = false;
        private boolean _endWriting = false;

        /**
         * 自身のメソッドが実行されているかを判断
         * @return trueであれば、どれかのメソッドが実行中
         */
        private boolean areMethodsInUse() {
            // These flags stay set while a thread is blocked in wait, which releases the monitor.
            // They stop another thread's put from evicting and reusing this object while a reader
            // waits before its count has been raised.
            return _startReading || _endReading || _startWriting || _endWriting;
        }

        OneDataRW () {
            _readerCount = 0;
            _writerCount = 0;
            _dbReading = false;
            _dbWriting = false;
        }

        int startReading() {
            _startReading = true;
            // Waits while any writer of this key is waiting or active, or any whole-store writer
            // is counted; an interrupt is caught and the condition rechecked. For example, reader
            // A holds "x", writer B raises _writerCount to 1 and waits, and then reader C waits
            // too until B's endWriting.
            while ((_writerCount > 0) ||
                    (_allDataWriterCount > 0)) {
                try {
                    owner.wait();
                } catch (InterruptedException ie) {
                }
            }
            _readerCount++;
            if (_readerCount >= 1) {
                _dbReading = true;
            }
            _startReading = false;
            return _readerCount;
        }

        int endReading() {
            _endReading = true;
            _readerCount--;
            if (_readerCount == 0) {
                _dbReading = false;
            }
            owner.notifyAll();
            _endReading = false;
            return _readerCount;
        }

        void startWriting() {
            _startWriting = true;
            // Counted before waiting so that new readers of this key hold back.
            _writerCount++;
            // Waits only for reads and writes of this key and for whole-store work; activity on
            // other keys never blocks it.
            while ((_dbReading) || (_dbWriting) ||
                    (_dbReadingAllData) || (_dbWritingAllData)) {
                try {
                    owner.wait();
                } catch (InterruptedException ie) {
                }
            }
            _dbWriting = true;
            _startWriting = false;
        }


        void endWriting() {
            _endWriting = true;
            _writerCount--;
            // Only one writer per key can be active, because startWriting waits on _dbWriting, so
            // clearing the flag unconditionally ends that writer's hold.
            _dbWriting = false;
            owner.notifyAll();
            _endWriting = false;
        }

        /**
         * 自身を破棄可能かを判断する<BR>
         * <ul>
         * <li>全ての読み込み/書き込みが終了している事</li>
         * <li>自身のメソッドが実行されていない事</li>
         * </ul>
         * @return trueであれば破棄可能
         */
        boolean canRemoved() {
            if ((_readerCount == 0) && (_writerCount == 0) && !areMethodsInUse()) {
                return true;
            }
            return false;
        }
    }


    /**
     * 指定したコンテントへの読み込み開始。<br>
     * 但し指定したコンテントへの<strong><font color="red">書き込みが</font></strong>終了している事が
     * 前提。（他コンテントへの書き込み中/読み込み中は対象としない。）<br>
     * @param methodName
     * @return 同時に読み込み中の数量
     */
    public synchronized int startReading(String methodName) {
        int rtn;
        OneDataRW oneDataRW = null;
        // Gets or creates the key's OneDataRW; any wait inside it still releases this monitor.
        if (_oneDataRWs.containsKey(methodName)) {
            oneDataRW = _oneDataRWs.get(methodName);
            rtn = oneDataRW.startReading();
        } else {
            oneDataRW = _oneDataRWs.put(methodName);
            rtn = oneDataRW.startReading();
        }
        // Counted only after the per-key wait ends, so _dbReadingOneData marks active per-key
        // readers, which startWritingAll waits for. Whole-store readers never block this path.
        _oneDataReaderCount++;
        if (_oneDataReaderCount >= 1) {
            _dbReadingOneData = true;
        }
        return rtn;
    }

    /**
     * 指定したコンテントへの読み込み終了。
     * @return 同時に読み込み中の数量
     */
    public synchronized int endReading(String methodName) {
        int rtn;
        OneDataRW oneDataRW = null;
        // The key needs an entry from a matching start call; otherwise get returns null and the
        // next line throws NullPointerException. The entry stays mapped while its reader count is
        // nonzero, because canRemoved rejects it.
        oneDataRW = _oneDataRWs.get(methodName);
        rtn = oneDataRW.endReading();
        _oneDataReaderCount--;
        if (_oneDataReaderCount == 0) {
            _dbReadingOneData = false;
        }
        return rtn;
    }

    /**
     * 指定したコンテントへの書き込み開始。<br>
     * 同時に書き込み中のものは許可されない。<br>
     * 但し、他コンテントへの<strong><font color="red">読み込みは</font></strong>許可される。<br>
     * （ここが、startWritingAllとの違い。）。
     */
    public synchronized void startWriting(String methodName) {
        // まずは、自身が書き込み待機中であることを伝える
        _oneDataWriterCount++;
        // 次に、全データソースアクセス許可メソッド呼出し中は待機
        while ((_dbReadingAllData) || (_dbWritingAllData)) {
            // The count raised just above already makes startReadingAll hold off while this waits
            // for whole-store work. The per-key wait comes afterward, in OneDataRW.startWriting.
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
        OneDataRW oneDataRW = null;
        if (_oneDataRWs.containsKey(methodName)) {
            oneDataRW = _oneDataRWs.get(methodName);
            oneDataRW.startWriting();
        } else {
            oneDataRW = _oneDataRWs.put(methodName);
            oneDataRW.startWriting();
        }
        // 最後に自身の書き込み中を伝える
        _dbWritingOneData = true;
    }

    /**
     * 指定したコンテントへの書き込み終了。<br>
     */
    public synchronized void endWriting(String methodName) {
        OneDataRW oneDataRW = null;
        oneDataRW = _oneDataRWs.get(methodName);
        oneDataRW.endWriting();
        // 自身の書き込み中を終了を伝える
        _oneDataWriterCount--;
        if (_oneDataWriterCount == 0) {
            // The flag clears only when no per-key writer remains, including ones still waiting,
            // because the count covers them.
            _dbWritingOneData = false;
        }
        notifyAll();
    }


    /**
     * 全データの読み込み開始。<br>
     * @return 同時に読み込み中の数量
     */
    public synchronized int startReadingAll() {
        // Whole-store readers wait for any counted writer at either level, but they can run
        // alongside per-key readers. For example, one writer pending on "x" blocks this until its
        // endWriting.
        while ((_allDataWriterCount > 0)
                || (_oneDataWriterCount>0)) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
        _allDataReaderCount++;
        if (_allDataReaderCount >= 1) {
            _dbReadingAllData = true;
        }
        // Returns the number of whole-store readers, including this one.
        return _allDataReaderCount;
    }

    /**
     * 全データの読み込み終了<br>
     * @return 同時に読み込み中の数量
     */
    public synchronized int endReadingAll() {
        _allDataReaderCount--;
        if (_allDataReaderCount == 0) {
            _dbReadingAllData = false;
        }
        notifyAll();
        return _allDataReaderCount;
    }

    /**
     * 全データの書き込み開始。<br>
     * 全データの読み込み開始もしくは、書き込み開始を行っている
     * 処理が全て終了するのを待つ。
     */
    public synchronized void startWritingAll() {
        // Counting first makes both per-key readers, through the _allDataWriterCount check in
        // OneDataRW, and whole-store readers hold off.
        _allDataWriterCount++;
        // Waits until no reading or writing of any kind, at either level, is active.
        while ((_dbReadingAllData) || (_dbWritingAllData)
                ||(_dbReadingOneData) || (_dbWritingOneData)) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
        _dbWritingAllData = true;
    }

    /**
     * 全データの書き込み終了
     */
    public synchronized void endWritingAll() {
        _allDataWriterCount--;
        // The flag is cleared unconditionally because startWritingAll waits on it, so only one
        // whole-store writer is active at a time.
        _dbWritingAllData = false;
        notifyAll();
    }

}
