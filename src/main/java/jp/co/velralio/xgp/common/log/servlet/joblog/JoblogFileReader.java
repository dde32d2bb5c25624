package jp.co.velralio.xgp.common.log.servlet.joblog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.log.appender.joblog.ReverseFileReader;
import jp.co.velralio.xgp.common.util.CSVHelper;
import jp.co.velralio.xgp.common.util.ResourceMapper;

/**
 * ログファイルを読み取るクラスです。
 * 
 * 
 */
public class JoblogFileReader extends LogFileReader {

    // カラム数(ヘッダ部分のカンマ区切りの項目数)
    private static final int headerColumnCount = new StringTokenizer(
            "#PKEY,LOGID,JOBID,STATUS,GENDATE,REGDATE,UPDATE,RETRY,"
                    + "JOBTYPE,USER,DEVICE,DOCNAME,PAGE,SIZE,PRINCIPAL,"
                    + "GENID,PROJNAME,PROJID,PROFILE,HEADPAGE,HEADRESO,"
                    + "SCANPAGECOUNT,MACADDRESS,HOSTADDRESS,DEVICENAME\r\n", ",")
            .countTokens();
    
    // Joblogファイルの格納ディレクトリ
    private String logDirectory = null;
    
    /**
     * コンストラクタ
     * @param logDir Joblogファイルの格納ディレクトリ
     */
    public JoblogFileReader(String logDir) {
        logDirectory = logDir;
    }
    
    /**
     * ヘッダ部分の文字列を出力します。
     * @param pw PrintWriter
     * @throws IOException 入出力エラーが発生した
     */
    public void header(PrintWriter pw) throws IOException {
        try {
            pw.print("#PKEY,LOGID,JOBID,STATUS,GENDATE,REGDATE,UPDATE,"
                               + "RETRY,JOBTYPE,USER,DEVICE,DOCNAME,"
                               + "PAGE,SIZE,PRINCIPAL,GENID,PROJNAME,"
                               + "PROJID,PROFILE,HEADPAGE,HEADRESO,"
                               + "SCANPAGECOUNT,MACADDRESS,HOSTADDRESS,"
                               + "DEVICENAME\r\n");
            pw.flush();
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * ログを出力します。
     * @param pw PrintWriter
     * @param locale ロケール文字列 (ロケール名ごとの、リソースを検索する際に使用する)
     * @param identifiers ユーザ識別名の配列 (指定された場合、該当するユーザ識別名以外は出力されなくなります)
     * @param timeZoneOffset タイムゾーン (クライアントのタイムゾーンをオフセット値(分単位)で指定します、指定しない場合は-1)
     * @param dateFormat 日付書式
     * @throws IOException 入出力エラーが発生した
     */
    public void out(PrintWriter pw, String locale,
            String[] identifiers, int timeZoneOffset, String dateFormat)
            throws IOException {

        // リソースマッパー (ロケール別のマッピングを行う)
        ResourceMapper resMap = new ResourceMapper(4);
        
        // RESOLUTIONマップを作成
        HashMap<String, String> resoMap = null; // ファクシミリ解像度用
        resoMap = new HashMap<String, String>();
        resoMap.put("standard",   // 標準
                resMap.getString("platform", locale, "fax_reso_standard"));
        resoMap.put("detail",      // 詳細
                resMap.getString("platform", locale, "fax_reso_detail"));
        resoMap.put("fine",      // くっきり
                resMap.getString("platform", locale, "fax_reso_fine"));
        resoMap.put("super fine",  // 極細
                resMap.getString("platform", locale, "fax_reso_super"));

        // ログファイルの一覧を取得する (取得できなかったときは何もせずに戻ります)
        String[] logfiles = new File(logDirectory).list(new LogFileFilter(
                "joblog"));
        if (null == logfiles) {
            return;
        }
        Arrays.sort(logfiles); // ファイル名でソート

        TimeZone tz       = null; // タイムゾーン
        String   timestr = null; // 時間の文字列表現
     
        // タイムゾーン、タイムフォーマットの初期化
        tz       = getTimeZone(timeZoneOffset);
        timestr = (null != dateFormat) ? (dateFormat + " HH:mm:ss.SSS") : null;

        // カラム位置取得用配列の初期化
        int    CSVUserPos = 0;     // データユーザ項目(配列内)の位置
        int    CSVJobNamePos = 0;     //  データ文書名項目(配列内)の位置
        int    CSVFilterPos = 0;     //  データフィルタ項目(配列内)の位置
        int    CSVResoPos    = 0;     // 解像度項目(出力配列内)の位置
        int[]   CSVDateCol   = null;  // 取得項目番号
        int    CSVResoCol   = 0;     // 解像度項目(取得配列内)の位置 
        int[]   PSTDateCol   = null;  // 置換項目番号
        String[] CSVDate      = null;  // 置換値を入れるバッファ

        if (null == identifiers) {
            if (null == tz) {
                CSVDateCol   = new int[]{20};     // HEADRESO
                CSVResoCol   = 0;
                PSTDateCol   = new int[]{14, 20}; // PRINCIPAL, HEADRESO
                CSVDate      = new String[]{"", ""};
                CSVResoPos   = 1;                 // 解像度項目(配列内)の位置
            } else {
                CSVDateCol   = new int[]{4, 5, 6, 20}; // GENDATE,REGDATE,UPDATE,HEADRESO
                CSVResoCol  = 3;
                PSTDateCol   = new int[]{4, 5, 6, 14, 20}; // GENDATE,REGDATE,UPDATE,PRINCIPAL,HEADRESO
                CSVDate      = new String[]{null, null, null, "", ""};
                CSVResoPos   = 4;
            }
        } else {
            if (null == tz) {
                CSVDateCol   = new int[]{9, 11, 14, 20}; // USER,DOCNAME,PRINCIPAL,HEADRESO
                CSVUserPos   = 0;
                CSVJobNamePos = 1;
                CSVFilterPos = 2;
                CSVResoCol   = 3;
                PSTDateCol   = new int[]{9, 11, 14, 20};
                CSVDate      = new String[]{null, null, "", ""};
                CSVResoPos   = 3;
            } else {
                CSVDateCol   = new int[]{4, 5, 6, 9, 11, 14, 20};
                CSVUserPos  = 3;
                CSVJobNamePos = 4;
                CSVFilterPos = 5;
                CSVResoCol   = 6;
                PSTDateCol   = new int[]{4, 5, 6, 9, 11, 14, 20};
                CSVDate      = new String[]{null, null, null, null, null, "", ""};
                CSVResoPos   = 6;
            }
        }
        
        // 逆順ストリームリーダ
        ReverseFileReader rfr = new ReverseFileReader(BUFFER_SIZE);

        // ファイルの最後から検索する
        for (int i = logfiles.length - 1; i >= 0; i--) {
            RandomAccessFile raf = null;
            try {
                File logfile = new File(logDirectory, logfiles[i]); // Joblogファイル

                // (逆順で)開く
                raf = new RandomAccessFile(logfile, "r");

                // 逆順ストリームリーダをセット
                rfr.setFile(raf);

                // 一行ごとに読み取る
                String logstr = null;
                while (null != (logstr = rfr.readLine())) {

                    // 空の場合、または#で始まる場合は無視する
                    if (   (0 == logstr.trim().length())
                        || ('#' == logstr.trim().charAt(0)) ) {
                        continue;
                    }

                    // カンマの有無(カンマは、ヘッダ部分のカンマ区切りの項目数と同じだけなければならない)
                    int sepCount = 0;
                    while (-1 != CSVHelper.indexOf(logstr, sepCount)) {
                        sepCount++;
                    }
                    for (int si = sepCount; si < headerColumnCount; si++) {
                        logstr = logstr + ",";
                    }

                    // 解像度の変換(対象項目を分割)
                    String conRes = null;
                    String resStr = null;
                    String[] funcarg = null;
                    if (null != CSVDateCol) {
                        funcarg = CSVHelper.values(logstr, CSVDateCol);

                        // 解像度文字列を取得
                        resStr = CSVHelper.trimQuote(funcarg[CSVResoCol].trim().toLowerCase());

                        // 解像度の識別名を取得
                        conRes = resoMap.get(resStr);
                        CSVDate[CSVResoPos] = CSVHelper.quote((conRes != null)
                                ? conRes : resStr);
                    }

                    // 日付の変換(対象項目を分割)
                    if (null != tz) {
                        // GENDATE
                        CSVDate[0] = dateToString(
                                Long.parseLong(funcarg[0].trim()), tz, timestr);
                        // REGDATE
                        CSVDate[1] = dateToString(
                                Long.parseLong(funcarg[1].trim()), tz, timestr);
                        // UPDATE
                        CSVDate[2] = dateToString(
                                Long.parseLong(funcarg[2].trim()), tz, timestr);
                    }

                    // 対象ユーザを検索
                    if (null != identifiers) {
                        boolean filtered = false; // user フィルタリング フラグ
                        if ("ris".equals(System.getProperty("gsnx.edition"))) {
                            filtered = matchesAnyToken(identifiers, funcarg[CSVFilterPos]);
                        } else {
                            filtered = matchesAllTokens(identifiers, funcarg[CSVFilterPos]);
                        }
                        if (filtered) {
                            // USER(フィルタリングしない)
                            if (0 != funcarg[CSVUserPos].length()) {
                                CSVDate[CSVUserPos] = funcarg[CSVUserPos];
                            } else {
                                CSVDate[CSVUserPos] = "\"********\""; // USERを隠す
                            }
                            // DOCNAME
                            CSVDate[CSVJobNamePos] = funcarg[CSVJobNamePos];
                        } else {
                            // USER(******** に置換)
                            CSVDate[CSVUserPos] = "\"********\""; // USERを隠す
                            // DOCNAME(******** に置換)
                            CSVDate[CSVJobNamePos] = "\"********\"";
                        }
                    }

                    // 抽出した部分を置換して出力する
                    pw.print(CSVHelper.replace(logstr, -1, null, PSTDateCol, CSVDate,
                            -1));
                    pw.print("\r\n");
                    pw.flush();
                }
            } catch (Exception e) {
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
     * ジョブIDのジョブログが、ユーザ識別名に該当するかを返します。
     * @param jobid ジョブID
     * @param identifiers ユーザ識別名の配列
     * @return 該当するジョブログがある場合、trueが返されます。
     * @throws IOException 入出力エラーが発生した
     */
    public boolean matches(String jobid, String[] identifiers) throws IOException {

        // ログファイルの一覧を取得する (取得できなかったときは該当なし)
        String[] logfiles = new File(logDirectory).list(new LogFileFilter(
                "joblog"));
        if (null == logfiles || null == jobid) {
            return false;
        }

        // 逆順ストリームリーダ
        ReverseFileReader rfr = new ReverseFileReader(BUFFER_SIZE);

        for (int i = 0; i < logfiles.length; i++) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(new File(logDirectory, logfiles[i]), "r");
                rfr.setFile(raf);

                // JOBIDの一致する行の PRINCIPAL を、out と同じ方法で試験する
                String logstr = null;
                while (null != (logstr = rfr.readLine())) {
                    String[] funcarg = CSVHelper.values(logstr, new int[]{2, 14});
                    if (jobid.equalsIgnoreCase(funcarg[0])) {
                        return "ris".equals(System.getProperty("gsnx.edition"))
                                ? matchesAnyToken(identifiers, funcarg[1])
                                : matchesAllTokens(identifiers, funcarg[1]);
                    }
                }
            } catch (Exception e) {
                throw new IOException();
            } finally {
                if (null != raf) {
                    raf.close();
                }
            }
        }
        return false;
    }

    /**
     * 与えられた識別名の配列すべてに対して、targetStrの識別名がマッチするかどうかを試験する
     * @param identifiers 識別名の配列
     * @param targetStr  試験される文字列
     * @return マッチする場合、trueが返されます。マッチしない場合、falseが返されます。
     */
    private static boolean matchesAllTokens(String[] identifiers, String targetStr) {

        boolean filtered = true; // user フィルタリング フラグ
        StringTokenizer values;
        String tok;
        int j; 

        if ((0 < targetStr.length())
                && ('"' == targetStr.charAt(0))) {
            targetStr = targetStr.substring(1,
                    targetStr.length() - 1);
        }
        // USERに何も入っていない場合は結果に追加
        if (0 == targetStr.length()) {
            filtered = true;
        } else {
            values = new StringTokenizer(targetStr, "|");
            while (values.hasMoreTokens()) {
                tok = values.nextToken();

                for (j = 0; j < identifiers.length; j++) {
                    if (tok.equals(identifiers[j])) {
                        break;
                    }
                }
                // 配列内に対象のなかった場合は却下する
                if (j == identifiers.length) {
                    filtered = false;
                    break;
                } else {
                    filtered = true;
                }
            }
        }
        return filtered;
    }
    
    /**
     * 与えられた識別名の配列のすべてのうちのいずれかに対して、targetStrの識別名がマッチするかどうかを試験する
     * @param identifiers 識別名の配列
     * @param targetStr  試験される文字列
     * @return マッチする場合、trueが返されます。マッチしない場合、falseが返されます。
     */
    private static boolean matchesAnyToken(String[] identifiers, String targetStr) {
        boolean filtered = false; // user フィルタリング フラグ
        StringTokenizer values;
        String tok;
        int j;
        
        if ((0 < targetStr.length())
                && ('"' == targetStr.charAt(0))) {
            targetStr = targetStr.substring(1,
                    targetStr.length() - 1);
        }
        // USERに何も入っていない場合は結果に追加
        if (0 == targetStr.length()) {
            filtered = true;
        } else {
            values = new StringTokenizer(targetStr, "|");
            while (values.hasMoreTokens()) {
                tok = values.nextToken();

                for (j = 0; j < identifiers.length; j++) {
                    if (tok.equals(identifiers[j])) {
                        filtered = true;
                        break;
                    }
                }
                // 一つでも一致すれば終了
                if (filtered) {
                    break;
                }
            }
        }
        return filtered;
    }
}
