/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (initial directory context, handing on to javax.naming.directory.InitialDirContext (or any javax DirContext)); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming.directory;

import com.sun.naming.JavaxNaming;
import com.sun.naming.Name;
import com.sun.naming.NameParser;
import com.sun.naming.NamingEnumeration;
import com.sun.naming.NamingException;

public class InitialDirContext implements DirContext {

    protected javax.naming.directory.DirContext ctx;

    /**
     * Unlike javax.naming.directory.InitialDirContext, which builds its context from an
     * environment table, this stub has no public constructor and only wraps a context it is
     * handed; wrap turns a null context into null.
     */
    protected InitialDirContext(javax.naming.directory.DirContext ctx) {
        this.ctx = ctx;
    }

    static DirContext wrap(javax.naming.directory.DirContext ctx) {
        return ctx == null ? null : new InitialDirContext(ctx);
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        try {
            return JavaxNaming.wrap(ctx.composeName(JavaxNaming.unwrap(name), JavaxNaming.unwrap(prefix)));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public NameParser getNameParser(Name name) throws NamingException {
        try {
            return parser(ctx.getNameParser(JavaxNaming.unwrap(name)));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public NameParser getNameParser(String name) throws NamingException {
        try {
            return parser(ctx.getNameParser(name));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    private static NameParser parser(final javax.naming.NameParser p) {
        return new NameParser() {
            public Name parse(String name) throws NamingException {
                try {
                    return JavaxNaming.wrap(p.parse(name));
                } catch (javax.naming.NamingException e) {
                    throw JavaxNaming.wrap(e);
                }
            }
        };
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        try {
            return ctx.addToEnvironment(propName, propVal);
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public String getNameInNamespace() throws NamingException {
        try {
            return ctx.getNameInNamespace();
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public void close() throws NamingException {
        try {
            ctx.close();
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public Attributes getAttributes(Name name) throws NamingException {
        return getAttributes(name, null);
    }

    public Attributes getAttributes(String name) throws NamingException {
        return getAttributes(name, null);
    }

    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
        try {
            return JavaxNaming.wrap(ctx.getAttributes(JavaxNaming.unwrap(name), attrIds));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
        try {
            return JavaxNaming.wrap(ctx.getAttributes(name, attrIds));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public NamingEnumeration<SearchResult> search(Name name, String filter, SearchControls cons) throws NamingException {
        try {
            return JavaxNaming.wrap(ctx.search(JavaxNaming.unwrap(name), filter, cons == null ? null : cons.javax()));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }

    public NamingEnumeration<SearchResult> search(String name, String filter, SearchControls cons) throws NamingException {
        try {
            return JavaxNaming.wrap(ctx.search(name, filter, cons == null ? null : cons.javax()));
        } catch (javax.naming.NamingException e) {
            throw JavaxNaming.wrap(e);
        }
    }
}
