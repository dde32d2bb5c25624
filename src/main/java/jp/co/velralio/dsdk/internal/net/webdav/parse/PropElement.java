/*
 * Presents a prop element's child elements as Property objects, built through a registry keyed by
 * element name when one is set.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.BaseProperty;
import jp.co.velralio.dsdk.net.webdav.Property;
import jp.co.velralio.dsdk.net.webdav.PropertyFactory;
import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.elements.Prop;
import jp.co.velralio.dsdk.net.webdav.xml.Element;

final class PropElement extends FilterableElement implements Prop
{

    /**
     * プロパティレジストリ
     */
    private PropertyFactoryRegistry registry;

    /**
     * コンストラクター <br/>
     * プロパティレジストリが null の場合、デフォルトのプロパティを利用します。
     * 
     * @param registry プロパティレジストリ
     */
    public PropElement(PropertyFactoryRegistry registry)
    {
        super(PropElement.NAME);
        this.registry = registry;
    }

    /**
     * {@inheritDoc}
     */
    public final Enumeration getProperties()
    {
        // Keeps only Element children, dropping the text Strings stored between them.
        FilterableElement.Filter filter = new FilterableElement.Filter()
        {
            public final boolean accept(Object obj)
            {
                return (obj instanceof Element);
            }
        };

        // Properties are built anew on each call, in child order.
        Enumeration properties = this.filterChilds(filter).elements();

        Vector result = new Vector();

        while (properties.hasMoreElements())
        {
            Element element = (Element) properties.nextElement();

            Property property = null;

            if (registry != null)
            {
                PropertyFactory factory = registry.getPropertyFactory(element.getName());

                if (factory != null)
                {
                    // Any Throwable from the factory, like a null result, leaves property null so
                    // the element falls back to BaseProperty.
                    try
                    {
                        property = factory.create(element);
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }

            // Reached with no registry, no factory for the name, or a failed factory, so every
            // child element yields exactly one Property.
            if (property == null)
            {
                property = new BaseProperty(element);
            }

            result.add(property);
        }

        return result.elements();
    }
}
