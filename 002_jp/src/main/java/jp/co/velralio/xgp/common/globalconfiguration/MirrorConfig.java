/*
 * Saves or loads configuration mirror files by taking the data directory from the xgp.dataPath
 * system property and handing the work to CachedConfiguration. Both methods first call
 * GlobalConfigurationFactory.getInstance(). Any failure, from that call or from the
 * CachedConfiguration step, is rethrown as a bare IOException with no message or cause.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.File;
import java.io.IOException;

/**
 * ミラーリングファイル操作
 */
public class MirrorConfig {
    
    /**
     * ミラーリングファイルの保存
     * @param mirrorFile ミラーリングファイル名
     * @param backupName etc配下のバックアップファイル名（未指定時はnull）
     */
    public static void save(String mirrorFile, String backupName) throws IOException {
        try {
            // The returned instance is discarded; the call only has to succeed before anything is
            // saved.
            GlobalConfigurationFactory.getInstance();
        } catch(Exception e){
            throw new IOException();
        }

        // データ保存先DIRの指定
        String dataPath = System.getProperty("xgp.dataPath");

        // バックアップファイルの指定
        File backupFile = null;
        if(null != backupName && backupName.length() > 0){
            try {
                String backupDirPath = System.getProperty("xgp.installPath");
                backupFile = new File(backupDirPath, "etc/"+backupName);
                // A backup name that resolves to no existing file under etc, or any error while
                // resolving it, leaves backupFile null, and the save goes ahead without a backup.
                if(!backupFile.exists()){
                    backupFile = null;
                }
            } catch(Exception e){}
        }
        try {
            CachedConfiguration.saveForMirror(dataPath, mirrorFile, backupFile);
        } catch(Exception e){
            throw new IOException();
        }
    }

    /**
     * ミラーリングファイルの読み込み
     * @param mirrorFile ミラーリングファイル名
     */
    public static void load(String mirrorFile) throws IOException {
        try {
            GlobalConfigurationFactory.getInstance();
        } catch(Exception e){
            throw new IOException();
        }
        
        // データ保存先DIRの指定
        String dataPath = System.getProperty("xgp.dataPath");

        try {
            CachedConfiguration.loadForMirror(dataPath, mirrorFile);
        } catch(Exception e){
            throw new IOException();
        }
    }
}
