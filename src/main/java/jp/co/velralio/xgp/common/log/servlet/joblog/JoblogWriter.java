/*
 * Parses an XML stream of remote log records and hands each complete record to the supplied log4j
 * Logger. A joblog element becomes an SdipJobLogInfo and a detail element an SdipDetailLogInfo.
 * The text of each child element is buffered and stored into the open record through
 * SdipXMLBinder.fillInfo at the child's closing tag. The exceptions are notify, which sets a flag,
 * and subject, which is deserialized into a Subject. Each record is marked as remote and logged
 * when its own closing tag is reached.
 */
package jp.co.velralio.xgp.common.log.servlet.joblog;

import java.io.IOException;
import java.io.InputStream;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipJobLogInfo;
import jp.co.velralio.xgp.sdip.log.types.SdipXMLBinder;

import org.apache.log4j.Logger;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 受信したXML形式のログをlog4jに出力するクラスです。
 * 
 * 
 */
public class JoblogWriter {
    // 指定されたLoggerを使用してログの出力を行う。
    private Logger logger = null;
    
    /**
     * コンストラクタ
     * 
     * @param logger 指定されたLoggerを使用してログの出力を行う。
     */
    public JoblogWriter(Logger logger) {
        this.logger = logger;
    }

    /**
     * 指定された InputStream に対し、ログの書き込み要求を行います。
     * @param is 入力されたログデータのストリーム
     * @throws IOException 入出力エラーが発生した場合
     */
    public void write(InputStream is) throws IOException {
        try {
            // XMLの解析を行う。
            KXmlParser parser = new KXmlParser();
            parser.setInput(is, "UTF-8"); // 入力 XMLストリーム
            
            // ログ情報
            SdipJobLogInfo jobInfo = null;   // ジョブログ
            SdipDetailLogInfo detailInfo = null;   // ディテールログ
            String ftext   = null;             // 文字列出力バッファ
            String name    = null;             // XML項目名
            int    event   = 0;                // XMLイベント
            // The notify flag starts true, is changed only by a notify element and is never reset,
            // so its value carries over to every later joblog in the same stream.
            boolean notify = true;             // 通知フラグ
            
            // XMLの最後までパース
            event = parser.getEventType();
            // The two event constants differ, so this condition holds for every event; the loop
            // ends only through the END_DOCUMENT check after parser.next() or through an
            // exception.
            while ((event != XmlPullParser.START_DOCUMENT)
                || (event != XmlPullParser.END_DOCUMENT)) {
                switch (event) {
                case XmlPullParser.START_TAG:
                    // JOBLOGの解析を開始
                    name = parser.getName();
                    // Start tags other than joblog and detail clear the text buffer, so ftext
                    // holds only the text of the element now closing.
                    if (name.equalsIgnoreCase("joblog")) {
                        // ジョブログ情報を生成
                        jobInfo = new SdipJobLogInfo();
                    } else if (name.equalsIgnoreCase("detail")) {
                        // Detail情報を生成
                        detailInfo = new SdipDetailLogInfo();
                    } else {
                        // テキストバッファをクリア
                        ftext = null;
                    }
                    break;// START_TAG
                    
                case XmlPullParser.END_TAG:
                    // 要素を取得し、内容をセット
                    name = parser.getName();
                    // When both a joblog and a detail record are open, child values go to the
                    // joblog record, because jobInfo is checked first.
                    if (name.equalsIgnoreCase("joblog")) {
                        // ジョブログ情報の作成終了
                        jobInfo.setNotify(notify); // 通知フラグをセット
                        jobInfo.setRemoteLog(true); // remotelog
                        logger.info(jobInfo); // ログ書き込み要求
                        // Clearing the reference after logging lets the next joblog element start
                        // a fresh record and keeps later children from filling this one.
                        jobInfo = null;
                    } else if (name.equalsIgnoreCase("detail")) {
                        // Detail情報の作成終了
                        detailInfo.setRemoteLog(true);
                        logger.info(detailInfo); // ログ書き込み要求
                        detailInfo = null;
                    } else if (name.equalsIgnoreCase("notify")) {
                        // 通知フラグを取得
                        notify = !ftext.equalsIgnoreCase("false");
                    } else if (name.equalsIgnoreCase("subject")) {
                        // subject を復帰する
                        if (null != jobInfo) {
                            // Subjectのデシリアライズを失敗しても無視する
                            Subject subi = deserializeSubject(ftext);
                            // A subject that cannot be deserialized, or one outside any joblog, is
                            // dropped, and the record is logged without it.
                            if (null != subi) {
                                jobInfo.setSubject(subi);
                            }
                        }
                    } else {
                        // 項目の値を情報にセット
                        if (null != jobInfo) {
                            // ジョブログ情報にセット
                            SdipXMLBinder.fillInfo(jobInfo, name, ftext);

                        } else if (null != detailInfo) {
                            // ディテールログ情報にセット
                            SdipXMLBinder.fillInfo(detailInfo, name, ftext);
                        }
                    }
                    break;// END_TAG
                    
                case XmlPullParser.TEXT:
                    // 属性情報を取得
                    if (null == ftext) {
                        ftext = "";
                    }
                    // Each text event is trimmed and appended to the buffer; the first one after a
                    // cleared buffer starts from an empty string.
                    ftext = ftext + (parser.getText().trim());
                    break;// TEXT
                }
                event = parser.next(); // 次の要素に
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            } // while
        } catch (XmlPullParserException xpe) {
            // Only parser errors are converted here, without their cause; I/O errors raised while
            // reading the stream propagate unchanged.
            throw new IOException();
        }
    }

    /**
     * シリアライズされたSubjectを復帰します。(Serializable→String→Serializable→Subject)
     * @param ufullname シリアライズされたSubject文字列 
     * @return デシリアライズされたSubject (失敗した場合は null)
     */
    private static Subject deserializeSubject(String ufullname) {
        try {
            // deserializeを行う
            SubjectAgent susub = (SubjectAgent)
                          SdipXMLBinder.deserialize(ufullname);
            // Any failure, including text that does not deserialize to a SubjectAgent, returns
            // null instead of throwing.
            return susub.importSubject().toSubject();
            
        } catch (Exception e) {
            // デシリアライズに失敗
            return null;
        }
    }
}
