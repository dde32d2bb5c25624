/*
 * Gives typed access to the status, responsedescription and prop children of a parsed DAV propstat
 * element, returning null for any that is missing. Each getter looks the child up by its element
 * name through getElement and then checks its type.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.elements.Prop;
import jp.co.velralio.dsdk.net.webdav.elements.Propstat;
import jp.co.velralio.dsdk.net.webdav.elements.ResponseDescription;
import jp.co.velralio.dsdk.net.webdav.elements.Status;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class PropstatElement extends FilterableElement implements Propstat
{
    public PropstatElement()
    {
        super(Propstat.NAME);
    }

    @Override
    public final Status getStatus()
    {
        Element element = getElement(Status.NAME);
        // If the child under that name is absent, or is not a Status, the result is null rather
        // than an exception.
        if( element instanceof Status )
        {
            return (Status)element;
        }
        return null;
    }

    @Override
    public final ResponseDescription getResponseDescription()
    {
        Element element = getElement(ResponseDescription.NAME);
        if( element instanceof ResponseDescription )
        {
            return (ResponseDescription)element;
        }
        return null;
    }

    @Override
    public final Prop getProp()
    {
        Element element = getElement(Prop.NAME);
        if( element instanceof Prop )
        {
            return (Prop)element;
        }
        return null;
    }
}
