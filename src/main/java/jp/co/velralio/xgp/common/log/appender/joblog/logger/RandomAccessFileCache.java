package jp.co.velralio.xgp.common.log.appender.joblog.logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;

/**
 * {@link RandomAccessFileCache}は、ログ用ランダムアクセスファイルのキャッシュマネージャです。<br>
 *
 */
final class RandomAccessFileCache {
    /**
     * ランダムアクセスファイルのマップ<br>
     * キー：ファイル名(file.getName())、値：RandomAccessFile
     */
    private HashMap files = new HashMap();
    
    /**
     * コンストラクタ
     *
     */
    public RandomAccessFileCache() {
    }
    
    /**
     * ファイルを取得または作成します。<br>
     * 開けなかった場合はエラーを送出します。<br>
     * 
     * @param file ファイル
     * @return 指定ファイルのキャッシュ済みのランダムアクセスファイル
     * @throws IOException エラー
     */
    public final RandomAccessFile open(File file) throws IOException {
        RandomAccessFile openedFile = null;
        
        // 生成済のファイルを取り出す
        openedFile = (RandomAccessFile)this.files.get(file.getName());
        // 生成済のファイルが無いなら、生成する
        if( null == openedFile ) {
            try {
                openedFile = new RandomAccessFile(file, "rw");
                // キャッシュ追加
                this.files.put(file.getName(), openedFile);
            } catch(Exception e) {
                // ここはエラーを送出しない
                openedFile = null;
            }
        }

        if( null == openedFile ) {
            // エラーを送出
            throw new IOException();
        }
        
        // 開いたファイルを返す
        return openedFile;
    }
    
    /**
     * キャッシュ済み全てのファイルをクローズします。
     *
     */
    public final void closeAll() {
        
        Iterator list = this.files.values().iterator();
        while( list.hasNext() ) {
            RandomAccessFile file = (RandomAccessFile)list.next();
            
            try {
                file.close();
            } catch(Exception e) {
            }
            list.remove();
        }
    }
    
    /**
     * 指定ファイルのキャッシュを削除すると共に、ファイルをクローズします。
     * @param file ファイル
     */
    public final void close(File file) {
        String name = file.getName();
        
        RandomAccessFile raf = (RandomAccessFile)this.files.get(name);
        if (null != raf) {
            try {
                raf.close();
            } catch (Exception e) {
            }
            this.files.remove(name);
        }
    }
}
