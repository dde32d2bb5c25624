/*
 * Bridges Java to a native library that lists, searches, creates and deletes folders, and copies,
 * checks and deletes files on a remote Windows path, using the supplied credentials. Each public
 * method normalizes its path arguments, calls the matching native method, and passes the result
 * through checkError, which turns an ERROR-prefixed result into a ToFolderJNIException. Successful
 * results are then returned as strings, Folder lists or booleans. The public methods are
 * synchronized on the class, so only one native call runs at a time.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofoldernative;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.ToFolder;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;

public class ToFolderJNI {
    static {
    		// Loading is skipped when native support is off; the native methods then stay
    		// unlinked, and calling them throws UnsatisfiedLinkError.
    		if(ToFolder.isNativeSupported()) {
        Throwable ex1 = null;
        Throwable ex2 = null;
        // The x86 library is tried first and x64 only if that fails. The outcome is logged either
        // way, and a double failure is logged rather than thrown.
        try {
            System.loadLibrary("ToFolderJNI_x86");
        } catch (Throwable t) {
            ex1 = t;
            try {
                System.loadLibrary("ToFolderJNI_x64");
            } catch (Throwable t2) {
                ex2 = t2;
            }
        }

        if ((null != ex1) && (null != ex2)) {
            FileSystemLog.writeErrorLog(0, "ToFolder.java", "initialize",
                    "ToFolderJNI load failed ex1=" + ex1.toString() + ", ex2=" + ex2.toString(), "");
        } else if (null != ex1) {
            FileSystemLog.writeInfoLog(0, "ToFolder.java", "initialize",
                    "ToFolderJNI_x64 loaded", "");
        } else {
            FileSystemLog.writeInfoLog(0, "ToFolder.java", "initialize",
                    "ToFolderJNI_x86 loaded", "");
        }
    		}
    }

    /**
     * Immutable entry built from one native listing or search result, with the parent path and the
     * name split at the last backslash.
     */
    public static class Folder {
        private String path;
        private String parentPath;
        private String name;
        private boolean hidden;

        Folder(String path, boolean hidden) {
            this.path = path;
            int pos = path.lastIndexOf("\\");

            // a separator within the first three characters belongs to a root such as 'C:\'
            if ((pos > 2) && (pos < path.length())) {
                // For \\srv\share\dir the last separator is at index 11, giving parentPath
                // \\srv\share\ with its trailing backslash and name dir. For C:\ the index is 2,
                // so parentPath is null and the name is the whole path; a path with no backslash
                // takes the same branch.
                parentPath = path.substring(0, pos + 1);
                name = path.substring(pos + 1, path.length());
            } else {
                parentPath = null;
                name = path;
            }

            this.hidden = hidden;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        public String getParentPath() {
            return parentPath;
        }

        public boolean isHidden() {
            return hidden;
        }

        public String toString() {
            return "Folder [path=" + path + ", parentPath=" + parentPath + ", name=" + name + ", hidden=" + hidden
                    + "]";
        }

    }

    /**
     * Returns a raw List of Folder objects; an empty native array yields an empty list.
     */
    public synchronized static List listFolders(String username, String password, String remotePath)
            throws ToFolderJNIException {
    		remotePath = normalize(remotePath);

    		String[] rets = checkError(nativeListFolders(username, password, remotePath));
    		return asListOfFolders(rets);
    }

    public synchronized static List searchFolders(String username, String password, String remotePath, String keyword)
            throws ToFolderJNIException {
    		remotePath = normalize(remotePath);

        String[] rets = checkError(nativeSearchFolders(username, password, remotePath, keyword));
        return asListOfFolders(rets);
    }

    public synchronized static String createFolder(String username, String password, String remotePath,
            String directory, int suffix) throws ToFolderJNIException {
    		remotePath = normalize(remotePath);

    		return checkError(nativeCreateFolder(username, password, remotePath, directory, suffix));
    }

    public synchronized static boolean deleteFolder(String username, String password, String remotePath)
            throws ToFolderJNIException {
    		remotePath = normalize(remotePath);

    		String ret = checkError(nativeDeleteFolder(username, password, remotePath));
    		return asBoolean(ret);
    }

    public synchronized static boolean canWriteFile(String username, String password, String remotePath)
            throws ToFolderJNIException {
    		remotePath = normalize(remotePath);

    		String ret = checkError(nativeCanWriteFile(username, password, remotePath));
    		return asBoolean(ret);
    }

    /**
     * Only filepath and remoteDirectory are normalized; filename and fileExist are forwarded
     * unchanged.
     */
    public synchronized static String copyFile(String username, String password, String filepath,
            String remoteDirectory, String filename, int fileExist) throws ToFolderJNIException {
    		filepath = normalize(filepath);
    		remoteDirectory = normalize(remoteDirectory);

    		return checkError(nativeCopyFile(username, password, filepath, remoteDirectory, filename, fileExist));
    }

    public synchronized static boolean deleteFile(String username, String password, String remotePath)
            throws ToFolderJNIException {
    		remotePath = normalize(remotePath);

    		String ret = checkError(nativeDeleteFile(username, password, remotePath));
    		return asBoolean(ret);
    }

    private static String normalize(String path) {
    		if(path.startsWith("smb:")) {
    			path = path.substring(4);
    		}
    		
    		// In a regex replacement string a backslash must itself be escaped, so the four
    		// backslashes in source yield one per slash.
    		String replaced = path.replaceAll("/", "\\\\");
    		while(replaced.endsWith("\\"))
    			replaced = replaced.substring(0, replaced.length()-1);
    		
    		return replaced;
    }
    
    private static List asListOfFolders(String[] rets) {
        List list = new ArrayList();

        if (null != rets) {
            // Steps two at a time: even slots hold paths, and odd slots hold hidden flags read
            // case-insensitively, with any text other than true meaning false. An odd-length array
            // throws ArrayIndexOutOfBoundsException on its last pair.
            for (int i = 0; i < rets.length; i += 2) {
                list.add(new ToFolderJNI.Folder(rets[i], Boolean.valueOf(rets[i + 1]).booleanValue()));
            }
        }
        return list;
    }

    private static boolean asBoolean(String ret) {
        // Case-insensitive, so TRUE and True both count; a null ret throws NullPointerException.
        return ret.equalsIgnoreCase("true");
    }

    /**
     * Only element 0 is checked for the ERROR marker, so the native side must report failure
     * there; an empty array passes through.
     */
    private static String[] checkError(String[] ret) throws ToFolderJNIException {
        if (null == ret) {
            throw new NullPointerException();
        }
        if (0 < ret.length) {
            String code = ret[0];
            checkError(code);
        }
        return ret;
    }

    private static String checkError(String ret) throws ToFolderJNIException {
        if (null == ret) {
            throw new NullPointerException();
        }
        // Expects ERROR:code:subCode with an optional message and inner name. For example,
        // ERROR:1:53:msg:Name gives code 1 and sub-code 53, which the exception mapper reports as
        // a bad network path. StringTokenizer splits on every colon and skips empty fields, so a
        // message that contains a colon shifts its remainder into inner.
        if (ret.startsWith("ERROR")) {
            StringTokenizer st = new StringTokenizer(ret, ":");
            st.nextToken();
            // A missing or non-numeric code or sub-code is not caught here and propagates as a
            // runtime exception instead of a ToFolderJNIException.
            int code = Integer.parseInt(st.nextToken());
            int subCode = Integer.parseInt(st.nextToken());

            String msg = null;
            String inner = null;

            // The message and inner name are optional: a missing token throws inside this block
            // and leaves the remaining field null.
            try {
                msg = st.nextToken();
                inner = st.nextToken();
            } catch (RuntimeException rte) {
            }

            throw new ToFolderJNIException(code, subCode, msg, inner);
        }
        return ret;
    }

    private static native String[] nativeListFolders(String username, String password, String remotePath);

    private static native String[] nativeSearchFolders(String username, String password, String remotePath,
            String keyword);

    private static native String nativeCreateFolder(String username, String password, String remotePath,
            String directory, int suffix);

    private static native String nativeDeleteFolder(String username, String password, String remotePath);

    private static native String nativeCanWriteFile(String username, String password, String remotePath);

    private static native String nativeCopyFile(String username, String password, String filepath,
            String remoteDirectory, String filename, int fileExist);

    private static native String nativeDeleteFile(String username, String password, String remotePath);
}
