package jp.co.velralio.dsdk.net.webdav.elements;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

/**
 * The DAV:response element.
 */
public interface Response
{
    Name NAME = new Name("DAV:", "response");

    /**
     * Several hrefs are possible; when propstats exist, only the first is used.
     */
    Href[] getHref();

    /**
     * The first propstat, or null.
     */
    Propstat getPropstat();

    /**
     * Every propstat, or null when there is none.
     */
    Propstat[] getPropstats();

    /**
     * Used only when there are no propstats.
     */
    Status getStatus();

    ResponseDescription getResponseDescription();
}
