/*
 * Stand-in for the old device runtime's copy of the JNDI API under com.sun.naming (its bridge to javax.naming: wrapping of javax names, attributes, results, enumerations and exceptions); it
 * hands on to javax.naming (JDK module java.naming).
 */
package com.sun.naming;

import com.sun.naming.directory.Attribute;
import com.sun.naming.directory.Attributes;
import com.sun.naming.directory.BasicAttribute;
import com.sun.naming.directory.BasicAttributes;
import com.sun.naming.directory.SearchResult;

public final class JavaxNaming {

    private JavaxNaming() {
    }

    /** The com.sun.naming exception of the same simple name (else NamingException). */
    public static NamingException wrap(javax.naming.NamingException e) {
        NamingException n = null;
        String simple = e.getClass().getSimpleName();
        String[] packages = {"com.sun.naming.", "com.sun.naming.directory."};
        for (int i = 0; i < packages.length && n == null; i++) {
            try {
                Class c = Class.forName(packages[i] + simple);
                if (NamingException.class.isAssignableFrom(c)) {
                    n = (NamingException) c.getConstructor(String.class).newInstance(e.getExplanation());
                }
            } catch (Exception ignore) {
            }
        }
        if (n == null) {
            n = new NamingException(e.getExplanation());
        }
        n.setRootCause(e.getRootCause() != null ? e.getRootCause() : e);
        n.setResolvedObj(e.getResolvedObj());
        return n;
    }

    public static Name wrap(final javax.naming.Name name) {
        return name == null ? null : new NameAdapter(name);
    }

    public static javax.naming.Name unwrap(Name name) throws NamingException {
        if (name == null) {
            return null;
        }
        if (name instanceof NameAdapter) {
            return ((NameAdapter) name).name;
        }
        try {
            return new javax.naming.CompositeName(name.toString());
        } catch (javax.naming.InvalidNameException e) {
            throw wrap(e);
        }
    }

    public static Attribute wrap(javax.naming.directory.Attribute a) {
        return a == null ? null : new BasicAttribute(a);
    }

    public static javax.naming.directory.Attribute unwrap(Attribute a) {
        return a == null ? null : ((BasicAttribute) a).javax();
    }

    public static Attributes wrap(javax.naming.directory.Attributes a) {
        return a == null ? null : new BasicAttributes(a);
    }

    /** A javax enumeration whose elements are turned into com.sun.naming types. */
    public static NamingEnumeration wrap(final javax.naming.NamingEnumeration en) {
        return new NamingEnumeration() {
            public Object next() throws NamingException {
                try {
                    return convert(en.next());
                } catch (javax.naming.NamingException e) {
                    throw wrap(e);
                }
            }

            public boolean hasMore() throws NamingException {
                try {
                    return en.hasMore();
                } catch (javax.naming.NamingException e) {
                    throw wrap(e);
                }
            }

            public void close() throws NamingException {
                try {
                    en.close();
                } catch (javax.naming.NamingException e) {
                    throw wrap(e);
                }
            }

            public boolean hasMoreElements() {
                return en.hasMoreElements();
            }

            public Object nextElement() {
                return convert(en.nextElement());
            }
        };
    }

    static Object convert(Object o) {
        if (o instanceof javax.naming.directory.SearchResult) {
            return new SearchResult((javax.naming.directory.SearchResult) o);
        }
        if (o instanceof javax.naming.directory.Attribute) {
            return wrap((javax.naming.directory.Attribute) o);
        }
        return o;
    }

    private static final class NameAdapter implements Name {

        private static final long serialVersionUID = 1L;

        final javax.naming.Name name;

        NameAdapter(javax.naming.Name name) {
            this.name = name;
        }

        public Object clone() {
            return new NameAdapter((javax.naming.Name) name.clone());
        }

        public int size() {
            return name.size();
        }

        public String get(int posn) {
            return name.get(posn);
        }

        public Name getSuffix(int posn) {
            return new NameAdapter(name.getSuffix(posn));
        }

        public boolean startsWith(Name n) {
            try {
                return name.startsWith(unwrap(n));
            } catch (NamingException e) {
                return false;
            }
        }

        public Name addAll(Name suffix) throws InvalidNameException {
            try {
                name.addAll(unwrap(suffix));
                return this;
            } catch (javax.naming.InvalidNameException e) {
                throw new InvalidNameException(e.getExplanation());
            } catch (NamingException e) {
                throw new InvalidNameException(e.getExplanation());
            }
        }

        public int compareTo(Object o) {
            // Here a non-adapter argument compares as -1. javax.naming.CompositeName.compareTo
            // instead throws ClassCastException when the argument is not a CompositeName.
            return o instanceof NameAdapter ? name.compareTo(((NameAdapter) o).name) : -1;
        }

        public boolean equals(Object o) {
            return o instanceof NameAdapter && name.equals(((NameAdapter) o).name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name.toString();
        }
    }
}
