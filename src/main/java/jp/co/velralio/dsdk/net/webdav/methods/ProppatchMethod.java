/*
 * Builds a PROPPATCH request by adding properties to set or remove into a ProppatchSerializer,
 * which writes them as the request body. The multistatus reply is read with the same parser used
 * for PROPFIND replies, so the registry should be set before getResponseSet is called.
 */
package jp.co.velralio.dsdk.net.webdav.methods;

import java.io.IOException;

import jp.co.velralio.dsdk.internal.net.webdav.parse.PropfindParser;
import jp.co.velralio.dsdk.internal.net.webdav.serialize.ProppatchSerializer;
import jp.co.velralio.dsdk.net.webdav.Property;
import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.ResponseSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * PROPPATCH: sets and removes properties of the request URI in one propertyupdate.
 */
public class ProppatchMethod extends XmlBodyMethod
{
    private XmlPullParser parser;
    /**
     * Null until setRegistry is called, and passed unchanged to the response parser.
     */
    protected PropertyFactoryRegistry registry = null;

    public ProppatchMethod(XmlPullParser parser, XmlSerializer serializer)
    {
        super(new ProppatchSerializer(serializer));
        this.parser = parser;
        this.charset = CHARSET;
    }

    public String getName()
    {
        return "PROPPATCH";
    }

    public void setRegistry(PropertyFactoryRegistry registry)
    {
        this.registry = registry;
    }

    /**
     * The cast holds because the constructor always passes a ProppatchSerializer to the
     * superclass.
     */
    public void addPropertyToSet(Property property)
    {
        ((ProppatchSerializer) this.serializer).addSet(property);
    }

    public void addPropertyToRemove(Property property)
    {
        ((ProppatchSerializer) this.serializer).addRem(property);
    }

    /**
     * The multistatus of the response, one entry per property status.
     */
    public ResponseSet getResponseSet() throws IOException
    {
        // Each call makes a new parser over the response body stream with the current registry and
        // charset.
        return new PropfindResponseSet(new PropfindParser(this.registry, this.parser,
                getResponseBodyAsStream(), this.charset));
    }
}
