/*
 * Drives appcmd.exe with argument arrays and reads its output to find, create and delete sites,
 * virtual directories, ISAPI filters and ISAPI/CGI restriction entries. Every public operation
 * goes through run, which records the exit code and output in the instance and returns the output
 * lines or null. Callers chain steps with && so a later command runs only after the earlier ones
 * succeeded. Sites are addressed by id or port, and siteName or findWebSite turn these into the
 * name the tool needs.
 */
package com.izforge.izpack.util.webserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.izforge.izpack.util.CommandRunner;
import com.izforge.izpack.util.LogHander;

/**
 * Sets up IIS (web site, virtual directories, ISAPI filter, ISAPI/CGI restriction) through IIS's
 * command-line tool %windir%\system32\inetsrv\appcmd.exe. Each call answers false (or null) on
 * failure and keeps the tool's exit code and output for getLastError()/getLastErrorMessage().
 * Where there is no IIS (no appcmd.exe), every call fails.
 */
public class IISUtil {

    /** Bits of an IIS access mode: read, write, execute, source, script. */
    private static final int[] ACCESS_BITS = {1, 2, 4, 16, 512};
    /**
     * Read by index together with ACCESS_BITS: the name at i belongs to the bit at i.
     */
    private static final String[] ACCESS_NAMES = {"Read", "Write", "Execute", "Source", "Script"};

    private static IISUtil instance;

    /**
     * 0 after a successful run, the tool's exit code after a failing one, -1 when it could not be
     * run.
     */
    private int lastError;
    private String lastErrorMessage = "";

    private IISUtil() {
    }

    /** The shared instance, for the settings of one install. */
    public static synchronized IISUtil getInstance() {
        if (instance == null) {
            instance = new IISUtil();
        }
        return instance;
    }

    /** A new instance, for a check that must not touch the shared last error. */
    public static IISUtil getInstance2() {
        // Not cached, so its runs leave the shared instance's error fields untouched.
        return new IISUtil();
    }

    public int getLastError() {
        return lastError;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public boolean isIISExist() {
        return appcmd().isFile();
    }

    /** {id, name} of the site bound to the port, or null. */
    public String[] findWebSite(String port) {
        String[] lines = run(new String[] {"list", "site"});
        if (lines == null) {
            return null;
        }
        // SITE "Default Web Site" (id:1,bindings:http/*:80:,state:Started)
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int q1 = line.indexOf('"');
            int q2 = line.indexOf('"', q1 + 1);
            int id = line.indexOf("(id:");
            if (q1 < 0 || q2 < 0 || id < 0 || line.indexOf(":" + port + ":") < 0) {
                continue;
            }
            // For the sample line this gives {"1", "Default Web Site"}: the id runs from after
            // (id: to the next comma.
            return new String[] {line.substring(id + 4, line.indexOf(',', id)), line.substring(q1 + 1, q2)};
        }
        return null;
    }

    /** Creates a site on the port and answers its id, or null. */
    public String createWebSite(String name, String port, String homeDir, int accessMode) {
        // Adds the site, sets its handler access policy, then looks the site up again by port to
        // learn its id.
        if (run(new String[] {"add", "site", "/name:" + name, "/bindings:http/*:" + port + ":",
                "/physicalPath:" + homeDir}) == null) {
            return null;
        }
        if (run(new String[] {"set", "config", name, "/section:handlers", "/accessPolicy:" + accessPolicy(accessMode),
                "/commit:apphost"}) == null) {
            return null;
        }
        String[] info = findWebSite(port);
        return info == null ? null : info[0];
    }

    public boolean deleteWebSite(String port) {
        String[] info = findWebSite(port);
        return info != null && run(new String[] {"delete", "site", info[1]}) != null;
    }

    public boolean setVirtualDirectoryEx(String websiteId, String virtualDirName, String realDirPath, int accessMode) {
        String site = siteName(websiteId);
        // The virtual directory's config path is site name, slash, directory name, as in Default
        // Web Site/app.
        return site != null
                && run(new String[] {"add", "vdir", "/app.name:" + site + "/", "/path:/" + virtualDirName,
                        "/physicalPath:" + realDirPath}) != null
                && run(new String[] {"set", "config", site + "/" + virtualDirName, "/section:handlers",
                        "/accessPolicy:" + accessPolicy(accessMode), "/commit:apphost"}) != null;
    }

    public boolean deleteVirtualDirectoryEx(String websiteId, String virtualDirName) {
        String site = siteName(websiteId);
        return site != null && run(new String[] {"delete", "vdir", site + "/" + virtualDirName}) != null;
    }

    public boolean addISAPIFilter(String websiteId, String filterName, String dllPath) {
        String site = siteName(websiteId);
        // /+[...] adds an element to the filter collection and /-[...] below removes one by name.
        return site != null && run(new String[] {"set", "config", site, "/section:isapiFilters",
                "/+[name='" + filterName + "',path='" + dllPath + "']", "/commit:apphost"}) != null;
    }

    public boolean deleteISAPIFilter(String websiteId, String filterName) {
        String site = siteName(websiteId);
        return site != null && run(new String[] {"set", "config", site, "/section:isapiFilters",
                "/-[name='" + filterName + "']", "/commit:apphost"}) != null;
    }

    public boolean setExtRestriction(String dllPath, boolean allowed, String description) {
        return run(new String[] {"set", "config", "/section:isapiCgiRestriction",
                "/+[path='" + dllPath + "',allowed='" + allowed + "',description='" + description + "']"}) != null;
    }

    /** Removes every ISAPI/CGI restriction entry with the description. */
    public boolean deleteExtRestriction(String description) {
        String[] lines = run(new String[] {"list", "config", "/section:isapiCgiRestriction"});
        if (lines == null) {
            return false;
        }
        boolean ok = true;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int p = line.indexOf("path=\"");
            // Only lines that carry both a path and exactly this description are removed.
            if (p < 0 || line.indexOf("description=\"" + description + "\"") < 0) {
                continue;
            }
            String path = line.substring(p + 6, line.indexOf('"', p + 6));
            // &= keeps removing the other entries after a failure; the result is false if any
            // removal failed and true when nothing matched.
            ok &= run(new String[] {"set", "config", "/section:isapiCgiRestriction", "/-[path='" + path + "']"}) != null;
        }
        return ok;
    }

    private String siteName(String websiteId) {
        String[] lines = run(new String[] {"list", "site", "/id:" + websiteId});
        if (lines == null || lines.length == 0) {
            return null;
        }
        int q1 = lines[0].indexOf('"');
        return q1 < 0 ? null : lines[0].substring(q1 + 1, lines[0].indexOf('"', q1 + 1));
    }

    private static String accessPolicy(int accessMode) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ACCESS_BITS.length; i++) {
            if ((accessMode & ACCESS_BITS[i]) != 0) {
                // Example: mode 513 is 1 + 512 and gives Read,Script; bits outside the five, such
                // as 8, are ignored, and mode 0 gives None.
                sb.append(sb.length() == 0 ? "" : ",").append(ACCESS_NAMES[i]);
            }
        }
        return sb.length() == 0 ? "None" : sb.toString();
    }

    private static File appcmd() {
        return new File(System.getenv("windir") + "\\system32\\inetsrv\\appcmd.exe");
    }

    /** Runs appcmd; its output lines, or null when it fails (exit code kept as last error). */
    private synchronized String[] run(String[] args) {
        // Synchronized so a shared instance's error fields match the run that set them; each
        // argument is its own array element, so a site name with spaces stays one argument.
        String[] command = new String[args.length + 1];
        command[0] = appcmd().getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        try {
            List lines = new ArrayList();
            // CommandRunner.run closes the tool's input, drains its error stream and collects
            // standard output before waiting for the exit code.
            lastError = CommandRunner.run(Runtime.getRuntime().exec(command), lines);
            lastErrorMessage = lines.toString();
            if (lastError != 0) {
                LogHander.getLogger().println("appcmd " + java.util.Arrays.asList(args) + " failed: " + lastError + " " + lines);
                return null;
            }
            return (String[]) lines.toArray(new String[lines.size()]);
        } catch (Exception e) {
            // -1 marks a tool that could not be started or a wait that was interrupted.
            lastError = -1;
            lastErrorMessage = String.valueOf(e.getMessage());
            LogHander.getLogger().println("appcmd cannot run: " + e.getMessage());
            return null;
        }
    }
}
