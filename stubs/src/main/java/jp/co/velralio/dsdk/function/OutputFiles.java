/*
 * Stand-in for the device SDK's scan output destination: a folder and a file-name prefix. The
 * scanner stand-in writes page files named prefix + page number (4 digits, from 0001) + the
 * extension of the flavour asked (.tiff, .jpeg, .pdf).
 */
package jp.co.velralio.dsdk.function;

import java.io.File;
import java.io.Serializable;

public class OutputFiles implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String directory;
    private final String prefix;

    public OutputFiles(String directory, String prefix) {
        this.directory = directory;
        this.prefix = prefix == null ? "" : prefix;
    }

    public String getDirectory() {
        return directory;
    }

    public String getPrefix() {
        return prefix;
    }

    /** The file of the given page (1-based) with the given extension (".tiff"). */
    public File getPageFile(int page, String extension) {
        String n = Integer.toString(page);
        while (n.length() < 4) {
            n = "0" + n;
        }
        return new File(directory, prefix + n + extension);
    }
}
