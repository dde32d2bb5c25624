/*
 * Turns text expressions into objects: a component name, a field or method call on a component, a
 * boolean, integer, string, character, list or map literal, or a static member reached through a
 * class name. resolve looks up a component first and falls back to resolveLiteral. Method calls
 * split their argument text with splitArgs and resolve each argument through resolveArgs, so
 * expressions can nest. invokeMethod then picks a public method by name, argument count and the
 * runtime types of the arguments.
 */
package jp.co.velralio.xgp.common.emic.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.oro.text.perl.Perl5Util;

final class ExpressionEvaluator
{
    /**
     * Perl5Util instance reused by every regex test in resolveLiteral.
     */
    private final Perl5Util perl = new Perl5Util( );

    /**
     * Trims and resolves each argument in order. The first failure clears every slot already
     * filled and rethrows as IllegalArgumentException with the cause attached.
     */
    public final Object[] resolveArgs( Map components, String[] args )
    {
        Object[] objectArgs = new Object[args.length];
        for( int i = 0; i < objectArgs.length; ++i )
        {
            String arg = args[i];
            try
            {
                objectArgs[i] = resolve( components, arg.trim( ) );
            }
            catch( Throwable e )
            {
                for( int i2 = 0; i2 < objectArgs.length; ++i2 )
                    objectArgs[i2] = null;
                throw new IllegalArgumentException( e );
            }
        }
        return objectArgs;
    }

    /**
     * With no dot, a name found in the map whose instance is non-null is returned as is. With a
     * dot, the text before the first dot names the component and the rest is a member. For
     * example, "svc.find(1)" becomes find on svc's instance with Integer 1. Any failure while
     * resolving the member is swallowed, and the whole expression is retried as a literal.
     */
    public final Object resolve( Map components, String expression )
    {
        Object component = null;
        int pos = expression.indexOf( '.' );
        if( -1 == pos )
        {
            Component _component = (Component)components.get( expression );
            if (null != _component)
                component = _component.getInstance();

            if( null != component )
                return component;
        }
        else
        {
            Component _component = (Component)components.get( expression.substring( 0, pos ) );
            if( null != _component )
                component = _component.getInstance();

            if( null != component )
            {
                try
                {
                    return resolveMember( component, expression.substring( pos + 1 ), components );
                }
                catch( Throwable e )
                {
                }
            }
        }
        return resolveLiteral( expression, components );
    }

    /**
     * Text with a name before '(' is a method call; anything else is read as a public field name.
     */
    private Object resolveMember( Object object, String expression, Map components ) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException, NoSuchFieldException
    {
        Object value = null;
        int pos = expression.indexOf( '(' );
        if( 0 < pos )
        {
            String method = expression.substring( 0, pos );
            String rest = expression.substring( pos );
            // Assumes the closing parenthesis is the last character, so "get(1, 2)" yields the
            // argument text "1, 2" and "get()" yields "", which means no arguments.
            rest = ( rest.startsWith( "(" ) ) ? ( ( rest.length( ) < 2 ) ? null : rest.substring( 1, rest.length( ) - 1 ) ) : rest;
            String[] args = ( rest == null ) ? null : splitArgs( rest, ',' );
            Object[] resolvedArgs = resolveArgs( components, args );
            if( null == resolvedArgs )
                return null;

            value = invokeMethod( object, method, resolvedArgs );
        }
        else
        {
            // For a Class object the field is looked up on that class itself, so
            // "@java.lang.Integer@MAX_VALUE" reads the static field.
            if( object instanceof Class )
                value = ( ( Class ) object ).getField( expression ).get( object );
            else
                value = object.getClass( ).getField( expression ).get( object );
        }
        return value;
    }

    public static Object invokeMethod( Object object, String name, Object[] args ) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException
    {
        Object returnValue = null;
        boolean found = false;
        // For a Class object, its static methods are searched. The first method with a matching
        // name, arity and isInstance check wins; primitive parameters are checked via their wrappers.
        Method[] methods = ( object instanceof Class ) ? ( ( Class ) object ).getMethods( ) : object.getClass( ).getMethods( );
        for( int i = 0; i < methods.length; ++i )
        {
            if( methods[i].getName( ).equals( name ) == false )
                continue;

            Class[] parameterTypes = methods[i].getParameterTypes( );
            if( parameterTypes.length != args.length )
                continue;

            boolean foundTypeMatch = true;
            for( int j = 0; j < args.length; ++j )
            {
                // A null argument never matches, since isInstance(null) is false, so a call with a
                // null argument ends in NoSuchMethodException.
                if( ValueResolver.toWrapperType( parameterTypes[j] ).isInstance( args[j] ) == false )
                {
                    foundTypeMatch = false;
                    break;
                }
            }
            if( foundTypeMatch == false )
                continue;

            found = true;
            returnValue = methods[i].invoke( object, args );
            break;
        }

        if( found == false )
            throw new NoSuchMethodException( );

        return returnValue;
    }

    /**
     * Patterns are tried in a fixed order, and unmatched text throws IllegalArgumentException. An
     * all-digit string that overflows int, such as "3000000000", makes Integer.valueOf throw
     * NumberFormatException.
     */
    private Object resolveLiteral( String object, Map components )
    {
        if( object.equals( "true" ) )
            return Boolean.TRUE;
        else if( object.equals( "false" ) )
            return Boolean.FALSE;
        else if( perl.match( "m/^[0-9]*$/", object ) )
            return Integer.valueOf( object );
        else if( perl.match( "m/^\".*\"$/", object ) )
            return object.substring( 1, object.length( ) - 1 );
        else if( perl.match( "m/^'.*'$/", object ) )
            return new Character( object.charAt( 1 ) );
        else if( perl.match( "m/^{.*}$/", object ) )
        {
            // Braces hold comma-separated elements, each resolved with resolve, so elements may be
            // components or literals, such as {1, "a", true}.
            String[] expressions = splitArgs( object.substring( 1, object.length( ) - 1 ), ',' );
            ArrayList list = new ArrayList( );
            for( int i = 0; i < expressions.length; ++i )
                list.add( resolve( components, expressions[i] ) );
            return list;
        }
        else if( perl.match( "m/^#{([^:]+:[^:]+,?)*}$/", object ) )
        {
            // Skips the leading "#{". Keys go through resolveLiteral only, so they cannot name
            // components, while values go through full resolve. An entry that does not split into
            // exactly two parts on ':' is dropped.
            String[] expressions = splitArgs( object.substring( 2, object.length( ) - 1 ), ',' );
            HashMap list = new HashMap( );
            for( int i = 0; i < expressions.length; ++i )
            {
                String[] keyValue = splitArgs( expressions[i], ':' );
                if( 2 == keyValue.length )
                {
                    Object key = resolveLiteral( keyValue[0].trim( ), components );
                    Object value = resolve( components, keyValue[1].trim( ) );
                    list.put( key, value );
                }
            }
            return list;
        }
        else if( perl.match( "m/^@[^@]*@[^@]*$/", object ) )
        {
            // The form is @ClassName@member, such as "@java.lang.Math@abs(5)", which loads
            // java.lang.Math and invokes abs with Integer 5.
            int pos = object.indexOf( '@', 1 );
            String className = object.substring( 1, pos );
            String memberName = object.substring( pos + 1 );

            try
            {
                return resolveMember( Class.forName( className ), memberName, components );
            }
            catch( Throwable e )
            {
                throw new IllegalArgumentException( e );
            }
        }
        throw new IllegalArgumentException( "There is no matching regex. target : " + object );
    }

    /**
     * Only quotes stop splitting; braces and parentheses do not. Tokens are trimmed and empty ones
     * are dropped, so "1, \"a,b\", 2" yields 1, "a,b" and 2.
     */
    private String[] splitArgs( String object, char delimiter )
    {
        int pos = 0;
        ArrayList args = new ArrayList( );
        while( pos < object.length( ) )
            pos = scanToken( pos, object, delimiter, args ) + 1;
        return ( String[] ) args.toArray( new String[args.size( )] );
    }

    private static int scanToken( int start, String line, char delimiter, List visitor )
    {
        int i, s;
        StringBuffer token = new StringBuffer( );
        boolean inStringLiteral = false;

        for( s = start, i = s; i < line.length( ); ++i )
        {
            char ch = line.charAt( i );
            if( false == inStringLiteral && delimiter == ch )
                break;

            token.append( ch );

            // Single and double quotes toggle one shared flag, so a quote of either kind opens or
            // closes literal mode.
            if( '"' == ch || '\'' == ch )
                inStringLiteral = !inStringLiteral;
        }

        String word = token.toString( ).trim( );
        if( word.length( ) > 0 )
            visitor.add( word );

        return i;
    }
}
