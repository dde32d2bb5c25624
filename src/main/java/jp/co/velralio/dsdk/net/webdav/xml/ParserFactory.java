package jp.co.velralio.dsdk.net.webdav.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 構文解析用ファクトリークラス。
 */
public interface ParserFactory
{
    /**
     * パーサーを取得します。
     * 
     * @return 構文解析用パーサー
     */
    public XmlPullParser createParser();


    /**
     * ライターを取得します。
     * 
     * @return ライター
     */
    public XmlSerializer createSerializer();
}
