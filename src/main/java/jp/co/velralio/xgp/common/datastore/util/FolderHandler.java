/*
 * Copies, moves and deletes files and folder trees with java.io.File, and throws RuntimeException
 * where a source is missing or a folder cannot be made. copyFolderToFolder walks a tree, handing
 * each file to copyFileToFile and recursing into each subfolder. copyFileToFile tries a rename for
 * a move and falls back to a stream copy followed by a delete. removeFolder empties a tree bottom
 * up, renameFile retries a rename before copying and deleting, and freeSpaceKb asks XGPFileSystem
 * for free space.
 */
package jp.co.velralio.xgp.common.datastore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.velralio.xgp.common.pal.XGPFileSystem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FolderHandler {

    /**
     * Plain copy: move false and overwriteFile true, so existing target files are replaced.
     */
    public static void copyFolderToFolder(String srcFolderPath, String dstFolderPath) {
        copyFolderToFolder(srcFolderPath, dstFolderPath, false, true);
    }

    /**
     * Copies or moves one file. With overwriteFile false and the target present, the target is
     * kept, and a move keeps the source too.
     */
    public static void copyFileToFile(
            String srcFilePath,
            String dstFilePath, 
            boolean move, 
            boolean overwriteFile) 
    {
        File srcFile = new File(srcFilePath);
        if(!srcFile.exists()) {
            throw new RuntimeException("srcFile : [" + srcFilePath + "] doesnot exist!"); 
        }

        File dstFile = new File(dstFilePath);
        // Here neither file is touched.
        if(overwriteFile == false && dstFile.exists()) {
            return;
        }
        
        // A move is reached only when the target is absent or overwriteFile is true.
        if(move) {
            // The existing target is deleted first so the rename below can put the source in its
            // place.
            if(dstFile.exists()) {
                dstFile.delete();
            } else {
                // Without the parent folder the rename would fail, so missing parents are made
                // first.
                File dstFileParentDir = dstFile.getParentFile();
                if(dstFileParentDir != null && !dstFileParentDir.exists()) {
                    boolean success = dstFileParentDir.mkdirs();
                    if(!success) {
                        throw new RuntimeException("ERROR: canot make dirctories: " + dstFileParentDir.getAbsolutePath());
                    }
                }
            }
            // If the rename fails, for example across file systems, the file is copied and the
            // source deleted; the result of that delete is not checked.
            boolean success = srcFile.renameTo(dstFile);
            if(success == false) {
                copyFileToFile(srcFilePath, dstFilePath);
                srcFile.delete();
            }
        } else {
            copyFileToFile(srcFilePath, dstFilePath);
        }
    }    
    
    /**
     * Makes missing parent folders, then streams the bytes; FileOutputStream replaces an existing
     * target's content. Any failure is rethrown as a RuntimeException carrying only the message.
     */
    public static void copyFileToFile(String srcFilePath, String dstFilePath) {
        File srcFile = new File(srcFilePath);
        if(!srcFile.exists()) {
            throw new RuntimeException("srcFile : [" + srcFilePath + "] doesnot exist!"); 
        }
        File dstFile = new File(dstFilePath);
        File dstFileParentDir = dstFile.getParentFile();
        if(dstFileParentDir != null && !dstFileParentDir.exists()) {
            boolean success = dstFileParentDir.mkdirs();
            if(!success) {
                throw new RuntimeException("ERROR: canot make dirctories: " + dstFileParentDir.getAbsolutePath());
            }
        }
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(dstFile);
            IOUtils.copy(fis, fos);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * A first delete succeeds for a plain file or an empty folder; otherwise the children are
     * removed, recursing into subfolders, and the folder is deleted again. A path that does not
     * exist returns true, and the result reflects only the final delete of folderPath.
     */
    public static boolean removeFolder(String folderPath) {
        boolean success;
        File folder = new File(folderPath);
        success = folder.delete();
        if(success == false) {
            if(folder.exists()) {
                File[] files = folder.listFiles();
                if(files != null && files.length > 0) {
                    for(int i = 0; i < files.length; i++) {
                        if(files[i].isDirectory()) {
                            removeFolder(files[i].getAbsolutePath());
                        } else {
                            files[i].delete();
                        }
                    }
                }
                success = folder.delete();
            } else {
                success = true;
            }
        }
        
        return success;
    }
    
    
    /**
     * 
     *   Copy folder to folder, and files within the source folder is recursively 
     * copied or move if 'move == true' to target folder.
     * 
     * @param srcFolderPath 
     * @param dstFolderPath 
     * @param move whether it should move or copy from source folder to target folder.
     */
    public static void copyFolderToFolder(String srcFolderPath, String dstFolderPath,
            boolean move, boolean overwriteFile) {
        File srcFolder = new File(srcFolderPath);
        File dstFolder = new File(dstFolderPath);
        if(!srcFolder.isDirectory()) {
            if(!srcFolder.exists()) {
                throw new RuntimeException("ERROR: srcFolder: [" + srcFolderPath + 
                        "] does not exist!"); 
            } else {
                throw new RuntimeException("ERROR: srcFolder: [" + srcFolderPath + 
                        "] is not a Directory!"); 
            }
        }
        // Canonical paths catch a destination inside the source or equal to it, which would make
        // the walk copy into its own tree.
        if(isParentFolder(srcFolder, dstFolder)) {
            throw new RuntimeException("ERROR: srcFolder: [" + srcFolderPath + 
                    "] canot be parent of destFolder: [" + dstFolderPath + "]!"); 
        }
        // A whole-folder rename is tried only when the destination is missing; an existing
        // destination has the source's contents merged into it file by file.
        if(!dstFolder.exists()) {
            File dstFolderParentDir = dstFolder.getParentFile();
            // getParentFile is null for a bare relative name, which needs no parent folder.
            if(dstFolderParentDir != null && !dstFolderParentDir.exists()) {
                boolean success = dstFolderParentDir.mkdirs();
                if(!success) {
                    throw new RuntimeException("ERROR: canot make dirctories: " + dstFolderParentDir.getAbsolutePath());
                }
            }
            // A failed rename falls back to moving the contents one by one
            if(move && srcFolder.renameTo(dstFolder)) {
                return;
            }
        }
        // The destination folder itself is created only as the parent of a file copied into it, so
        // copying an empty source folder makes no destination folder.
        String dstFolderFullPath = dstFolder.getAbsolutePath() + File.separator;
        File[] files = srcFolder.listFiles();
        int len = files.length;
        if(len > 0) {
            for(int i = 0; i < len; i++) {
                if(files[i].isFile()) {
                    String file = files[i].getPath();
                    // Takes the name after the last separator: "/tmp/src/a.txt" has its last '/'
                    // at index 8, so start is 9 and fileName is "a.txt".
                    int start = file.lastIndexOf(File.separatorChar) + 1;
                    int end = file.length(); 
                    String fileName = file.substring(start, end);
                    copyFileToFile(file, dstFolderFullPath + fileName, move, overwriteFile);
                } else {
                    String dir = files[i].getPath();
                    int start = dir.lastIndexOf(File.separatorChar);
                    int end = dir.length(); 
                    // The subfolder name gains a trailing separator; the recursive call resolves
                    // it to the same folder.
                    String subDir = dir.substring(start + 1, end) + File.separator;
                    copyFolderToFolder(files[i].getAbsolutePath(), dstFolderFullPath + subDir, 
                            move, overwriteFile);
                }
            }
        }
        // The source folder is empty only if every child moved; a file skipped because
        // overwriteFile was false and the target existed stays put, the delete fails, and this is
        // only logged.
        if(move) {
            boolean success = srcFolder.delete();
            if(!success) {
                LogWrapper.writeSystemLogDebug("ERROR: cannot delete folder: " + srcFolder.getAbsolutePath());
            }
        }
    }
    
    /**
     * 
     *   Test if 'childFolder' is 'parentFolder' itself or a Directory inside it.
     * 
     * @param parentFolder Folder to test against.
     * @param childFolder Folder to test.
     * @return true if 'childFolder' is 'parentFolder' or lies within it.
     */
    public static boolean isParentFolder(File parentFolder, File childFolder) {
        try {
            // The separator appended to both paths keeps "/data/ab" from counting as inside
            // "/data/a", since "/data/ab/" does not start with "/data/a/".
            String parentStr = parentFolder.getCanonicalPath() + File.separator;
            String childStr = childFolder.getCanonicalPath() + File.separator;
            if(childStr.startsWith(parentStr)){
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
        return false;
    }
    
    /**
     *   Move File from <code>srcFile</code> to destination file.
     * 
     * @param srcFile
     * @param destFile
     * @return true if move success otherwise false.
     */
    public static boolean renameFile(File srcFile, File destFile) {
        // If the first attempt throws, this waits one second and runs the whole sequence once
        // more; a second RuntimeException propagates to the caller. An interrupt during the wait
        // is printed and the retry still runs.
        boolean moveSuccess;
        try {
            moveSuccess = renameWithRetry(srcFile, destFile);
        } catch (RuntimeException e) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Debug.println("rename File[" + srcFile.getAbsolutePath() + "] to: [" + destFile.getAbsolutePath() + "]");
            moveSuccess = renameWithRetry(srcFile, destFile);
        }
        return moveSuccess;
    }

    private static boolean renameWithRetry(File srcFile, File destFile) {
        // Up to 8 rename attempts, each deleting the target first so an existing file does not
        // block the rename.
        final int TimesToRetry = 8;
        boolean moveSuccess = false;
        int i;
        for(i = 0; i < TimesToRetry; i++) {
            destFile.delete();
            moveSuccess = srcFile.renameTo(destFile);
            if(moveSuccess) break;
            Debug.println("Try " + i + " Times: Failed to rename file [" + 
                    srcFile.getAbsolutePath() + "] to [" + destFile.getAbsolutePath()); 
        }
        // After 8 failed renames the file is copied and the source deleted, and the result of that
        // delete is returned.
        if(!moveSuccess) {
            try {
                FileUtils.copyFile(srcFile, destFile);
                return srcFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Failed to rename file [" + srcFile.getAbsolutePath() + 
                        "] to [" + destFile.getAbsolutePath());
            }
        }
        return true;
    }
    
    /**
     * Returns XGPFileSystem.getFreeSpace(path) unchanged.
     */
    public static long freeSpaceKb (String path) throws IOException {
        return XGPFileSystem.getFreeSpace(path);
    }
}
