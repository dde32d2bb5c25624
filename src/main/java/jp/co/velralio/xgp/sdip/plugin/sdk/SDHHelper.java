package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * This class provides helper methods for using SDH.
 */
public class SDHHelper {
    private static final String MASTER_RENDITION_NAME = "Primary";

    /**
     * Resolves the file names to be used when the sections held by the document handler are exported.
     *
     * @param doc   document handler
     * @param avoidedChars Characters that should not be used in file names
     * @param delimiter    A string whose first character replaces the characters included in avoidedChars.
     * @return The file names in section order.
     */
    public static List getSectionNames(DocumentHandler doc, String avoidedChars, String delimiter) {
        return getSectionNames(null, doc, avoidedChars, delimiter);
    }

    /**
     * Determines the file names to be used when the sections managed by the document handler is exported.
     * This variant accepts a default name used for sections without a fixed name.
     *
     * @param name      default name used in place of the standard name for sections without a fixed name.
     * If it is null or empty, the standard name of each section is used.
     * @param doc   Document handler
     * @param avoidedChars Characters that should not be used in file names
     * @param delimiter    A string whose first character replaces the characters included in avoidedChars.
     * @return The file names in section order.
     */
    public static List getSectionNames(String name, DocumentHandler doc, String avoidedChars, String delimiter) {
        // An empty default name is treated as absent, so the standard name is used instead of an
        // empty file name.
        if (null != name && 0 == name.length()) name = null;

        ArrayList nameList = new ArrayList();
        HashMap checkMap = new HashMap();

        // Name of the whole document, stored as basic:name.
        String homeName = doc.getPropertyByString("basic", "name");
        // An empty document name is treated as absent, so getStandardName falls through to the
        // file's base name.
        if (null != homeName && 0 == homeName.length()) homeName = null;

        int sectionCount = doc.getSectionCount();
        // The page counter advances only for sections without a fixed name and with a primary
        // file, so {page} numbers run 1, 2, 3 over those sections alone.
        int pageCount = 1;
        boolean checkSuffix = checkSuffixNeeded(doc);

        // Section indexes are 1-based, running from 1 to getSectionCount() inclusive.
        for (int inx = 1; inx <= sectionCount; inx++) {
            String path = doc.getFilePath(inx, MASTER_RENDITION_NAME);
            // Sections without a primary rendition file are skipped and produce no entry, so the
            // result can be shorter than the section count.
            if (null != path) {
                String sectionName = null;
                // Give precedence to the fixed name specified for the file.
                sectionName = getFixedName(doc, inx);

                if (null == sectionName) {
                    // Use the default name if given, otherwise the section's standard name.
                    sectionName = null != name ? name : getStandardName(doc, inx, homeName, path);

                    // Substitution of progressive numbers and time stamp
                    sectionName = fillNumbers(sectionName, checkSuffix, doc, pageCount++);
                }

                // The extension is taken from the real file path, never from the chosen name, and
                // includes the dot, e.g. ".pdf".
                String extension = extension(path);

                // Make sure that there are no duplicate file names.
                if (null != checkMap.get(replaceUnavailableChars(sectionName + extension, avoidedChars, delimiter))) {
                    // On a clash the first free suffix wins: if "scan.pdf" and "scan[1].pdf" are
                    // taken, the name becomes "scan[2]". Names are compared after sanitizing, so
                    // two names that become equal after replacement are caught.
                    int aInx = 1;
                    do {
                        String over = sectionName + "[" + aInx + "]";
                        if (null == checkMap.get(replaceUnavailableChars(over + extension, avoidedChars, delimiter))) {
                            sectionName = over;
                            break;
                        }
                        aInx++;
                    } while (true);
                }
                // The name is recorded with its extension, so "a.pdf" and "a.tif" do not count as
                // duplicates.
                checkMap.put(replaceUnavailableChars(sectionName + extension, avoidedChars, delimiter), Boolean.TRUE);

                // Sanitize the section name with its extension.
                sectionName = replaceUnavailableChars(sectionName + extension, avoidedChars, delimiter);

                nameList.add(sectionName);
            }
        }

        return nameList;
    }

    /**
     * Splits the specified character string into tokens and replaces
     * the unavailable characters in each of them.
     *
     * @param info  Original character string
     * @param sep   Delimiter of original information. For example, "\r "
     * @param avoidedChars Characters that should not be used in file names
     * @param delimiter    A string whose first character replaces the characters included in avoidedChars.
     * @return Character string array.
     */
    public static String[] convertName(String info, String sep, String avoidedChars, String delimiter) {
        ArrayList infoList = new ArrayList();
        // StringTokenizer treats every character of sep as a delimiter and drops empty tokens, so
        // "a\r\rb" with sep "\r " gives two names.
        StringTokenizer tokenizer = new StringTokenizer(info, sep);
        while (tokenizer.hasMoreTokens()) {
            String str = tokenizer.nextToken();
            str = replaceUnavailableChars(str, avoidedChars, delimiter);
            infoList.add(str);
        }
        return (String[])infoList.toArray(new String[infoList.size()]);
    }

    // Replaces each character of avoidedChars contained in the source file name
    // with the first character of replaceCharOrString.
    // If replaceCharOrString is a zero-length character string,
    // the characters are replaced with "_" (underscore).
    // Do not specify surrogate pairs in avoidedChars.
    public static String replaceUnavailableChars(String srcFileName,
                                                 String avoidedChars,
                                                 String replaceCharOrString) {
        // Only the first char of the replacement is used, e.g. "-x" replaces with "-". A null
        // replaceCharOrString, srcFileName or avoidedChars throws NullPointerException.
        String sub = replaceCharOrString.length() > 0 ? replaceCharOrString.substring(0, 1) : "";
        if (0 == sub.length()) sub = "_"; // Default substitution character

        StringBuffer sb = new StringBuffer(srcFileName);
        int length = avoidedChars.length();
        for (int inx = 0; inx < length; inx++) {
            char c = avoidedChars.charAt(inx);

            int head;
            // Positions are searched in the unchanged srcFileName while sb is edited; this works
            // because each replacement swaps exactly one char for one char, so indexes stay
            // aligned.
            for (head  = srcFileName.indexOf(c);
                        head != -1;
                        head  = srcFileName.indexOf(c, head + 1))
                sb.replace(head, head + 1, sub);
        }
        return sb.toString();
    }

    /**
     * Checks whether the export file name needs to have a sequence number added to it.
     */
     static boolean checkSuffixNeeded(DocumentHandler doc) {
        boolean result = false;
        // A sequence number is needed when more than one section has no fixed name.
        int duplicationCheckCount = doc.getSectionCount();
        // count tallies sections with no fixed name; the loop stops at the second one, because
        // only then could generated names repeat.
        for (int inx = 1, count = 0; inx <= duplicationCheckCount; inx++) {
            String tmp = getFixedName(doc, inx);
            if (null == tmp && 1 < ++count) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Placeholders are filled in this order, and only the "page" pass may append a sequence
     * number. Within each pass only the first fillNumber call gets check, so at most one
     * "_0001"-style suffix is added, and only when no valid {page...} placeholder exists.
     */
    static String fillNumbers(String fileName, boolean check, DocumentHandler doc, int pageCount) {
        StringBuffer target = new StringBuffer(fileName);
        fillNumberAll(target, false, doc, pageCount, "generationEpoch");
        fillNumberAll(target, false, doc, pageCount, "registrationEpoch");
        fillNumberAll(target, false, doc, pageCount, "pageCount");
        fillNumberAll(target, check,  doc, pageCount, "page");

        return target.toString();
    }

    private static void fillNumberAll(StringBuffer fileNameBuffer, boolean last,
                                      DocumentHandler doc, int pageCount, String srcName) {
        boolean check = last;
        int head = 0;
        while (head >= 0) {
            head = fillNumber(head, fileNameBuffer, check, doc, pageCount, srcName);
            check = false;
        }
    }

    private static int fillNumber(int afterHead, StringBuffer fileNameBuffer, boolean last,
                                  DocumentHandler doc, int pageCount, String srcName) {
        String data = fileNameBuffer.toString();
        String start   = "{" + srcName;
        String modeStr = null;
        boolean isDef = false;
        int head = -1;
        // end starts one before afterHead so the first search begins exactly at afterHead.
        int end  = afterHead - 1;

        // Search for the next "{name...}" placeholder with a valid mode.
        do {
            head = data.indexOf(start, end + 1);
            if (head < 0) break;
            end  = data.indexOf("}", head);
            if (end < 0) break;
            modeStr = data.substring(head+start.length(), end);
            // A bare "{name}" is read as ":N", the plain number with no padding.
            if (0 == modeStr.length()) {
                modeStr = ":N";
                isDef = true;
            }
            else {
                try {
                    if (':' == modeStr.charAt(0)) {
                        // An unknown letter after ':' falls back to ":N". A mode with no ':'
                        // leaves isDef false and the search goes on past this brace. A lone ":"
                        // throws on charAt(1) and is caught as not valid.
                        switch (modeStr.charAt(1)) {
                        case 'N':
                        case 'D':
                        case 'U':
                            isDef = true;
                            break;
                        default:
                            isDef = true;
                            modeStr = ":N";
                            break;
                        }
                    }
                }
                catch (Exception ex) {
                    isDef = false;
                }
            }
        } while (!isDef);

        // The loop also leaves with isDef false when no closing brace is found, so an unclosed
        // placeholder is left as it stands.
        if (!isDef) {
            // No placeholder left: append a sequence number if requested.
            if (last) {
                String value = numberFormatter(":N04", doc, pageCount, srcName);
                fileNameBuffer.append("_").append(value);
            }
            return -1; // No further processing
        }
        else {
            // Substitution mode really exists.
            char kind = modeStr.charAt(1);
            String value = null;
            if      ('N' == kind) value = numberFormatter   (modeStr, doc, pageCount, srcName);
            else if ('D' == kind) value = localDateFormatter(modeStr, doc, pageCount, srcName);
            else if ('U' == kind) value = utcDateFormatter  (modeStr, doc, pageCount, srcName);

            if (null == value) return end + 1;
            else {
                // The whole "{name:mode}" text, braces included, is replaced. Scanning resumes
                // after the inserted value, so a value that itself contains "{name" is not
                // expanded again.
                fileNameBuffer.replace(head, end + 1, value);
                return head + value.length();
            }
        }
    }

    private static long getLongValue(String srcName, DocumentHandler doc, int pageCount) {
        // "page" takes the running counter; every other source is read from the basic properties.
        if (srcName.equalsIgnoreCase("page")) return (long)pageCount;
        // A value too large for long, or any other failure, gives 0.
        try   { return Long.parseLong(getDecimalString(srcName, doc), 10); }
        catch (Exception ex) { return (long)0; }
    }

    private static String getDecimalString(String srcName,
                                              DocumentHandler doc) {
        try {
            String tmp = doc.getPropertyByString("basic", srcName).trim();
            int head = 0;
            int inx;
            for (inx = 0; inx < tmp.length(); inx++) {
                char c = tmp.charAt(inx);
                if      (0 == inx && '-' == c) continue;
                else if (0 == inx && '+' == c) {head = 1; continue;}
                if ('0' <= c && c <= '9') continue;
                else break;
            }
            // Only the leading signed digits are kept: "+12ab" gives "12", "-7x" gives "-7". A
            // lone "-" gives "-", which later fails parsing and becomes 0. No digits, or a missing
            // property, gives "0".
            return inx - head > 0 ? tmp.substring(head, inx) : "0";
        }
        catch (Exception ex) {
            return "0";
        }
    }

    private static String getStringValue(String srcName, DocumentHandler doc) {
        try   { return doc.getPropertyByString("basic", srcName); }
        catch (Exception ex) {return "";}
    }

    private static String numberFormatter(String modeStr, DocumentHandler doc, int pageCount, String srcName) {
        String head = modeStr.substring(2);
        long target = getLongValue(srcName, doc, pageCount);
        boolean type = false;
        int length = 0;

        // Get the zero padding flag and the width.
        if (head.length() > 0) {
            // A leading '0' in the width means zero padding, e.g. ":N04" pads to 4 with zeros and
            // ":N4" pads to 4 with spaces.
            type = ('0' == head.charAt(0));

            try   { length = Integer.parseInt(head, 10); }
            catch (Exception ex) { length = -1; }

            // A width that cannot be parsed or is not positive falls back to zero-padded width 4,
            // e.g. ":Nx" acts like ":N04".
            if (length <= 0) {
                type = true;
                length = 4;
            }
        }
        // The cap of 32 matches the length of the padding strings below; a larger pad would make
        // substring throw.
        if (length > 32) length = 32;

        String value = "" + target;
        if (length > 0 && value.length() < length) {
            // Example: target -5 with ":N04" gives "-5", pad 2, and the result "-005", keeping the
            // sign first. Note that the minus sign counts toward the width.
            int pad = length - value.length();
            String padding = type ? "00000000000000000000000000000000".substring(0, pad) :
                                    "                                ".substring(0, pad);

            // Zero padding goes after the minus sign.
            if (type) {
                if (target >= 0) value = padding + value;
                else             value = "-" + padding + value.substring(1);
            }
            else value = padding + value;
        }
        return value;
    }

    private static String localDateFormatter(String modeStr, DocumentHandler doc, int pageCount, String srcName) {
        TimeZone timeZone = null;
        try {
            // The time zone is read from the basic property sourceTimeZone; the catch is reached
            // only if that lookup throws.
            timeZone = TimeZone.getTimeZone(getStringValue("sourceTimeZone", doc));
        }
        catch (Exception ex) {timeZone = TimeZone.getDefault();}

        long time = getLongValue(srcName, doc, pageCount);
        String formatedDate = "";
        // If the pattern after ":D" is rejected, a fixed full timestamp pattern is used instead,
        // e.g. "20240101120000000".
        try { formatedDate = generateFormatDateString(time, modeStr.substring(2), timeZone); }
        catch (Exception ex) { formatedDate = generateFormatDateString(time, "yyyyMMddHHmmssSSS", timeZone); }
        return formatedDate;
    }

    private static String utcDateFormatter(String modeStr, DocumentHandler doc, int pageCount, String srcName) {
        // ":U" always formats in GMT, whatever the document's source time zone is.
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        long time = getLongValue(srcName, doc, pageCount);
        String formatedDate = "";
        try { formatedDate = generateFormatDateString(time, modeStr.substring(2), timeZone); }
        catch (Exception ex) { formatedDate = generateFormatDateString(time, "yyyyMMddHHmmssSSS", timeZone); }
        return formatedDate;
    }

    private static String generateFormatDateString(long time, String pattern, TimeZone timeZone) {
        FastDateFormat dateFormat = FastDateFormat.getInstance(pattern, timeZone);
        return  dateFormat.format(new Date(time));
    }

    /*
     * Get the fixed file name of the primary rendition, or null if it is not set.
     */
    private static String getFixedName(DocumentHandler doc, int sectionIndex) {
        String name = null;
        try   { name = doc.getFilePropertyValue(sectionIndex, MASTER_RENDITION_NAME, "fixedName"); }
        catch (Exception ex) { name = null; }

        // An empty fixed name counts as unset, so such a section takes a generated name and page
        // number.
        if (null != name && 0 == name.length()) name = null;

        return name;
    }

    /*
     * Get the name of the primary rendition, falling back to the home name
     * and then to the base name of the file.
     */
    private static String getStandardName(DocumentHandler doc, int inx, String homeName, String path) {
        String name = null;
        try   { name = doc.getFilePropertyValue(inx, MASTER_RENDITION_NAME, "name"); }
        catch (Exception ex) { name = null; }

        if (null == name || 0 == name.length()) {
            name = null != homeName ? homeName : null;
        }

        if (null == name || 0 == name.length()) {
            name = new File(path).getName();

            // Remove the extension.
            int extInx = -1;
            // The test is "> 0" so a leading-dot name such as ".profile" keeps its text and is not
            // cut to an empty string.
            if ((extInx = name.lastIndexOf('.')) > 0) {
                name = name.substring(0, extInx);
            }
        }
        return name;
    }

    // Get the extension of the source file name.
    private static String extension(String srcFileName) {
        String result = "";

        File file = new File(srcFileName);
        String name = file.getName();  // Extract the file name.

        int index = name.lastIndexOf('.'); // Get the extension.
        // Only the last dot counts: "a.tar.gz" gives ".gz", and a name with no dot gives "".
        if (-1 != index) result = name.substring(index);

        return result;
    }
}
