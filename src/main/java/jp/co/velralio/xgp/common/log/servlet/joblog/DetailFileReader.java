/*
 * Reads detail job-log CSV files from one directory and writes their lines to a PrintWriter,
 * newest entries first, after rewriting selected columns. The ERROR and ACTION codes become quoted
 * resource strings looked up with the row's COMPOID as base id, and KIND is renamed through the
 * column map built in the constructor. The three date columns can also be shifted into a client
 * time zone. One out overload walks every detail file and can convert dates; the other reads only
 * the file for one day and keeps the rows of one JOBID.
 */
package jp.co.velralio.xgp.common.log.servlet.joblog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.log.appender.joblog.ReverseFileReader;
import jp.co.velralio.xgp.common.util.CSVHelper;
import jp.co.velralio.xgp.common.util.ResourceMapper;

/**
 * Detailログファイルを読み取るクラスです。
 * 
 * 
 */
public class DetailFileReader extends LogFileReader {
    // ソースディレクトリ
    private String sourceDir = null;

    // ヘッダカラムマップ
    private String[][] columnMap = null;
    
    /**
     * コンストラクタ
     * 
     * @param sourceDir ソースファイルのあるディレクトリ名
     * @param locale ロケール文字列 (ロケール名ごとの、リソースを検索する際に使用する)
     * @param columnMap ヘッダカラム名のリマップテーブル
     */
    public DetailFileReader(String sourceDir, String locale, String[][] columnMap) {
        // ソースディレクトリを保持
        this.sourceDir = sourceDir;

        // ヘッダカラムマップのマップテーブルを作成する
        int mapSize = columnMap.length;
        // Each row keeps the given key in slot 0 and the resource text for the row's second entry
        // in slot 1; the caller's array is only read.
        this.columnMap = new String[mapSize][2];
        ResourceMapper resMapper = new ResourceMapper(100);
        for (int i = 0; i < mapSize; i++) {
            this.columnMap[i][0] = columnMap[i][0];
            String mapItem = resMapper.getString(columnMap[i][1], locale);
            // When the lookup hands back the key itself, ignoring case, the entry counts as having
            // no translation and null is stored, so translateHeader falls back to the raw name;
            // for example {"PRINT", "kind.print"} resolving to "kind.print" stores null.
            this.columnMap[i][1] =
                    (mapItem.equalsIgnoreCase(columnMap[i][1]) ? null : mapItem);
        }
    }

    /**
     * ヘッダ部分の文字列を出力します。
     * @param pw PrintWriter
     * @throws IOException 入出力エラーが発生した
     */
    public void header(PrintWriter pw) throws IOException {
        // These 24 names fix the zero-based positions that both out methods index into: 2 is
        // JOBID, 4 to 6 are GENDATE, START and FINISH, and 8 to 11 are COMPOID, ERROR, ACTION and
        // KIND.
        try {
            // ヘッダの出力
            pw.print(
                    "#PKEY,LOGID,JOBID,STATUS,GENDATE,START,FINISH,"
                    + "RETRY,COMPOID,ERROR,ACTION,"
                    + "KIND,TYPE,INDEX,NAME,JOBTYPE,"
                    + "PROJID,ADDR,COUNT,NSEND,SIZE,PAGE,NOTE,DESTINATION\r\n");
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * Detailログファイルの内容を出力する
     * @param pw PrintWriter
     * @param locale ロケール文字列 (ロケール名ごとの、リソースを検索する際に使用する)
     * @param timeZoneOffset タイムゾーン (クライアントのタイムゾーンをオフセット値(分単位)で指定します、指定しない場合は-1)
     * @param dateFormat 日付書式
     * @throws IOException 入出力エラーが発生した
     */
    public void out(PrintWriter pw, String locale, int timeZoneOffset, String dateFormat)
            throws IOException {

        // ログファイルの一覧を取得する (取得できなかったときは何もせずに戻ります)
        String[] logfiles = new File(sourceDir).list(
                new LogFileFilter("detail"));
        // File.list returns null when the directory is missing or cannot be read, so nothing is
        // written in that case.
        if (null == logfiles) {
            return;
        }
        // Names built by makeLogFile start with yyyyMMdd, so an ascending name sort is also date
        // order, and the loop below, running from the last index, reads the newest file first.
        Arrays.sort(logfiles); // ファイル名でソート

        TimeZone tz       = null; // タイムゾーン
        String   timestr = null; // 時間の文字列表現
        
        // タイムゾーン、タイムフォーマットの初期化
        tz       = getTimeZone(timeZoneOffset);
        // A dateFormat of "yyyy/MM/dd" becomes "yyyy/MM/dd HH:mm:ss.SSS"; tz is null only when
        // timeZoneOffset is -1, and then the stored date values are left untouched.
        timestr = (null != dateFormat) ? (dateFormat + " HH:mm:ss.SSS") : null;
        
        // カラム位置取得用配列の初期化
        int[]   CSVDateCol = null; // データ日付項目番号
        int[]   PSTDateCol = null; // 解析日付項目番号
        String[] CSVDate   = null; // データ日付を入れるバッファ

        // タイムゾーンがnullの場合、日付は変換しない
        if (null == tz) {
            // DetailLog
            // #PKEY,LOGID,JOBID,STATUS,GENDATE,START,FINISH,
            // RETRY,COMPOID,ERROR,ACTION,KIND,TYPE,INDEX,NAME,JOBTYPE,
            // PROJID,ADDR,COUNT,NSEND,SIZE,PAGE,NOTE,DESTINATION
            
            CSVDateCol = new int[]{8, 9, 10, 11};
            // split_line[k] holds the value of column CSVDateCol[k], and CSVDate[k] is written
            // into column PSTDateCol[k]; without a time zone only ERROR, ACTION and KIND (9 to 11)
            // are replaced, while COMPOID (8) is read only as the lookup base.
            PSTDateCol = new int[]{9, 10, 11};
            CSVDate    = new String[]{"", "", ""}; // 不変
        }
        // タイムゾーンがnull以外の場合、日付をローカルタイムゾーンに変換する
        else {
            // With a time zone, split_line holds COMPOID, ERROR, ACTION, GENDATE, START, FINISH
            // and KIND in that order, and CSVDate slots 0 to 5 line up with columns 4, 5, 6, 9, 10
            // and 11.
            CSVDateCol = new int[]{8, 9, 10, 4, 5, 6, 11};
            PSTDateCol = new int[]{4, 5, 6, 9, 10, 11};
            CSVDate    = new String[]{null, null, null, "", "", ""};
        }
        
        // リソースマッパー (ロケール別のマッピングを行う)
        ResourceMapper rm = new ResourceMapper(100);
        
        // 逆順ストリームリーダ
        ReverseFileReader rfr = new ReverseFileReader(BUFFER_SIZE);
        
        // ファイルの最後から検索する
        for (int i = logfiles.length - 1; i >= 0; i--) {
            // One RandomAccessFile is opened per file and closed in the finally block before the
            // next file is opened, while the same ReverseFileReader is re-pointed at each file
            // with setFile.
            RandomAccessFile raf = null;
            try {
                File logfile = new File(sourceDir, logfiles[i]); // Detailログファイル
                
                // (逆順で)開く
                raf = new RandomAccessFile(logfile, "r");
                
                // 逆順ストリームリーダをセット
                rfr.setFile(raf);

                // 一行ごとに読み取る
                String linestr = null;
                String[] split_line = null; // 一行の項目分割バッファ
                while (null != (linestr = rfr.readLine())) {

                    // 空の場合、または#で始まる場合は無視する
                    if (   (0 == linestr.trim().length())
                        || ('#' == linestr.trim().charAt(0)) ) {
                        // Blank lines and lines whose first non-space character is '#', such as a
                        // header line, are skipped.
                        continue;
                    }
                    
                    // 項目を分割
                    split_line = CSVHelper.values(linestr, CSVDateCol);
                    
                    // COMPOIDを取得
                    String pKey = split_line[0];

                    // ERRORを識別名に変換
                    String compoid = quoteMappedValue(rm, locale,
                            pKey, split_line[1]);

                    // ACTIONを識別名に変換
                    String jobid = quoteMappedValue(rm, locale,
                            pKey, split_line[2]);
                    
                    // 結果にCSVデータをセット
                    if (null != tz) {
                        // GENDATE
                        CSVDate[0] = dateToString(
                                Long.parseLong(split_line[3].trim()),
                                tz, timestr);
                        // START
                        CSVDate[1] = dateToString(
                                Long.parseLong(split_line[4].trim()),
                                tz, timestr);
                        // FINISH
                        CSVDate[2] = dateToString(
                                Long.parseLong(split_line[5].trim()),
                                tz, timestr);
                        // ERRORの識別名
                        CSVDate[3] = compoid;
                        // ACTIONの識別名
                        CSVDate[4] = jobid;
                        // KINDの翻訳
                        CSVDate[5] = translateHeader(split_line[6]);
                    } else {
                        // ERRORの識別名
                        CSVDate[0] = compoid;
                        // ACTIONの識別名
                        CSVDate[1] = jobid;
                        // KINDの翻訳
                        CSVDate[2] = translateHeader(split_line[3]);
                    }
                    
                    // CSVデータの一行を出力
                    pw.print(CSVHelper.replace(linestr, -1, null, PSTDateCol, CSVDate,
                            -1));
                    
                    // 改行
                    pw.print("\r\n");

                    // PrintWriterをフラッシュ
                    pw.flush();
                }

            } catch (Exception e) {
                // Any failure, including a date column that Long.parseLong cannot read, stops all
                // remaining files and surfaces as a bare IOException without the cause.
                throw new IOException();
            } finally {
                // 行読み取りの終了に伴うRAFのクローズ
                if (null != raf) {
                    raf.close();
                    raf = null;
                }
            }
        }
    }

    /**
     * 整数をリソースマッパの文字列に変換
     * @param rm リソースマッパー
     * @param locale ロケール文字列 (ロケール名ごとの、リソースを検索する際に使用する)
     * @param baseid リソースのベースID
     * @param param 検索代入パラメータ
     * @return リソースが見つかった場合は、リソースに定義された値が引用符付きで返されます。
     *         リソースが見つからない場合は、空の引用符 ("") が返されます。
     */
    private static String quoteMappedValue(ResourceMapper rm,
            String locale, String baseid, String param) {
        // An exception from parsing param, from the lookup or from quoting leaves strCode null, so
        // the caller gets an empty quoted field; param " 3 " is trimmed and resolved as 3 under
        // baseid, while "abc" yields "".
        String strCode = null;
        try    {
            // 整数に変換し、リソースマッパを作成して解決する
            strCode = CSVHelper.quote(rm.getString(
                    baseid, locale, Integer.parseInt(param.trim())));

            // 改行を空白に変換
            strCode = strCode.replace('\r', ' ');
            // Carriage returns and line feeds become spaces, so a quoted value cannot split one
            // CSV record across lines.
            strCode = strCode.replace('\n', ' ');
        } catch (Exception e)    {
            strCode = null;
        }
        if (null != strCode) {
            return strCode;
        }
        return "\"\"";
    }
    
    
    /**
     * 識別名に置換
     * @param reqname 識別名(見出し)に対応した項目名
     * @return 識別名(見出し)を返します。
     */
    private String translateHeader(String reqname) {
        // 識別名を見つける
        for (int i = 0; i < columnMap.length; i++) {
            // Matching ignores case and the first matching row wins; a null translation, or no
            // match at all, returns reqname unchanged.
            if (reqname.equalsIgnoreCase(columnMap[i][0])) {
                return (null != columnMap[i][1])
                        ? columnMap[i][1] : reqname;
            }
        }
        return reqname;
    }

    /**
     * Detailログファイルの内容を出力する
     * @param pw PrintWriter
     * @param locale ロケール文字列 (ロケール名ごとの、リソースを検索する際に使用する)
     * @param datestr 日付 (ミリ秒値の文字列)
     * @param jobid 出力内容をフィルタするジョブID
     * @throws IOException 入出力エラーが発生した
     */
    public void out(PrintWriter pw, String locale,
            String datestr, String jobid)
            throws IOException {

        // ロケール、日付文字列、ジョブIDが無効な場合は、何もしません。
        if (   (null == locale)
            || (null == datestr) 
            || (null == jobid) ) {
            return;
        }

        // リソースマッパー (ロケール別のマッピングを行う)
        ResourceMapper rm = new ResourceMapper(100);

        // 逆順ストリームリーダ
        ReverseFileReader rfr = new ReverseFileReader(BUFFER_SIZE);

        // ログファイルを開く
        RandomAccessFile raf = null;
        // Any exception, including a missing file for that day, ends output quietly; the finally
        // block still closes the file, and only a failing close raises an IOException.
        try {
            // 逆順で開く
            File logfile = makeLogFile(sourceDir, "detail", datestr);
            // makeLogFile turns datestr, a millisecond count, into a yyyyMMdd name in the server's
            // default time zone, so only that single day's detail file is read.
            raf = new RandomAccessFile(logfile, "r");

            // 逆順ストリームリーダにセット
            rfr.setFile(raf);

            // Detailログを変換する
            String linestr = null;
            String compoid = null;
            String jobtext = null;

            // funcarg holds JOBID, COMPOID, ERROR, ACTION and KIND from columns 2, 8, 9, 10 and
            // 11; only columns 9 to 11 are rewritten, and dates are never converted in this
            // overload.
            int[]   CSVKeyCol  = {2, 8, 9, 10, 11};
            int[]   PSTJobCol  = {9, 10, 11};
            String[] CSVJob    = {"", "", ""};
            String[] funcarg   = null;

            while (null != (linestr = rfr.readLine())) {

                // 値を取得
                linestr = linestr.trim();

                // 空の場合、または#で始まる場合は無視する
                if (   (0 == linestr.length()) 
                    || ('#' == linestr.charAt(0)) ) {
                    continue;
                }

                // 必要なデータを取り出す
                funcarg = CSVHelper.values(linestr, CSVKeyCol);

                // JOBID が一致するかチェック
                if (!jobid.equalsIgnoreCase(funcarg[0])) {
                    // The comparison ignores case, so a filter of "job1" keeps rows whose JOBID is
                    // "JOB1".
                    continue;
                }

                // ERROR(データ値の変換)
                compoid = quoteMappedValue(
                        rm, locale,
                        funcarg[1],      // 対象ENUM
                        funcarg[2]);    // 変換対象文字列

                // ACTION(データ値の変換)
                jobtext = quoteMappedValue(
                        rm, locale,
                        funcarg[1],      // 対象ENUM
                        funcarg[3]);    // 変換対象文字列

                // 結果セットに格納
                CSVJob[0] = compoid;
                CSVJob[1] = jobtext;
                CSVJob[2] = translateHeader(funcarg[4]);

                // 抽出した部分を置換する
                pw.print(CSVHelper.replace(linestr, -1, null, PSTJobCol, CSVJob,
                        -1));

                // 改行を出力
                pw.print("\r\n");
            }
        } catch (Exception e) {
            // 入出力エラー
            return;
        } finally {
            if (null != raf) {
                raf.close();
                raf = null;
            }
        }
    }
}
