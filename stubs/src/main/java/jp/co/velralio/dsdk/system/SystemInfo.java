/*
 * Stand-in for the scanner's device SDK (jp.co.velralio.dsdk.system.SystemInfo): not the device's code.
 * A plain replacement with only the members the project calls, so that it runs on a PC.
 */
package jp.co.velralio.dsdk.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Device information of a PC-like device: properties are system properties (dsdk.*), free space
 * and free inodes come from the file system that holds the path (its nearest existing folder).
 */
public class SystemInfo {

    /** The device information an application sees; a PC has one set for all. */
    public static SystemInfo getInstance(String productId) {
        return new SystemInfo();
    }

    public String getProperty(String key) {
        return System.getProperty(key);
    }

    /** Free space in bytes. */
    public long getFreeSpace(String path) throws IOException {
        File dir = existing(path);
        return dir.getUsableSpace();
    }

    /** Free inodes, as df reports them. */
    public long getFreeINode(String path) throws IOException {
        File dir = existing(path);
        Process p = new ProcessBuilder(new String[] {"df", "-Pi", dir.getAbsolutePath()})
                .redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        try {
            in.readLine();
            String line = in.readLine();
            if (line == null) {
                throw new IOException("df gave no answer for " + dir);
            }
            StringTokenizer st = new StringTokenizer(line);
            st.nextToken();
            st.nextToken();
            st.nextToken();
            return Long.parseLong(st.nextToken());
        } catch (RuntimeException e) {
            throw new IOException("cannot read free inodes of " + dir + ": " + e);
        } finally {
            in.close();
            p.destroy();
        }
    }

    private static File existing(String path) throws IOException {
        if (path == null) {
            throw new IOException("path is null");
        }
        File f = new File(path).getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        if (f == null) {
            throw new IOException("no such path: " + path);
        }
        return f;
    }
}
