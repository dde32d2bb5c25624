/*
 * Stand-in for java.util.jar.Pack200, which JDK 14 removed. Only IzPack 4.3.5's installer compiler
 * uses it (build-installer.sh puts it into java.base with --patch-module): the compiler always
 * creates a packer and sets its properties, and packs a jar with it only for packs marked for
 * pack200 compression, which install.xml does not ask for. Here pack() refuses.
 */
package java.util.jar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Cannot be instantiated or subclassed outside this class; packers come only from newPacker().
 */
public abstract class Pack200 {

    private Pack200() {
    }

    public static Packer newPacker() {
        return new Packer() {
            // Each packer gets its own map. Values set in it have no effect, because pack always
            // throws.
            private final SortedMap<String, String> props = new TreeMap<String, String>();

            public SortedMap<String, String> properties() {
                return props;
            }

            // Callers see an ordinary IOException, so they can handle it like any failed pack.
            public void pack(JarFile in, OutputStream out) throws IOException {
                throw new IOException("pack200 compression is not available on this JDK");
            }
        };
    }

    public interface Packer {
        SortedMap<String, String> properties();

        void pack(JarFile in, OutputStream out) throws IOException;
    }
}
