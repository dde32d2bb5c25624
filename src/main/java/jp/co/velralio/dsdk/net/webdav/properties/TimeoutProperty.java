/*
 * Presents a timeout element as text: getTimeType returns the property string produced by the
 * TextProperty base class.
 */
package jp.co.velralio.dsdk.net.webdav.properties;

import jp.co.velralio.dsdk.net.webdav.elements.Timeout;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class TimeoutProperty extends TextProperty implements Timeout
{
    public TimeoutProperty( final Element element )
    {
        super( element );
    }


    public final String getTimeType()
    {
        return getPropertyAsString();
    }
}
