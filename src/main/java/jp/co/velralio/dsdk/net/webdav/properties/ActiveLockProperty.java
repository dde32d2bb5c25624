/*
 * Reads a lock description from its XML element: each getter looks for the first direct child
 * whose Name matches the interface's NAME constant, wraps that child in a typed view, and returns
 * null when no such child exists. Nothing is cached, so every call searches the children again and
 * builds a new wrapper.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.elements.Activelock;
import jp.co.velralio.dsdk.net.webdav.elements.Depth;
import jp.co.velralio.dsdk.net.webdav.elements.Lockscope;
import jp.co.velralio.dsdk.net.webdav.elements.Locktoken;
import jp.co.velralio.dsdk.net.webdav.elements.Locktype;
import jp.co.velralio.dsdk.net.webdav.elements.Owner;
import jp.co.velralio.dsdk.net.webdav.elements.Timeout;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class ActiveLockProperty extends DavElement implements Activelock
{
    public ActiveLockProperty( final Element element )
    {
        super( element );
    }


    public final Lockscope getLockscope()
    {
        // getElement returns only the first matching direct child; deeper descendants and later
        // children with the same name are ignored.
        Element child = element.getElement( Lockscope.NAME );

        if ( child != null )
        {
            return new LockscopeImpl( child );
        }

        return null;
    }


    public final Locktype getLocktype()
    {
        Element child = element.getElement( Locktype.NAME );

        if ( child != null )
        {
            return new LocktypeImpl( child );
        }

        return null;
    }


    public final Depth getDepth()
    {
        Element child = element.getElement( Depth.NAME );

        if ( child != null )
        {
            return new DepthImpl( child );
        }

        return null;
    }


    public final Owner getOwner()
    {
        Element child = element.getElement( Owner.NAME );

        if ( child != null )
        {
            return new OwnerImpl( child );
        }

        return null;
    }


    public final Timeout getTimeout()
    {
        Element child = element.getElement( Timeout.NAME );

        if ( child != null )
        {
            // Unlike the other getters, the timeout child is wrapped in TimeoutProperty, which
            // reads it through the text-property base class.
            return new TimeoutProperty( child );
        }

        return null;
    }


    public final Locktoken getLocktoken()
    {
        Element child = element.getElement( Locktoken.NAME );

        if ( child != null )
        {
            return new LocktokenImpl( child );
        }

        return null;
    }
}
