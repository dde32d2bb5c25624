/*
 * Maps DAV: property element names to factories that wrap a parsed Element in the matching
 * property class. A static table of eleven NamedPropertyFactory entries, each keyed by
 * Name("DAV:", localName), is copied into a per-instance Hashtable by the constructor. register,
 * unregister and getPropertyFactory then edit or query that table. WebClient creates one registry
 * per client and hands it to PROPFIND and PROPPATCH methods, so parsed responses can hold typed
 * properties such as Resourcetype, which WebResource casts to.
 */
package jp.co.velralio.dsdk.net.webdav;

import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.velralio.dsdk.net.webdav.properties.Creationdate;
import jp.co.velralio.dsdk.net.webdav.properties.Displayname;
import jp.co.velralio.dsdk.net.webdav.properties.Getcontentlanguage;
import jp.co.velralio.dsdk.net.webdav.properties.Getcontentlength;
import jp.co.velralio.dsdk.net.webdav.properties.Getcontenttype;
import jp.co.velralio.dsdk.net.webdav.properties.Getetag;
import jp.co.velralio.dsdk.net.webdav.properties.Getlastmodified;
import jp.co.velralio.dsdk.net.webdav.properties.Lockdiscovery;
import jp.co.velralio.dsdk.net.webdav.properties.Resourcetype;
import jp.co.velralio.dsdk.net.webdav.properties.Source;
import jp.co.velralio.dsdk.net.webdav.properties.Supportedlock;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

final class DefaultPropertyFactoryRegistry implements PropertyFactoryRegistry {

    /**
     * These factory objects hold no state beyond their name and are shared by every registry
     * instance. Only the Hashtable belongs to each instance, so registering on one registry does
     * not change another.
     */
    private static final NamedPropertyFactory[] FACTORIES =
    new NamedPropertyFactory[] {
        new NamedPropertyFactory( "creationdate" ) {
            public final Property create( Element elem ) {
                return new Creationdate(elem);
            }
        },
        new NamedPropertyFactory( "displayname" ) {
            public final Property create( Element elem ) {
                return new Displayname(elem);
            }
        },
        new NamedPropertyFactory( "getcontentlanguage" ) {
            public final Property create( Element elem ) {
                return new Getcontentlanguage(elem);
            }
        },
        new NamedPropertyFactory( "getcontentlength" ) {
            public final Property create( Element elem ) {
                return new Getcontentlength(elem);
            }
        },
        new NamedPropertyFactory( "getcontenttype" ) {
            public final Property create( Element elem ) {
                return new Getcontenttype(elem);
            }
        },
        new NamedPropertyFactory( "getetag" ) {
            public final Property create( Element elem ) {
                return new Getetag(elem);
            }
        },
        new NamedPropertyFactory( "getlastmodified" ) {
            public final Property create( Element elem ) {
                return new Getlastmodified(elem);
            }
        },
        new NamedPropertyFactory( "lockdiscovery" ) {
            public final Property create( Element elem ) {
                return new Lockdiscovery(elem);
            }
        },
        new NamedPropertyFactory( "resourcetype" ) {
            public final Property create( Element elem ) {
                return new Resourcetype(elem);
            }
        },
        new NamedPropertyFactory( "source" ) {
            public final Property create( Element elem ) {
                return new Source(elem);
            }
        },
        new NamedPropertyFactory( "supportedlock" ) {
            public final Property create( Element elem ) {
                return new Supportedlock(elem);
            }
        },
    };

    public DefaultPropertyFactoryRegistry() {
        // This runs after the field initializer of factories further down, so the table already
        // exists here even though the field is declared later in the class.
        for( int i = 0; i < FACTORIES.length; i++ ) {
            this.factories.put( FACTORIES[i].getName(), FACTORIES[i] );
        }
    }

    @SuppressWarnings("unchecked")
    public final Enumeration getElementNames() {
        return this.factories.keys();
    }

    /**
     * Returns null when no factory is registered for the name. The match relies on Name's equals
     * and hashCode, as Hashtable lookups do.
     */
    public final PropertyFactory getPropertyFactory(Name name) {
        return (PropertyFactory)this.factories.get(name);
    }

    @SuppressWarnings("unchecked")
    public final void register( Name name, PropertyFactory factory ) {
        // Replaces any factory already registered under the same name. Hashtable throws
        // NullPointerException for a null name or a null factory.
        this.factories.put( name, factory );
    }

    public final PropertyFactory unregister(Name name) {
        // Returns the removed factory, or null if none was registered under that name.
        return (PropertyFactory)this.factories.remove(name);
    }

    @SuppressWarnings("rawtypes")
    private Hashtable factories = new Hashtable();

}
