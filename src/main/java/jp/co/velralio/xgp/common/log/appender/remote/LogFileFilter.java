/*
 * Accepts only names that start with "rlog" and end with ".xml", the pattern SpoolDirectory gives
 * its files, and ignores the directory argument.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.File;
import java.io.FilenameFilter;

/**
 * ログファイルを抽出するフィルタクラス
 */
class LogFileFilter implements FilenameFilter {

    /**
     * ログファイルかどうかを判定する。
     *
     * @param dir   ログファイルの保管場所
     * @param file  判定対象ファイル名
     * @return      ログファイルであればtrue、そうでなければfalse
     */
    public final boolean accept(File dir, String file) {
        if (!file.startsWith("rlog")) {
            return false;
        }
        if (!file.endsWith(".xml")) {
            return false;
        }

        return true;
    }
}
