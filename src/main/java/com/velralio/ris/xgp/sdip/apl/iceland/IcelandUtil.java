/*
 * Provides static helpers for the screens in this package. They clamp and parse numbers, and build
 * a two-decimal number formatter from per-language separator and grouping settings. They also join
 * a user's restriction labels into one comma-separated string, and wrap text to a pixel width
 * using the UI framework. format builds on formatAsArray. The others stand alone, and none keeps
 * state between calls.
 */
package com.velralio.ris.xgp.sdip.apl.iceland;

import com.velralio.iceland.embedded.api.UserInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.util.Language;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;

public class IcelandUtil {
    /**
     * Clamps into the range 0 to 99999999.99 without touching the fraction, e.g. -5.0 gives 0.0,
     * 123456789.0 gives 99999999.99 and 12.345 stays 12.345.
     */
    public static double round(double real) {
        double number = real;
        if (number < 0.0) {
            number = 0.0;
        }
        return Math.min(number, 99999999.99);
    }

    /**
     * Returns 0.0 for null. A string Double.valueOf cannot parse, such as "abc", raises a
     * NumberFormatException, which is printed and also yields 0.0.
     */
    public static double doubleValue(String value) {
        double number = 0.0d;
        if (value != null) {
            try {
                number = Double.valueOf(value);
            }

            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return number;
    }

    /**
     * Reads the separators, grouping flag and group size for the current language on every call,
     * so a language change is picked up by the next formatter created.
     */
    public static NumberFormat getFormatter() {
        //
        // Get string.
        //
        String language = XgSDiPApplication.getAppInforMgr().getCurrentLanguage().getLocale();
        String decimalSeparator = GCAdapter
                .getStringWithFullId("common.format.number.decimal.separator." + language);
        // A missing or empty setting falls back to the US default; the word "space" in any case
        // stands for a blank separator.
        if (null == decimalSeparator || 0 == decimalSeparator.length()) {
            decimalSeparator = ".";
        }
        else {
            if ("space".equalsIgnoreCase(decimalSeparator)) {
                decimalSeparator = " ";
            }
        }
        String groupSeparator = GCAdapter.getStringWithFullId("common.format.number.group.separator."
                + language);
        if (null == groupSeparator || 0 == groupSeparator.length()) {
            groupSeparator = ",";
        }
        else {
            if ("space".equalsIgnoreCase(groupSeparator)) {
                groupSeparator = " ";
            }
        }
        boolean groupEnabled = GCAdapter.getBooleanWithFullId("common.format.number.group.enabled."
                + language);
        long groupSize = GCAdapter.getLongWithFullId("common.format.number.group.size." + language, 3L);
        // The value is narrowed to int for setGroupingSize below, so larger values are capped
        // first rather than wrapping around.
        if (groupSize > Integer.MAX_VALUE) {
            groupSize = Integer.MAX_VALUE;
        }

        //
        // Create formatter.
        //
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        // Only the first character of each configured separator is used.
        symbols.setDecimalSeparator(decimalSeparator.charAt(0));
        symbols.setGroupingSeparator(groupSeparator.charAt(0));
        // The pattern always prints two decimals and at least one integer digit; with "," as
        // decimal separator, "." as group separator and size 3, 1234.5 formats as "1.234,50", or
        // "1234,50" when grouping is disabled.
        DecimalFormat formatter = new DecimalFormat("#######0.00", symbols);
        formatter.setGroupingUsed(groupEnabled);
        formatter.setGroupingSize((int) groupSize);

        return formatter;
    }

    /**
     * Appends a localized label for each rule the user holds, in the fixed order 0004, 0001, 0002,
     * with ", " between them; a user with only 0001 and 0002 gets "label21, label22". Returns
     * null, not an empty string, when none apply.
     */
    public static String getRestrictionString(UserInfo info, String language) {
        String restrictionStr = "";
        if (info.hasRule("0004")) {
            restrictionStr = restrictionStr + XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_20", language);
        }
        if (info.hasRule("0001")) {
            if (restrictionStr.length() > 0) {
                restrictionStr = restrictionStr + ", ";
            }
            restrictionStr = restrictionStr + XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_21", language);
        }
        if (info.hasRule("0002")) {
            if (restrictionStr.length() > 0) {
                restrictionStr = restrictionStr + ", ";
            }
            restrictionStr = restrictionStr + XgAppUtil.getStringFromResourceIDStr("RIS_SD_LCD_22", language);
        }
        if (restrictionStr.length() < 1) {
            restrictionStr = null;
        }
        return restrictionStr;
    }

    /**
     * Joins the wrapped lines with the separator between them and none after the last, so three
     * lines and "\n" give "a\nb\nc".
     */
    public static String format(String str, String prefix, int maxWidth, String font, String separator) {
        String[] array = formatAsArray(str, prefix, maxWidth, font);
        StringBuffer ret = new StringBuffer();
        for (int index = 0; index < array.length; index++) {
            ret.append(array[index]);
            if (index + 1 < array.length)
                ret.append(separator);
        }
        return ret.toString();
    }

    public static String[] formatAsArray(String str, String prefix, int maxWidth, String font) {
        Language lang = XgSDiPApplication.getAppInforMgr().getCurrentLanguage();
        boolean bolbreakAtWord = true;
        // Multibyte languages are allowed to break anywhere, other languages only between words.
        if (lang.isMultibyte()) {
            bolbreakAtWord = false;
        }
        String lineStr = ScreenManager.getUIFramework()
                .appendLineSperator(str, maxWidth, font, bolbreakAtWord);
        // StringTokenizer skips empty tokens, so consecutive newlines in the wrapped text produce
        // no blank entries.
        StringTokenizer st = new StringTokenizer(lineStr, "\n");
        String[] returnArray = new String[st.countTokens()];
        int index = 0;
        while (true) {
            // Each wrapped line gets the prefix, e.g. "ab\ncd" with prefix "- " becomes {"- ab",
            // "- cd"}.
            returnArray[index] = new StringBuffer().append(prefix).append(st.nextToken()).toString();
            if (!st.hasMoreTokens())
                break;
            index++;
        }

        return returnArray;
    }
}
