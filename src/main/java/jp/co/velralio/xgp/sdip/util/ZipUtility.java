package jp.co.velralio.xgp.sdip.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This is an utility class for Zip operation.
 */
public class ZipUtility {

    /**
     * Constructor
     */
    public ZipUtility() {
        super();
    }

    /**
     * Compress the source directory as a zip format file.
     * 
     * The source directory is described as a physical path information, the destination Zip file to be compressed
     * described as a physical path information, and whether the subdirectory is included is specified in
     * isRecursive.
     * 
     * 
     * @param sourceDir
     *            the full path name of source directory
     * @param zipPath
     *            the full name of zip file to be compressed
     * @param isRecursive
     *            means whether the compression should be done with subdirectory
     * @exception NullPointerException
     *                @exception ZipException
     */
    public static void makeZip(String sourceDir, String zipPath, boolean isRecursive)
        throws NullPointerException, ZipException {
        if ((null == sourceDir) || (null == zipPath))
            throw new NullPointerException();
        StringBuffer tempDir = new StringBuffer(sourceDir);
        // The trailing slash is needed because collectZipEntries and extractZip build paths by
        // simple concatenation.
        if (!sourceDir.endsWith("/"))
            tempDir.append("/");
        try {
            writeZip(tempDir.toString(), zipPath, isRecursive);
        }
        catch (ZipException ze) {
            // A failed run removes the partly written zip, so an older file at zipPath is lost
            // too.
            File zip = new File(zipPath);
            if (zip.isFile()) {
                zip.delete();
            }
            throw ze;
        }
        catch (Exception e) {
            File zip = new File(zipPath);
            if (zip.isFile()) {
                zip.delete();
            }
            // Any exception other than ZipException, such as a NullPointerException from a missing
            // sourceDir, is turned into a ZipException with no message.
            throw new ZipException();
        }
    }

    /**
     * Decompress the zip format file as a directory. The zip file to be decompressed is described as a physical path
     * information. The destination directory is described as a physical path information.
     * 
     * 
     * @param destDir
     *            the full path name of destination directory
     * @param zipPath
     *            the full name of zip file
     * @exception NullPointerException
     *                @exception ZipException
     */
    public static void unzip(String destDir, String zipPath)
        throws NullPointerException, ZipException {
        if ((null == destDir) || (null == zipPath))
            throw new NullPointerException();
        StringBuffer tempDir = new StringBuffer(destDir);
        if (!destDir.endsWith("/"))
            tempDir.append("/");
        Set existing = new HashSet();
        listExisting(new File(destDir), existing);
        try {
            extractZip(tempDir.toString(), zipPath);
        }
        catch (ZipException ze) {
            // On failure only the files and folders extracted so far are removed; what was already
            // in the destination, and the directory itself, are kept.
            removeExtracted(new File(destDir), existing);
            throw ze;
        }
        catch (Exception e) {
            removeExtracted(new File(destDir), existing);
            throw new ZipException();
        }
    }

    private static void listExisting(File dir, Set existing) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            existing.add(files[i].getAbsolutePath());
            if (files[i].isDirectory())
                listExisting(files[i], existing);
        }
    }

    private static void removeExtracted(File dir, Set existing) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory())
                removeExtracted(files[i], existing);
            if (!existing.contains(files[i].getAbsolutePath())) {
                try {
                    files[i].delete();
                }
                catch (SecurityException e) {
                    // process nothing and continue
                }
            }
        }
    }

    /**
     * Compress the files described by the map with a zip format.
     * 
     * @param dirPath
     *            [in] : String : the current directory full path to search files the files to found contain only
     *            physical path information
     * @param zipPath
     *            [in] : String : the destination zip file full path
     * @param isRecursive
     *            [in] : boolean : means whether the compression should be done with subdirectory
     * 
     * @return none
     * 
     * @exception ZipException
     */
    private static void writeZip(String dirPath, String zipPath, boolean isRecursive)
        throws ZipException {
        final int BUFF_SIZE = 4 * 1024;
        // A TreeMap sorts entry names, so the output order is fixed and each directory entry "d/"
        // comes before "d/x".
        Map entries = collectZipEntries(dirPath, null, isRecursive);
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(zipPath);
        }
        catch (FileNotFoundException e) {
            System.out.println("[ZipUtility] FileNotFoundException. File name [" + zipPath
                    + "]");
            e.printStackTrace();
            throw new ZipException();
        }
        ZipOutputStream zos = new ZipOutputStream(fos);
        byte[] data = new byte[BUFF_SIZE];
        Iterator it = entries.keySet().iterator();
        try {
            while (it.hasNext()) {
                String entryName = (String) it.next();
                ZipEntry entry = new ZipEntry(entryName);
                try {
                    zos.putNextEntry(entry);
                }
                catch (IOException e1) {
                    System.out.println("[ZipUtility] IOException");
                    e1.printStackTrace();
                    throw new ZipException();
                }
                String realName = (String) entries.get(entryName);
                // A null value marks a directory entry, which is written with no data.
                if (null != realName) {
                    try {
                        bis = new BufferedInputStream(new FileInputStream(realName));
                    }
                    catch (FileNotFoundException e1) {
                        System.out.println("[ZipUtility] FileNotFoundException.");
                        e1.printStackTrace();
                        throw new ZipException();
                    }
                    int n = 0;
                    try {
                        while ((n = bis.read(data, 0, data.length)) != -1) {
                            zos.write(data, 0, n);
                        }
                    }
                    catch (ZipException e1) {
                        System.out.println("[ZipUtility] ZipException.");
                        e1.printStackTrace();
                        throw e1;
                    }
                    catch (IOException e1) {
                        System.out.println("[ZipUtility] IOException.");
                        e1.printStackTrace();
                        throw new ZipException();
                    }
                    finally {
                        try {
                            bis.close();
                        }
                        catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        catch (ZipException e1) {
            throw e1;
        }
        finally {
            try {
                // The finally block closes zos; a failure to finish the zip is reported, so the
                // second close below has nothing more to write.
                zos.close();
            }
            catch (IOException e1) {
                e1.printStackTrace();
                throw new ZipException();
            }
        }
        try {
            zos.close();
        }
        catch (IOException e) {
            System.out.println("[ZipUtility] IOException.");
            e.printStackTrace();
            File f = new File(zipPath);
            f.delete();
            throw new ZipException();
        }
    }

    /**
     * Extract the files described in zip file under the destDir.
     * 
     * @param destDir
     *            [in] : String : the destination directory to extract the targets
     * @param zipPath
     *            [in] : String : the destination zip file full path
     * 
     * @return none
     * 
     * @exception NullPointerException
     *                @exception ZipException
     */
    private static void extractZip(String destDir, String zipPath)
        throws NullPointerException, ZipException {
        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(zipPath);
            zis = new ZipInputStream(fis);
        }
        catch (FileNotFoundException e1) {
            System.out.println("[ZipUtility] FIleNotFoundException occurred. File name ["
                    + zipPath + "]");
            e1.printStackTrace();
            throw new ZipException();
        }
        ZipEntry ze = null;
        FileOutputStream fos = null;
        byte[] data = new byte[4 * 1024];
        try {
            while ((ze = zis.getNextEntry()) != null) {
                // Entry names are appended raw; the canonical-path check below rejects names such
                // as "../x" or absolute paths that leave destDir.
                String fileName = destDir + ze.getName();
                // reject entries that would be extracted outside the destination directory
                if (!new File(fileName).getCanonicalPath().startsWith(
                    new File(destDir).getCanonicalPath() + File.separator)) {
                    throw new ZipException();
                }
                if (ze.isDirectory()) {
                    File f = new File(fileName);
                    if (!f.isDirectory()) {
                        if (!f.mkdirs()) {
                            throw new ZipException();
                        }
                    }
                }
                else {
                    File f = new File(fileName);
                    File parent = f.getParentFile();
                    // getParentFile is never null here because fileName always starts with
                    // destDir.
                    if (!parent.isDirectory()) {
                        if (!parent.mkdirs()) {
                            throw new ZipException();
                        }
                    }
                    // If writing throws, fos stays open; the caller's cleanup then deletes the
                    // partial output.
                    fos = new FileOutputStream(f);
                    int n = 0;
                    while ((n = zis.read(data)) != -1) {
                        fos.write(data, 0, n);
                    }
                    fos.close();
                }
                zis.closeEntry();
            }
        }
        catch (ZipException e) {
            System.out.println("[ZipUtility] ZipException occurred.");
            throw e;
        }
        catch (IOException e) {
            System.out.println("[ZipUtility] IOException occurred.");
            throw new ZipException();
        }
        finally {
            try {
                zis.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Search the files under the dirPath and return the map of the relationship between the real path and absolute path.
     * The map key is the absolute path under the zip's root directory and the mapping value is the files' real path.
     * 
     * @param dirPath
     *            [in] : String : the current directory full path to search files the files to found contain only
     *            physical path information
     * @param parentEntryName
     *            [in] : String : the current parent directory in the zip absolute name the name contain also the
     *            relative path information
     * @param isRecursive
     *            [in] : boolean : means whether the compression should be done with subdirectory
     * 
     * @return Map : the key is the absolute path under the zip entry root and the value is real path
     */
    private static Map collectZipEntries(String dirPath, String parentEntryName,
        boolean isRecursive) {
        if (null == parentEntryName)
            parentEntryName = "";
        Map retMap = new TreeMap();
        File currDir = new File(dirPath);
        File[] files = currDir.listFiles();
        // listFiles returns null when dirPath is not a readable directory, which throws
        // NullPointerException; makeZip turns that into a ZipException.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                retMap.put(parentEntryName + files[i].getName(),
                    files[i].getAbsolutePath());
            }
            else {
                if (isRecursive) {
                    if (files[i].isDirectory()) {
                        // Directories are added only when recursion is on, so empty subdirectories
                        // are kept as entries, while a non-recursive zip holds only top-level
                        // files.
                        retMap.put(parentEntryName + files[i].getName() + "/", null);
                        Map childMap = collectZipEntries(files[i].getAbsolutePath(),
                            parentEntryName + files[i].getName() + "/", isRecursive);
                        retMap.putAll(childMap);
                    }
                }
            }
        }
        return retMap;
    }
}
