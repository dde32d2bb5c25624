/*
 * Null-safe helpers for equals and hashCode.
 */
package jp.co.velralio.dsdk.net.webdav.xml;

final class ObjectUtil
{
    static int combine( final int result, final Object obj )
    {
        // Example: combine(1, null) is 31 * 1 + 0 = 31; chaining calls yields the usual 31-based
        // hash.
        return 31 * result + ( obj == null ? 0 : obj.hashCode() );
    }


    static boolean equal( final Object first, final Object second )
    {
        if ( first == second )
        {
            return true;
        }

        if ( first == null )
        {
            return false;
        }

        return first.equals( second );
    }
}
