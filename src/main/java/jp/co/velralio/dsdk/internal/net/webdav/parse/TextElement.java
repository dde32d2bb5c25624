/*
 * Base for elements whose value is their text, which the parser stores as the first child.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

class TextElement extends FilterableElement
{

    /**
     * コンストラクター
     */
    public TextElement()
    {
    }

    /**
     * コンストラクター
     * 
     * @param name 要素名
     */
    public TextElement(Name name)
    {
        super(name);
    }

    /**
     * テキスト値を取得します。
     * 
     * @return テキスト
     */
    protected final String getTrimmedText()
    {
        Object text;

        // In elements built by the href, status and responsedescription parsers, nested elements
        // are rejected, so child 0 is a String; an empty element has no child and yields null.
        if (getChildCount() > 0 && ((text = getChild(0)) != null))
        {
            return ((String) text).trim();
        }
        else
        {
            return null;
        }
    }

}
