package com.izforge.izpack.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Facts about the operating system the installer runs on.
 */
public class OSInfo {

    private static OSInfo instance;

    private String osType;

    private OSInfo() {
    }

    public static synchronized OSInfo getInstance() {
        if (instance == null) {
            instance = new OSInfo();
        }
        return instance;
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    /**
     * The full OS name, such as "Microsoft Windows Server 2008 R2 Standard" (the WMI caption) on
     * Windows; elsewhere the os.name property.
     */
    public synchronized String getOSType() {
        if (osType == null) {
            // os.name is set before the query, so the command runs at most once, even when it
            // fails.
            osType = System.getProperty("os.name");
            if (isWindows()) {
                try {
                    String[] lines = CommandRunner.runCommand("wmic os get Caption").split("\n");
                    for (int i = 1; i < lines.length; i++) {
                        if (lines[i].trim().length() > 0) {
                            osType = lines[i].trim();
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogHander.getLogger().println(e);
                }
            }
        }
        return osType;
    }

    /** File system name of a drive, such as "NTFS"; null when it cannot be read. */
    public String getDriveFileSystem(String drive) {
        try {
            // A drive that does not exist throws an IOException and gives null.
            return Files.getFileStore(Paths.get(drive)).type();
        } catch (IOException e) {
            LogHander.getLogger().println(e);
            return null;
        }
    }

    /**
     * True for an administrator: on Windows "net session" succeeds only in an elevated
     * administrator's session; elsewhere the user must be root.
     */
    public boolean isAdministrator() {
        if (!isWindows()) {
            // Only the user name is compared.
            return "root".equals(System.getProperty("user.name"));
        }
        try {
            // Any failure, including a nonzero exit, counts as not an administrator.
            CommandRunner.runCommand("net session");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The folder of a special path type of installConditions.xml, named as its environment
     * variable (such as "windir", "ProgramFiles"); "" when there is none.
     */
    public String getSpeicialPath(String type) {
        // On Windows the variable name is matched regardless of case.
        String path = System.getenv(type);
        return path == null ? "" : path;
    }
}
