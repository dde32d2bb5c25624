/*
 * Takes a snapshot of the clock when constructed, as a Calendar in a chosen time zone plus boxed
 * year, month, day, time and millisecond fields that the getters return unchanged. Later calls
 * never refresh the snapshot, so a new instance, for example from getRealTime, is needed to read
 * the time again. The diff methods compare two snapshots by their absolute instants, and
 * diffString splits that gap into hours, minutes, seconds and milliseconds.
 */
package jp.co.velralio.dsdk.framework.util.common;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateTimeUtility {
    // 実行ＰＣのＲＴＣ時間
    private Calendar currentDate = null;
    /**
     * Kept so the copy constructor can rebuild with the same zone ID; the offset constructor
     * leaves it "", which TimeZone resolves to GMT.
     */
    private String timeZone = "";
    
    // メンバ変数
    private Integer Year;
    private Integer Month;
    private Integer Day;
    private Integer Hour;
    private Integer Minute;
    private Integer Second;
    private Integer MilliSecond;
    
    /** コンストラクタ（タイムゾーン JST） */
    public DateTimeUtility() {
    	this("JST");
    }
    
    /**
     * コンストラクタ（タイムゾーンを指定）
     * 
     * @param id タイムゾーンID（null の場合は GMT）
     */
    public DateTimeUtility(String id) {
    	// A null ID means GMT, and TimeZone.getTimeZone also returns GMT for an ID it does not
    	// recognise.
    	timeZone = id != null ? id : "GMT";
    	currentDate = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
    	Year        = new Integer(currentDate.get(Calendar.YEAR));
    	// Calendar.MONTH counts from 0, so adding 1 stores March as 3 rather than 2.
    	Month       = new Integer(currentDate.get(Calendar.MONTH)+1);
    	Day         = new Integer(currentDate.get(Calendar.DAY_OF_MONTH));
    	Hour        = new Integer(currentDate.get(Calendar.HOUR_OF_DAY));
    	Minute      = new Integer(currentDate.get(Calendar.MINUTE));
    	Second      = new Integer(currentDate.get(Calendar.SECOND));
    	MilliSecond = new Integer(currentDate.get(Calendar.MILLISECOND));
    }
    
    /**
     * コンストラクタ
     */
    public DateTimeUtility(DateTimeUtility util) {
    	this(util.timeZone);
    	// This overwrites the snapshot taken by this(util.timeZone) with util's values; the
    	// Calendar and Integer objects are shared, not copied, so changing the Calendar affects
    	// both instances.
    	currentDate = util.getCalendar();
    	Year        = util.getYear();
    	Month       = util.getMonth();
    	Day         = util.getDay();
    	Hour        = util.getHour();
    	Minute      = util.getMinute();
    	Second      = util.getSecond();
    	MilliSecond = util.getMilliSecond();
    }
    
    /**
     * コンストラクタ（グリニッジ標準時を基準とした時差を指定）
     * 
     * @param offset     時差（GMT）ミリ秒
     */
    public DateTimeUtility(long offset) {
    	// The offset is in milliseconds east of GMT, e.g. 32400000 for nine hours, and it is
    	// narrowed to int for SimpleTimeZone.
    	currentDate = Calendar.getInstance(new SimpleTimeZone((int)offset, "GMT"));
    	Year        = new Integer(currentDate.get(Calendar.YEAR));
    	Month       = new Integer(currentDate.get(Calendar.MONTH)+1);
    	Day         = new Integer(currentDate.get(Calendar.DAY_OF_MONTH));
    	Hour        = new Integer(currentDate.get(Calendar.HOUR_OF_DAY));
    	Minute      = new Integer(currentDate.get(Calendar.MINUTE));
    	Second      = new Integer(currentDate.get(Calendar.SECOND));
    	MilliSecond = new Integer(currentDate.get(Calendar.MILLISECOND));
    }
    
    /**
     * <code>Calendar</code>出力。
     * 
     * @return ＲＴＣ時間（Calendar）
     */
    public Calendar getCalendar() {
        return currentDate;
    }
    
    /**
     * 年取得。
     * 
     * @return 年
     */
    public Integer getYear() {
        return Year;
    }
    
    /**
     * 月取得。
     * 
     * @return 月
     */
    public Integer getMonth() {
        return Month;
    }

    /**
     * 日取得。
     * 
     * @return 日
     */
    public Integer getDay() {
        return Day;
    }
    
    /**
     * 時間を取得する。
     * 
     * @return 時間
     */
    public Integer getHour() {
        return Hour;
    }

    /**
     * 分を取得する。
     * 
     * @return 分
     */
    public Integer getMinute() {
        return Minute;
    }
    
    /**
     * 秒を取得する。
     * 
     * @return 秒
     */
    public Integer getSecond() {
        return Second;
    }

    /**
     * ミリ秒を取得する。
     * 
     * @return ミリ秒
     */
    public Integer getMilliSecond() {
        return MilliSecond;
    }
    
    /**
     * 日付時間文字列を取得する。
     * 
     * @return 日付時間文字列
     */
    public String getDateTimeString() {
    	NumberFormat nf = new DecimalFormat("00");
        // The format is year/MM/dd HH:mm:ss with milliseconds omitted; "00" pads single digits,
        // e.g. month 3 becomes "03", while the year is printed as is.
        return Year.toString()+"/"+nf.format(Month)+"/"+nf.format(Day)+" "+nf.format(Hour)+":"+nf.format(Minute)+":"+nf.format(Second);
    }
    
    /**
     * このインスタンスが保持する時間と指定されたＤＴＵインスタンスの時間の差をミリ秒単位で算出する。
     * 
     * @param dtu 比較用ＤＴＵインスタンス
     * @return ミリ秒単位の時間差
     */
    public long diff(DateTimeUtility dtu) {
    	return diff(this, dtu);
    }
    
    /**
     * このインスタンスが保持する時間と指定されたＤＴＵインスタンスの時間の差を00:00:00.000形式の文字列で算出する。
     * 
     * @param dtu 比較用ＤＴＵインスタンス
     * @return 00:00:00.000形式の文字列時間差
     */
    public String diffString(DateTimeUtility dtu) {
    	return diffString(this, dtu);
    }
    
    /**
     * 指定した２つのＤＴＵインスタンス時間の差をミリ秒単位で算出する。
     * 
     * @param dtu1 ＤＴＵインスタンス
     * @param dtu2 ＤＴＵインスタンス
     * @return ミリ秒単位の時間差
     */
    public static long diff(DateTimeUtility dtu1, DateTimeUtility dtu2) {
    	// getTime().getTime() gives epoch milliseconds, so the result ignores each instance's zone
    	// and argument order; e.g. snapshots taken 1500 ms apart give 1500 either way.
    	return Math.abs(dtu1.getCalendar().getTime().getTime() - dtu2.getCalendar().getTime().getTime());
    }

    /**
     * 指定した２つのＤＴＵインスタンス時間の差を00:00:00.000形式の文字列で算出する。
     * 
     * @param dtu1 ＤＴＵインスタンス
     * @param dtu2 ＤＴＵインスタンス
     * @return 00:00:00.000形式の文字列時間差
     */
    public static String diffString(DateTimeUtility dtu1, DateTimeUtility dtu2) {
    	String dif              = "";
    	NumberFormat nf_Hour    = new DecimalFormat("00");
    	NumberFormat nf_Minute  = new DecimalFormat("00");
    	NumberFormat nf_Second  = new DecimalFormat("00");
    	NumberFormat nf_Mllisec = new DecimalFormat("000");
    	
    	long sHour, sMinute, sSecond, sMllisec;
    	long diffTime = diff(dtu1, dtu2);
    	
    	// Worked case: 3723004 ms gives 1 hour, leaving 123004, then 2 minutes, leaving 3004, then
    	// 3 seconds and 4 ms, formatted as "01:02:03.004"; 100 hours or more prints as three or
    	// more digits.
    	sHour    = diffTime / (1000L * 60L * 60L); diffTime %= (1000L * 60L * 60L);
    	sMinute  = diffTime / (1000L * 60L); diffTime %= (1000L * 60L);
    	sSecond  = diffTime / 1000L; diffTime %= 1000L;
    	sMllisec = diffTime;
    	
    	dif = nf_Hour.format(sHour)+":"+nf_Minute.format(sMinute)+":"+nf_Second.format(sSecond)+"."+nf_Mllisec.format(sMllisec);
    	
    	return dif;
    }
    
    /**
     * インスタンス生成（タイムゾーン JST）。
     * 
     * @return Ｄ．Ｔ．Ｕ．インスタンス
     */
    public static DateTimeUtility getRealTime() {
        // Each factory call reads the clock afresh, which is how a caller gets a new time.
        return new DateTimeUtility();
    }
    
    /**
     * インスタンス生成（タイムゾーン指定）。
     * 
     * @param id タイムゾーンＩＤ
     * @return Ｄ．Ｔ．Ｕ．インスタンス
     */
    public static DateTimeUtility getRealTime(String id) {
        return new DateTimeUtility(id);
    }
    
    /**
     * インスタンス生成（グリニッジ標準時を基準とした時差を指定）。
     * 
     * @param offset     時差（GMT）ミリ秒
     * @return Ｄ．Ｔ．Ｕ．インスタンス
     */
    public static DateTimeUtility getRealTime(long offset) {
        return new DateTimeUtility(offset);
    }
}
