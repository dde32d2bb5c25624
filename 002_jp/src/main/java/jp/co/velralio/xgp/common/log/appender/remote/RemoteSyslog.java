/*
 * Stores batches of log entries as XML pending files in a work directory and posts them to the
 * configured servers on flush. write() saves each non-empty batch through PendingFiles while
 * holding an XGPEnergyControl lock, and flush() lets PostLogs send what is in the directory.
 * resize(0) deletes all pending files; other sizes, unlimit() and delete() change nothing.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.velralio.xgp.common.log.appender.SyslogWriter;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;

/**
 * syslog が保存する対象を送信サーバへ記録する。
 */
public class RemoteSyslog implements SyslogWriter {
	/** 保留ファイル */
	private PendingFiles _pendingFiles = null;

    /** ログ送信　*/
    private PostLogs _postLog = null;

    /** 保留ファイルの処理中を保護する */
    private Object _lockPending = new Object();

    //ストレージ名　目印
    public static final String NAME = "RemoteWriter";
	/**
	 * コンストラクタ
	 * 
	 * @param sites
	 * @param workDir
	 */
	public RemoteSyslog(String [] sites, String workDir, boolean disableNotification) {
        //ディレクトリーの作成
        File dir = new File(workDir);
        try
        {
            // A directory that cannot be created is not reported here; saving a pending file then
            // fails with IOException.
            dir.mkdirs();
        }
        catch(Exception e)
        {
        }
        
        _pendingFiles = new PendingFiles(workDir, disableNotification);
        _postLog = new PostLogs(sites, workDir);
	}

    public String getName()
    {
        return NAME;
    }
    
    public void setSites(String[] sites) {
    	_postLog.setSites(sites);
    }

	/**
	 * 指定された log を保留ファイルに保存する。
	 * 
	 * @param logInfo
	 *            保存するlog
	 * @throws IOException
	 *             ファイル作成に失敗した場合。
	 */    
	public void write(List logInfo) throws IOException {

        if((null != logInfo) && (logInfo.size() > 0)){
            //送信保留があることをマーキング
            _postLog.addPending();
            XGPEnergyControl energy = new XGPEnergyControl();
            boolean locked = false;
                    
            try{
                //ロックがかからない場合は、呼び出し元で例外が発生
                energy.lock();
                locked = true;

                //保留ファイルに保存
                _pendingFiles.save(logInfo);
            }catch (IllegalStateException e){
                // A lock failure arrives as IllegalStateException and is rethrown as IOException,
                // so the caller sees an ordinary write failure and the unsaved entries remain in
                // its list.
                throw new IOException();
            }
            finally{
                if(locked){
                    try{
                        energy.unlock();
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
	}

    /**
     * サイズを取得
     * @return
     */
    public int getSize()
    {
        // No size is tracked for remote storage.
        return 0;
    }

	/**
	 * サイズが0の場合、保留ファイルを全て廃棄する。
	 */
	public void resize(int size) throws IOException{
        if(0 == size)
        {
            XGPEnergyControl energy = new XGPEnergyControl();
            boolean locked = false;
            
            try{
                //ファイル削除中に考慮する
                energy.lock();
                locked = true;

                // _lockPending is also held by flush(), so pending files are not deleted while a
                // post is reading them.
                synchronized(_lockPending){
                    _pendingFiles.clean();
                }
            }
            catch (IllegalStateException e){
               throw new IOException();
            }
            finally{
                if(locked){
                    try{
                        energy.unlock();
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
	}

    /**
     * 制限を無制限とする
     */
    public void unlimit()
    {
        //動作無し 基準は保留ファイルの上限 
    }

    /**
     * 一括削除
     */
    public void delete() throws IOException
    {
        //動作なし 次のクリーン時に覆る resizeで
    }

    /**
     * 送信とすべき対象があればを送信する。
     */
    public void flush() throws IOException  {
        synchronized(_lockPending){
            _postLog.doPost();
        }
    }
}
