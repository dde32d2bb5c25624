/*
 * Parses an href element into an HrefElement holding only its text.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

final class HrefElementParser extends AbstractElementParser
{

    protected final ElementParser getChildParser(Name name)
    {
        return null;
    }

    /**
     * With no child or default parser, any element nested inside href makes parsing fail with
     * ParseException.
     */
    protected final ElementParser getDefaultParser()
    {
        return null;
    }

    protected final Element newElement(XmlPullParser parser) throws UnsupportedElementException
    {
        HrefElement element = new HrefElement();

        // A mismatch on namespace or local name throws UnsupportedElementException, letting the
        // caller try its default parser.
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
