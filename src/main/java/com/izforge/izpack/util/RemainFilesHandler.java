package com.izforge.izpack.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists of paths kept in one install variable, joined by "::" (REMAIN_FILES, REMAIN_FOLDERS,
 * REUSED_DATA_FILES).
 */
public class RemainFilesHandler {

    public static final String SEPARATOR = "::";

    private RemainFilesHandler() {
    }

    /** Every file and folder below the folder, at any depth, the folder itself left out. */
    public static String getAlreayExistFiles(String folderPath) {
        ArrayList paths = new ArrayList();
        // Absolute paths, each folder before its contents. A missing or unreadable folder gives
        // "".
        addFiles(new File(folderPath), paths);
        return getPathsString(paths);
    }

    private static void addFiles(File folder, List paths) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            paths.add(files[i].getAbsolutePath());
            if (files[i].isDirectory()) {
                addFiles(files[i], paths);
            }
        }
    }

    /** Splits a list; empty entries are dropped. */
    public static ArrayList parseRemainPaths(String pathsString) {
        ArrayList paths = new ArrayList();
        if (pathsString == null) {
            return paths;
        }
        // split takes a regular expression. "::" has no special characters, so it matches
        // literally, and a path holding "::" would be split in two.
        String[] items = pathsString.split(SEPARATOR);
        for (int i = 0; i < items.length; i++) {
            // Blank entries are dropped, but the entries kept are not trimmed.
            if (items[i].trim().length() > 0) {
                paths.add(items[i]);
            }
        }
        return paths;
    }

    /**
     * The inverse of parseRemainPaths. An empty list gives "".
     */
    public static String getPathsString(List paths) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paths.size(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(paths.get(i));
        }
        return sb.toString();
    }

    /** Drops from the list the path and every entry below it. */
    public static String removePath(String pathsString, String path) {
        String base = new File(path).getAbsolutePath();
        ArrayList paths = parseRemainPaths(pathsString);
        ArrayList kept = new ArrayList();
        for (int i = 0; i < paths.size(); i++) {
            // Relative entries are resolved against the current directory.
            String p = new File((String) paths.get(i)).getAbsolutePath();
            // Case-insensitive. The separator lets "C:\a" remove "C:\a\b" but not "C:\ab".
            if (!(p.equalsIgnoreCase(base) || p.toLowerCase().startsWith(base.toLowerCase() + File.separator))) {
                kept.add(paths.get(i));
            }
        }
        return getPathsString(kept);
    }
}
