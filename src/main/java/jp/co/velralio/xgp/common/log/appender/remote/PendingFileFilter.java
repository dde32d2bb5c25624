/*
 * Accepts only names that start with "rlog" and end with ".xml", the form newPendingFile gives
 * each pending file, so clean, checkFreeSpace and doPost ignore other files.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 保留ファイルを選別するフィルタ
 */
class PendingFileFilter implements FilenameFilter {
    public static final String PREFIX = "rlog"; 
    public static final String EXT    = ".xml";
    
    /**
     * プレフィックスとExt で判断
     */
    public boolean accept(File dir, String name) {
	    //"rlog"で始まるもの
        if(!name.startsWith(PREFIX)){
            return false;
        }

        //以外と簡易チェック　タイムスタンプとか確認してもいいかも
        if(!name.endsWith(EXT)){
            return false;
        }
        return true;
    };
};
