/*
 * Identifies an XML element or attribute by namespace and local name; two Names are equal when
 * both strings are equal, nulls allowed.
 */
package jp.co.velralio.dsdk.net.webdav.xml;

public class Name
    implements Cloneable
{
    /**
     * The shorter constructors fall back to these shared static values for the namespace and the
     * name.
     */
    private static String defaultNamespace = ""; //$NON-NLS-1$

    private static String defaultName = ""; //$NON-NLS-1$

    private String namespace;

    private String name;


    public Name()
    {
        this( defaultName );
    }


    public Name( final String name )
    {
        this( defaultNamespace, name );
    }


    public Name( final String namespace, final String name )
    {
        this.namespace = namespace;

        this.name = name;
    }


    public String getName()
    {
        return name;
    }


    /**
     * Names are mutable and hashCode uses both fields, so changing one while the Name sits in a
     * hashed collection, or is shared by cloned attributes or elements, alters those holders.
     */
    public void setName( final String name )
    {
        this.name = name;
    }


    public String getNamespace()
    {
        return namespace;
    }


    public void setNamespace( final String namespace )
    {
        this.namespace = namespace;
    }


    public boolean equals( final Object obj )
    {
        if ( obj instanceof Name )
        {
            return ObjectUtil.equal( namespace, ( ( Name ) obj ).namespace ) &&
                ObjectUtil.equal( name, ( ( Name ) obj ).name );
        }
        else
        {
            return false;
        }
    }


    protected Object clone()
        throws CloneNotSupportedException
    {
        return new Name( namespace, name );
    }


    public int hashCode()
    {
        int seed = 1;
        seed = ObjectUtil.combine( seed, namespace );
        seed = ObjectUtil.combine( seed, name );

        return seed;
    }


    public String toString()
    {
        // For namespace "ns" and name "owner" this gives "ns:owner"; a null field prints as
        // "null".
        return namespace + ":" + name; //$NON-NLS-1$
    }
}
