/*
 * Stand-in for the device SDK's stored received fax document. Off the device, a document is a
 * sub-folder of the fax storage folder (see FaxStorageManager): its files, by name, are the pages
 * (TIFF); its date is the folder's time; an optional document.properties in it gives
 * fileNumber, line (1-3 G3, 4 G4, 5 internet, 6 IP; default 1), tsi, fcode and subject.
 */
package jp.co.velralio.dsdk.function.fax;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class FaxStorage {

    static final String PROPERTIES = "document.properties";

    private final File folder;
    private final Properties props = new Properties();
    private final Date date;

    FaxStorage(File folder) {
        this.folder = folder;
        this.date = new Date(folder.lastModified());
        File p = new File(folder, PROPERTIES);
        if (p.isFile()) {
            try {
                InputStream in = new FileInputStream(p);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    File getFolder() {
        return folder;
    }

    /** The page files, by name. */
    List<File> getPageFiles() {
        List<File> pages = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile() && !PROPERTIES.equals(files[i].getName())) {
                    pages.add(files[i]);
                }
            }
        }
        return pages;
    }

    public short getPage() {
        return (short) getPageFiles().size();
    }

    public Date getDate() {
        return date;
    }

    public short getFileNumber() {
        String n = props.getProperty("fileNumber");
        if (n == null) {
            n = folder.getName().replaceAll("\\D", "");
        }
        try {
            return n.length() == 0 ? 0 : Short.parseShort(n.length() > 4 ? n.substring(n.length() - 4) : n);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getLine() {
        return Integer.parseInt(props.getProperty("line", "1").trim());
    }

    /** The sender's id (TSI) as ASCII bytes. */
    public byte[] getTsi() {
        return props.getProperty("tsi", "").getBytes(StandardCharsets.US_ASCII);
    }

    /** Character code of the TSI: 0 (ASCII). */
    public short getTsiCharCode() {
        return 0;
    }

    public RxAdditionalInfo getRxAdditionalInfo() {
        if (props.getProperty("fcode") != null) {
            return new RxFCode(props.getProperty("fcode"));
        }
        if (props.getProperty("subject") != null) {
            return new RxSubject(props.getProperty("subject").getBytes(StandardCharsets.US_ASCII), (short) 0);
        }
        return null;
    }

    public boolean equals(Object o) {
        return o instanceof FaxStorage && ((FaxStorage) o).folder.equals(folder);
    }

    public int hashCode() {
        return folder.hashCode();
    }

    public String toString() {
        return folder.getName();
    }
}
