package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.xml.Element;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML文書のElementの共通インターフェースです。
 * 
 * @see Element
 */
public interface ElementParser
{

    /**
     * 指定されたXMLパーサーを利用してパースする。
     * 
     * @param parser XMLパーサー
     * @return Element
     * @throws UnsupportedElementException 処理されないタグを検出した場合の例外
     * @throws ParseException パースに失敗した場合の例外
     */
    public Element parse(XmlPullParser parser) throws UnsupportedElementException,
            ParseException;

}
