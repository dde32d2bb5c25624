/*
 * One entry of a PROPFIND or PROPPATCH response set: its href, its own status line, and its
 * properties, looked up by name or enumerated.
 */
package jp.co.velralio.dsdk.net.webdav;

import java.util.Enumeration;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

public interface Response {

    String getHref();

    StatusLine getStatusLine();

    Property getProperty(Name name);

    Property[] getProperties(Name name);

    @SuppressWarnings("rawtypes")
	Enumeration getProperties();
    
}
