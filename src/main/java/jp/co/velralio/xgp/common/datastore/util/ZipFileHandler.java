/*
 * Packs a file or a directory tree into a zip archive and extracts archives back onto disk, using
 * java.util.zip and java.io. The convenience overloads derive a target path from the source and
 * delegate to the two-argument zip or unzip. Some overloads also delete the source after success.
 * Directory trees are written by zip and writeDirectory together, and writeEntry copies each
 * file's bytes. Extraction checks every entry's canonical path against the target directory before
 * writing anything for it. Failures are printed and then rethrown as a RuntimeException that
 * carries only the cause's message.
 */
package jp.co.velralio.xgp.common.datastore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipFileHandler
{
    
    /**
     * Scans the entries in order and opens a stream for the first one whose name matches exactly,
     * returning null when none matches. The returned stream reads from zipFile, so zipFile must
     * stay open until the caller is done with it.
     */
    public static InputStream getEntry(final ZipFile zipFile, final String entryName)
        throws IOException
    {
        for (final Enumeration i = zipFile.entries(); i.hasMoreElements();) {
            final ZipEntry entry = (ZipEntry)i.nextElement();
            if (entry.getName().equals(entryName)) {
                return zipFile.getInputStream(entry);
            }
        }
        return null;
    }

    public static void zip(final String aSourceDir, final String aZipFile,
                           boolean isRmoveOrgDir)
    {
        // zip throws on any failure, so the source directory is removed only after the archive was
        // written successfully.
        zip(aSourceDir, aZipFile);
        if (isRmoveOrgDir) {
            removeFolder(new File(aSourceDir));
        }
    }
    
    /**
     * A plain delete succeeds for a file or an empty directory. Otherwise, for a directory, plain
     * files are deleted and subdirectories are handled recursively, and then the delete is tried
     * again. The result of that final delete is returned, so false means something could not be
     * removed. A non-directory that cannot be deleted returns false at once.
     */
    public static boolean removeFolder(File file) 
    {
        if (file.delete()) {
            return true;
        }
 
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            final int n = files.length;
            if (n > 0) {
                for (int i=0; i<n; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    } else {
                        removeFolder(files[i]);
                    }
                }
            }
        } else {
            return false;
        }
        return file.delete();
    }

    public static void unzip(final String aZipFile, 
                             final String aTargetDir,
                             boolean isRmoveZipFile)
    {
        // unzip throws on failure, so the archive is deleted only after a successful extraction.
        // The result of delete is ignored.
        unzip(aZipFile, aTargetDir);
        if (isRmoveZipFile) {
            File file = new File(aZipFile);
            file.delete();
        }
    }

    /*
     * 指定のaSourcePathをzip圧縮し、aTargetFileとして出力します。
     */
    public static void zip(final String aSourcePath, final String aTargetFile)
    {
        ZipOutputStream zos = null;
        try {
            File f = new File(aTargetFile);
            // An existing target is deleted before writing. Parent directories are created only
            // when the target does not exist yet.
            if (f.exists()) {
                f.delete();
            } else {
                File p = f.getParentFile();
                if (p != null) {
                    p.mkdirs();
                }
            }
            zos = new ZipOutputStream(new FileOutputStream(f));
            File src = new File(aSourcePath);
            if (src.isFile()) {
                writeEntry(zos, src, src.getName());
            } else if (src.isDirectory()) {
               // The directory's own name is not stored. A top-level file a.txt becomes entry
               // a.txt. A subdirectory sub is passed on with an empty prefix, so writeDirectory
               // names its files sub/....
               final File[] sourceFile = src.listFiles();
               for (int i = 0; i < sourceFile.length; i++) {
                  if (sourceFile[i].isDirectory()) {
                      writeDirectory(zos, sourceFile[i], "");
                  } else {
                      writeEntry(zos, sourceFile[i], sourceFile[i].getName());
                  }
               }
            } else {
                throw new RuntimeException("not exist path: " + src.getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the not-exist case above, becomes a RuntimeException that
            // carries only the original message.
            throw new RuntimeException(e.getMessage());
        } finally {
            // Closing the stream writes the archive's central directory. An exception here
            // replaces any exception already thrown from the try block.
            try {
                if (zos != null) {
                    zos.flush();
                    zos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /**
     * Opens one entry named aEntryPath, copies the file into it in 5 KB chunks, and closes the
     * entry. The input file is closed even when copying fails, and the IOException goes to the
     * caller.
     */
    private static void writeEntry(ZipOutputStream zos, final File src, String aEntryPath)
            throws IOException
    {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(src);
            zos.putNextEntry(new ZipEntry(aEntryPath));
            byte[] buffer = new byte[5 * 1024];
            int len;
            while ((len = fis.read(buffer)) !=  -1) {
              zos.write(buffer, 0, len);
            }
            zos.closeEntry();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Entry names are built from the prefix plus this directory's name. Called with sub and "",
     * file sub/x.txt becomes sub/x.txt. Subdirectory sub/deep is then called with prefix "sub", so
     * its file y.txt becomes "sub/" + "deep" + "/" + "y.txt". Empty directories produce no entry.
     */
    private static void writeDirectory(ZipOutputStream zos, final File src, String aEntryPath)
            throws IOException
    {
        String path = aEntryPath;
        if(path.length() > 0) {
            path = path + "/";
        }

        if (src.isFile()) {
            writeEntry(zos, src, path + src.getName());
        } else if (src.isDirectory()) {
            final File[] sourceFile = src.listFiles();
            for (int i = 0; i < sourceFile.length; i++) {
                if (sourceFile[i].isDirectory()) {
                    writeDirectory(zos, sourceFile[i], path + src.getName());
                }else{
                    String entryName = path + src.getName() + "/" + sourceFile[i].getName();
                    writeEntry(zos, sourceFile[i], entryName);
                }
            }
        } else {
            throw new RuntimeException("not exist path: " + src.getAbsolutePath());
        }
    }

    /*
     * 指定のaZipFileをunzip圧縮しますaTargetPathに展開します。
     */
    public static void unzip(final String aZipFile, final String aTargetPath)
    {
        ZipFile zipfile = null;
        FileOutputStream fos = null;
        InputStream iis = null;
        File dir = new File(aTargetPath);
        // The target directory is created when missing. If it cannot be created, the call fails
        // before the archive is opened.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("invalid path: " + aTargetPath);
        }
        String dest = dir.getAbsolutePath() + "/";

        try {
            String destCanonical = dir.getCanonicalPath();
            zipfile = new ZipFile(aZipFile);
            Enumeration e = zipfile.entries();
            while (e.hasMoreElements()) {
                ZipEntry zipe = (ZipEntry) e.nextElement();
                String tmpName = dest + zipe.getName();
                String entryCanonical = new File(tmpName).getCanonicalPath();
                // Each entry must resolve to the target directory itself or to a path under it. An
                // entry such as ../x resolves outside the target and stops the extraction with an
                // IOException. Entries processed before it stay on disk.
                if (!entryCanonical.equals(destCanonical)
                        && !entryCanonical.startsWith(destCanonical + File.separator)) {
                    throw new IOException("invalid entry: " + zipe.getName());
                }
                // Directory entries only create directories. For file entries the parent is
                // created first, because an archive may list files without separate directory
                // entries.
                if (zipe.isDirectory()) {
                    File dirobj = new File(tmpName);
                    dirobj.mkdirs();
                } else {
                    File parent = new File(tmpName).getParentFile();
                    parent.mkdirs();
                    iis = zipfile.getInputStream(zipe);
                    fos = new FileOutputStream(new File(tmpName));
                    byte[] buffer = new byte[5 * 1024];
                    int len;
                    while ((len = iis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    iis.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } finally {
            try {
                if (iis != null) {
                    iis.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /*
     * 指定のaZipFileをunzip圧縮しますaZipFileと同ディレクトリにaZipFile名と同名で展開します。
     */
    public static void unzip(final String aZipFile, boolean isRmoveOrgZip)
    {
        // The target directory is named after the zip file up to the first dot of its name, so
        // /data/a.b.zip extracts into /data/a. A name without a dot makes indexOf return -1, and
        // substring then throws.
        File self = new File(aZipFile);
        String dirName = self.getAbsoluteFile().getParent() + "/" + 
                         self.getName().substring(0, self.getName().indexOf('.'));
        unzip(aZipFile, dirName, isRmoveOrgZip);
    }


    /*
     * 指定のaSourcePathをzip圧縮し、aSourcePathと同ディレクトリにaSourcePath名で出力します。
     */
    public static void zip(final String aSourcePath, boolean isRmoveOrgDir)
    {
        // Appends .zip to the absolute source path, so /data/out is written to /data/out.zip
        // beside the source.
        File self = new File(aSourcePath);
        String zipName = self.getAbsolutePath() + ".zip";
        zip(aSourcePath, zipName, isRmoveOrgDir);
    }
}
