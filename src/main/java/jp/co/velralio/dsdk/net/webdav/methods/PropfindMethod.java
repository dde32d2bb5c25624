/*
 * Builds a PROPFIND request whose XML body is rebuilt inside the shared PropfindSerializer each
 * time the request kind or the property names change, so the setters may be called in any order
 * and the last state wins. The reply is read as a multistatus through the parser passed to the
 * constructor.
 */
package jp.co.velralio.dsdk.net.webdav.methods;

import java.io.IOException;

import jp.co.velralio.dsdk.internal.net.webdav.parse.PropfindParser;
import jp.co.velralio.dsdk.internal.net.webdav.serialize.AllpropElement;
import jp.co.velralio.dsdk.internal.net.webdav.serialize.PropElement;
import jp.co.velralio.dsdk.internal.net.webdav.serialize.PropfindSerializer;
import jp.co.velralio.dsdk.internal.net.webdav.serialize.PropnameElement;
import jp.co.velralio.dsdk.net.webdav.ResponseSet;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * PROPFIND. The request kind selects the body: 0 asks for the named properties (prop), 1 for all
 * properties (allprop), 2 for the property names only (propname).
 */
public class PropfindMethod extends DepthMethod
{
    private XmlPullParser parser;
    /**
     * Defaults to 1 (allprop), and updateBody also treats any value other than 0 or 2 as allprop.
     */
    private int requestKind = 1;
    private Name[] propertyNames = null;

    public PropfindMethod(XmlPullParser parser, XmlSerializer serializer)
    {
        super(new PropfindSerializer(serializer));
        this.parser = parser;
        // This charset is handed to the response parser in getResponseSet.
        this.charset = CHARSET;
    }

    public String getName()
    {
        return "PROPFIND";
    }

    public void setRequestKind(int kind)
    {
        this.requestKind = kind;
        updateBody();
    }

    public void setPropertyNames(Name[] names)
    {
        this.propertyNames = names;
        updateBody();
    }

    private void updateBody()
    {
        // The cast holds because the constructor always passes a PropfindSerializer to the
        // superclass.
        PropfindSerializer body = (PropfindSerializer) this.serializer;
        switch (this.requestKind) {
        case 0:
            PropElement prop = new PropElement();
            // With null names the loop adds nothing, so kind 0 then sends an empty prop element.
            for (int i = 0; this.propertyNames != null && i < this.propertyNames.length; i++) {
                prop.add(this.propertyNames[i]);
            }
            body.setProp(prop);
            break;
        case 2:
            body.setProp(new PropnameElement());
            break;
        // Covers kind 1 and any unknown value, so setRequestKind(7) still asks for all properties.
        default:
            body.setProp(new AllpropElement());
            break;
        }
    }

    /**
     * The multistatus of the response, read as it is walked; closing the set closes the body.
     */
    public ResponseSet getResponseSet() throws IOException
    {
        // Each call builds a new parser over the response body stream, using the inherited
        // registry to turn properties into objects.
        return new PropfindResponseSet(new PropfindParser(this.registry, this.parser,
                getResponseBodyAsStream(), this.charset));
    }
}
