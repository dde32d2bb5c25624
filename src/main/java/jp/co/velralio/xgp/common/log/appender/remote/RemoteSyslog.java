/*
 * Implements SyslogWriter by spooling log batches into one directory per destination site and
 * uploading them later. Site i owns directory basePath+i, with a SpoolDirectory and a
 * SyslogUploader at the same array index. write stores each batch in every spool, marks every
 * uploader pending and then empties the caller's list; flush asks each uploader to send its
 * pending files and fails if any of them failed. setSites rebuilds the arrays when the site count
 * changes, and resize(0) discards spooled files. The platform energy-control lock is held for
 * construction, writes, resizes and directory removal, while the lock object serializes flush with
 * clearing and removal.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.velralio.xgp.common.log.appender.SyslogWriter;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;

/**
 * リモート転送の詳細処理を提供する。
 *
 */
public class RemoteSyslog implements SyslogWriter {

    /**
     * アペンダ名
     */
    public static final String NAME = "RemoteWriter";

    /**
     * ログファイルの保管場所
     */
    private SpoolDirectory[] spools = null;

    /**
     * ログファイルをアップロードする処理
     */
    private SyslogUploader[] uploaders = null;


    /**
     * ログファイル保管用ディレクトリのパス
     */
    private String basePath;
    
    /**
     * 書き出すログの通知フラグを解除するかどうかのフラグ
     */    
    private boolean notify;

    /**
     * 同期用オブジェクト
     */
    private Object lock = new Object();

    /**
     * コンストラクタ
     */
    public RemoteSyslog(String[] sites, String basePath, boolean notify) {

        initialize(sites, basePath, notify);
    }


    /**
     * 内部リソースを初期化する。
     *
     * @param sites 転送先のサイトのURL一覧
     * @param basePath ログファイル保管用ディレクトリのパス
     * @param notify 書き出すログの通知フラグを解除するかどうかのフラグ
     */
    private final void initialize(String[] sites, String basePath, boolean notify) {

        // ログファイルの保管用ディレクトリとアップロード処理を初期化
        this.spools = new SpoolDirectory[sites.length];
        this.uploaders = new SyslogUploader[sites.length];
        this.basePath = basePath;
        this.notify = notify;
        
                
        // 消費電力制御を構築
        XGPEnergyControl energyControl = new XGPEnergyControl();
        // locked records whether unlock is owed; when the lock call throws IllegalStateException,
        // construction goes on without holding it.
        boolean locked = false;
        try {
            try {
                energyControl.lock();
                locked = true;
            } catch (IllegalStateException e) {
                // 消費電力制御のロックに失敗した場合もディレクトリとアップロード処理は構築する
            }
            for (int i = 0; i < sites.length; i++) {
                /*
                 * ログファイルの保管用ディレクトリを作成
                 */
                File oldDir = new File(basePath + String.valueOf(i));
                try {
                    oldDir.mkdirs();
                } catch (Exception e) {
                }
                // This loop runs even if the energy lock fails, so the arrays never keep null
                // entries.
                this.spools[i] = new SpoolDirectory(basePath + i, notify);
                // Each uploader gets only its own site, so site i is uploaded only from directory
                // i.
                this.uploaders[i] =
                    new SyslogUploader(new String[] {sites[i]}, basePath + i);
            }
        } catch (IllegalStateException e) {
            // 構築中の状態例外は無視する
        } finally {
            // 消費電力制御をアンロック
            if (locked) {
                try {
                    energyControl.unlock();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * アペンダ名を取得する。
     *
     * @return アペンダ名
     */
    public String getName() {
        // getName always returns NAME, "RemoteWriter".
        return NAME;
    }


    /**
     * 転送先のサイトのURL一覧を設定する。
     *
     * @param sites 転送先のサイトのURL一覧
     */
    public void setSites(String[] sites) {
        // アップロード先の数を変更した場合は初期化を行う
        if (sites.length > this.spools.length) {
            // Growing rebuilds both arrays; SpoolDirectory only wraps the path, so files already
            // spooled in reused directories stay and are uploaded later.
            initialize(sites, this.basePath, this.notify);
        } else if (sites.length < this.spools.length) {
            XGPEnergyControl energyControl = new XGPEnergyControl();
            boolean locked = false;
            try {
                energyControl.lock();
                locked = true;
                synchronized (lock) {
                    /*
                     * 不要になった保管用ディレクトリのログファイルとディレクトリを削除する。
                     */
                    for (int i = sites.length; i < this.spools.length; i++) {
                        try {
                            this.spools[i].clear();
                            this.spools[i].removeDirectory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                initialize(sites, this.basePath, this.notify);
            } catch (IllegalStateException e) {
                // 消費電力制御のロックに失敗した場合は何もしない
            } finally {
                // 消費電力制御をアンロック
                if (locked) {
                    try {
                        energyControl.unlock();
                    } catch (Exception e) {
                    }
                }
            }
        }
        
       

        // 転送先のサイトを再設定する
        for (int i = 0; i < this.uploaders.length; i++) {
            // This loop takes its length from uploaders and reads sites at the same index, so it
            // relies on both having the same length after any rebuild above.
            this.uploaders[i].setUrls(new String[] {sites[i]});
        }
    }


    /**
     * ログファイルの保管場所にログを書き出す。
     *
     * @param entries ログのリスト
     * @exception  IOException 入出力エラーが発生した場合
     */
    public void write(List entries) throws IOException {
        // ログのリストが指定されていなかった場合は何もしない
        if (null == entries) {
            return;
        }
        if (entries.size() <= 0) {
            return;
        }

        // 消費電力制御を構築
        XGPEnergyControl energyControl = new XGPEnergyControl();
        boolean locked = false;
        try {
            energyControl.lock();
            locked = true;
            // The same batch goes to every spool, and each uploader is marked pending before its
            // file is written.
            for (int i = 0; i < this.spools.length; i++) {
                // ログファイルを一時保管場所に書き込む
                this.uploaders[i].markPending();
                this.spools[i].writeLogs(entries);
            }
            // The list is emptied only after every spool has written it; an IOException from a
            // spool leaves the entries in place.
            entries.clear();
        } catch (IllegalStateException e) {
            // A failed energy lock is reported to the caller as an IOException with no cause.
            throw new IOException();
        } finally {
            // 消費電力制御をアンロック
            if (locked) {
                try {
                    energyControl.unlock();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * 現在のログ容量を返す。
     *
     * @return 現在のログ容量
     */
    public int getSize() {
        // Always 0; spooled size is not tracked here.
        return 0;
    }


    /**
     * ログの容量を変更する。
     *
     * @param capacity ログの容量
     * @exception  IOException 入出力エラーが発生した場合
     */
    public void resize(int capacity) throws IOException {
        /*
         * 容量が 0 の時は保管中のログファイルを削除する
         */
        if (0 == capacity) {
            XGPEnergyControl energyControl = new XGPEnergyControl();
            boolean locked = false;
            try {
                energyControl.lock();
                locked = true;
                synchronized (lock) {
                    for (int i = 0; i < this.spools.length; i++) {
                        this.spools[i].clear();
                    }
                }
            } catch (IllegalStateException e) {
                throw new IOException();
            } finally {
                // 消費電力制御をアンロック
                if (locked) {
                    try {
                        energyControl.unlock();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * ログの容量制限をしない(何もしない)。
     */
    public void unlimit() {

    }

    /**
     * ログを削除する(何もしない)。
     *
     * @exception  IOException 入出力エラーが発生した場合
     */
    public void delete() throws IOException {

    }

    /**
     * ログファイルの保管場所からログを転送する。
     *
     * @exception  IOException 入出力エラーが発生した場合
     */
    public void flush() throws IOException {
        // Every uploader is tried even after one fails, and a single IOException is thrown at the
        // end if any failed; an uploader in backoff returns without trying and counts as success.
        boolean pending = false;
        synchronized (lock) {
            for (int i = 0; i < this.uploaders.length; i++) {
                /*
                 * 転送に失敗しても、残りの転送先への転送を続ける。
                 */
                try {
                    this.uploaders[i].uploadPending();
                } catch (IOException e) {
                    pending = true;
                }
            }
            if (pending) {
                throw new IOException("Fail to transfer System Log.");
            }
        }
    }
}
