/*
 * Parses a prop element into a PropElement that carries the registry, reading every nested
 * property as a generic element tree.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

final class PropElementParser extends AbstractElementParser
{

    /**
     * コンストラクタ
     * 
     * @param registry プロパティレジストリ
     */
    public PropElementParser(PropertyFactoryRegistry registry)
    {
        super(registry);
    }

    protected final ElementParser getChildParser(Name name)
    {
        return null;
    }

    /**
     * There are no typed children; each property element, whatever its name, becomes a
     * RecursiveElementParser tree for the registry's factories to read later.
     */
    protected final ElementParser getDefaultParser()
    {
        return new RecursiveElementParser();
    }

    protected final Element newElement(XmlPullParser parser) throws UnsupportedElementException
    {
        PropElement element = new PropElement(registry);

        // A name mismatch throws UnsupportedElementException for the caller's fallback.
        if (element.getName().getNamespace().equals(parser.getNamespace())
                && element.getName().getName().equals(parser.getName()))
        {
            return element;
        }
        else
        {
            throw new UnsupportedElementException();
        }
    }

}
