/*
 * Buffers system-log events from log4j and hands them in batches to one or two storage writers.
 * append() runs on the logging thread: it lazily builds the writers, copies each SystemLogInfo
 * message into _cache and runs SyslogCtrl messages at once. sync() moves _cache into one buffer
 * per writer, re-reads the global configuration so writers can switch between local ring files and
 * remote posting, then writes and flushes each writer. Index 0 is always the standard writer and
 * index 1 the optional secondary one, and _writer and _cacheSync stay aligned by index.
 * activateOptions() must run before sync(), since it creates the standard buffer and starts the
 * Synchronizer thread.
 */
package jp.co.velralio.xgp.common.log.appender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.appender.remote.RemoteSyslog;
import jp.co.velralio.xgp.common.log.appender.ringfile.RingFile;
import jp.co.velralio.xgp.common.log.appender.ringfile.Synchronizer;
import jp.co.velralio.xgp.common.log.types.SyslogCtrl;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.pal.XGPRuntime;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * systemlogに対するAppenderクラス<BR>
 * logging event を受け付けるついと、logging eventをsystemlogとして保存する2つのクラスが
 * データを書き込むファイル間の非同期ストレージを実装<BR>
 * SystemLog記録方法は、ストレージの設定されて決定する。local disk、remote、postLogに対応.<BR>
 * 両ストレージを同時に利用することが可能。(Secondary ServerにMaster機の設定ログ転送用)
 */
public class AsyncRingFileSyslogAppender extends AppenderSkeleton {
    //local 領域用グローバルコンフィグレーション
    private String _gcKeyAutoDelete = "system-settings.systemlog.auto-delete-mode";
    /**
     * Both keys are read only for the local ring-file writer: auto-delete decides whether the size
     * from the max-size key is applied or the file is left unlimited.
     */
    private String _gcKeyMaxSize    = "system-settings.systemlog.max-size";

    //リモート用グローバルコンフィグレーション
    private String _gcKeyRemoteSites ="common.remoteSites";

    //SecondaryServer用
    //Master機はcommon.remoteSitesのキーでユーザの転送先を設定する。
    private String _gcKeyIsSecondary = "local.secondary.is-secondary-server";
    /**
     * A non-empty URL list under this key enables the secondary remote writer at index 1, whose
     * entries are saved with notification turned off.
     */
    private String _gcKeyPrimaryURL  = "local.secondary.primary-server-url";

    // 基準となるグローバルコンフィグレーション
    private GlobalConfiguration gc = null;

    //システムログファイル名
    private static final String FILE_BASE = "syslog";
    private static final String FILE_EXT  = "csv";

    //ロックファイル名
    private static final String LOCK_FILE_NAME = "SYSLOG_LOCK";

    /** システムログ保存用クラス */
    private SyslogWriter[] _writer = null;
    /** ログの一時バッファ　*/
    private ArrayList _cache = new ArrayList();
    /** 定期同期を行うクラス */
    Synchronizer _sync = null;
    /** synchronizer の同期動作間隔 (ms)*/
    private long _interval = 5000;
    /** ログの保存先 */
    private String _LogFolder ="logs/syslog";
    /** ロックファイルの保存先*/
    private String _lockFolder ="tmp";

    /**同期用　一時保存　領域 (0:スタンダード 1:セカンダリ)*/
    private ArrayList[]   _cacheSync = new ArrayList[2];
    /** ログレベル用コンフィグ*/
    private String _gcKeyLoggerLevel = "tmp.log4j.level";

    public AsyncRingFileSyslogAppender() {
    }

    public boolean requiresLayout() {
        // Events carry SystemLogInfo or SyslogCtrl objects that are used as they are, so no layout
        // is needed.
        return false;
    }

    /**
     * インターバルを設定
     * @param value
     */
    public void setSyncInterval(String value)
    {
        if(null != value)
        {
            // Parsed with Long.valueOf, so a non-numeric value throws NumberFormatException to the
            // configurator; it only matters if set before activateOptions, which hands it to the
            // Synchronizer.
            _interval = Long.valueOf(value);
        }
    }

    /**
     * ログの保存先を指定
     * @param path
     */
    public void setStoragePath(String path)
    {
        if( (null != path) && (path.length() >0) )
        {
            // The folder is appended to the xgp.dataPath system property with no separator added,
            // e.g. dataPath "/data/" and the default "logs/syslog" give "/data/logs/syslog"; null
            // or empty keeps the default.
            _LogFolder = path;
        }
    }

    /**
     * ロックファイルの保存先を指定
     * @param path
     */
    public void setLockPath(String path)
    {
        if((null != path) && (path.length() > 0))
        {
            // Appended directly to the xgp.installPath property to locate the ring-file lock; null
            // or empty keeps "tmp".
            _lockFolder = path;
        }
    }

    /**
     * 自動削除モードの設定キーを指定
     * @param key
     */
    public void setAutoDeleteKey(String key)
    {
        // The key setters only change which global-configuration entries are read; they take
        // effect on the next initialize or sync, because each lookup reads the key field at that
        // moment.
        _gcKeyAutoDelete = key;
    }

    /**
     * サイズ制限値の設定値のキーを指定
     * @param key
     */
    public void setMaxSizeKey(String key)
    {
        _gcKeyMaxSize = key;
    }

    /**
     * 送信先設定値のキーを指定
     * @param key
     */
    public void setRemoteSitesKey(String key)
    {
        _gcKeyRemoteSites = key;
    }

    /**
     * SecondaryServer用
     * secondary かを判断するためのキーを指定
     * @param key
     */
    public void setIsSecondaryKey(String key)
    {
        _gcKeyIsSecondary = key;
    }

    /**
     * SecondaryServer用
     * PrimaryServer設定のキーを指定
     * @param key
     */
    public void setPrimaryURLKey(String key)
    {
        _gcKeyPrimaryURL = key;
    }

    /**
     * llog設定の初期化
     */
    public void activateOptions()
    {
        //同期用領域
        _cacheSync[0] = new ArrayList();
        // The secondary buffer stays null until a secondary writer exists; sync() copies entries
        // only into non-null buffers, so nothing is kept for index 1 before then.
        _cacheSync[1] = null;

        // Created once per activation; close() stops it and clears _sync.
        _sync = new Synchronizer(this, _interval);

        XGPRuntime.addShutdownHook(new Thread(){
            // The hook keeps its own reference so it can still stop the thread after close() has
            // set _sync to null.
            private Synchronizer synchronizer = _sync;

            public void run()
            {
                //定期同期を停止させる
                synchronizer.halt();
                synchronizer.interrupt();
            }
        });
        _sync.start();
    }

    /**
     * 既存ストレージから、設定された出力先へのwriterを準備する。<BR>
     * 例外が発生した場合は false を返す<BR>
     * @return true=success false= failed
     */
    private synchronized boolean initialize()
    {
        // Writers are built once; after success every call returns at once, and after failure the
        // next append or sync tries again. Synchronized on the appender so concurrent first events
        // build only one pair.
        if(null != _writer){
            return true;
        }

        try{
            // The global configuration is fetched lazily and kept; updateLevel does nothing until
            // it is set.
            if(null == gc){
                gc = GlobalConfigurationFactory.getInstance();
            }

            SyslogWriter[] writer = new SyslogWriter[2];

            //スタンダードストレージの作成
            writer[0] = getStandardWriter();
            // A missing standard writer aborts with _writer still null, so append drops events
            // until a later attempt succeeds.
            if(null == writer[0]){
                return false;
            }

            //Secondaryストレージ作成
            writer[1] = getSecondaryWriter();
            // The secondary buffer exists exactly when the secondary writer does, keeping both
            // arrays aligned by index.
            _cacheSync[1] =
                (null != writer[1])?new ArrayList():null;

            // Set only after both slots are filled; a non-null _writer is what later calls use as
            // the initialized flag.
            _writer = writer;
            return true;
        }
        catch(Exception e)
        {
        }
        return false;
    }

    /**
     * スタンダードストレージの作成
     * @return
     */
    private SyslogWriter getStandardWriter()
    {
        // Returns null on any failure, which initialize treats as not ready.
        SyslogWriter writer = null;
        try
        {
            //書き込みディレクトリーの作成
            String logDir = new StringBuffer()
                .append(System.getProperty("xgp.dataPath"))
                .append(_LogFolder)
                .toString();

            //ロックファイルの格納ディレクトリを設定
            String lockPath =new StringBuffer()
                .append(System.getProperty("xgp.installPath"))
                .append(_lockFolder)
                .toString();

            //オートデリートモード
            boolean isAuto = gc.getBoolean(_gcKeyAutoDelete,false);

            //サイトが指定されており、１つでも有効URLがある場合にリモートストレージ
            String[]  remoteSites = gc.getStringArray(_gcKeyRemoteSites,null);
            // The same non-empty test is repeated in checkStandardWriter to detect a switch
            // between remote and local storage.
            if((null != remoteSites) && (0  !=  remoteSites.length)){
                // Pending files for this writer go under <logDir>/remote, and false keeps
                // notification enabled on its entries.
                writer = new RemoteSyslog(remoteSites, new StringBuffer().append(logDir).append("/remote").toString(), false);
            }
            else{
                //指定が無い場合はローカルストレージ
                RingFile ringFile = new RingFile(logDir, FILE_BASE, FILE_EXT, lockPath, LOCK_FILE_NAME);
                try{
                    //ターゲットファイルの作成
                    ringFile.init( false, !isAuto );

                    // With auto-delete on, the ring file is resized to the max-size value cast to
                    // int; a failed resize is ignored and the file is still used.
                    if(isAuto){
                        try{
                            ringFile.resize((int)gc.getLong(_gcKeyMaxSize));
                        }
                        catch(Exception e){
                        }
                    }
                    writer = ringFile;
                }
                catch(Exception e){
                }
            }
        }catch(Exception e){
        }
        return writer;
    }

    /**
     * セカンダリストレージの作成
     * @return
     */
    private SyslogWriter getSecondaryWriter()
    {
        SyslogWriter writer = null;

        try {
            //サイトが指定されていて、１つ以上有効なurlがある場合に有効
            String[]  primaryURLs = gc.getStringArray(_gcKeyPrimaryURL,null);
            // Without primary URLs no secondary writer is made and null is returned, which leaves
            // _cacheSync[1] null.
            if((null != primaryURLs) && (primaryURLs.length > 0))
            {
                //書き込みディレクトリーの作成
                String logDir = new StringBuffer()
                    .append(System.getProperty("xgp.dataPath"))
                    .append(_LogFolder)
                    .toString();

                // Its pending files go under <logDir>/primary, apart from the standard remote
                // folder, and true turns off notification for every entry it saves.
                writer = new RemoteSyslog( primaryURLs,  new StringBuffer(). append(logDir).append("/primary").toString(), true);
            }
        }
        catch(Exception e)
        {
        }
        return writer;
    }


    /**
     * ログ追記
     */
    protected void append(LoggingEvent event) {
        try
        {
            // If the writers cannot be built the event is dropped, not cached.
            if(!initialize())
            {
                return;
            }

            if(null != _writer){
                try
                {
                    // The message type decides the action: SystemLogInfo is logged, SyslogCtrl is
                    // executed, and any other type, String included, is ignored.
                    Object info = event.getMessage();
                    SystemLogInfo syslogInfo = null;

                    //通常は同期要求待ち
                    if(info instanceof SystemLogInfo){
                        syslogInfo = (SystemLogInfo)info;
                    }
                    else if(info instanceof String){
                        //文字列のメッセージは記録しない
                    }
                    else if(info instanceof SyslogCtrl){
                        // Control messages run on the logging thread, so a sync request writes and
                        // flushes before append returns.
                        logCtrl((SyslogCtrl) info);
                        syslogInfo = null;       //ログを取らない
                    }

                    if (null != syslogInfo)
                    {
                        //ログレベル
                        fillUnproviedInformation(syslogInfo);
                        // The event's log4j level overrides any level already set on the info.
                        syslogInfo.setLevel(event.getLevel().toString());

                        // A new SystemLogInfo built from the message is buffered rather than the
                        // caller's object itself.
                        SystemLogInfo logInfo = new SystemLogInfo(syslogInfo);

                        //キャッシュ追加
                        synchronized(_cache)
                        {
                            // Adding an entry locks only _cache, which sync() holds just while
                            // copying, so ordinary logging does not wait for writes.
                            _cache.add(logInfo);
                       }
                    }
                }
                catch (ClassCastException e){
                }
            }
        }catch(Exception e){}
    }

    /**
     * 設定情報のうち、呼び出し元が値を置くことが望ましくないものを設定する
     * @param log
     */
    private void  fillUnproviedInformation(SystemLogInfo log)
    {
        // One Calendar taken before the checks serves both dates, so when both are missing they
        // share the same instance.
        Calendar cdr = Calendar.getInstance();
        setLogId(log);

        //generate が生成しても良いのでは
        if(null == log.getCreateDate())
        {
            log.setCreateDate(cdr);
        }

        //generate が生成しても良いのでは
        if( null == log.getRegistrationDate())
        {
            log.setRegistrationDate(cdr);
        }
    }

    /**
     * ログの固有ＩＤを設定する
     * @param log
     */
    private String  setLogId(SystemLogInfo log)
    {
        String logId = log.getLogId();
        // An empty id counts as missing, like null; an existing id is returned unchanged.
        if((null == logId) || ( 0 == logId.length()))
        {
            // The generated id is two whole numbers from 0 to 999999999 joined by a dash, e.g.
            // "123456789-42"; Math.random() scaled by 1e9 is truncated by longValue().
            StringBuffer buf = new StringBuffer(60);

            //ここは暫定コード。他の生成方法があるはず
            buf.append((new Double(Math.random()* 1000000000)).longValue());
            buf.append("-");
            buf.append((new Double(Math.random()* 1000000000)).longValue());
            log.setLogId(buf.toString());
            logId = buf.toString();

            buf.delete(0, buf.length());
            buf = null;
        }
        return logId;
    }


    /**
     * 一時的に保存されたキャッシュをストレージへ書き込む。
     */
    public void sync()
    {
        try
        {
            //ログレベルの更新
            updateLevel();

            //メインキャッシュの更新
            synchronized(_cache)
            {
                // Each cached entry is added to every existing per-writer buffer, so standard and
                // secondary storage receive the same entries before _cache is emptied.
                for(int i =0 ; i < _cacheSync.length ; i++)
                {
                    if(null != _cacheSync[i])
                    {
                        _cacheSync[i].addAll(_cache);
                    }
                }
                _cache.clear();
            }

            int stWriterIndex = -1;

            //同期キャッシュからのデータ取り出し
            synchronized(_cacheSync)
            {
                //ライターに設定に変更があれば、同期して、変更する
                //スタンダードストレージの作成チェック　上手く出来ない場合は中断→再トライ
                checkConfig();
                // checkConfig may rebuild or drop writers; if it throws IOException the cycle ends
                // in the outer catch and the per-writer buffers are kept for the next sync, as
                // they are when no writers exist yet.
                if(null == _writer){
                    return;
                }

                //各ストレージへ書き込み
                for( stWriterIndex = 0; stWriterIndex < _writer.length; stWriterIndex++){
                    // A buffer goes only to its own writer and stays filled unless the writer
                    // removes entries; RemoteSyslog drains the list as it saves, so a failed write
                    // leaves the rest for the next cycle.
                    if( (null != _writer[stWriterIndex]) && (null != _cacheSync[stWriterIndex])){
                        try{
                            _writer[stWriterIndex].write(_cacheSync[stWriterIndex]);
                        }
                        catch(IOException e){
                        }
                    }
                }
            }

            //各ストレージのフラッシュ
            for( stWriterIndex = 0; stWriterIndex < _writer.length; stWriterIndex++){
                // Flushing runs after the _cacheSync lock is released, so append and logCtrl can
                // take it while posts run; an IOException from one writer skips only that writer.
                if(null != _writer[stWriterIndex])
                {
                    try{
                        _writer[stWriterIndex].flush();
                     }
                    catch(IOException e){
                    }
                }
            }
        }
        catch(IOException e){
        }
    }

    /**
     * 定期同期を停止する
     */
    public void close()
    {
        if (null != _sync)  {
            // The thread is stopped but remaining cached entries are not written here; nulling
            // _sync makes a second close() do nothing.
            _sync.halt();
            _sync.interrupt();
            _sync = null;
        }
    }

    /**
     * ログレベルの適用を行う
     */
    private void updateLevel()
    {
        try
        {
            if(null != gc)
            {
                // Unknown or missing level text falls back to INFO, and the level is set on the
                // root logger, so it applies to every logger inheriting from root; any error
                // leaves the current level.
                Level logLevel = Level.toLevel(gc.getString(_gcKeyLoggerLevel,"info"), Level.INFO);
                Logger logger = Logger.getRootLogger();
                logger.setLevel(logLevel);
            }
        }
        catch(Throwable e)
        {
        }
    }

    /**
     * ログ記録制御を行う
     * @param ctrl
     */
    private void logCtrl(SyslogCtrl ctrl)
    {
        try
        {
            synchronized(_cacheSync){
                // Only one action runs per message, checked in the order sync, config check, then
                // per-writer delete or resize; the _cacheSync lock keeps it apart from a write
                // cycle, and sync() re-enters it.
                if(ctrl.isSync())
                {
                    sync();
                }
                else if(ctrl.isCheckConfig())
                {
                    checkConfig();
                }
                else{
                    // _writer is non-null here because append calls this only after initialize
                    // succeeds.
                    for(int i = 0 ; i < _writer.length; i++)
                    {
                        if(null != _writer[i])
                        {
                            if(ctrl.isDelete())
                            {
                                //IOException以外も対応
                                try
                                {
                                    _writer[i].delete();
                                }
                                catch(Exception e)
                                {
                                }
                                //同期バッファが存在している場合はクリア
                                if(null != _cacheSync[i])
                                {
                                    // Entries still buffered for that writer are discarded too, so
                                    // a later sync does not write them into the cleared storage.
                                    _cacheSync[i].clear();
                                }
                            }
                            else if(ctrl.isResize())
                            {
                                // getUnlimit selects unlimit(), otherwise the writer is resized to
                                // getSize(); a failure for one writer is ignored and the loop
                                // continues.
                                if(ctrl.getUnlimit())
                                {
                                    try
                                    {
                                        _writer[i].unlimit();
                                    }
                                    catch(Exception e)
                                    {
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        _writer[i].resize(ctrl.getSize());
                                    }
                                    catch(Exception e)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * 設定値の変更をチェックをする
     * @throws IOException
     */
    private void checkConfig() throws IOException
    {
        //スタンダードストレージの作成チェック 上手く出来ない場合は中断→再トライ
        if(null == _writer){
            //できるできないのまでローカルに隠蔽
            initialize();
        }
        else
        {
            //スタンダード
            _writer[0] = checkStandardWriter(_writer[0]);

            //セカンダリ
            _writer[1] = checkSecondaryWriter(_writer[1]);
            // Keeps _cacheSync[1] matching the secondary writer: a new buffer when one appears,
            // the existing buffer while it stays, null when it is dropped, which discards its
            // unsent entries.
            if(null != _writer[1]){
                if(null == _cacheSync[1]){
                    _cacheSync[1] = new ArrayList();
                }
            }
            else{
                _cacheSync[1] = null;
            }
        }
    }

    /**
     * スタンダードストレージ・チェック
     * @param writer
     * @return
     * @throws IOException
     */
    private SyslogWriter checkStandardWriter(SyslogWriter writer) throws IOException
    {
        //スタンダードストレージの作成チェック 上手く出来ない場合は中断→再トライ
        if(null == writer){
            // A null standard writer is reported as IOException, which ends the current sync
            // cycle.
            throw new IOException();
        }

        // 既存のストレージの 設定が合っているかチェック
        boolean isRemote =writer.getName().equalsIgnoreCase(RemoteSyslog.NAME);

        //サイトが指定されており、１つでも有効urlがある場合
        String[]  remoteSites = gc.getStringArray(_gcKeyRemoteSites,null);
        // The writer counts as remote when its name equals RemoteSyslog.NAME ignoring case, and
        // remote is wanted when the site list is non-empty; a mismatch means the storage type
        // changed.
        boolean isTarget = ((null != remoteSites) && (0 != remoteSites.length ));

        //型違い つまり、リモート へローカルストレージ もしくはその逆
        if(isTarget != isRemote)
        {
            //旧ストレージの破棄
            writer.resize(0);
            // resize(0) discards the old storage before the replacement is built; for RemoteSyslog
            // that deletes all pending files.
            writer = getStandardWriter();
        }
        //詳細設定のチェック
        adjustSettings(writer, remoteSites);

        return writer;
    }

    /**
     * セカンダリ・チェック
     * @param writer
     * @return
     * @throws IOException
     */
    private SyslogWriter checkSecondaryWriter(SyslogWriter writer)  throws IOException
    {

        //PrimaryServer URLs To writer
        //サイトが指定されていて、１つ以上有効なurlがある場合に有効
        String[]  primaryURLs = gc.getStringArray(_gcKeyPrimaryURL,null);
        if((null != primaryURLs) && (primaryURLs.length >  0))
        {
            // An existing secondary writer is kept and only receives the current URL list below.
            if(null == writer)
            {
                writer = getSecondaryWriter();
            }
        }
        else
        {
            // When primary URLs disappear, the writer's pending files are deleted by resize(0) and
            // the slot becomes null.
            if(null != writer)
            {
                //ストレージ破棄
                writer.resize(0);
                writer = null;
            }
        }

        //詳細設定のチェック
        if(null != writer)
        {
            adjustSettings(writer, primaryURLs);
        }
        return  writer;
    }

    /**
     * 詳細設定値のチェック
     * @param writer
     * @param param URLなら、log送信先　ファイルストレージなら、自動削除サイズ制限オフ
     * @throws IOException
     */
    private void adjustSettings(SyslogWriter writer, String[]param) throws IOException
    {
        //リモートストレージ
        if(writer instanceof RemoteSyslog)
        {
            //設定をセットする。現状単純に上書き、差分検出出来れば変更時だけ
            ((RemoteSyslog) writer).setSites(param);
        }
        //ファイルストレージ
        else
        {
            //自動削除サイズ制限
            try
            {
                // Both values are re-read on every check, so the limit follows configuration
                // changes; the size is cast from long to int, and any failure reading or applying
                // them becomes a plain IOException that ends the sync cycle.
                boolean isAuto = gc.getBoolean(_gcKeyAutoDelete);
                int  size = (int)gc.getLong(_gcKeyMaxSize);
                if(isAuto)
                {
                    writer.resize(size);
                }
                else
                {
                    writer.unlimit();
                }
            }
            catch(Exception e)
            {
                throw new IOException();
            }
        }
    }
}
