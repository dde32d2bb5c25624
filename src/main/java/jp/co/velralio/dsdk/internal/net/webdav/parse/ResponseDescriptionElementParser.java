/*
 * Parses a responsedescription element into a ResponseDescriptionElement holding only its text.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

final class ResponseDescriptionElementParser extends AbstractElementParser
{

    protected final ElementParser getChildParser(Name name)
    {
        return null;
    }

    /**
     * No child or default parser, so markup nested in the description makes parsing fail with
     * ParseException.
     */
    protected final ElementParser getDefaultParser()
    {
        return null;
    }

    protected final Element newElement(XmlPullParser parser) throws UnsupportedElementException
    {
        ResponseDescriptionElement element = new ResponseDescriptionElement();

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
