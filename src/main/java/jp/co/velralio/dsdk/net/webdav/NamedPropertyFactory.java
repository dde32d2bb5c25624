/*
 * Base for the built-in property factories. It holds the Name in the "DAV:" namespace under which
 * DefaultPropertyFactoryRegistry registers each factory, and subclasses supply only create.
 */
package jp.co.velralio.dsdk.net.webdav;

import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

abstract class NamedPropertyFactory implements PropertyFactory {

    public NamedPropertyFactory( String name ) {
        this.name = new Name( "DAV:", name );
    }

    public final Name getName() {
        return this.name;
    }

    public abstract Property create( Element element );

    private Name name;

}
