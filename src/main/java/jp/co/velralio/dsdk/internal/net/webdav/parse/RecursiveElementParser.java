/*
 * Builds a generic Element tree for any element: each node takes the tag's namespace and name and
 * is never rejected, and every nested element is parsed the same way, so whole unknown subtrees
 * are kept.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

/**
 * 自身の再帰処理となるパーサークラス。<br/>
 * 子要素も同じパーサーで再帰的に処理する。
 * 
 */
public class RecursiveElementParser extends AbstractElementParser
{

    protected ElementParser getChildParser(Name name) {
        return null;
    }

    protected ElementParser getDefaultParser()
    {
        return new RecursiveElementParser();
    }

    protected Element newElement(XmlPullParser parser) throws UnsupportedElementException
    {
        return new Element(new Name(parser.getNamespace(), parser.getName()));
    }

}
