/*
 * Manages one spool directory of rlog*.xml files for a single upload site. writeLogs first deletes
 * the oldest files so that the bytes kept stay within a budget shrinking with batch size, then
 * writes the batch as a new XML document whose unique name comes from createLogFile. Only
 * SystemLogInfo entries whose getRemoteLog is false are written, and with notify set their notify
 * flag is cleared first. clear deletes matching files and removeDirectory deletes the directory
 * itself, which needs it empty.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.log.types.XMLBinder;

/** 
 * ログファイルの保管場所を管理する。
 *
 */
final class SpoolDirectory {

    /** 
     * ログファイルの保管用ディレクトリ
     */
    private File dir;
    
    /*
     * 書き出すログの通知フラグを解除するかどうかのフラグ
     */
    private boolean notify = false;

    /** 
     * コンストラクタ
     *
     * @param dir ログファイル保管用ディレクトリのパス
     * @param notify 書き出すログの通知フラグを解除するかどうかのフラグ
     */
    public SpoolDirectory(String dir, boolean notify) {
        this.dir = new File(dir);
        this.notify = notify;        
    }

    /** 
     * ログファイルの保管用ディレクトリをリセットする。
     */
    public final void clear() {
        File[] files = this.dir.listFiles(new LogFileFilter());
        for (int i = 0; i < files.length; i++) {
            try {
                files[i].delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * ログファイルの保管用ディレクトリを削除する。
     */
    public final void removeDirectory() {
        this.dir.delete();
    }

    /** 
     * ログファイルの保管場所にログを書き出す。
     *
     * @param entries ログのリスト
     * @exception  IOException 入出力エラーが発生した場合
     */
    public final void writeLogs(List entries) throws IOException {
        // ログのサイズ上限の設定
        int max = 5000 - (entries.size() << 1);

        // 保存してあるログのサイズが上限を越えている場合は古い順に削除する
        String[] files = this.dir.list(new LogFileFilter());
        // Names hold zero-padded hex timestamps, so lexical order is age order; the loop sums byte
        // lengths from the newest down until the total passes max, e.g. 100 entries give max 4800,
        // and newest files of 2000, 2000 and 1500 bytes reach 5500 at the third, so that file and
        // all older ones are deleted.
        Arrays.sort(files);
        int sum = 0;
        int index = files.length - 1;
        for (; 0 <= index; index--) {
            // This path is the name resolved against this.dir.
            File file = new File(this.dir, files[index]);
            sum += file.length();
            if (sum > max) {
                break;
            }
        }
        for (int i = 0; i <= index; i++) {
            try {
                File file = new File(this.dir, files[i]);
                file.delete();
            } catch (Exception e) {
            }
        }

        // ログのリストをXMLファイルとして書き出す。
        File xmlFile = createLogFile();
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter
                (new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"), 
                 4096);
            // The document is written by hand: declaration and request tags end with CRLF, and
            // entries sit directly between <logs> and </logs>.
            String declaration = "<?xml version='1.0' encoding='UTF-8' ?>\r\n";
            writer.write(declaration);
            
            writer.write("<request>\r\n");
            writer.write("<logs>");
            writeEntries(writer, entries);
            writer.write("</logs>");            
            writer.write("</request>\r\n");
        } finally {
            // Flush and close errors are ignored, so a failure here does not reach the caller.
            if (null != writer) {
                try {
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** 
     * ログファイルを作成する。
     *
     * @return 作成したログファイルオブジェクト
     * @exception  IOException 入出力エラーが発生した場合
     */
    private File createLogFile() throws IOException {
        long value = System.currentTimeMillis();
        File file = null;
        boolean created = false;
        // Up to 1000 names are tried, bumping the timestamp by one each time; createNewFile fails
        // on an existing name, so a file is never reused.
        for (int i = 0; i < 1000; i++) {
            /*
             * 16桁の16進数として作成する。
             */
            String temp = "0000000000000000" + Long.toString(value, 16);
            // Keeps the last 16 hex digits after padding, e.g. value 255 gives "00000000000000ff"
            // and the file "rlog00000000000000ff.xml".
            temp = temp.substring(temp.length() - 16);
            file = new File(this.dir, "rlog" + temp + ".xml");
            created = file.createNewFile();
            if (created) {
                break;
            }
            value++;
        }
        if (!created) {
            // All 1000 candidate names were taken.
            throw new IOException();
        }

        return file;
    }

    /**
     * ログのリストをXMLファイルとして書き出す。
     *
     * @param writer ファイル出力ストリーム
     * @param log ログのリスト
     * @exception  IOException 入出力エラーが発生した場合
     */
    private void writeEntries(Writer writer, List log) throws IOException {
      
        try {
            for (int i = 0; i < log.size(); i++) {
                Object entry = log.get(i);
                // Entries that are not SystemLogInfo, or already flagged as remote, are skipped
                // without error.
                if (entry instanceof SystemLogInfo && ((SystemLogInfo)entry).getRemoteLog()==false) {
                    if (this.notify){
                        ((SystemLogInfo)entry).setNotify(false);                      
                    }
                    StringBuffer xml = new StringBuffer();             
                    XMLBinder.toXMLString(xml, (SystemLogInfo)entry);
                    writer.write(xml.toString());                   
                }
            }
        } catch (Exception e) {
            // Any failure, including one from XMLBinder, becomes an IOException without its cause.
            throw new IOException();
        }
    }
}
