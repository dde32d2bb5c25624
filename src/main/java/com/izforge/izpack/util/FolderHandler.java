package com.izforge.izpack.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File and folder helpers of the installer. Copying and removing hand on to the server's
 * datastore FolderHandler; the rest works on the paths the panels hold as strings.
 */
public class FolderHandler {

    private FolderHandler() {
    }

    /** True when child is parent itself or lies inside it (compared as canonical paths). */
    public static boolean isParentFolder(String parent, String child) throws IOException {
        return isParentFolder(new File(parent), new File(child));
    }

    public static boolean isParentFolder(File parent, File child) throws IOException {
        String parentStr = parent.getCanonicalPath() + File.separator;
        String childStr = child.getCanonicalPath() + File.separator;
        return childStr.startsWith(parentStr);
    }

    public static boolean removeFolder(String folderPath) {
        return jp.co.velralio.xgp.common.datastore.util.FolderHandler.removeFolder(folderPath);
    }

    public static void copyFileToFile(String srcFilePath, String destFilePath) {
        jp.co.velralio.xgp.common.datastore.util.FolderHandler.copyFileToFile(srcFilePath, destFilePath);
    }

    public static void copyFileToFile(String srcFilePath, String destFilePath, boolean move, boolean overwrite) {
        jp.co.velralio.xgp.common.datastore.util.FolderHandler.copyFileToFile(srcFilePath, destFilePath, move, overwrite);
    }

    /** Number of files below the folder, at any depth; 0 when it is no folder. */
    public static int getTotalFilesNum(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        int sum = 0;
        for (int i = 0; i < files.length; i++) {
            sum += files[i].isDirectory() ? getTotalFilesNum(files[i]) : 1;
        }
        return sum;
    }

    /**
     * Free space in KB of the drive that holds the path; a path not made yet counts on its nearest
     * existing parent.
     */
    public static long freeSpaceKb(String path) {
        File f = new File(path).getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f == null ? 0 : f.getUsableSpace() / 1024;
    }

    /**
     * True when the file can be deleted now: it can be opened for writing, which fails while
     * another process (such as IIS holding a filter DLL) keeps it open.
     */
    public static boolean canDeleteFile(String path) throws FileNotFoundException {
        File f = new File(path);
        if (!f.exists()) {
            throw new FileNotFoundException(path);
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            raf.close();
            return f.getAbsoluteFile().getParentFile().canWrite();
        } catch (IOException e) {
            return false;
        }
    }
}
