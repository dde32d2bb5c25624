/*
 * Holds one XML attribute as a Name plus a string value, with value-based equality, hashing and a
 * copying clone.
 */
package jp.co.velralio.dsdk.net.webdav.xml;

public class Attribute
    extends Named
    implements Cloneable
{
    private String value;


    public Attribute()
    {
        this( new Name() );
    }


    public Attribute( final Name name )
    {
        this( name, "" );
    }


    public Attribute( final Name name, final String value )
    {
        super( name );

        this.value = value;
    }


    public String getValue()
    {
        return value;
    }


    public void setValue( final String value )
    {
        this.value = value;
    }


    protected Object clone()
        throws CloneNotSupportedException
    {
        // The copy is a new Attribute but reuses the same Name object, so changing that Name
        // through either one affects both.
        return new Attribute( getName(), value );
    }


    public boolean equals( final Object obj )
    {
        if ( !( obj instanceof Attribute ) )
        {
            return false;
        }

        Attribute a = ( Attribute ) obj;

        // Name and value are both compared null-safely, so two attributes with null values are
        // equal when their names match.
        return ObjectUtil.equal( getName(), a.getName() ) &&
            ObjectUtil.equal( getValue(), a.getValue() );
    }


    public int hashCode()
    {
        int seed = 1;
        seed = ObjectUtil.combine( seed, getName() );
        seed = ObjectUtil.combine( seed, value );

        return seed;
    }


    public String toString()
    {
        return "" + getName() + "=" + value;
    }
}
