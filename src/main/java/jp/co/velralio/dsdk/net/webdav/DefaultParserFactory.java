/*
 * Supplies the XML pull parsers and serializers used for WebDAV bodies, creating a new kXML
 * instance on each call, so no parser state is shared between requests.
 */
package jp.co.velralio.dsdk.net.webdav;

import jp.co.velralio.dsdk.net.webdav.xml.ParserFactory;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Gives kXML parsers, with namespace processing on, and kXML serializers.
 */
public class DefaultParserFactory implements ParserFactory
{
    public XmlPullParser createParser()
    {
        KXmlParser parser = new KXmlParser();
        try {
            // Element names elsewhere carry a namespace URI such as DAV:, so the parser must
            // report namespaces rather than raw prefixes.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        } catch (XmlPullParserException e) {
            // A parser that refuses the feature becomes an unchecked error, so createParser
            // declares no checked exception.
            throw new IllegalStateException(e.toString());
        }
        return parser;
    }

    public XmlSerializer createSerializer()
    {
        return new KXmlSerializer();
    }
}
