package jp.co.velralio.xgp.common.log.types;

import java.util.Calendar;
import java.util.Date;

/**
 * XMLBinder is a container for the XML tag names .
 */
public class XMLBinder {

    /**
     * pkey tha tag name pf invariant.
     */
    public static final String TAG_PKEY = "pkey";
    /**
     * logid that tag name pf invariant.
     */
    public static final String TAG_LOG_ID = "logid";
    /**
     * jobid that tag name pf invariant.
     */
    public static final String TAG_JOB_ID = "jobid";
    /**
     * syslog that tag name pf invariant.
     */
    public static final String TAG_SYSLOG = "syslog";
    /**
     * date that tag name pf invariant.
     */
    public static final String TAG_DATE = "date";
    /**
     * record that tag name pf invariant.
     */
    public static final String TAG_RECORD = "record";
    /**
     * level that tag name pf invariant.
     */
    public static final String TAG_LEVEL = "level";
    /**
     * componentid that tag name pf invariant.
     */
    public static final String TAG_COMPONENT_ID = "componentid";
    /**
     * error that tag name pf invariant.
     */
    public static final String TAG_ERROR_CODE = "error";
    /**
     * action that tag name pf invariant.
     */
    public static final String TAG_ACTION_CODE = "action";
    /**
     * note that tag name pf invariant.
     */
    public static final String TAG_NOTE = "note";
    /**
     * source that tag name pf invariant.
     */
    public static final String TAG_SOURCE = "source";
    /**
     * position that tag name pf invariant.
     */
    public static final String TAG_POSITION = "position";
    /**
     * notify that tag name pf invariant.
     */
    public static final String TAG_NOTIFY = "notify";
    /**
     * joblog that tag name pf invariant.
     */
    public static final String TAG_JOBLOG = "joblog";
    /**
     * status that tag name pf invariant.
     */
    public static final String TAG_STATUS = "status";
    /**
     * "gen date" that tag name pf invariant.
     */
    public static final String TAG_GEN_DATE = "gendate";
    /**
     * "retry" that tag name pf invariant.
     */
    public static final String TAG_RETRY = "retry";
    /**
     * "type" that tag name pf invariant.
     */
    public static final String TAG_TYPE = "type";
    /**
     * "reg date" that tag name pf invariant.
     */
    public static final String TAG_REG_DATE = "regdate";
    /**
     * "update" that tag name pf invariant.
     */
    public static final String TAG_UPDATE = "update";
    /**
     * user that tag name pf invariant.
     */
    public static final String TAG_USER = "user";
    /**
     * device that tag name pf invariant.
     */
    public static final String TAG_DEVICE = "device";
    /**
     * document name that tag name pf invariant.
     */
    public static final String TAG_DOCNAME = "docname";
    /**
     * pages that tag name pf invariant.
     */
    public static final String TAG_PAGES = "pages";
    /**
     * size that tag name pf invariant.
     */
    public static final String TAG_SIZE = "size";
    /**
     * cred that tag name pf invariant.
     */
    public static final String TAG_CRED = "cred";
    /**
     * SystemLog data dedicate to xml data which save at this class objecct.
     *
     * @param buffer xml printer(StringBuffer object)
     * @param completeItem Syslog data will save.
     * @return Returns XML text data which saved at completeItem.
     */
    public static StringBuffer toXMLString(StringBuffer buffer,
                                           SystemLogInfo  completeItem) {
        // Writes to the caller's buffer and returns that same buffer.
        XmlBuffer builder;
        builder = new XmlBuffer(buffer);
        builder.tag(TAG_SYSLOG);
        // getPkey never returns null, so calling toString here is fine.
        builder.append(TAG_PKEY, completeItem.getPkey().toString());
        builder.append(TAG_LOG_ID, completeItem.getLogId());
        // Dates are written as milliseconds since the epoch, which epocToCalendar reads back.
        builder.append(TAG_DATE, completeItem.getCreateDate());
        builder.append(TAG_RECORD, completeItem.getRegistrationDate());
        builder.append(TAG_JOB_ID, completeItem.getJobId());
        builder.append(TAG_LEVEL, completeItem.getLevel());
        builder.append(TAG_COMPONENT_ID, completeItem.getComponentID());
        builder.append(TAG_ERROR_CODE, "" + completeItem.getErrorCode());
        builder.append(TAG_ACTION_CODE, "" + completeItem.getActionCode());
        builder.append(TAG_NOTE, completeItem.getNote());
        builder.append(TAG_SOURCE, completeItem.getSource());
        builder.append(TAG_POSITION, completeItem.getPosition());
        // The notify tag is only written when the flag is true; fillInfo treats the tag being
        // present as true.
        if (completeItem.getNotify()) {
            builder.append(TAG_NOTIFY, "" + completeItem.getNotify());
        }
        builder.close(TAG_SYSLOG);
        // Each record ends with CRLF, one record per line.
        buffer.append("\r\n");
        return buffer;
    }
    /**
     * Sets the field of the given syslog object that matches the tag name.
     * @param info object of syslog will save.
     * @param objectName Object in the XML an input tag of data.
     * @param objectValue Value input in an XML tag.
     */
    public static void fillInfo(SystemLogInfo info,
                                String objectName,
                                String objectValue) {
        if ((null == info) || (null == objectName) || (null == objectValue))
            return;
        if (objectName.equalsIgnoreCase(TAG_PKEY)) {
            // A value that is not a number throws NumberFormatException to the caller.
            info.setPkey(Integer.valueOf(objectValue.trim()));
        } else if (objectName.equalsIgnoreCase(TAG_DATE)) {
            // Blank text gives null, which the setter ignores, so the date is left unchanged.
            info.setCreateDate(epocToCalendar(objectValue));
        } else if (objectName.equalsIgnoreCase(TAG_RECORD)) {
            info.setRegistrationDate(epocToCalendar(objectValue));
        } else if (objectName.equalsIgnoreCase(TAG_LEVEL)) {
            info.setLevel(objectValue);
        } else if (objectName.equalsIgnoreCase(TAG_JOB_ID)) {
            info.setJobId(objectValue);
        } else if (objectName.equalsIgnoreCase(TAG_LOG_ID)) {
            info.setLogId(objectValue);
        } else if (objectName.equalsIgnoreCase(TAG_COMPONENT_ID)) {
            info.setComponentID(objectValue);
        } else if (objectName.equalsIgnoreCase(TAG_ERROR_CODE)) {
            info.setErrorCode(Integer.parseInt(objectValue.trim()));
        } else if (objectName.equalsIgnoreCase(TAG_ACTION_CODE)) {
            info.setActionCode(Integer.parseInt(objectValue.trim()));
        } else if (objectName.equalsIgnoreCase(TAG_NOTE)) {
            info.setNote(objectValue);
        } else if (objectName.equalsIgnoreCase(TAG_SOURCE)) {
            info.setSource(objectValue);
        } else if (objectName.equalsIgnoreCase(TAG_POSITION)) {
            info.setPosition(objectValue);
        } else if (objectName.equalsIgnoreCase(TAG_NOTIFY)) {
            // The tag's value is ignored; the tag being present means true.
            info.setNotify(true);
        }
    }
    /**
     * Encodes data for XML text data.
     *
     * @param data Encode objecct.
     * @return Returns XML encoding data.
     */
    public static String xmlEncode(String data) {
        return xmlEncode(data, false);
    }
    /**
     * Encodes data for XML text data.
     *
     * @param data gEncode objecct.
     * @param quoted indicate whether quotes ('"') around the data or not.
     * @return Returns XML encoding data.
     */
    public static String xmlEncode(String data,
                                   boolean quoted) {
        if (null == data) {
            return null;
        }
        StringBuffer result;
        result = new StringBuffer();
        if (quoted) {
            result.append("\"");
        }
        char ch;

        for (int j = 0, len = data.length(); j < len; j++) {
            ch = data.charAt(j);
            if ('&' == ch) {
                result.append("&amp;");
            } else if ('"' == ch) {
                result.append("&quot;");
            } else if ('<' == ch) {
                result.append("&lt;");
            } else if ('>' == ch) {
                result.append("&gt;");
            } else if ('\'' == ch) {
                result.append("&apos;");
            } else if (ch <= ' ') {
                result.append("&#").append((int) ch).append(";");
            } else {
                result.append(ch);
            }
        }
        if (quoted) {
            result.append("\"");
        }
        return result.toString();
    }
    /**
     * Decodes escaped the XML text data.
     *
     * @param data to Decode XML  text.
     * @return Returns Decode data.
     */
    public static String xmlDecode(String data) {
        if (null == data) {
            return null;
        }
        StringBuffer result;
        result = new StringBuffer();
        char ch;
        for (int j = 0, len = data.length(); j < len; j++) {
            ch = data.charAt(j);
            if ('&' != ch) {
                result.append(ch);
            } else if (data.regionMatches(j, "&amp;", 0, 5)) {
                result.append("&");
                // Skips the rest of the entity; the loop's j++ moves past the last character.
                j += 4;
            } else if (data.regionMatches(j, "&lt;", 0, 4)) {
                result.append("<");
                j += 3;
            } else if (data.regionMatches(j, "&gt;", 0, 3)) {
                result.append(">");
                j += 3;
            } else if (data.regionMatches(j, "&quot;", 0, 6)) {
                result.append("\"");
                j += 5;
            } else if (data.regionMatches(j, "&apos;", 0, 6)) {
                result.append("'");
                j += 5;
            } else if (data.regionMatches(j, "&#", 0, 2)) {
                // Without a ';' later in the text, a literal '&' is kept; a number that cannot be
                // parsed throws NumberFormatException.
                int semicolap = data.indexOf(';', j);
                if (0 < semicolap) {
                    String n = data.substring(j + 2, semicolap);
                    ch = (char) (Integer.valueOf(n).intValue());
                    j = semicolap;
                }
                result.append(ch);
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }
    /**
     * format Converted Text to <code>Calendar.getTime()</code>.
     *
     * @param objectValue object for Conversion.
     * @return a <code>Calendar</code> object.
     */
    public static Calendar epocToCalendar(String objectValue) {
        // Blank or null text gives null; text that is not a number throws NumberFormatException.
        String epoc = (null != objectValue) ? objectValue.trim() : null;
        if ((null == epoc) || (0 == epoc.length()))
            return null;
        Calendar result;
        result = Calendar.getInstance();
        result.setTime(new Date(Long.parseLong(epoc)));
        return result;
    }

    
    /**
     * The inner class for building the xml text.
     */
    protected static class XmlBuffer {

        private StringBuffer buffer;

        public XmlBuffer(StringBuffer initial) {
            buffer = initial;
        }

        public XmlBuffer append(String tag,
                                String value) {
            tag(tag);
            append(value);
            close(tag);
            return (this);
        }

        public XmlBuffer append(String tag,
                                Calendar value) {
            tag(tag);
            append(value);
            close(tag);
            return (this);
        }

        public XmlBuffer append(String value) {
            if (null != value) {
                // Text is XML-escaped; null writes an empty element.
                buffer.append(XMLBinder.xmlEncode(value));
            }
            return (this);
        }

        public XmlBuffer append(Calendar value) {
            if (null != value) {
                // Writes the epoch milliseconds as a decimal number.
                buffer.append("").append(value.getTime().getTime());
            }
            return (this);
        }

        public XmlBuffer tag(String tag) {
            buffer.append("<").append(tag).append(">");
            return (this);
        }

        public XmlBuffer close(String tag) {
            buffer.append("</").append(tag).append(">");
            return (this);
        }
    }
}
