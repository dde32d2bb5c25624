/*
 * Writes single-line state log entries through a log4j logger named stateLogger, which the
 * singleton's constructor configures to print message-only lines to standard output. Each entry
 * has the form "[type] timestamp @ST value key#content". It is also sent to the system log when
 * the setting XG-SDiP_Application.Log.syslog is true.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * WSC stateログを出力する。
 *
 *
 */

public final class StateLogUtil {

	/**
	 * Created lazily by getInstance, so the constructor's log4j setup runs once, on first use.
	 */
	private static StateLogUtil instance = null;
	private Date date = new Date();
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss.SSS");
	/**
	 * buffer, date and dateFormat are reused by every writeLog call, which is why writeLog is
	 * synchronized; SimpleDateFormat is not thread-safe.
	 */
	private StringBuffer buffer = null;

    //==================================================
    // コンストラクタ
    //==================================================
	/**
	 * プライベートコンストラクター<br>
	 */
	private StateLogUtil() {
		buffer = new StringBuffer();

		// =====================================================================================
		// Initialize Logger
		// =====================================================================================
		Properties properties = new Properties();
		// Initialize for WSC STATE log
		properties.put("log4j.logger.stateLogger", "INFO, statelog");
		properties.put(
				"log4j.appender.statelog",
				ConsoleAppender.class.getName());
		properties.put("log4j.appender.statelog.Target", "System.out");
		properties.put("log4j.appender.statelog.layout",
				PatternLayout.class
						.getName());
		// %m%n prints only the message and a line separator, so the timestamp and type in each
		// line come from writeLog, not from log4j.
		properties.put("log4j.appender.statelog.layout.ConversionPattern",
				"%m%n");

		PropertyConfigurator.configure(properties);
	}

	/**
	 * インスタンスを取得する。
	 *
	 * @return インスタンス
	 */
	public static synchronized StateLogUtil getInstance() {
		if (null == instance) {
			instance = new StateLogUtil();
		}

		return instance;
	}

	/**
	 * stateログを出力
	 *
	 * @param messageType メッセージ種別
	 * @param value 識別値
	 * @param key 項目名
	 * @param content 内容
	 */
	public final synchronized void writeLog(String messageType, String value, String key, String content) {
		Category logger = Logger.getLogger("stateLogger");

		// Clearing the shared buffer first keeps text from the previous entry out of this one.
		buffer.setLength(0);

		// [<TYPE>] YYYY/MM/DD HH:mm:ss.SSS @ST <VALUE> <KEY>#<CONTENT>
		date.setTime(System.currentTimeMillis());

		// append messageType
		buffer.append("[").append(messageType).append("]").append(" ");
		// append current time
		buffer.append(dateFormat.format(date)).append(" ");
		// append @ST
		buffer.append("@ST").append(" ");
		// append value
		buffer.append(value).append(" ");
		// append <KEY>#<CONTENT>
		buffer.append(key).append("#").append(content);

		// 設定が有効な場合はシステムログにも出力する
		if (GCAdapter.getBooleanWithFullId("XG-SDiP_Application.Log.syslog", false)) {
			// The syslog setting defaults to false when absent, so in that case only the console
			// line is written.
			SystemLog.writeInfo("---", "@ST", "StateLogUtil", "writeLog", 0, buffer.toString());
		}

		logger.info(buffer.toString());
	}
}
