/*
 * Keeps a log as a ring of numbered, zero-filled files of SIZE_PER_FILE KB each, appending CR LF
 * terminated UTF-8 records to file 0000. When 0000 fills, every file is renamed up one number and
 * the oldest is recreated blank as the new 0000; in unlimited mode the oldest is kept instead, so
 * the ring grows. write, delete, resize and init take the XGPEnergyControl lock, then the
 * SharedLock, and call sync, which rebuilds the in-memory state from disk whenever the .upd
 * marker's time differs from the one this instance last saw. Operations that change files call
 * touch afterwards so other instances reload in turn. Only the ring size in KB and the byte offset
 * in 0000 are held in memory; on reload the offset is found again as the first NUL byte of 0000.
 */
package jp.co.velralio.xgp.common.log.appender.ringfile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.log.appender.SyslogWriter;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.SharedLock;

/**
 * リングファイルの制御部分を担う
 *
 * 1つのリングは n個の連番付きファイルから構成される。
 * ファイル名の書式は [ベース名]_NNNN.[拡張子] の形（NNNNは4桁の連番）。
 *
 * ファイルのサイズは一定値 (SIZE_PER_FILE x 1024[byte]) にされる。
 *
 * メソッド write(record)で指定したログを0番のファイルに出力する。0番のファイルが
 * 一杯になる度にファイルの番号が一つずつずらされ、最後尾のファイルが
 * 新しい0番のファイルとして再利用される。
 *
 * リングサイズを変更する場合はresize(size)を呼び出す。size変更の場合は、
 * 新しいファイルが追加もしくは最後尾のファイルが削除される。
 *
 */
public class RingFile implements SyslogWriter {

    /** ログ出力クラス名 */
    public static final String NAME = "RingWriter";

    /**
     * リングファイルのデフォルトサイズ [KB]
     */
    public static final int DEFAULT_LOG_SIZE = 512;

    /**
     * １ファイルあたりの容量 [KB]
     */
    public static final int SIZE_PER_FILE = 64;

    /**
     * １ファイルあたりの容量 [Bytes]
     */
    private static final int SIZE_PER_FILE_BYTES = SIZE_PER_FILE * 1024;


    /**
     * 書き込み中のリングサイズ
     */
    private int _currentSize = 0;

    /**
     * 書き込みが一杯になった場合、無制限に継ぎ足すかどうかのフラグ。
     *
     */
    private boolean _unlimit = false;

    /**
     * リングファイル[群]を保存するパス
     */
    private String _filePath = null;

    /**
     * リングファイル[群]のベース名
     */
    private String _fileBase = null;

    /**
     * リングファイル[群]の拡張子
     */
    private String _fileExt = null;

    /**
     * リングファイル[群]のファイル名の長さ
     */
    private int _fileNameLen = 0;

    /**
     * リングファイル[群]へのアクセスを同期するためのロック
     */
    private SharedLock _lock = null;

    /**
     * 書き込んでいるファイルにおける位置
     */
    private int _writePos = 0;


    /**
     * パラメータで指定された名前でインスタンス化する。
     *
     * @param path  ファイル保存のパス
     * @param base  ファイル名の先頭部分
     * @param ext   ファイル名の拡張子
     * @param lockPath ロックファイルのパス
     * @param lockBase ロックファイルのファイル名
     */
    public RingFile(String path, String base, String ext,
                    String lockPath, String lockBase) {
        // _fileNameLen, the length of the 0000 name, lets the filter reject names of other
        // lengths; a null ext falls back to csv, and failure to create the directory is ignored.
        _filePath = path;
        _fileBase = base + "_";
        _fileExt  = "." + ((null != ext) ? ext : "csv");
        _fileNameLen = makeFileName(0).length();

        _lock = new SharedLock(lockPath, lockBase);
        try {new File(path).mkdirs();} catch (Exception ign) {}
    }

    @Override
    public String getName() {
        return NAME;
    }


    /*
     * @see jp.co.velralio.xgp.common.log.appender.SyslogWriter#write(java.lang.String)
     */
    public void write(String line) throws IOException {
        // 構造体を配列にしてから送る
        List<String> lines = new ArrayList<String>();
        // A fresh list is needed because write(List) removes each record as it is written.
        lines.add(line);
        write(lines);
    }

    /**
     * レコード（配列）を指定されたリングに出力する
     *
     * ログを書き込む度にリングファイルの書き込み位置を計算する
     *
     * @param records レコードの配列
     * @throws IOException
     */
    public void write(List records) throws IOException {
        // Null or empty input returns before any lock is taken; otherwise the caller's list is
        // consumed, and after a failure it still holds the records not yet finished.
        if (null == records || 0 == records.size()) {
            return;
        }

        // The XGPEnergyControl lock is taken before _lock, in the same order as in delete, resize
        // and init; locked keeps unlock from running if lock() threw.
        XGPEnergyControl xgpec = new XGPEnergyControl();
        boolean locked = false;

        try {
            xgpec.lock();
            locked = true;

            doWrite(records);

        } catch (IllegalStateException e) {
            throw new IOException();

        } finally {
            if (locked) {
                try {xgpec.unlock();} catch (Exception ign) {}
            }
        }
    }

    /**
     * ファイル[群]に書き込みを実行する。
     *
     * @param records レコードの配列
     * @throws IOException
     */
    private void doWrite(List records) throws IOException {
        try {
            // Reloading under _lock makes _currentSize and _writePos match files another instance
            // may have changed.
            _lock.lock();
            sync(false);

            RandomAccessFile raf = null;

            try {
                File file = new File(_filePath, makeFileName(0));
                raf = new RandomAccessFile(file, "rw");
                raf.seek(_writePos);

                while (records.size() > 0) {
                    byte[] src = null;

                    // byte[] の作成
                    Object o = records.get(0);
                    // Entries that are neither SystemLogInfo nor String are removed without being
                    // written.
                    if (o instanceof SystemLogInfo) {
                        String data = CSVFormatter.format((SystemLogInfo) o).toString();
                        src = stringToBytes(data);
                    } else if (o instanceof String) {
                        src = stringToBytes((String) o);
                    } else {
                        records.remove(0);
                        continue;
                    }


                    int len1st = 0;
                    int len2nd = 0;

                    // 最大書き込み容量を超える場合は分けて書き込む
                    if (src.length < SIZE_PER_FILE_BYTES - _writePos) {
                        len1st = src.length; // 1回のファイルIOで終わり
                        len2nd = 0;          // 次のファイルIO は発生しない
                    } else {
                        len1st = SIZE_PER_FILE_BYTES - _writePos; // ファイル１のサイズ
                        len2nd = src.length - len1st;             // ファイル２のサイズ
                    }

                    // 作成したバイト列のうち現在のファイルに入る分を書き込む
                    if (0 < len1st) {
                        raf.write(src, 0, len1st);
                        _writePos += len1st;
                    }

                    // ファイルが一杯になったらファイルをずらし、新しい0番のファイルを開きなおす。
                    if (_writePos >= SIZE_PER_FILE_BYTES) {
                        raf.close();
                        raf = null;
                        shiftFiles();
                        _writePos = 0;

                        raf = new RandomAccessFile(file, "rw");
                    }

                    // 残りを新しいファイルに書き込む
                    while (0 < len2nd) {
                        // A record longer than one file goes on over as many files as it needs.
                        int len = Math.min(len2nd, SIZE_PER_FILE_BYTES);
                        raf.write(src, len1st, len);
                        _writePos += len;
                        len1st += len;
                        len2nd -= len;
                        // A chunk that exactly fills the new file leaves _writePos at
                        // SIZE_PER_FILE_BYTES without a shift; the next record then gets len1st 0
                        // and shifts before writing.
                        if (0 < len2nd) {
                            raf.close();
                            raf = null;
                            shiftFiles();
                            _writePos = 0;

                            raf = new RandomAccessFile(file, "rw");
                        }
                    }

                    // 書き込んだレコードを削除する。
                    records.remove(0);
                }
            } finally {
                if (null != raf) {
                    try { raf.close(); } catch (Exception ign) {}
                    raf = null;
                }
            }

        } finally {
            // touch runs even after a failure, so other instances reload and lastTime here matches
            // the marker.
            touch();
            _lock.unlock();
        }
    }

    /**
     * 指定された文字列を、改行コードを半角スペースに置き換えて末尾にCR+LFを付け、
     * UTF-8の文字コードに変換したbyte[]に変換する。
     *
     * @param str 変換する文字列
     * @return 変換したbyte[]
     */
    private byte[] stringToBytes(String str) {
        byte[] src = null;

        try {
            // Each CR or LF is swapped one for one, so indexes found in str are valid in buf.
            // Example: a, CR, LF, b becomes a, two spaces, b, then CR LF, 6 bytes.
            StringBuffer buf = new StringBuffer(str);

            // 文字列中の改行コードを半角スペースに置き換える
            for (int i = 0; (i = str.indexOf('\r', i)) >= 0; i++) {
                // チェックしている文字が改行コードの場合半角スペースに上書き
                buf.setCharAt(i, (char) ' ');
            }

            for (int i = 0; (i = str.indexOf('\n', i)) >= 0; i++) {
                // チェックしている文字が改行コードの場合半角スペースに上書き
                buf.setCharAt(i, ' ');
            }
            buf.append("\r\n");

            src = buf.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8が使えない場合はnullを返す
        }

        return src;
    }

    /*
     * @see jp.co.velralio.xgp.common.log.appender.SyslogWriter#getSize()
     */
    public int getSize() {
        return _currentSize;
    }

    /*
     * @see jp.co.velralio.xgp.common.log.appender.SyslogWriter#unlimit()
     */
    public void unlimit() {
        // While set, shiftFiles keeps the oldest file and adds SIZE_PER_FILE KB to the ring on
        // each shift; resize clears it and init sets it.
        _unlimit = true;
    }

    /*
     * @see jp.co.velralio.xgp.common.log.appender.SyslogWriter#delete()
     */
    public void delete() throws IOException {
        XGPEnergyControl xgpec = new XGPEnergyControl();
        boolean locked = false;

        try {
            xgpec.lock();
            locked = true;

            try {
                _lock.lock();

                sync(false);

                // Unlimited growth is cut back to DEFAULT_LOG_SIZE before rebuilding; _unlimit
                // itself stays set.
                if (_unlimit) {
                    doResize(DEFAULT_LOG_SIZE);
                }

                // Every ring file is deleted and _currentSize / SIZE_PER_FILE + 1 blank ones are
                // made, with writing resuming after the CR LF at the start of 0000.
                _writePos = refreshFiles(new File(_filePath).list(new filter()));

            } catch (Exception e) {
                localInit(false);
                throw new IOException();
            } finally {
                touch();
                _lock.unlock();
            }
        } catch (IllegalStateException e) {
            throw new IOException();
        } finally {
            if (locked) {
                try {xgpec.unlock();} catch (Exception ign) {}
            }
        }
    }

    /*
     * @see jp.co.velralio.xgp.common.log.appender.SyslogWriter#resize(int)
     */
    public void resize(int sizeRequest) throws IOException {
        // Unlimited mode ends even on the early return. That check uses the raw request, so 100
        // against a current 128 still reaches doResize, which rounds 100 up to 128 and changes
        // nothing.
        _unlimit = false;

        if (sizeRequest == _currentSize) {
            return;
        }

        XGPEnergyControl xgpec = new XGPEnergyControl();
        boolean locked = false;

        try {
            xgpec.lock();
            locked = true;

            try {
                _lock.lock();

                doResize(sizeRequest);

            } catch (Exception e) {
                localInit(false);
                throw new IOException();
            } finally {
                touch();
                _lock.unlock();
            }
        } catch (IllegalStateException e) {
            throw new IOException();
        } finally {
            if (locked) {
                try {xgpec.unlock();} catch (Exception ign) {}
            }
        }
    }

    /**
     * resizeの実体
     *
     * ここで目的のサイズまで、拡大・縮小する。
     *
     * @param sizeRequest 目的のファイルサイズ（KB)
     * @throws IOException
     */
    private void doResize(int sizeRequest) throws IOException {
        try {
            sync(false);

            // Rounds up to whole files: 100 KB gives (100 + 63) / 64 = 2 files and round 128; a
            // request of 0 keeps only 0000.
            int nRequest = (sizeRequest + SIZE_PER_FILE - 1) / SIZE_PER_FILE;
            int round = nRequest * SIZE_PER_FILE;

            if (round == _currentSize) {
                return;
            }

            // Counts include 0000. Going from 512 to 128 gives 9 and 3, deleting 0003 to 0008.
            // Going from 512 to 700 gives round 704 and nFilesTo 12, creating zero-filled 0009 to
            // 0011.
            int nFilesFrom = _currentSize / SIZE_PER_FILE + 1;
            int nFilesTo   = nRequest + 1;

            if (round > _currentSize) {
                // 不足分のファイルを作成
                byte[] buf = new byte[SIZE_PER_FILE_BYTES];
                for (int i = nFilesFrom; i < nFilesTo; i++) {
                    createNewFile(buf, i);
                }
            } else {
                // ファイルを削除
                for (int i = nFilesTo; i < nFilesFrom; i++) {
                    // The highest numbers hold the oldest records, so shrinking drops those first.
                    File file = new File(_filePath, makeFileName(i));
                    try {file.delete();} catch (Exception ign) {}
                }
            }

            // The size changes only after every file step succeeded; any exception becomes a plain
            // IOException with the old size kept.
            _currentSize = round;

        } catch (Exception e) {
            throw new IOException();
        }

    }

    /*
     * @see jp.co.velralio.xgp.common.log.appender.SyslogWriter#flush()
     */
    public void flush() throws IOException {
        // フラッシュは必要なし
    }

    /**
     * 更新ファイル(.upd)の更新時刻を調べ、他から変更があったときは
     * リングファイル[群]の状態を読み直す。
     *
     * @param force true: 変更の有無にかかわらずファイル群を作り直す
     */
    private void sync(boolean force) throws IOException {
        // The .upd marker's modification time tells instances that another has changed the files;
        // File.lastModified gives 0 for a missing file, which still differs from the initial -1.
        File uf = new File(_filePath, _fileBase + ".upd");

        if (uf.lastModified() != lastTime || force) {
            localInit(force);
        }

        lastTime = uf.lastModified();
    }

    /**
     * 更新ファイル(.upd)の更新時刻を設定する。
     */
    private void touch() {
        try {
            File uf = new File(_filePath, _fileBase + ".upd");
            if (uf.exists()) {
                uf.setLastModified(System.currentTimeMillis() + 1);
            } else {
                uf.createNewFile();
            }
            // lastTime takes the time read back from the file, the value sync compares, so this
            // instance does not reload after its own change.
            lastTime = uf.lastModified();
        } catch (Exception ignore) {
            // 次回のsyncで状態を読み直させる
            lastTime = 0;
        }
    }

    /**
     * 前回作成されたログの読み出し操作の準備をする。
     * ここでリングファイル[群]の状態を前回使用の状態に戻す。
     *
     * @param reopenLog リングファイルを作り直すときはtrue
     * @param doInit     書き込みが一杯になった場合に無制限に継ぎ足すときはtrue
     */
    public void init(boolean reopenLog, boolean doInit) throws IOException {
        XGPEnergyControl xgpec = new XGPEnergyControl();
        boolean locked = false;

        try {
            xgpec.lock();
            locked = true;

            try {
                _lock.lock();

                // Set before sync because a reload can reach shiftFiles through
                // findWritingPosition, and shiftFiles reads _unlimit.
                _unlimit = doInit;

                // true deletes the files and rebuilds at DEFAULT_LOG_SIZE; false reloads only if
                // the marker changed.
                sync(reopenLog);

            } finally {
                _lock.unlock();
            }
        } catch (IllegalStateException e) {
            throw new IOException();
        } finally {
            if (locked) {
                try {xgpec.unlock();} catch (Exception ign) {}
            }
        }
    }

    private long lastTime = -1; // 最初のsyncで必ず読み込むように-1にしておく

    /**
     * 前回開始時にファイル群が存在していれば、最後の書き込み位置の状態にして
     * リングバッファの続きから書き込めるようにする。
     *
     * 既にファイルがなければ、新規にファイル群を作成する。
     *
     * @param reopenLog リングファイル[群]を再作成するときはtrue
     */
    private void localInit(boolean reopenLog) throws IOException {
        String[] names = new File(_filePath).list(new filter());

        int count = names.length;

        // Two or more files count as an existing ring: 9 files give (9 - 1) * 64 = 512 KB and the
        // offset is recovered from 0000. With fewer files, or with reopenLog set, the ring is
        // rebuilt at DEFAULT_LOG_SIZE.
        if (!reopenLog && count > 1) {
            _currentSize = (count - 1) * SIZE_PER_FILE;
            _writePos = renumberFiles(names);
        } else {
            _currentSize = DEFAULT_LOG_SIZE;
            _writePos = refreshFiles(names);
        }
    }

    /**
     * ファイルの順序の状態を調べて、書き込み位置を復元する。
     * 必要であればここでファイル名の付け替えも行う。
     *
     * @param names 実行時の直前に問い合わせた同一リング[群]のファイル名リスト
     * @return 0番のファイルの書き込み位置
     */
    private int renumberFiles(String[] names) throws IOException {
        // Zero padding makes string sort match numeric order. Each name is then renamed to its
        // index, closing gaps, so 0000, 0001, 0003 become 0000, 0001, 0002, and touch runs if any
        // rename happened.
        int count = names.length;
        int frag = 0;

        // sort されたファイル
        Arrays.sort(names);

        // 名前が連番になっているかをチェック
        for (int i = 0; i < count; i++) {
            String newname = makeFileName(i);
            if (newname.equals(names[i])) {
                continue;
            }

            frag = 1;

            // 連番になるように名前を付け替える
            if (!(new File(_filePath, names[i])).renameTo(new File(_filePath, newname))) {
                throw new IOException();
            }

            names[i] = newname;
        }

        // 名前を付け替えたときは最終更新日のtouch
        if (0 != frag) {
            touch();
        }

        return findWritingPosition();
    }

    /**
     * 既存のファイルを削除し、リングファイル[群]を新しく作成する。
     *
     * @param names 実行時の直前に問い合わせた同一リング[群]のファイル名リスト
     * @return 0番のファイルの書き込み位置
     * @throws IOException
     */
    private int refreshFiles(String[] names) throws IOException {
        // ファイルを削除
        if (null != names) {
            for (int i = 0; i < names.length; i++) {
                File file = new File(_filePath, names[i]);
                try {file.delete();} catch (Exception ign) {}
            }
        }

        // ファイルを新しく作成
        int nFiles = _currentSize / SIZE_PER_FILE + 1;
        byte[] buf = new byte[SIZE_PER_FILE_BYTES];

        for (int i = 0; i < nFiles; i++) {
            // buf is shared by all files, so bytes 0 and 1 are set to CR LF for 0000 and reset to
            // NUL for the rest; the return value 2 is the offset after that CR LF.
            if (i == 0) {
                buf[0] = '\r';
                buf[1] = '\n';
            } else {
                buf[0] = '\0';
                buf[1] = '\0';
            }
            createNewFile(buf, i);
        }

        // 最終更新日のtouch
        touch();

        return 2;
    }

    /**
     * ファイルからバッファに読み込んで未使用領域を探す。
     *
     * @return 0番のファイルの書き込み位置
     */
    private int findWritingPosition() throws IOException {
        byte[] buf = new byte[SIZE_PER_FILE_BYTES];

        RandomAccessFile raf = null;

        try {
            File file = new File(_filePath, makeFileName(0));
            raf = new RandomAccessFile(file, "r");

            // ファイルの読み込み
            int left = buf.length;
            int offset = 0;

            // Reads until buf is full or the file ends; buf starts zeroed, so a short 0000 reads
            // as NUL past its end.
            while (left > 0) {
                int len = raf.read(buf, offset, left);
                if (-1 == len) {
                    break;
                }
                left -= len;
                offset += len;
            }

        } finally {
            if (null != raf) {
                try { raf.close(); } catch (Exception ign) {}
                raf = null;
            }
        }

        //書き込み領域を見つける
        int pos = -1;
        // The first NUL marks the end of the data: a rebuilt 0000 holding 300 bytes of records
        // after its CR LF gives 302.
        for (int i = 0; i < SIZE_PER_FILE_BYTES; i++) {
            if ('\0' == buf[i]) {
                pos = i;
                break;
            }
        }

        // 空きがなければファイルをずらして新しい0番のファイルに書き込む
        if (-1 == pos) {
            // No NUL means 0000 is full, so the ring shifts and writing starts at 0 in the new
            // blank 0000.
            shiftFiles();
            pos = 0;
            touch();
        }

        return pos;
    }

    /**
     * リングファイル番号をシフトする。
     *
     * 全部のファイルの番号を一つずつずらし、0番のファイルを新しく作成する。
     * 無制限の場合はファイルが一つ増え、そうでない場合は最後尾のファイルが
     * 新しい0番のファイルとして再利用される。
     */
    private void shiftFiles() throws IOException {
        File newFile = null;
        // nCur is both the file count and the first unused number: 9 for 512 KB, so 0009 is the
        // first rename target.
        int nCur = _currentSize / SIZE_PER_FILE + 1;

        newFile = new File(_filePath, makeFileName(nCur));

        try {
            if (newFile.exists()) {
                newFile.delete();
            }
        } catch (Exception ign) {}

        File cur = newFile;
        File old = null;

        // Renaming from the top down means each target was vacated the step before: 0008 to 0009,
        // 0007 to 0008, down to 0000 to 0001, leaving cur as the free 0000 name.
        for (int i = nCur; i > 0; i--) {
            old = new File(_filePath, makeFileName(i - 1));

            if (!old.renameTo(cur)) {
                throw new IOException();
            }

            cur = old;
        }

        // Unlimited mode keeps the former oldest file as the new top number; otherwise it moves
        // back to 0000 and is overwritten, dropping the oldest records.
        if (_unlimit) { // リングファイルを累積に移すとき
            _currentSize += SIZE_PER_FILE;
        } else {
            if (!newFile.renameTo(cur)) {
                throw new IOException();
            }
        }

        // 0番のファイルを作成してNULLで初期化
        byte[] buf = new byte[SIZE_PER_FILE_BYTES];
        createNewFile(buf, cur);
    }

    /** リングファイル[群]のファイルの連番用ファイルフィルタ */
    private class filter implements FilenameFilter {
        /**
         * 連番用ファイルフィルタ
         *
         * @see java.io.FilenameFilter#accept(File, String)
         */
        public boolean accept(File dir, String name) {
            // Accepts a name that starts with the base plus underscore, ends with the extension
            // and has the length of the 0000 name, e.g. app_0000.csv for base app and ext csv.
            if (!name.startsWith(_fileBase)) {
                return false;
            }

            if (!name.endsWith(_fileExt)) {
                return false;
            }

            if (name.length() != _fileNameLen) {
                return false;
            }
            return true;
        }
    }

    /**
     * 連番付きのファイル名の作成
     *
     * @param n ファイルの連番
     * @return ファイル名
     */
    private String makeFileName(int n) {
        // Keeps the last four characters of the zero-prefixed number, so 7 gives 0007.
        String num = ("0000" + n);
        num = num.substring(num.length() - 4);

        return _fileBase + num + _fileExt;
    }

    /**
     * 指定された内容で連番付きのファイルを作成する。
     *
     * @param frag    ファイルの内容
     * @param n        ファイルの順番
     * @throws IOException
     */
    private void createNewFile(byte[] frag, int n) throws IOException {
        File file = new File(_filePath, makeFileName(n));
        createNewFile(frag, file);
    }

    /**
     * rw mode opens an existing file without truncating it and writes from its start, or creates
     * the file if it is missing.
     */
    private void createNewFile(byte[] frag, File file) throws IOException {
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "rw");
            raf.write(frag);
            //固定長ファイルにするために必要
            raf.setLength(frag.length);
        } finally {
            if (null != raf) {
                try { raf.close(); } catch (Exception ign) {}
                raf = null;
            }
        }
    }

}//end class
