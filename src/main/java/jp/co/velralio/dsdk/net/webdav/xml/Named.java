/*
 * Base for Attribute and Element that holds their Name; the no-arg form gets a fresh default Name.
 */
package jp.co.velralio.dsdk.net.webdav.xml;

class Named
{
    private Name name;


    public Named()
    {
        this( new Name() );
    }


    public Named( final Name name )
    {
        this.name = name;
    }


    public Name getName()
    {
        return name;
    }


    public void setName( final Name name )
    {
        this.name = name;
    }
}
