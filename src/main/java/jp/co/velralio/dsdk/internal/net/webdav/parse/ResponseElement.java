/*
 * Gives typed access to the href, status, propstat and responsedescription children of a parsed
 * DAV response element. Every getter runs filterChilds with an anonymous Filter that accepts one
 * element type. The caller then gets either the first match or all matches as an array.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.elements.Href;
import jp.co.velralio.dsdk.net.webdav.elements.Propstat;
import jp.co.velralio.dsdk.net.webdav.elements.Response;
import jp.co.velralio.dsdk.net.webdav.elements.ResponseDescription;
import jp.co.velralio.dsdk.net.webdav.elements.Status;

final class ResponseElement extends FilterableElement implements Response
{
    public ResponseElement()
    {
        super(Response.NAME);
    }

    @Override
    public final Href[] getHref()
    {
        // An anonymous Filter selects children by type, so the Href objects keep their document
        // order in the returned Vector.
        Vector resultsVector = filterChilds(new FilterableElement.Filter()
        {
            @Override
            public final boolean accept(Object obj)
            {
                return obj instanceof Href;
            }
        });

        // The array is sized to the match count so that toArray fills it and returns it directly.
        // With no hrefs the result is an empty array, not null.
        Href[] hrefs = new Href[resultsVector.size()];
        return (Href[])resultsVector.toArray(hrefs);
    }

    @Override
    public final Propstat getPropstat()
    {
        Vector resultsVector = filterChilds(new FilterableElement.Filter()
        {
            @Override
            public final boolean accept(Object obj)
            {
                return obj instanceof Propstat;
            }
        });

        // Only the first matching propstat is returned, even when the response holds several.
        // getPropstats returns all of them.
        Propstat propstat = null;
        if( resultsVector.size() > 0 )
        {
            propstat = (Propstat)resultsVector.get(0);
        }
        return propstat;
    }

    @Override
    public final ResponseDescription getResponseDescription()
    {
        Vector resultsVector = filterChilds(new FilterableElement.Filter()
        {
            @Override
            public final boolean accept(Object obj)
            {
                return obj instanceof ResponseDescription;
            }
        });

        // As in getPropstat, only the first match is returned, and null when there is none.
        ResponseDescription responseDescription = null;
        if( resultsVector.size() > 0 )
        {
            responseDescription = (ResponseDescription)resultsVector.get(0);
        }
        return responseDescription;
    }

    @Override
    public final Status getStatus()
    {
        Vector resultsVector = filterChilds(new FilterableElement.Filter()
        {
            @Override
            public final boolean accept(Object obj)
            {
                return obj instanceof Status;
            }
        });

        // With no status child the result is null. For example, a response that carries only
        // propstat blocks yields null here.
        Status status = null;
        if( resultsVector.size() > 0 )
        {
            status = (Status)resultsVector.get(0);
        }
        return status;
    }

    @Override
    public final Propstat[] getPropstats()
    {
        Vector resultsVector = filterChilds(new FilterableElement.Filter()
        {
            @Override
            public final boolean accept(Object obj)
            {
                return obj instanceof Propstat;
            }
        });

        // This returns null, not an empty array, when there is no propstat, unlike getHref.
        // Callers must check for null before looping.
        if( resultsVector.size() == 0 )
        {
            return null;
        }

        Propstat[] propstats = new Propstat[resultsVector.size()];
        return (Propstat[])resultsVector.toArray(propstats);
    }
}
