/*
 * Stand-in for the device SDK's scan document flavours (javax.print DocFlavor pattern). Each
 * OUTPUT_FILES flavour names the extension the scanner stand-in gives the page files it writes;
 * ACS (auto colour select) keeps each original's own kind (".jpeg" for JPEG originals, else
 * ".tiff").
 */
package jp.co.velralio.dsdk.function.scan;

import java.io.Serializable;

public class ScanDocFlavor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String extension;

    protected ScanDocFlavor(String name, String extension) {
        this.name = name;
        this.extension = extension;
    }

    /** The flavour's name: TIFF, JPEG, PDF, PDF_A, HCPDF or ACS. */
    public String getName() {
        return name;
    }

    /** Extension of the page files, or null when it follows each original (ACS). */
    public String getExtension() {
        return extension;
    }

    public boolean equals(Object o) {
        return o instanceof ScanDocFlavor && o.getClass() == getClass() && ((ScanDocFlavor) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }

    /** Flavours whose output is a set of files in a folder. */
    public static class OUTPUT_FILES extends ScanDocFlavor {

        private static final long serialVersionUID = 1L;

        public static final OUTPUT_FILES TIFF = new OUTPUT_FILES("TIFF", ".tiff");
        public static final OUTPUT_FILES JPEG = new OUTPUT_FILES("JPEG", ".jpeg");
        public static final OUTPUT_FILES PDF = new OUTPUT_FILES("PDF", ".pdf");
        public static final OUTPUT_FILES PDF_A = new OUTPUT_FILES("PDF_A", ".pdf");
        public static final OUTPUT_FILES HCPDF = new OUTPUT_FILES("HCPDF", ".pdf");
        public static final OUTPUT_FILES ACS = new OUTPUT_FILES("ACS", null);

        public OUTPUT_FILES(String name, String extension) {
            super(name, extension);
        }
    }
}
