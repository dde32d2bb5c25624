/*
 * Models an XML element as a Name plus ordered lists of attributes and children, where a child may
 * be a nested Element or any other object such as text. Lookups by Name scan the direct children
 * in order and nothing is indexed. The copy constructor, used by clone, rebuilds the tree
 * recursively, and equals and hashCode walk the whole subtree through the list comparisons.
 */
package jp.co.velralio.dsdk.net.webdav.xml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class Element
    extends Named
    implements Cloneable
{
    // アトリビュート
    private ArrayList attributes = new ArrayList();

    // 子
    private ArrayList children = new ArrayList();


    public Element()
    {
        this( new Name() );
    }


    public Element( final Name name )
    {
        super( name );
    }


    /**
     * Attributes are cloned, Element children are copied recursively through clone, other
     * Cloneable children get a shallow copy, and anything else is added by reference; the Name
     * object is shared with the source.
     */
    public Element( final Element source_element )
    {
        super( source_element.getName() );

        for ( Iterator iterator = source_element.getAttributes(); iterator.hasNext(); )
        {
            Attribute source_attribute = ( Attribute ) iterator.next();

            Attribute target_attribute = source_attribute;

            try
            {
                // If clone fails, target_attribute still holds the source attribute, so the copy
                // shares it instead of dropping it.
                target_attribute = ( Attribute ) source_attribute.clone();
            }
            catch ( CloneNotSupportedException e )
            {
            }

            addAttribute( target_attribute );
        }

        for ( Iterator iterator = source_element.getChilds(); iterator.hasNext(); )
        {
            Object source_object = iterator.next();

            // Starts as the original so that a non-Cloneable child, or one whose copy fails in any
            // catch block below, is kept by reference.
            Object target_object = source_object;

            if ( source_object instanceof Element )
            {
                try
                {
                    target_object = ( ( Element ) source_object ).clone();
                }
                catch ( CloneNotSupportedException e )
                {
                }
            }
            else if ( source_object instanceof Cloneable )
            {
                try
                {
                    Method method;

                    // Object.clone is protected, so it is looked up by reflection and made
                    // accessible to call it on any other Cloneable child. This gives a shallow
                    // field copy of that child.
                    method = Object.class.getDeclaredMethod( "clone", null ); //$NON-NLS-1$

                    method.setAccessible( true );

                    target_object = method.invoke( source_object, null );
                }
                catch ( SecurityException e2 )
                {
                }
                catch ( NoSuchMethodException e2 )
                {
                }
                catch ( IllegalArgumentException e )
                {
                }
                catch ( IllegalAccessException e )
                {
                }
                catch ( InvocationTargetException e )
                {
                }
            }

            addChild( target_object );
        }
    }


    public Element getElement( final Name name )
    {
        // Returns the first entry of getElements, or null when that array is empty.
        Element[] elements = getElements( name );

        if ( elements == null )
        {
            return null;
        }

        if ( elements.length == 0 )
        {
            return null;
        }

        return elements[ 0 ];
    }


    /**
     * Collects direct children that are Elements with an equal Name, in document order; returns an
     * empty array, not null, when none match. name must be non-null because its equals is called.
     */
    public Element[] getElements( final Name name )
    {
        Vector elements = new Vector();

        for ( Iterator iterator = getChilds(); iterator.hasNext(); )
        {
            Object obj = iterator.next();

            if ( obj instanceof Element )
            {
                Element e = ( Element ) obj;

                if ( name.equals( e.getName() ) )
                {
                    elements.add( e );
                }
            }
        }

        return (Element[] ) elements.toArray( new Element[ elements.size() ] );
    }


    public Element[] getElements()
    {
        Vector elements = new Vector();

        for ( Iterator iterator = getChilds(); iterator.hasNext(); )
        {
            Object obj = iterator.next();

            if ( obj instanceof Element )
            {
                elements.add( ( Element ) obj );
            }
        }

        return (Element[] ) elements.toArray( new Element[ elements.size() ] );
    }


    public Element removeElement( final Name name )
    {
        for ( Iterator iterator = getChilds(); iterator.hasNext(); )
        {
            Object obj = iterator.next();

            if ( obj instanceof Element )
            {
                Element e = ( Element ) obj;

                if ( name.equals( e.getName() ) )
                {
                    // Returning right after the remove means the iterator is never advanced on the
                    // changed list, which avoids a ConcurrentModificationException.
                    children.remove( e );

                    return e;
                }
            }
        }

        return null;
    }


    /**
     * Repeats removeElement until it returns null; each call rescans from the first child, so
     * removing k matches costs k+1 scans.
     */
    public void removeElements( final Name name )
    {
        while ( true )
        {
            Element e = removeElement( name );

            if ( e == null )
            {
                break;
            }
        }
    }


    /**
     * The index counts all children in insertion order, Element or not; an out-of-range index
     * throws IndexOutOfBoundsException from the list.
     */
    public Object getChild( final int index )
    {
        return children.get( index );
    }


    public Iterator getChilds()
    {
        return children.iterator();
    }


    public int getChildCount()
    {
        return children.size();
    }


    public void addChild( final Object child )
    {
        children.add( child );
    }


    public void removeChild( final int index )
    {
        children.remove( index );
    }


    /**
     * Removes the first child for which o.equals returns true, so an earlier equal but distinct
     * Element is removed instead of o itself.
     */
    public void removeChild( final Object o )
    {
        children.remove( o );
    }


    public void clearChild()
    {
        children.clear();
    }


    public Attribute getAttribute( final int i )
    {
        return ( Attribute ) attributes.get( i );
    }


    /**
     * Returns the first attribute whose Name equals name; addAttribute accepts duplicates, so
     * later attributes with the same name are shadowed.
     */
    public Attribute getAttribute( final Name name )
    {
        for ( int i = 0; i < attributes.size(); ++i )
        {
            Attribute a = ( Attribute ) attributes.get( i );

            if ( name.equals( a.getName() ) )
            {
                return a;
            }
        }

        return null;
    }


    public Iterator getAttributes()
    {
        return attributes.iterator();
    }


    public int getAttributeCount()
    {
        return attributes.size();
    }


    public void addAttribute( final Attribute a )
    {
        attributes.add( a );
    }


    public void removeAttribute( final int index )
    {
        attributes.remove( index );
    }


    /**
     * Removes only the first attribute with this Name and leaves any duplicates.
     */
    public void removeAttribute( final Name name )
    {
        for ( int i = 0; i < attributes.size(); ++i )
        {
            Attribute a = ( Attribute ) attributes.get( i );

            if ( name.equals( a.getName() ) )
            {
                attributes.remove( i );

                return;
            }
        }
    }


    public void clearAttribute()
    {
        attributes.clear();
    }


    protected Object clone()
        throws CloneNotSupportedException
    {
        // Any exception while copying the tree is printed and turned into
        // CloneNotSupportedException, the one checked type clone may throw.
        try
        {
            return new Element( this );
        }
        catch ( Exception e )
        {
            e.printStackTrace();

            throw new CloneNotSupportedException();
        }
    }


    public boolean equals( final Object obj )
    {
        if ( !( obj instanceof Element ) )
        {
            return false;
        }

        Element e = ( Element ) obj;

        // List equality is order-sensitive, so the same attributes or children in another order
        // make elements unequal; comparison recurses into child Elements.
        return ObjectUtil.equal( getName(), e.getName() ) &&
            ObjectUtil.equal( attributes, e.attributes ) &&
            ObjectUtil.equal( children, e.children );
    }


    public int hashCode()
    {
        int seed = 1;
        seed = ObjectUtil.combine( seed, getName() );
        seed = ObjectUtil.combine( seed, attributes );
        seed = ObjectUtil.combine( seed, children );

        return seed;
    }


    public String toString()
    {
        // Named does not override toString, so super gives Object's class-and-hash form, which
        // calls this hashCode and walks the subtree; a Name of "ns" and "owner" adds [ns:owner].
        return super.toString() + "[" + getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
