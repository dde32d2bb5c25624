/*
 * Lookup table from a property element Name to the PropertyFactory that wraps such elements.
 * unregister returns the removed factory, and getElementNames enumerates the registered names.
 */
package jp.co.velralio.dsdk.net.webdav;

import java.util.Enumeration;

import jp.co.velralio.dsdk.net.webdav.xml.Name;

public interface PropertyFactoryRegistry {

    void register(Name elementName, PropertyFactory factory);

    PropertyFactory unregister(Name elementName);

    PropertyFactory getPropertyFactory(Name elementName);

    @SuppressWarnings("rawtypes")
	Enumeration getElementNames();
}
