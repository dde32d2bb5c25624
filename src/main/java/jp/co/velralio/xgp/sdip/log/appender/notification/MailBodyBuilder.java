/*
 * Builds the plain-text body of one notification mail. The constructor starts from the configured
 * header text; appendLog then adds one block per log, choosing the job layout or the system-error
 * layout by the log's type, and getBody returns the whole text XML-encoded. Job blocks list fixed
 * fields plus three extension-property entries and, when the configuration asks for it, a detail
 * section built from resource-mapped error messages. Field values pass through appendEscaped,
 * which turns control characters into spaces so a value cannot break the line layout.
 */
package jp.co.velralio.xgp.sdip.log.appender.notification;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.log.appender.notification.Configuration;
import jp.co.velralio.xgp.common.log.types.JobLogInfo;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.log.types.XMLBinder;
import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * メールボディビルダ
 * 
 *
 */
final class MailBodyBuilder {
    private Configuration configuration; // Configurationクラス
    private StringBuffer body = null; // ボディ情報
    /**
     * Looks up localized text by component, locale and code; used for the detail, error and action
     * messages.
     */
    private ResourceMapper rm = new ResourceMapper(100); // メッセージリソース

    /**
     * コンストラクタ
     * 
     * @param configuration Configurationクラス
     */
    public MailBodyBuilder(Configuration configuration) {
        this.configuration = configuration;
        // getBodyHeader(null) makes the header use the default locale; this header buffer is the
        // body that every later append extends.
        body = configuration.getBodyHeader(null);
    }

    /**
     * コンストラクタ
     */
    public MailBodyBuilder() {
    }

    /**
     * ログ追加
     * 
     * @param msg
     * @param errorDetailLogList
     */
    public final void appendLog(Object msg, List errorDetailLogList) {

        // Any log that is a JobLogInfo, including an SdipJobLogInfo, takes this branch; a message
        // of none of the listed types adds nothing.
        if (msg instanceof JobLogInfo) {
            appendJobLog((JobLogInfo) msg,errorDetailLogList);
            return;
        } else if (msg instanceof SystemLogInfo) {
            SystemLogInfo logInfo = (SystemLogInfo) msg;
            appendSystemLog(logInfo,errorDetailLogList);
            return;
        } else if (!(msg instanceof SdipDetailLogInfo) && msg instanceof SdipJobLogInfo) {
            appendJobLog((SdipJobLogInfo) msg,errorDetailLogList);
            return;
        }
    }

    /**
     * メールボディ取得
     * 
     * @return メールボディ
     */
    public final String getBody() {
        // The encoded text suits an XML value; MailSenderBase.writeSetting writes its body
        // argument without encoding it again.
        return XMLBinder.xmlEncode(body.toString());
    }

    /**
     * Job履歴の追加
     * 
     * @param logInfo
     * @param errorDetailLogList
     */
    private void appendJobLog(JobLogInfo logInfo, List errorDetailLogList) {

        // JOB履歴の日付取得
        String date;
        try {
            // Any failure here, such as a null generation date or an invalid pattern, leaves the
            // date field empty instead of dropping the block.
            Calendar cal = logInfo.getGenerationDate();
            // With the SdipConfiguration default the pattern is "yyyy.MM.dd HH:mm:ss z", formatted
            // in the JVM's default time zone.
            date = FastDateFormat.getInstance(
                    configuration.getDateFormat(), TimeZone.getDefault())
                    .format(cal.getTime());
        } catch (Exception e) {
            date = "";
        }
        // ExtensionPropertyの取得を行う
        Map extMap = logInfo.getExtensionProperty();
        // A missing extension map becomes empty, so the three extension fields below print as
        // labels with no value.
        if (null == extMap) {
            // null考慮
            extMap = new HashMap();
        }
        // 本文作成
        body.append("----").append("\r\n");

        // Job Id
        body.append("Job ID:               ");
        // Each label is padded with spaces to one width so the values line up in a column.
        appendEscaped(logInfo.getJobId(), false).append("\r\n");

        // Job Type
        body.append("Job Type:             ");
        appendEscaped(logInfo.getJobType(), false).append("\r\n");

        // Device
        body.append("Device:               ");
        appendEscaped(logInfo.getMachineName(), false).append("\r\n");

        // Job Generated Date
        body.append("Job Generated Date:   ");
        appendEscaped(date, false).append("\r\n");

        // Login Name
        body.append("User Name:            ");
        appendEscaped(logInfo.getUserName(), false).append("\r\n");

        // Project Name
        body.append("Project Name:         ");
        // A null from the map appends nothing, leaving the label with an empty value.
        appendEscaped((String) extMap.get("PROJECT_NAME"), false).append("\r\n");

        // Document Name
        body.append("Document Name:        ");
        appendEscaped(logInfo.getTargetName(), false).append("\r\n");

        // MAC Address
        body.append("MAC Address:          ");
        appendEscaped((String) extMap.get("MAC_ADDRESS"), false).append("\r\n");

        // Device Name
        body.append("Device Name:          ");
        appendEscaped((String) extMap.get("DEVICE_NAME"), false).append("\r\n");

        // 空行
        body.append("\r\n");

        // enable detail log flag
        if (configuration.addDetailLog()) {
            // The detail section follows a job block only when addDetailLog is on, and then the
            // detail list must be non-null.
            appendDetailLog(body, errorDetailLogList,configuration.getDefaultLocale());
        }
    }

    /**
     * DetailLogを追加します。
     * @param body
     * @param errorDetailLogList
     * @param defaultLocale 
     */
    private void appendDetailLog(StringBuffer body, List errorDetailLogList, String defaultLocale) {
		body.append("----").append("\r\n");
		body.append("Detail").append("\r\n");
		
		// An empty detail list prints one generic message: the resource for code 55010001 in the
		// default locale, or the built-in English text when the lookup gives null, an empty string
		// or just the code back as text.
		if (errorDetailLogList.size() == 0) {
			
			String detailMessage = rm.getString("platform",defaultLocale,55010001);
			
			if (detailMessage == null || "".equals(detailMessage) || String.valueOf(55010001).equals(detailMessage)) {
				detailMessage = "An internal error has occurred.For more detailed information, please access the Administration Utility.";
			}	
			body.append(detailMessage).append("\r\n");
			return;
		}
		
		for (Iterator itr = errorDetailLogList.iterator(); itr.hasNext(); ) {
			// Entries are cast to SdipDetailLogInfo; these values are appended as they are,
			// without the control-character replacement used for job fields.
			SdipDetailLogInfo log = (SdipDetailLogInfo)itr.next();
			body.append("Display Name:         ").append(log.getPluginName()).append("\r\n");
			body.append("Error Message:        ").append(rm.getString(log.getComponentID(),defaultLocale,log.getErrorCode())).append("\r\n");
			// The Specific Service line is left out when plugin info is null or empty.
			if (null != log.getPluginInfo() && !"".equals(log.getPluginInfo())) {
				body.append("Specific Service:     ").append(log.getPluginInfo()).append("\r\n");
			}
			// 空行
	        body.append("\r\n");
		}
	}

	/**
     * SystemLogを追加します。
     * 
	 * @param logInfo
	 * @param errorDetailLogList
	 */
	private void appendSystemLog(SystemLogInfo logInfo, List errorDetailLogList) {

		// The error and action messages come from the same component's resources, looked up by the
		// two codes in the default locale.
		String compId = logInfo.getComponentID();
		int logCode = logInfo.getErrorCode();
		int actionCode = logInfo.getActionCode();

		body.append("----").append("\r\n");
		body.append("System Error").append("\r\n");
		body.append("Error Code:           ").append("" + logCode)
				.append("\r\n");
		body.append("Error Message:        ");
		appendEscaped(rm.getString(compId, configuration
				.getDefaultLocale(), logCode), false).append("\r\n");
		body.append("Action Message:       ");
		appendEscaped(rm.getString(compId, configuration
				.getDefaultLocale(), actionCode), false).append("\r\n");
		body.append("Note:                 ");
		appendEscaped(logInfo.getNote(), false).append("\r\n");

		body.append("\r\n");
	}

	/**
     * 制御文字を空白に置き換えて追加します。
     * 
	 * @param parameter
	 * @param in_quote
	 * @return body
	 */
	private StringBuffer appendEscaped(String parameter, boolean in_quote) {
		if (null != parameter) {
			int size = parameter.length();
			for (int i = 0; i < size; i++) {
				char c = parameter.charAt(i);
				// Every character below 0x20, such as tab, CR or LF, becomes a space, so "a\r\nb"
				// is appended as "a  b"; null appends nothing. Returning the body lets callers
				// chain the line break.
				if (c < 0x20) {
					c = 0x20;
				}
				body.append(c);
			}
		}
		return body;
	}
}
