/*
 * Serializes a job, either a Job object or a map of already extracted string values, into one
 * <job> XML element written to a PrintWriter. Each write copies the JOB_XML template and
 * overwrites its 3-character placeholders at start offsets precomputed in tagPositions. Every
 * replacement can change the length of the text, so the fields are filled from the last
 * placeholder in the template back to the first, which keeps the earlier offsets valid. Job
 * statuses become numeric codes, dates become epoch milliseconds, text is escaped by xmlEncode,
 * and xmlDecode reverses the entity forms that xmlEncode produces.
 */
package jp.co.velralio.xgp.common.job.servlet.queue;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.wrapper.AuthenticationWrapper;
import jp.co.velralio.xgp.sdip.plugin.common.SSOPrincipal;

/**
 * This class encodes a Job instance into a valid XML string representation.
 */
public class XMLEncoder {
    /**
     * Each placeholder is exactly 3 characters and occurs once in JOB_XML. The replace methods
     * overwrite exactly 3 characters at the stored offset, so a new tag must keep that length and
     * must not appear anywhere else in the template.
     */
    public static final String	TAG_ORDER	  		= "%OD";
    public static final String TAG_ID				= "%ID";
    public static final String TAG_STATUS	  		= "%ST";
    public static final String	TAG_REG_DATE	  	= "%RD";
    public static final String TAG_LAST_UPDATE 	= "%UP";
    public static final String TAG_RETRY			= "%RT";
    public static final String TAG_QUEUE		  	= "%QU";
    public static final String TAG_TYPE		 	= "%TY";
    public static final String TAG_GEN_DATE 		= "%GD";
    public static final String TAG_NAME 		  	= "%NM";
    public static final String TAG_USER 		  	= "%US";
    public static final String TAG_DEVICE 		  	= "%DV";
    public static final String TAG_PAGE 	  		= "%PG";
    public static final String TAG_SIZE 		  	= "%SZ";
    public static final String TAG_PROJ_ID		  	= "%PI";
    public static final String TAG_PROJ_NAME		= "%PN";
    public static final String TAG_GEN_ID 		  	= "%GI";
    public static final String TAG_HEAD_SIZE	  	= "%HS";
    public static final String TAG_HEAD_RESO 	  	= "%HR";
    public static final String TAG_SERVER		  	= "%SV";

    // Constant to give the server name for local queue.
    public static final String LOCAL_SERVER 		= "local";

    //Job XML Template
    public static final String JOB_XML = 
        "<job>" +
            "<order>" + TAG_ORDER     + "</order>" +
            "<jobid>" + TAG_ID        + "</jobid>" +
            "<status>" + TAG_STATUS    + "</status>" +
            "<regdate>" + TAG_REG_DATE   + "</regdate>" +
            "<lastupdate>" + TAG_LAST_UPDATE + "</lastupdate>" +
            "<retry>" + TAG_RETRY  + "</retry>" +
            "<queue>" + TAG_QUEUE + "</queue>" +
            "<jobtype>" + TAG_TYPE    + "</jobtype>" +
            "<gendate>" + TAG_GEN_DATE    + "</gendate>" +
            "<docname>"   + TAG_NAME + "</docname>"	 +
            "<username>" + TAG_USER + "</username>" +
            "<devname>" + TAG_DEVICE + "</devname>" +
            "<pages>" + TAG_PAGE + "</pages>" +
            "<size>" + TAG_SIZE + "</size>" + 
            "<projid>" + TAG_PROJ_ID + "</projid>" +
            "<projname>" + TAG_PROJ_NAME + "</projname>" +
            "<genid>" + TAG_GEN_ID + "</genid>" +
            "<headsize>" + TAG_HEAD_SIZE + "</headsize>" +
            "<headreso>" + TAG_HEAD_RESO + "</headreso>" +
            "<server>" + TAG_SERVER + "</server>" +
        "</job>";

    /**
     * Maps each placeholder to its offset in the unmodified JOB_XML, filled once at class load and
     * only read afterwards. An offset stays correct in a partly filled copy only while every
     * replacement already made lies after it.
     */
    private static HashMap tagPositions = new HashMap();

    static {
        tagPositions.put(TAG_ORDER,new Integer(JOB_XML.indexOf(TAG_ORDER)));
        tagPositions.put(TAG_ID,new Integer(JOB_XML.indexOf(TAG_ID)));
        tagPositions.put(TAG_STATUS,new Integer(JOB_XML.indexOf(TAG_STATUS)));
        tagPositions.put(TAG_REG_DATE,new Integer(JOB_XML.indexOf(TAG_REG_DATE)));
        tagPositions.put(TAG_LAST_UPDATE,new Integer(JOB_XML.indexOf(TAG_LAST_UPDATE)));
        tagPositions.put(TAG_RETRY,new Integer(JOB_XML.indexOf(TAG_RETRY)));
        tagPositions.put(TAG_QUEUE,new Integer(JOB_XML.indexOf(TAG_QUEUE)));
        tagPositions.put(TAG_TYPE,new Integer(JOB_XML.indexOf(TAG_TYPE))); 
        tagPositions.put(TAG_GEN_DATE,new Integer(JOB_XML.indexOf(TAG_GEN_DATE)));
        tagPositions.put(TAG_NAME,new Integer(JOB_XML.indexOf(TAG_NAME)));   
        tagPositions.put(TAG_USER,new Integer(JOB_XML.indexOf(TAG_USER)));  
        tagPositions.put(TAG_DEVICE,new Integer(JOB_XML.indexOf(TAG_DEVICE)));	  
        tagPositions.put(TAG_PAGE,new Integer(JOB_XML.indexOf(TAG_PAGE)));  
        tagPositions.put(TAG_SIZE,new Integer(JOB_XML.indexOf(TAG_SIZE))); 
        tagPositions.put(TAG_PROJ_ID,new Integer(JOB_XML.indexOf(TAG_PROJ_ID)));
        tagPositions.put(TAG_PROJ_NAME,new Integer(JOB_XML.indexOf(TAG_PROJ_NAME))); 
        tagPositions.put(TAG_GEN_ID,new Integer(JOB_XML.indexOf(TAG_GEN_ID)));
        tagPositions.put(TAG_HEAD_SIZE,new Integer(JOB_XML.indexOf(TAG_HEAD_SIZE)));
        tagPositions.put(TAG_HEAD_RESO,new Integer(JOB_XML.indexOf(TAG_HEAD_RESO)));
        tagPositions.put(TAG_SERVER,new Integer(JOB_XML.indexOf(TAG_SERVER)));
    }

    //codes for main status
    private static final HashMap statusCodes = new HashMap();

        static {
            // Keys are lower case because getStatusCode lowercases the job status before the
            // lookup, so "Processing" yields 5.
            statusCodes.put("complete", Integer.valueOf("0"));
            statusCodes.put("error", Integer.valueOf("1"));
            statusCodes.put("fatal", Integer.valueOf("2"));
            statusCodes.put("ready", Integer.valueOf("3"));
            statusCodes.put("cancel", Integer.valueOf("4"));
            statusCodes.put("processing", Integer.valueOf("5"));
            statusCodes.put("suspended", Integer.valueOf("6"));
            statusCodes.put("delete", Integer.valueOf("7"));
        }

    /**
     * Write the job as a valid xml to output stream
     * @param writer output stream
     * @param job job to encode
     * @param order order for the job element
     */
    public static void write(PrintWriter writer, Job job, int order) {
        StringBuffer xml = new StringBuffer(JOB_XML);
        // A null status or one not listed in statusCodes gives 99.
        int internalStatus = getStatusCode(job.getJobStatus());

        // Values from this map are cast to String, and a missing key is written as an empty
        // element.
        Map extensionProperties = job.getExtensionProperty();

        // the server is always written as "local"
        replaceEscapedField(xml, TAG_SERVER, LOCAL_SERVER);
        // This order continues backwards through the template from the server placeholder. Each
        // field's new text shifts only characters after the offsets still to be used.
        replaceEscapedField(xml, TAG_HEAD_RESO, (String)extensionProperties.get("HEAD_PAGE_RESOLUTION_L"));
        replaceEscapedField(xml, TAG_HEAD_SIZE, (String)extensionProperties.get("HEAD_PAGE_SIZE"));
        replaceEscapedField(xml, TAG_GEN_ID, (String)extensionProperties.get("GENERATION_JOBID"));
        replaceEscapedField(xml, TAG_PROJ_NAME, (String)extensionProperties.get("PROJECT_NAME"));
        replaceEscapedField(xml, TAG_PROJ_ID, (String)extensionProperties.get("PROJECT_ID"));
        // A negative count is written in its shifted form by replaceIntField, so -2 becomes 2048.
        replaceIntField(xml, TAG_SIZE, job.getTargetSize());
        replaceIntField(xml, TAG_PAGE, job.getTargetCount());
        replaceEscapedField(xml, TAG_DEVICE, job.getMachineName());

        // The full name is used only when isFullUserNameEnabled says so. resolveUserName can
        // return null, which is then written as an empty element.
        String userName = (isFullUserNameEnabled())? resolveUserName(job): job.getUserName();
        replaceEscapedField(xml, TAG_USER, userName);
        replaceEscapedField(xml, TAG_NAME, job.getTargetName());
        // Dates are written as milliseconds since the epoch.
        replaceDateField(xml, TAG_GEN_DATE, job.getGenerationDate());
        replaceEscapedField(xml, TAG_TYPE, job.getJobType());
        replaceEscapedField(xml, TAG_QUEUE, job.getQueueId());
        replaceIntField(xml, TAG_RETRY, job.getRetryCount());
        replaceDateField(xml, TAG_LAST_UPDATE, job.getLastModifiedDate());
        replaceDateField(xml, TAG_REG_DATE, job.getRegistrationDate());
        replaceIntField(xml, TAG_STATUS, internalStatus);
        replaceEscapedField(xml, TAG_ID, job.getJobId());
        // The order placeholder is the first in the template, so it is filled last, after every
        // offset behind it has already been used.
        replaceIntField(xml, TAG_ORDER, order);
        // The string given to println already ends in CRLF, so each element is followed by CRLF
        // and then the writer's own line separator.
        xml.append("\r\n");
        writer.println(xml.toString());
    }

    /**
     * Write the job extrated information as a valid xml to output stream
     * @param writer output stream
     * @param job job to encode
     * @param order order for the job element
     */
    public static void write(PrintWriter writer, Map job, int order) {
        // Every value is taken from the map as a string and only escaped, including numbers, dates
        // and status. The caller must supply them already formatted, under keys named like the XML
        // elements; a missing key gives an empty element.
        StringBuffer xml = new StringBuffer(JOB_XML);

        // Here the server comes from the map instead of being fixed to "local".
        replaceEscapedField(xml, TAG_SERVER, (String)job.get("server"));
        replaceEscapedField(xml, TAG_HEAD_RESO, (String)job.get("headreso"));
        replaceEscapedField(xml, TAG_HEAD_SIZE, (String)job.get("headsize"));
        replaceEscapedField(xml, TAG_GEN_ID, (String)job.get("genid"));
        replaceEscapedField(xml, TAG_PROJ_NAME, (String)job.get("projname"));
        replaceEscapedField(xml, TAG_PROJ_ID, (String)job.get("projid"));
        replaceEscapedField(xml, TAG_SIZE, (String)job.get("size"));
        replaceEscapedField(xml, TAG_PAGE, (String)job.get("pages"));
        replaceEscapedField(xml, TAG_DEVICE, (String)job.get("devname"));
        replaceEscapedField(xml, TAG_USER, (String)job.get("username"));
        replaceEscapedField(xml, TAG_NAME, (String)job.get("docname"));
        replaceEscapedField(xml, TAG_GEN_DATE, (String)job.get("gendate"));
        replaceEscapedField(xml, TAG_TYPE, (String)job.get("jobtype"));
        replaceEscapedField(xml, TAG_QUEUE, (String)job.get("queue"));
        replaceEscapedField(xml, TAG_RETRY, (String)job.get("retry"));
        replaceEscapedField(xml, TAG_LAST_UPDATE, (String)job.get("lastupdate"));
        replaceEscapedField(xml, TAG_REG_DATE, (String)job.get("regdate"));
        replaceEscapedField(xml, TAG_STATUS, (String)job.get("status"));
        replaceEscapedField(xml, TAG_ID, (String)job.get("jobid"));
        // Only the order is numeric here, so a negative order gets the same shifted form as in the
        // Job variant.
        replaceIntField(xml, TAG_ORDER, order);
        xml.append("\r\n");
        writer.println(xml.toString());
    }

    /**
     * Replaces the 3 character place holder of the tag with the number.
     * A negative value is written as its absolute value shifted left by 10 bits.
     * @param sb string buffer
     * @param tagName tag name
     * @param value number to write
     */
    private static void replaceIntField(StringBuffer sb, String tagName, int value) {
        // The value is widened to long before negation. Negating Integer.MIN_VALUE as an int
        // overflows, and the shift can exceed int range. For example, -3 becomes 3 << 10 = 3072.
        long longValue = value;

        if (value < 0) {
            longValue = -longValue << 10;
        }
        // tagName must be one of the TAG_ constants; for any other key get returns null and
        // intValue throws NullPointerException.
        int fromIndex = ((Integer)tagPositions.get(tagName)).intValue();
        // The decimal text can be longer or shorter than 3 characters, which shifts everything
        // after this placeholder.
        sb.replace(fromIndex, fromIndex + 3, (new StringBuffer()).append("").append(longValue).toString());
    }

    /**
     * Replaces the 3 character place holder of the tag with the XML encoded string;
     * null is written as an empty string.
     * @param sb string buffer
     * @param tagName tag name
     * @param str string to write
     */
    private static void replaceEscapedField(StringBuffer sb, String tagName, String str) {
        if (null == str) {
            str = "";
        }
        int fromIndex = ((Integer)tagPositions.get(tagName)).intValue();
        // Escaping here keeps the element well formed, so a document name "a<b" is written as
        // "a&lt;b".
        sb.replace(fromIndex, fromIndex + 3, xmlEncode(str));
    }

    /**
     * Replaces the 3 character place holder of the tag with the date in milliseconds;
     * nothing is replaced when the date is null.
     * @param sb string buffer
     * @param tagName tag name
     * @param date date to write
     */
    private static void replaceDateField(StringBuffer sb, String tagName, Calendar date) {
        if (null == date) return;
        int fromIndex = ((Integer)tagPositions.get(tagName)).intValue();
        // Calendar.getTime().getTime() yields epoch milliseconds, for example 0 for
        // 1970-01-01T00:00:00Z.
        sb.replace(fromIndex, fromIndex + 3, (new StringBuffer()).append("").append(date.getTime().getTime()).toString());
    }

    /**
     * Get main status code
     * @param currentStatus external status
     * @return main status, or 99 when unknown
     */
    private static int getStatusCode(String currentStatus) {
        try {
            // A null status fails in toLowerCase, and an unlisted one makes the lookup return null
            // so intValue fails. Both exceptions are caught and give 99.
            return ((Integer)statusCodes.get(currentStatus.toLowerCase())).intValue();
        } catch (Exception e) {
            return 99;
        }
    }

    /**
     * Encode a string into XML.
     * @param string to encode.
     * @return encoded string.
     */
    public static String xmlEncode(String string) {
        return xmlEncode(string, false);
    }

    /**
     * Encode a string into XML.
     * @param string to encode.
     * @param attribute if true the result is enclosed in double quotes.
     * @return encoded string.
     */
    public static String xmlEncode(String string, boolean attribute) {
        StringBuffer buffer = new StringBuffer();

        if (attribute) {
            buffer.append("\"");
        }
        // A null string throws NullPointerException here; replaceEscapedField substitutes an empty
        // string before calling.
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);

            if ('&' == c) {
                buffer.append("&amp;");
            } else if ('"' == c) {
                buffer.append("&quot;");
            } else if ('<' == c) {
                buffer.append("&lt;");
            } else if ('>' == c) {
                buffer.append("&gt;");
            } else if ('\'' == c) {
                buffer.append("&apos;");
            } else if (c <= 0x20) {
                buffer.append((new StringBuffer()).append("&#").
                        append((int)c).
                        append(";").toString());
            } else {
                buffer.append(c);
            }
        }
        if (attribute) {
            buffer.append("\"");
        }
        return buffer.toString();
    }

    /**
     * Reverses the five named entities and decimal character references written by xmlEncode. An
     * '&' that starts none of them is copied as is.
     */
    public static String xmlDecode(String string) {
        StringBuffer buffer = new StringBuffer();
        int length = string.length();

        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);

            if ('&' != c) {
                buffer.append(c);
            } else {
                // After a match, i is advanced by the entity length minus one, because the loop's
                // own increment steps past the last character; "&amp;" has 5 characters, so i
                // grows by 4.
                if (string.regionMatches(i, "&amp;", 0, 5)) {
                    buffer.append("&");
                    i += 4;
                } else if (string.regionMatches(i, "&lt;", 0, 4)) {
                    buffer.append("<");
                    i += 3;
                } else if (string.regionMatches(i, "&gt;", 0, 3)) {
                    buffer.append(">");
                    i += 3;
                } else if (string.regionMatches(i, "&quot;", 0, 6)) {
                    buffer.append("\"");
                    i += 5;
                } else if (string.regionMatches(i, "&apos;", 0, 6)) {
                    buffer.append("'");
                    i += 5;
                } else if (string.regionMatches(i, "&#", 0, 2)) {
                    // The reference is read as decimal, so "&#32;" yields a space and i jumps to
                    // the semicolon. If no semicolon follows, only the '&' is appended. Text
                    // between "&#" and ';' that is not a decimal integer makes Integer.valueOf
                    // throw NumberFormatException, which is not caught.
                    int semi = string.indexOf(';', i);

                    if (semi > 0) {
                        c = (char)Integer.valueOf(string.substring(i + 2,
                                                                   semi)).
                                intValue();
                        i = semi;
                    }
                    buffer.append(c);
                } else {
                    buffer.append(c);
                }
            }
        }

        return buffer.toString();
    }
    

    // Reads the recommended user name from the optional info of the job's SSO principals.
    private static String resolveUserName(Job job) {
    	try {
	    	// Any exception in the lookup or in reading the principals falls back to the user name
	    	// stored on the job.
	    	Subject subject = AuthenticationWrapper.getSubject(job.getPath(), job.getSubjectPath());
	    	Set ssoPrincipals = subject.getPrincipals(SSOPrincipal.class);
	    	Map vrs = new HashMap();    	
	    	
	    	if (null != ssoPrincipals) {
		    	for (Iterator ite = ssoPrincipals.iterator(); ite.hasNext(); ) {
		    		SSOPrincipal ssoPrincipal = (SSOPrincipal)ite.next();

		    		// Only principals whose system type is "iceland" contribute their optional
		    		// info.
		    		if (!("iceland".equals(ssoPrincipal.getSystemType()))) {
		    			continue;
		    		}
		        	Map systemVRs = ssoPrincipal.getOptionalInfo();
		        	if (null != systemVRs) {
		        		// When several such principals carry the same key, the one reached later
		        		// in the set's iteration order overwrites the earlier value.
		        		vrs.putAll(systemVRs);	
		        	}
		    	}
	    	}
	    	
	    	// Returns null, not the job's user name, when no qualifying principal supplies this
	    	// key.
	    	return (String)vrs.get("user.recommendname");
    	} catch (Exception e) {
    		return job.getUserName();
    	}
    }                                                
    
    /**
     * True only when the system property gsnx.edition equals "ris" and the configuration flag is
     * set. A missing property compares as an empty string and gives false. It is called on every
     * write of a Job, so the configuration is queried each time.
     */
    private static boolean isFullUserNameEnabled() {
    	if (!("ris".equals(System.getProperty("gsnx.edition", "")))) {
    		// not RIS environment
    		return false;    		
    	}
    	try {
	    	GlobalConfigurationExtension config = GlobalConfigurationFactory.getInstance();
    	
	    	// The flag defaults to false when absent. A GlobalConfigurationException is printed to
	    	// standard error and also gives false.
	    	return config.getBoolean("admin-tool.system-constants.display-fullusername", false);    	
    	} catch (GlobalConfigurationException gce) {
    		gce.printStackTrace();
    		return false;
    	}
    }

}
