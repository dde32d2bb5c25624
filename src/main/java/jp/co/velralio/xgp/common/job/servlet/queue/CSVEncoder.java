/*
 * Turns queue jobs into CSV rows, from either a Job object or a map of string values. Each write
 * call builds one row in a StringBuffer through the append helpers, which add a comma after each
 * field unless told not to, and then prints the whole row. Dates are formatted in a GMT zone built
 * from a minute offset by getTimeZone. Job status strings become numeric codes through the static
 * statusCodes table. writeHeader gives the column names, so callers write it once before the rows.
 */
package jp.co.velralio.xgp.common.job.servlet.queue;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.util.CSVHelper;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * CSV文字列変換
 */
public class CSVEncoder {

  /**
   * ジョブを配信したサーバーを示す場合の記号。
   * <p>今回配信したサーバーを示す場合は、"local"となる。
   */
  public static final String LOCAL_SERVER = "local";
  
  // 変換マップ
  private static final HashMap statusCodes;
  static {
    // Keys are lowercase status names; getStatusCode lowercases its input before the lookup, so
    // "Error" and "ERROR" both give 1.
    statusCodes = new HashMap();
    statusCodes.put("complete", Integer.valueOf("0"));
    statusCodes.put("error", Integer.valueOf("1"));
    statusCodes.put("fatal", Integer.valueOf("2"));
    statusCodes.put("ready", Integer.valueOf("3"));
    statusCodes.put("cancel", Integer.valueOf("4"));
    statusCodes.put("processing", Integer.valueOf("5"));
    statusCodes.put("suspended", Integer.valueOf("6"));
    statusCodes.put("delete", Integer.valueOf("7"));
  }
  
  static public void writeHeader(PrintWriter out) {
    // The 17 names match, in order, the fields both write methods emit; the leading '#' sets this
    // line apart from data rows.
    out.println("#PKEY,JOBID,GENDATE,UPDATE,STATUS,RETRY,PROJNAME,USER,DOCNAME,PAGE,SIZE,JOBTYPE,HEADPAGE,HEADRESO,DEVICE,REGDATE,GENID");
  }
  
  /**
   * Fields come from Job getters and from the job's extension property map; text that may hold
   * commas goes through CSVHelper.quote, while IDs and the job type are written as they are.
   */
  static public void write(PrintWriter out, Job task, 
    int serverVersion, int tzOffset, String dateFormat) {
    StringBuffer sb = new StringBuffer();
    // A status missing from the table, or null, becomes 99 in the STATUS column.
    int intStatus = getStatusCode(task.getJobStatus());
    Map xprop = task.getExtensionProperty();
    // PKEY is written as 0 for every row, in both writers.
    appendNumber(sb, 0, false);
    appendText(sb, task.getJobId(), false);
    appendDate(sb, task.getGenerationDate(), tzOffset, dateFormat, false);
    appendDate(sb, task.getLastModifiedDate(), tzOffset, dateFormat, false);
    appendNumber(sb, intStatus, false);
    appendNumber(sb, task.getRetryCount(), false);
    appendText(sb, CSVHelper.quote((String) xprop.get("PROJECT_NAME")), false);
    appendText(sb, CSVHelper.quote(task.getUserName()), false);
    appendText(sb, CSVHelper.quote(task.getTargetName()), false);
    appendNumber(sb, task.getTargetCount(), false);
    appendNumber(sb, task.getTargetSize(), false);
    appendText(sb, task.getJobType(), false);
    appendText(sb, CSVHelper.quote((String) xprop.get("HEAD_PAGE_SIZE")), false);
    appendText(sb, CSVHelper.quote((String) xprop.get("HEAD_PAGE_RESOLUTION_L")), false);
    appendText(sb, CSVHelper.quote(task.getMachineName()), false);
    appendDate(sb, task.getRegistrationDate(), tzOffset, dateFormat, false);
    // Passing true for the final GENID field leaves the row without a trailing comma.
    appendText(sb, (String) xprop.get("GENERATION_JOBID"), true);
    // The row ends with an explicit CRLF, whereas the map writer uses println and so the platform
    // line separator.
    sb.append("\r\n");
    out.print(sb.toString());
  }
  
  /**
   * All values are read as strings: status, retry, pages and size are written unconverted, and the
   * three dates are epoch milliseconds formatted by appendDateMillis.
   */
  static public void write(PrintWriter out, Map task, 
    int serverVersion, int tzOffset, String dateFormat) 
    {
      StringBuffer sb = new StringBuffer();
      appendNumber(sb, 0, false);
      appendText(sb, (String) task.get("jobid"), false);
      appendDateMillis(sb, (String) task.get("gendate"), tzOffset, dateFormat, false);
      appendDateMillis(sb, (String) task.get("lastupdate"), tzOffset, dateFormat, false);
      appendText(sb, (String) task.get("status"), false);
      appendText(sb, (String) task.get("retry"), false);
      appendText(sb, CSVHelper.quote((String) task.get("projname")), false);
      appendText(sb, CSVHelper.quote((String) task.get("username")), false);
      appendText(sb, CSVHelper.quote((String) task.get("docname")), false);
      appendText(sb, (String) task.get("pages"), false);
      appendText(sb, (String) task.get("size"), false);
      appendText(sb, (String) task.get("jobtype"), false);
      appendText(sb, CSVHelper.quote((String) task.get("headsize")), false);
      appendText(sb, CSVHelper.quote((String) task.get("headreso")), false);
      appendText(sb, CSVHelper.quote((String) task.get("devname")), false);
      appendDateMillis(sb, (String) task.get("regdate"), tzOffset, dateFormat, false);
      appendText(sb, (String) task.get("genid"), true);
      out.println(sb.toString());
    }

  /**
 * 数字値を出力します。
 * <p>0未満の値の場合は、絶対値を1024倍した値に変換します。</p>
   * @param value 数値。
   * @param dropSeparator セパレータを出力するか否か。
   * @param sb 出力先 StringBuffer
   */
  static private void appendNumber(StringBuffer sb, int value, boolean dropSeparator) {
    // Widening to long before negating keeps the product in range: -3 becomes 3072, and even
    // Integer.MIN_VALUE gives 2147483648 × 1024 without overflow.
    long val = value;
    if (val<0) val = 0x400*(-val);
    sb.append(val);
    appendSeparator(sb, true);
  }

  /**
 * 文字列値を出力します。
 * <p>nullは「""」の文字列に変換されます。</p>
   * @param text 文字列。
   * @param dropSeparator セパレータを出力するか否か。
   * @param sb 出力先 StringBuffer
   */
  static private void appendText(StringBuffer sb, String text, boolean dropSeparator) {
    // A null becomes an empty field, so the column count stays fixed.
    if (null==text) text = "";
    sb.append(text);
    // appendSeparator adds the comma when its flag is true, so the caller's flag is inverted here.
    appendSeparator(sb, !dropSeparator);
  }

  /**
 * カレンダーとして設定された日時を文字列として追記します。
 * 
 * <p>変換する桁単位はフォーマットに準じます。</p>
   * @param date 設定をあらわすカレンダー。
   * @param offset SDIPのローカルタイムからのオフセット。
   * @param format 追記フォーマット(SimpleDateFormat)。
   * @param dropSeparator セパレータを出力するか否か。
   * @param sb 出力先 StringBuffer
   */
  static private void appendDate(StringBuffer sb, Calendar date, int offset, String format, boolean dropSeparator) {
    // A null date leaves the field empty but still adds its comma; a formatting failure is printed
    // to standard output and the field is left empty.
    if (null!=date) {
      try {
        sb.append(FastDateFormat.getInstance(format, getTimeZone(offset)).
                  format(date.getTime()));
      } catch (Exception e) {
        System.out.println(e.getMessage());
      }
    }
    appendSeparator(sb, true);
  }

  /**
 * epochのミリ単位の日時を年月日時分秒の文字列に変換し出力します。
   * @param epoch 1970年からのミリ秒。
   * @param offset SDIPのローカルタイムからのオフセット。
   * @param format 追記フォーマット(SimpleDateFormat)。
   * @param dropSeparator セパレータを出力するか否か。
   * @param sb 出力先 StringBuffer
   */
  static private void appendDateMillis(StringBuffer sb, String epoch, int offset, String format, boolean dropSeparator) {
    if (null!=epoch) {
      Date date;
      // Parsing sits before the try, so a non-numeric string throws NumberFormatException out to
      // the caller.
      long msecs = Long.parseLong(epoch);
      try {
        date = new Date(msecs);
        sb.append(FastDateFormat.getInstance(format, getTimeZone(offset)).format(date));
      } catch (Exception e) {
        System.out.println(e.getMessage());
      }
    }
    appendSeparator(sb, true);
  }

  /**
 * セパレータを追記します。
   * @param sb 出力先 StringBuffer
   * @param dropSeparator セパレータを出力するか否か。
   */
  static private void appendSeparator(StringBuffer sb, boolean dropSeparator) {
    if (dropSeparator) sb.append(",");
  }
  
  /**
 * 分オフセットからTimeZoneを設定します。
   * @param offset SDIPのローカルタイムからのオフセット。
 * @return TimeZone
   */
  static private TimeZone getTimeZone(int offset) {
    // An offset of -1 yields no zone at all instead of a GMT offset.
    if (-1 == offset) return null;

    // The sign is inverted: an offset of 540 gives "GMT-09:00" and -540 gives "GMT+09:00".
    String minus = "-";
    if (offset < 0) {
      minus = "+";
      offset = -offset;
    }
    // Prefixing "00" and keeping the last two characters pads the hours and minutes: 90 minutes
    // gives "01" and "30".
    String strHour = ("00" + (offset / 60)).substring(("00" + (offset / 60)).length() - 2);
    String strMin = ("00" + (offset % 60)).substring(("00" + (offset % 60)).length() - 2);
    return TimeZone.getTimeZone("GMT" + minus + strHour + ":" + strMin);
  }

  /**
 * ジョブのステータス文字列からステータスコード番号を取得します。
   * @param status ステータス文字列。
 * @return ジョブステ－タスコード。
   */
  static private int getStatusCode(String status) {
    try {
      // A null status throws inside the try, and an unknown one returns null, whose unboxing
      // throws; both are caught and give 99.
      return ((Integer) statusCodes.get(status.toLowerCase())).intValue();
    } catch (Exception e) {
    }
    return 99;
  }
  
}
