/*
 * Stand-in for the NQ SMB2/3 client library (a folder listing); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.client;

import java.util.Iterator;
import java.util.List;

import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;

import com.visuality.nq.common.NqException;

public class Directory {

    /** One entry: its name and attributes (Windows FILE_ATTRIBUTE_* bits). */
    public static class Entry {
        public String name;
        public File.Info info;

        Entry(String name, int attributes) {
            this.name = name;
            this.info = new File.Info(attributes);
        }
    }

    private final Iterator<FileIdBothDirectoryInformation> entries;

    public Directory(Mount mount, String folder) throws NqException {
        try {
            List<FileIdBothDirectoryInformation> list = mount.getShare().list(mount.path(folder));
            this.entries = list.iterator();
        } catch (Exception e) {
            throw Client.toNq(e);
        }
    }

    /** The next entry ("." and ".." are left out), or null after the last. */
    public Entry next() throws NqException {
        while (entries.hasNext()) {
            FileIdBothDirectoryInformation i = entries.next();
            String n = i.getFileName();
            if (!".".equals(n) && !"..".equals(n)) {
                return new Entry(n, (int) i.getFileAttributes());
            }
        }
        return null;
    }

    /** Ends the listing; the entries were read whole when it was opened, so nothing is held. */
    public void close() {
    }
}
