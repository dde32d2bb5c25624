/*
 * Turns a job log record into fifteen CSV field strings and reads single fields back out of stored
 * CSV rows. Job status names are mapped to two-digit codes through a static table that
 * addNewStatus fills. The same table turns names into codes when writing and codes back into names
 * when decoding. Statuses registered as not erasable are also kept in a list, which the purge side
 * turns into codes to match against the status field of each row. The column numbers returned here
 * must match the order in which format writes the fields.
 */
package jp.co.velralio.xgp.common.log.appender.joblog;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.velralio.xgp.common.log.types.JobLogInfo;

/**
 * CSVフォーマッタクラス.<br>
 */
public class CSVFormatter extends Formatter{

    // カラム名定数
    private static final String[] COLUMN_NAMES = { "pkey" , "logid" , "jobid" , "status" , "gendate" ,
        "regdate" , "update" , "retry" , "type", "user" , "device" , "docname" , "pages" ,
        "size" , "cred" };
    // ジョブステータスMAP(コード+ステータス文字列)
    private static final HashMap STATUS_MAP = new HashMap(); // <String, Integer>.

    // 削除不可となるジョブステータスリスト(ステータスの文字列形式)
    private static final ArrayList UNERASABLE_STATUSES = new ArrayList();

    /**
     * ジョブログをCSV形式に整形.
     *
     * @param jobinfo                   ジョブログ
     * @param is_local                  ローカル出力の場合true
     * @return                          整形したジョブログ
     */
    public static ArrayList format(JobLogInfo jobinfo, boolean is_local) {
        ArrayList out;

        out = new ArrayList();

        // Fields are appended in the order of COLUMN_NAMES, so list index 2 is the job ID, 3 the
        // status and 4 the generation date, which the column-number getters rely on.
        write(out, jobinfo.getPkey());
        write(out, jobinfo.getLogId());
        write(out, jobinfo.getJobId());
        // The status is stored as its two-digit code, not its name: a name with code 5 becomes
        // "05", and a name not in the table becomes "99".
        write(out, getStatusNumberString(jobinfo.getJobStatus()));
        // Each date is written as epoch milliseconds padded with spaces or cut to 16 characters,
        // or as an empty string when null, so readers must trim before parsing.
        write(out, jobinfo.getGenerationDate());
        write(out, jobinfo.getRegistrationDate());
        write(out, jobinfo.getLastModifiedDate());
        // The retry count is left-aligned in four characters: 3 becomes "3   " and 12345 is cut to
        // "1234".
        writeDigit(out, jobinfo.getRetryCount(), "    ");
        write(out, jobinfo.getJobType());
        // Free-text fields are passed through CSVHelper.quote, while the other fields are written
        // without quoting.
        writeQuote(out, jobinfo.getUserName());
        writeQuote(out, jobinfo.getMachineName());
        writeQuote(out, jobinfo.getTargetName());
        write(out, jobinfo.getTargetCount());
        write(out, jobinfo.getTargetSize());
        writeQuote(out, jobinfo.getUserPrincipal());

        return out;
    }

    /**
     * joblog.xmlのバインディング名配列を返す.
     *
     * @return                          joblog.xmlのXMLタグを返す.
     */
    public static String[] getXmlBindingTags() {
        // Returns the constant array itself; its order is the field order produced by format.
        return COLUMN_NAMES;
    }

    /**
     * 指定カラムの内容をデコードする.
     *
     * @param column_name               カラム名
     * @param column_value              カラム値
     * @return                          デコード後の値
     */
    public String decodeCSVValue(String column_name, String column_value) {
        String decoded_value = null;

        // Only the status column is decoded, matched by name ignoring case; it turns a stored code
        // such as "05" back into the registered name, or "unknown". Other columns pass through
        // unchanged.
        if (column_name.equalsIgnoreCase("status")) {
            decoded_value = getStatus(column_value);
        } else {
            decoded_value = column_value;
        }
        return decoded_value;
    }

    /**
     * ステータスカラムのカラム番号を取得.
     *
     * @return                          ステータスカラムのカラム番号
     */
    public static int getStatusColumnNumber() {
        return 3;
    }

    /**
     * ジョブIDカラムのカラム番号を取得.
     *
     * @return                          ジョブIDカラムのカラム番号
     */
    public static int getJobIdColumnNumber() {
        return 2;
    }

    /**
     * 生成日カラムのカラム番号を取得.
     *
     * @return                          生成日カラムのカラム番号
     */
    public static int getGenerationDateColumnNumber() {
        return 4;
    }

    // ------------------------------------------------------------
    // Ex: files.addNewStatus("delivered", 10, true);
    // ------------------------------------------------------------
    /**
     * 削除不可のジョブステータスリストを取得.
     *
     * @return                          削除不可のジョブステータスリスト
     */
    public static String[] getUnErasableStatus() {
        // Names come back in registration order with their original spelling, not the lower-cased
        // form used as the map key; a name added twice as unerasable appears twice.
        String[] status_list = new String[UNERASABLE_STATUSES.size()];

        status_list = (String[])UNERASABLE_STATUSES.toArray(status_list);
        return status_list;
    }

    /**
     * ジョブステータスリストへの追加を行う.
     *
     * @param jobstatus                 ジョブステータス
     * @param statuscode                ステータスコード
     * @param erasable                  削除可否フラグ
     * @return                          ジョブを追加した場合 true
     */
    public static boolean addNewStatus(String jobstatus, int statuscode, boolean erasable) {
        // Empty or null names are rejected, and codes must lie in 0..99 so they fit the two digits
        // written by getStatusNumberString.
        if ((null == jobstatus) || (0 == jobstatus.length())) {
            return false;
        }

        if ((statuscode < 0) || (statuscode > 99)) {
            return false;
        }

        // Keys are lower-cased and lookups lower-case too, so names match regardless of case;
        // registering a name again replaces its code.
        STATUS_MAP.put(jobstatus.toLowerCase(), Integer.valueOf("" + statuscode));
        // A status is only ever added to the unerasable list here; a later call with erasable true
        // does not take it out.
        if (!erasable) {
            UNERASABLE_STATUSES.add(jobstatus);
        }
        return true;
    }

    /**
     * ジョブステータスをステータスコードに変換する.
     *
     * @param jobstatus                 ジョブステータス
     * @return                          変換後のステータスコード
     */
    public static int getStatusNumber(String jobstatus) {
        // Unknown or null names give 99.
        return getStatusNumber(STATUS_MAP, jobstatus);
    }

    /**
     * 複数のジョブステータスをステータスコードに変換する.
     *
     * @param jobstatuses               変換するジョブステータスの配列
     * @return                          変換後のステータスコードの配列
     */
    public static int[] getStatusNumber(String[] jobstatuses) {
        return getStatusNumber(STATUS_MAP, jobstatuses);
    }

    /**
     * ジョブステータスを0パディングされた文字列型のステータスコードに変換する.
     *
     * @param jobstatus                 ジョブステータス
     * @return                          0パディングされたステータスコード文字列
     */
    public static String getStatusNumberString(String jobstatus) {
        // Pads to two digits: code 7 gives "007", whose last two characters are "07".
        return getStatusNumberString(STATUS_MAP, jobstatus);
    }

    /**
     * ステータスコードの文字列をジョブのステータスに変換する.
     *
     * @param statusnumber              ステータスコード
     * @return                          ステータスコードに対応するステータス.
     */
    public static String getStatus(String statusnumber) {
        // Parses the trimmed code and returns a map key holding that value; a null code is read as
        // 99.
        return getStatus(STATUS_MAP, statusnumber);
    }

    /**
     * 指定されたstatusが含まれているかを調べる.
     *
     * @param csv_row                   CSVレコード(行)
     * @param status_values             ステータス
     * @return                          ステータスが含まれている場合　含まれているステータス
     *                                  含まれていない場合　-1
     */
    public static int isCSVStatus(String csv_row, int[] status_values) {
        String status;
        int ivalue;

        // The status is the fourth field (index 3) and must parse as an integer after trimming,
        // since format writes it as a two-digit code.
        if (null == (status = getCSVColumn(csv_row, getStatusColumnNumber()))) {
            return -1;
        }

        ivalue = Integer.parseInt(status.trim());
        // The matching code itself is returned so callers can record which unerasable status kept
        // the row.
        for (int i = 0; i < status_values.length; i++) {
            if (ivalue == status_values[i]) {
                return ivalue;
            }
        }
        return -1;
    }

    /**
     * 指定されたジョブＩＤが含まれているかを調べる.
     *
     * @param csv_row                   CSVレコード(行)
     * @param jobid                     ジョブID
     * @return                          指定されたジョブIDが含まれている場合 true
     */
    public static boolean isCSVJobId(String csv_row, String jobid) {
        String csv_jobid;

        // Job IDs are compared ignoring case.
        csv_jobid = getCSVJobId(csv_row);
        return csv_jobid.equalsIgnoreCase(jobid);
    }

    /**
     * CSVレコードからジョブＩＤを抜き出す.
     *
     * @param csv_row                   CSVレコード(行)
     * @return                          ジョブID
     */
    public static String getCSVJobId(String csv_row) {
        return getCSVColumn(csv_row, getJobIdColumnNumber());
    }

    /**
     * CSVレコードからステータスのカラム番号を抜き出す.
     *
     * @param csv_row                   CSVレコード(行)
     * @return                          ステータスのカラム番号
     */
    public static int getCSVJobStatusIndex(String csv_row) {
        // Gives the character index where the status field starts: for "a,b,c,05,..." the third
        // comma is at index 5, so the result is 6. It is -1 when the row has fewer than three
        // commas.
        return getCSVColumnIndex(csv_row, getStatusColumnNumber());
    }

    /**
     * CSVレコードから生成日時を抜き出す.
     *
     * @param csv_row                   CSVレコード(行)
     * @return                          生成日時
     */
    public static long getCSVGenerationDate(String csv_row) {
        String gentime;
        gentime = getCSVColumn(csv_row, getGenerationDateColumnNumber());
        // Trimming removes the space padding added when the date was written, such as three spaces
        // after a 13-digit millisecond value.
        return Long.parseLong(gentime.trim());
    }
}
