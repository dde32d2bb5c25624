/*
 * Shifts a compact UTC timestamp by a whole number of hours and reformats it with a caller-given
 * pattern. Whenever parsing, the offset or the pattern fails, it writes an error log and returns
 * the input string unchanged. Parsing goes through a per-thread SimpleDateFormat because that
 * class is not thread-safe, while formatting uses the thread-safe FastDateFormat.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.transcoder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.time.FastDateFormat;

public class TimeConvert {
    /**
     * initialValue runs on each thread's first get, and the pattern and zone are compile-time
     * constants, so declaring them below this field does no harm.
     */
    private static final ThreadLocal DATE_PARSER = new ThreadLocal() {
        protected Object initialValue() {
            SimpleDateFormat df = new SimpleDateFormat();
            df.applyPattern(UTC_PATTERN);
            df.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
            return df;
        }
    };

    private static final String UTC_PATTERN = "yyyyMMdd'T'HHmmss'Z'";
    private static final String UTC_TIME_ZONE = "UTC";

    /**
     * resolvedTime = utcTime + timeDif
     * 
     * @param utcTime
     * @param timeDif
     * @param format
     * @return
     */
    public static String convertUTCByTimeDiff(String utcTime, String timeDif, String format) {
        Date date = null;
        try {
            date = parse(utcTime);
        } catch (Throwable e) {
            LogHandler.writeErrorLog("TimeConvert", "convertUTCByTimeDiff", "UTC time is invalid: " + e.toString(), LogHandler.INVALID_PARAM, "");
            return utcTime;
        }

        String dateStr = null;
        if (null != date) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(UTC_TIME_ZONE));
            calendar.setTime(date);

            int timeDifInt = 0;
            try {
                // A leading minus is accepted, so "-5" moves the time back five hours, while "5.5"
                // fails and returns the input.
                timeDifInt = Integer.parseInt(timeDif);
            } catch (Throwable e) {
                LogHandler.writeErrorLog("TimeConvert", "convertUTCByTimeDiff", "timeDif in xsl file is invalid: " + e.toString(), LogHandler.INVALID_PARAM, "");
                return utcTime;
            }

            // Adding hours carries into the date fields, so a time of 230000 plus 2 becomes 010000
            // on the next day.
            calendar.add(Calendar.HOUR, timeDifInt);

            // if format is invalid, output as UTC time
            if (null == format || "".equals(format.trim())) {
                LogHandler.writeErrorLog("TimeConvert", "convertUTCByTimeDiff", "format in xsl file is " + ((null == format) ? "null" : "empty"), LogHandler.INVALID_PARAM, "");
                return utcTime;
            }

            FastDateFormat df = null;
            try {
                // Formatting in UTC keeps the shifted wall-clock time as computed; a local zone
                // would shift it again.
                df = FastDateFormat.getInstance(format, TimeZone.getTimeZone(UTC_TIME_ZONE));
            } catch (Throwable e) {
                LogHandler.writeErrorLog("TimeConvert", "convertUTCByTimeDiff", "format in xsl file is invalid: " + e.toString(), LogHandler.INVALID_PARAM, "");
                return utcTime;
            }

            dateStr = df.format(calendar.getTime());
        }

        if (null == dateStr) {
            dateStr = utcTime;
        }

        return dateStr;

    }

    /**
     * Parses a UTC time string in the form yyyyMMdd'T'HHmmss'Z'.
     * 
     * @param str
     * @return
     * @throws ParseException
     */
    public static Date parse(String str) throws ParseException {
        // The default SimpleDateFormat is lenient, and DateFormat.parse(String) ignores text after
        // a match, so out-of-range fields roll over and trailing characters do not cause a
        // ParseException.
        DateFormat df = (DateFormat) DATE_PARSER.get();
        return df.parse(str);
    }

}
