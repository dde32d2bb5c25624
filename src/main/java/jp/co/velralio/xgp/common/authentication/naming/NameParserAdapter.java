/*
 * Adapts a com.sun.naming NameParser to this package's NameParser: parse hands the text to the
 * delegate, wraps the parsed name in NameWrapper2 and rethrows naming failures as
 * SunNamingException.
 */
package jp.co.velralio.xgp.common.authentication.naming;

final class NameParserAdapter implements NameParser {

    private final com.sun.naming.NameParser delegate;
    
    NameParserAdapter(com.sun.naming.NameParser parser) {
        if ( parser == null ) {
            throw new NullPointerException("parser is null.");
        }
        
        delegate = parser;
    }

    public final Name parse(String name) throws NamingException {
        try {
            return new NameWrapper2(delegate.parse(name));
        }
        catch ( com.sun.naming.NamingException ex ) {
            throw new SunNamingException(ex);
        }
    }
    
}
