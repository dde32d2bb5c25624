/*
 * Reads syslog records sent as XML from a remote host and passes each one to the log4j logger
 * given to the constructor. Each syslog element starts a new SystemLogInfo, its child elements
 * fill it through XMLBinder.fillInfo with their trimmed text, and at the closing tag the note is
 * prefixed with the sender and the record is logged at a level chosen from its level text.
 */
package jp.co.velralio.xgp.common.log.servlet.syslog;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.log.types.XMLBinder;

import org.apache.log4j.Logger;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * syslogログ書き込みクラスです。<BR>
 *
 */
public class SyslogWriter {
	private Logger logger;


	public SyslogWriter(Logger logger) {
		this.logger = logger;
	}


	/**
	 * syslogログを書き込みます。<BR>
	 *
	 * @param in 入力ストリーム
	 * @param remoteHost 送信元ホスト
	 * @exception IOException 入出力例外
	 */
	public void write(InputStream in, String remoteHost) throws IOException {
		try {
			XmlPullParser parser = new KXmlParser();
			parser.setInput(in,"UTF-8");

			SystemLogInfo syslog = null;
			String value = null;
			int event = parser.getEventType();
			do {
				if (event == XmlPullParser.START_DOCUMENT || event == XmlPullParser.END_DOCUMENT) {
					//nothing to do
				} else if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("syslog")) {
						syslog = new SystemLogInfo();
					} else {
						// Clearing value at every other start tag means an element with no text
						// reaches fillInfo as null instead of the previous element's text.
						value = null;
					}

				} else if (event == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("syslog")) {
						String host = remoteHost;
						if (null == host) {
							host = "unknown";
						}
						String note = syslog.getNote();
						if (null == note) {
							note = "";
						}
						// A null host becomes unknown and a null note becomes empty, so host hostA
						// with note disk full gives "[hostA] disk full".
						note = "[" + host + "] " + note;
						syslog.setNote(note);

						if (null != syslog && null != this.logger) {
							syslog.setRemoteLog(true);

							String level = syslog.getLevel();
							byte levelNum = 0;
							// The level text is matched without regard to case: info, warn and
							// error map to the logger methods of the same name, and any other text
							// is logged at debug.
							if (level.equalsIgnoreCase("info")) {
								levelNum = 1;
							} else if (level.equalsIgnoreCase("warn")) {
								levelNum = 2;
							} else if (level.equalsIgnoreCase("error")) {
								levelNum = 3;
							}

							switch (levelNum) {
							case 1:
								this.logger.info(syslog);
								break;
							case 2:
								this.logger.warn(syslog);
								break;
							case 3:
								this.logger.error(syslog);
								break;
							case 0:
							default:
								this.logger.debug(syslog);
							}
						}
						syslog = null;

					} else {
						XMLBinder.fillInfo(syslog, name, value);
					}

				} else if (event == XmlPullParser.TEXT) {
					value = parser.getText().trim();
				}

				// read next event
				event = parser.next();

			} while (event != XmlPullParser.END_DOCUMENT);

		} catch (XmlPullParserException xppe) {
			// A parse error becomes an IOException without a cause; records already logged before
			// it stay logged.
			throw new IOException();
		}
	}
}
