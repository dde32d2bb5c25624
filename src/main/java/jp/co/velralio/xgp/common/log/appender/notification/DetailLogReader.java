/*
 * Attaches detail-log entries to job messages by matching job ids. addDetailLogInfo turns each
 * job's generation date into a daily file name (yyyyMMdd followed by "detail.log") and maps job
 * ids to their Messages. readDetailLogs then holds a shared file-system lock while it reads each
 * named file in the joblog directory from the end backwards. Each line is cut down to the columns
 * in columnIndexes, and the first of these is looked up as a job id. A match is parsed into an
 * SdipDetailLogInfo by parseDetailLogInfo and added to that Message, so the Messages passed in are
 * updated in place.
 */
package jp.co.velralio.xgp.common.log.appender.notification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.log.appender.joblog.ReverseFileReader;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.util.CSVHelper;
import jp.co.velralio.xgp.common.util.SharedLock;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * SDIP詳細ログの解析を行うクラスです。<br>
 */
public class DetailLogReader {
	
	/** CSVファイルのインデックス */
    private static final int[] columnIndexes = {
        2, 3, 7, 8, 9, 13, 14, 22
    };
    
	/** ログディレクトリ 例） /home/var/data/logs/joblog */
    private String logDirectory = null;
    
	/** テンポラリディレクトリ 例） /home/installdir/tmp */
    private String tmpDirectory = null;
    
    /** 共有排他制御 */
    private SharedLock sharedLock = null;
    
    /** DetailLogReader の初期化フラグ */
    private boolean initialized = false;
    
    /**
     * コンストラクタです。<br>
     */
    public DetailLogReader() {
        
        if (!initialized) {
            
            /* データディレクトリ取得 */
            String dataFolderPath = System.getProperty("xgp.dataPath");
            // The property value is joined to "logs/joblog" with no separator, so it must end with
            // one; for example "/home/var/data/" gives "/home/var/data/logs/joblog". If the
            // property is unset, logDirectory stays null and initialized is false.
            if (dataFolderPath != null) {
            	
            	/* ログファイルが存在するディレクトリ /home/var/data/logs/joblog */
                logDirectory = new StringBuffer().
                					append(dataFolderPath).
                					append("logs/joblog").toString();
            }
            
             /* インストールフォルダ取得 */
            String rootFolderPath = System.getProperty( "xgp.installPath" );
            if (rootFolderPath != null) {
            	// As with the data path, the install path must end with a separator, so
            	// "/home/installdir/" gives "/home/installdir/tmp". If this property is unset, no
            	// SharedLock is created below.
            	tmpDirectory = new StringBuffer().
            						append(rootFolderPath).
            						append("tmp").toString();
            }
            
            /* インスタンス生成が成功か失敗か判定 */
            initialized = (logDirectory != null && tmpDirectory != null);
            
            /* tmpDirectory取得が成功で、sharedLockのインスタンスが存在しない場合 */
            if (tmpDirectory != null && sharedLock == null) {
            	
            	/* sharedLock のインスタンス生成 */
                sharedLock = new SharedLock(tmpDirectory, "JOBLOG_LOCK");
            }
        }
    }
    
    /**
     * 詳細を読み込み、JobLogInfoに格納してJobLogDataに書き込みます。<br>
     * 
     * @param jobInfoList Messageのリスト
     */
    public void addDetailLogInfo(List jobInfoList) {
        
    	// Only the Messages in this list can receive details, and each gets only the lines found
    	// in the files for its own generation dates.
    	Iterator jobIterator = jobInfoList.iterator();
        Message message;
        JobLogInfo jobLogInfo;
        // Holds each daily file name once, in the order first seen, so a file shared by several
        // jobs is opened only once.
        ArrayList readfiles = new ArrayList();
        // If two Messages have the same job id, the later one replaces the earlier in the map, and
        // only the later one receives detail entries.
        HashMap jobMap = new HashMap();
        
        /* jobInfoList のサイズ分ループ */
        while (jobIterator.hasNext()) {
        	
        	/* jobInfoList から次の Message を取得 */
            message = (Message)jobIterator.next();
            
             /* message のログ情報を取得 */
            Object work = message.getMessage();
            // Payloads of any other type are skipped, and their dates add no file to read.
            if (work instanceof JobLogInfo || work instanceof SdipJobLogInfo) {
            	
            	/* JobLogInfo を JobLogInfo型にキャスト */
                jobLogInfo = (JobLogInfo)work;
                
                /* JobLogInfo から印刷指示時刻を取得 */
                Calendar generationDate = jobLogInfo.getGenerationDate();
                
                /* 印刷指示時刻を "yyyyMMdd" フォーマットに変換し */
                FastDateFormat jobDateformat = FastDateFormat.getInstance("yyyyMMdd", TimeZone.getDefault());
                // The date is formatted in the JVM's default time zone, so the chosen file depends
                // on that zone; for example, a generation date of 27 January 2010 gives
                // "20100127", and the file name becomes "20100127detail.log".
                String jobDate = jobDateformat.format(generationDate.getTime());
                
                /* 変換した日付に "detail.log" を末尾に付加し */
                String strDetailLog = new StringBuffer().
                							append(jobDate).
                							append("detail.log").toString();
                
                /* strDetailLog が、ArrayList型のreadfiles に格納されていない場合 */
                if (!readfiles.contains(strDetailLog)) {
                	
                	/* strDetailLog を readfiles に格納 */
                    readfiles.add(strDetailLog);
                }
                
                /* JobLogInfo のジョブIDをキーに jobMap に Message を格納 */
                jobMap.put(jobLogInfo.getJobId(), message);
            }
        }
        
        /* readFiles に格納ってるファイル名分、jobMap の Message に 詳細情報を追加 */
        readDetailLogs(readfiles, jobMap);
    }

    /**
     * 引数の readfiles と jobMap を使用して、jobMapの Message に詳細情報を追加します。<br>
     * 
     * @param readfiles ログファイル名
     * @param jobMap ジョブIDをキーとした Message
     */
    private void readDetailLogs(List readfiles, Map jobMap) {
        
    	/* readfiles に格納ってるファイル名の数分ループ */
        Iterator detailIterator = readfiles.iterator();
        String detailName = null;
        File logDetail = null;
        String line = null;
        // values holds the columns picked by columnIndexes, in that order, so values[0] is taken
        // from CSV column 2 and used as the job id, and values[7] comes from column 22.
        String values[] = null;
        Message message = null;

        // One lock is held across all files and released in the finally block, even when an
        // unchecked exception leaves the loop.
        try {
            /* ファイルシステムの共有ロックを取得する。*/
            sharedLock.lock();

            /* readfiles に格納ってるファイル名の数分ループ */
            while (detailIterator.hasNext()) {
            	
            	/* 次のファイル名を取得 */
                detailName = (String)detailIterator.next();
                
                /* 対象ログファイルが存在する ディレクトリ/ファイル名.log */
                logDetail = new File(logDirectory, detailName);

                // Each file has its own try block, so a missing or unreadable file is reported and
                // the loop goes on to the next file name.
                RandomAccessFile randomFile = null;
                try {
                	/* ログファイルを末尾から読み込むためのリーダーを生成 */
                	randomFile = new RandomAccessFile(logDetail, "r");
                	// Lines come back last-first, so updateDetailLogList receives a job's entries
                	// in reverse file order, newest line first.
                	ReverseFileReader reverseReader = new ReverseFileReader(32 * 1024);
                	reverseReader.setFile(randomFile);
                	
                    /* ファイルの末尾から1行ずつ読み込む */ 
                    while ((line = reverseReader.readLine()) != null) {
                    	
                    	/* ログデータをカンマ区切りにして、values[] に格納 */
                        values = CSVHelper.values(line, columnIndexes);
                        /* jobMapから キー values[0] で Message を取得 */
                        message = (Message)jobMap.get(values[0]);
		                
                        /* Message が存在する場合 */
		                if (null != message) {
		                	
		                	/* Message に詳細情報を追加 */
		                    message.updateDetailLogList(parseDetailLogInfo(values));
		                }
                    }
                } catch (FileNotFoundException fnfe) {                	
                	// A missing daily file only prints a notice; the Messages for that date get no
                	// details from it.
                	System.out.println( "DetailLogReader: FileNotFoundException : " );
                } catch (IOException ioe) {
                	// An I/O error in the middle of a file stops reading that file, but entries
                	// already added to Messages stay.
                	System.out.println( "DetailLogReader: IOException happend during reading file: " ); 
                } finally {
                    // Closing happens in finally so the file handle is released on success, on a
                    // missing file and on a read error alike; a close failure is only printed.
                    try {
                    	/* ファイルが存在 */
                        if (randomFile != null) {
                        	/* ファイルクローズ */
                        	randomFile.close();
                        }
                    } catch (IOException ioe_closing) {
                    	/* ここに来る場合はファイルをクローズする際に異常発生 */
                    	System.out.println( "DetailLogReader: IOException during closing file: " + ioe_closing.getMessage() );
                    }
                }
		    }
        } finally {
            /* ファイルシステムの共有ロックを解放する。*/
            sharedLock.unlock();
        }
    }

    /**
     * detailLine の内容を SdipDetailLogInfo に格納して返します。<br>
     * 
     * @param detailLine 任意のログの１行分
     * @return SdipDetailLogInfo SDIPデタルログデータ
     */
    private static SdipDetailLogInfo parseDetailLogInfo(String[] detailLine) {
        
    	/* detailLine が null か、columnIndexes とサイズが異なる場合 */
        if (detailLine == null || detailLine.length != columnIndexes.length) {
            // A line that did not give exactly eight columns yields null, and the caller passes
            // that null to updateDetailLogList as it is.
            return null;
        }
        
        /* SdipDetailLogInfo のインスタンス生成 */
        SdipDetailLogInfo sdipLogInfo = new SdipDetailLogInfo();
        
        /* ジョブID 例）2010012712315271500028 */
        sdipLogInfo.setJobId(detailLine[0]);
        
        /* ステータス 例）00：正常 01：異常 */
        sdipLogInfo.setStatus(detailLine[1]);
        
        /* リトライ回数 例 1 */
        try {
        	// The retry count is the third picked column (CSV column 7). If it is not an integer,
        	// the value is left unset and parsing goes on with the other fields.
        	sdipLogInfo.setRetryCount(Integer.parseInt(detailLine[2]));
        } catch ( NumberFormatException nfe ) {
        	System.out.println( "DetailLogReader: NumberFormatException happend and failed to get retry count.: " + nfe.getMessage() );
        }
        
        /* コンポーネントID 例）00000365 */
        sdipLogInfo.setComponentID(detailLine[3]);
        
        /* エラーコード 例）4000 */
        try {
        	// The error code is the fifth picked column (CSV column 9). A non-numeric value leaves
        	// it unset without dropping the entry; the plugin name and plugin info that follow
        	// have their quotes trimmed.
        	sdipLogInfo.setErrorCode(Integer.parseInt(detailLine[4]));
        } catch ( NumberFormatException nfe ) {
        	System.out.println( "DetailLogReader: NumberFormatException happend and failed to get error code.: " + nfe.getMessage() );
        }
        
        /* プラグイン番号 例） 01 */
        sdipLogInfo.setPluginIndex(detailLine[5]);
        
        /* プラグイン名 例) "RCSUsagePlugin" */
        sdipLogInfo.setPluginName(CSVHelper.trimQuote(detailLine[6]));
        
        /* プラグイン固有情報 例）"org.xml.sax.SAXParseException: XML document structures must start and end within the same entity." */
        sdipLogInfo.setPluginInfo(CSVHelper.trimQuote(detailLine[7]));
        
        /* ここまで情報を SdipDetailLogInfo に格納完了 */
        return sdipLogInfo;
    }
}
