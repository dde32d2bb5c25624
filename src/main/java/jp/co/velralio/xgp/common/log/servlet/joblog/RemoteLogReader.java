/*
 * Serves remote job-log commands: doCommand picks an operation from the command path, openReader
 * rebuilds a LocalReader from the request XML, and writeResponse writes the reader's state, the
 * logs or a count, and a result code inside one response element. Failures while opening or using
 * the reader become a result code rather than an exception, while an unknown command throws
 * ServletException. The count parsed from the request is kept in the recordCount field, so
 * openReader has to run before the reader is asked to read, skip or count.
 */
package jp.co.velralio.xgp.common.log.servlet.joblog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.servlet.ServletException;

import jp.co.velralio.xgp.sdip.log.reader.joblog.LocalReader;
import jp.co.velralio.xgp.sdip.log.reader.joblog.LogReader;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipXMLBinder;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * サーバーリモートログ読み取りクラスです。<BR>
 *
 */
public class RemoteLogReader{
	// 返り値の数
	private int recordCount;


	/**
	 * コマンドに応じた処理を実施します。<BR>
	 *
	 * @param command コマンド
	 * @param xml XML文字列
	 * @param writer 出力ストリーム
	 * @exception ServletException サーブレット例外
	 * @exception IOException 入出力例外
	 */
	public void doCommand(String command, String xml, PrintWriter writer) throws ServletException, IOException {
		if (command.equalsIgnoreCase("/readNext")) {
			readLogs(xml, writer, true);
		} else if (command.equalsIgnoreCase("/readPrev")) {
			readLogs(xml, writer, false);
		} else if (command.equalsIgnoreCase("/skip")) {
			String errCode = "OK";
			LocalReader reader = null;
			int records = 0;
			try {
				reader = openReader(xml);
				records = reader.skip(recordCount);
			} catch (IndexOutOfBoundsException e) {
				errCode = "IndexOutOfBoundsException";
			} catch (IOException e) {
				errCode = "IOException";
			} catch (Exception e) {
				// Any other failure, such as a malformed number or an empty flag element met while
				// parsing, is also reported with the IOException code.
				errCode = "IOException";
			}
			// The reader is passed so its position after skipping is written back; if openReader
			// failed it is null and only the records count (0) and the code are written.
			writeResponse(writer, reader, null, records, errCode);
		} else if (command.equalsIgnoreCase("/getSize")) {
			String errCode = "OK";
			LocalReader reader = null;
			int records = 0;
			try {
				reader = openReader(xml);
				records = reader.getSize();
			} catch (IndexOutOfBoundsException e) {
				errCode = "IndexOutOfBoundsException";
			} catch (IOException e) {
				errCode = "IOException";
			} catch (Exception e) {
				errCode = "IOException";
			}
			// Unlike /skip, a size query returns no reader state, only the count.
			writeResponse(writer, null, null, records, errCode);
		} else {
			throw new ServletException();
		}
	}


	/**
	 * 次または前のログを一定量読み込みます。<BR>
	 *
	 * @param xml XML文字列
	 * @param writer 出力ストリーム
	 * @param doNext trueなら次、falseなら前を読み込み
	 * @exception IOException 入出力例外
	 */
	private void readLogs(String xml, PrintWriter writer, boolean doNext) throws IOException {
		String errCode = "OK";
		SdipJobLogInfo[] logs = null;
		LocalReader reader = null;

		try {
			reader = openReader(xml);
			if (doNext) {
				logs = reader.readNext(recordCount);
			} else {
				logs = reader.readPrevious(recordCount);
			}
		} catch (IndexOutOfBoundsException e) {
			errCode = "IndexOutOfBoundsException";
		} catch (IOException e) {
			errCode = "IOException";
		} catch (Exception e) {
			errCode = "IOException";
		}
		// The -1 only appears when logs is null: after a failure the response carries
		// <records>-1</records> next to the error code.
		writeResponse(writer, reader, logs, -1, errCode);
	}


	/**
	 * LocalReaderを取得します。<BR>
	 *
	 * @param xml XML値
	 * @return LocalReader クラス
	 * @exception IOException 入出力例外
	 */
	private LocalReader openReader(String xml) throws IOException {
		String deviceId = null;
		String projectId = null;
		ArrayList prins = new ArrayList();
		boolean highSecurity = true;
		boolean descendingOrder = false;
		long lastTopDate = 0;
		String lastTopId = null;
		long lastEndDate = 0;
		String lastEndId = null;
		boolean endOfPrev = true;
		boolean endOfNext = false;

		StringReader reader = new StringReader(xml);

		try {
			XmlPullParser parser = new KXmlParser();
			parser.setInput(reader);
			String value = null;
			int event = parser.getEventType();

			// value is cleared at each start tag, set from the trimmed text and read at the end
			// tag, so an element with no text leaves value null when its end tag is handled.
			do {
				if (event == XmlPullParser.START_DOCUMENT || event == XmlPullParser.END_DOCUMENT) {
				//nothing to do

				} else if (event == XmlPullParser.START_TAG) {
					value = null;

				} else if (event == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("deviceId")) {
						deviceId = value;
					} else if (name.equalsIgnoreCase("projectId")) {
						projectId = value;
					} else if (name.equalsIgnoreCase("prin")) {
						// Every prin element is appended, so repeated elements become the project
						// array in document order.
						prins.add(value);
					} else if (name.equalsIgnoreCase("highSecurity")) {
						// A flag is true only when its text begins with a lower-case 't': "true"
						// gives true, while "True" or "false" give false; an empty element makes
						// charAt fail.
						highSecurity = ('t' == value.charAt(0));
					} else if (name.equalsIgnoreCase("descendingOrder")) {
						descendingOrder = ('t' == value.charAt(0));
					} else if (name.equalsIgnoreCase("endOfPrev")) {
						endOfPrev = ('t' == value.charAt(0));
					} else if (name.equalsIgnoreCase("endOfNext")) {
						endOfNext = ('t' == value.charAt(0));
					} else if (name.equalsIgnoreCase("lastTopDate")) {
						lastTopDate = Long.parseLong(value.trim());
					} else if (name.equalsIgnoreCase("lastTopId")) {
						lastTopId = value;
					} else if (name.equalsIgnoreCase("lastEndDate")) {
						lastEndDate = Long.parseLong(value.trim());
					} else if (name.equalsIgnoreCase("lastEndId")) {
						lastEndId = value;
					} else if (name.equalsIgnoreCase("records")) {
						recordCount = Integer.parseInt(value.trim());
					}

				} else if (event == XmlPullParser.TEXT) {
					value = parser.getText().trim();
				}

				event = parser.next();

			} while (event != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException cause) {
			// The parser's exception is replaced by a plain IOException, which the callers report
			// with the IOException code.
			throw new IOException();

		} finally {
			reader.close();
		}

		String[] projs = new String[prins.size()];
		projs = (String[])prins.toArray(projs);

		return new LocalReader(
				descendingOrder, deviceId, projectId, projs, highSecurity,
				lastTopDate, lastTopId, lastEndDate, lastEndId,
				endOfPrev, endOfNext);
	}


	/**
	 * 結果をストリームに出力します。<BR>
	 * 
	 * @param w 出力ストリーム
	 * @param reader LocalReaderクラス
	 * @param logs 取得したログ情報
	 * @param records ログの数
	 * @param code エラーコード
	 * @exception IOException 入出力例外
	 */
	private static void writeResponse(PrintWriter w,
		LocalReader reader, SdipJobLogInfo[] logs, int records, String code) throws IOException {
		w.print("<response>\r\n");

		if (null != reader) {
			// The reader writes its state into a new empty element, and only that element's first
			// child is serialized, with indentation, straight into the same writer ahead of the
			// logs or records part.
			Element doc = new Element();
			((LogReader)reader).toXMLString(doc, false, true);
			KXmlSerializer writer = new KXmlSerializer();
			writer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			writer.setOutput(w);
			Element ele = (Element)doc.getChild(0);
			ele.write(writer);
		}
		if (null != logs) {
			w.print("<logs>\r\n");
			for (int i = 0; i < logs.length; ++i) {
				StringBuffer xml = new StringBuffer();
				SdipXMLBinder.toXMLString(xml, logs[i]);
				w.print(xml.toString());
			}
			w.print("</logs>\r\n");
		} else {
			w.print("" + "<records>" + records + "</records>");
		}
		w.print("" + "<result>" + code + "</result>");

		w.print("</response>\r\n");
	}
}
