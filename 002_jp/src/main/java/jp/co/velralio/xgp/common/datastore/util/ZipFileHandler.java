/*
 * Provides static helpers that pack a file or directory tree into a ZIP archive, unpack an archive
 * into a directory, and delete directory trees recursively. Each zip and unzip overload fills in a
 * default argument and delegates to zip(String, String) or unzip(String, String), optionally
 * removing the source afterwards. zip walks directories through zipFolder, which builds
 * slash-separated entry names and hands each regular file to zipFile for byte copying. Checked
 * failures in the two core methods are printed and rethrown as RuntimeException carrying only the
 * original message.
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

    /**
     * zipファイルユーティリティクラスです。
     */
    public class ZipFileHandler {

    	/** バッファサイズです。 */
		private static final int BUFFER_SIZE = 5120;

    	/**
    	 * エントリを返します。
    	 *
    	 * @param zfile ZIPファイル
    	 * @param entryPath エントリパス
    	 * @return エントリ
    	 * @throws IOException 取得に失敗した場合
    	 */
    	public static InputStream getEntry(ZipFile zfile,String entryPath) throws IOException{
            // Scans entries in archive order and compares full entry names exactly, so the first
            // match wins; the returned stream reads through zfile, so the ZipFile must stay open
            // until the caller closes the stream.
            for (Enumeration enu = zfile.entries(); enu.hasMoreElements();){
                ZipEntry entry = (ZipEntry)enu.nextElement();
                if(entry.getName().equals(entryPath)){
                	return zfile.getInputStream(entry);
                }
            }
    		// Reached when no entry has that name; callers must check for null rather than expect
    		// an exception.
    		return null;
    	}

        /**
         * The source is removed only after zip returns normally, because zip throws on failure and
         * skips the deletion.
         */
        public static void zip(String sourcePath,String zipPath,boolean isDelete){
            zip(sourcePath,zipPath);
            if(isDelete){
                removeFolder(new File(sourcePath));
            }
        }

        public static boolean removeFolder(File dir){
            // Succeeds at once for a plain file or an empty directory, so the recursive walk is
            // only needed for non-empty directories.
            if(dir.delete()){
                return true;
            }
            if(dir.isDirectory() == false){
                return false;
            }
            // Per-child delete results are ignored; any leftover child makes the final
            // dir.delete() fail, and that result is what the caller sees.
            File[] todelfiles = dir.listFiles();
            int todelfiles_length = todelfiles.length;
            if(todelfiles_length > 0){
                for(int i=0;i<todelfiles_length;i++){
                    if(todelfiles[i].isFile()){
                        todelfiles[i].delete();
                    }else{
                        removeFolder(todelfiles[i]);
                    }
                }
            }
            return dir.delete();
        }

        /**
         * The archive is deleted only after extraction completes without throwing.
         */
        public static void unzip(String zipPath,String destPath,boolean isDelete){
            unzip(zipPath,destPath);
            if(isDelete){
                new File(zipPath).delete();
            }
        }

        public static void zip(String srcPath, String zipPath) {
                ZipOutputStream zos = null;
                try {
                    File desFile = new File(zipPath);
                    // An existing archive is removed first so the new one is written from scratch;
                    // otherwise parent folders are created so the FileOutputStream can open.
                    if (desFile.exists()) {
                        desFile.delete();
                    }else if (desFile.getParentFile() != null) {
                        desFile.getParentFile().mkdirs();
                    }
                    zos = new ZipOutputStream(new FileOutputStream(desFile));
                    File file = new File(srcPath);
                    if (file.isFile()) {
                        zipFile(zos, file, file.getName());
                    } else if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                // The empty parent path drops the source directory's own name, so
                                // src/a/b.txt becomes entry a/b.txt and src/c.txt becomes c.txt.
                                zipFolder(zos, files[i], "");
                            } else {
                                zipFile(zos, files[i], files[i].getName());
                            }
                        }
                    }else{
                        throw new RuntimeException("not exist path: " + file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e.getMessage());
                } finally {
                    // The finally block closes the stream, which writes the archive's central
                    // directory, on both success and failure.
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

        private static void zipFile(ZipOutputStream outputStream, File file,String entryPath) throws IOException {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);

                // Every call adds exactly one entry with the given name, so only regular files
                // appear; empty directories produce no entries.
                ZipEntry entry = new ZipEntry(entryPath);
                outputStream.putNextEntry(entry);

                int length = 0;
                byte[] buf = new byte[BUFFER_SIZE];
                while ((length = fis.read(buf)) != -1) {
                    outputStream.write(buf, 0, length);
                }
                outputStream.closeEntry();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }

        /**
         * parentPath is the entry prefix above folder, without a trailing slash; folder's own name
         * is appended here, so each recursion level adds one path segment.
         */
        private static void zipFolder(ZipOutputStream outputStream, File folder,String parentPath) throws IOException {
            if (parentPath.length() > 0) {
                parentPath += "/";
            }
        	if (folder.isFile()) {
                zipFile(outputStream, folder, parentPath + folder.getName());
        	}else if(folder.isDirectory()){
	            File[] files = folder.listFiles();
	            for (int i = 0; i < files.length; i++) {
	                if (files[i].isDirectory()) {
	                    // Passes the prefix including this folder's name, e.g. for "a" with child
	                    // directory "b", the call gets "a", turns it into "a/", and files inside b
	                    // become "a/b/x.txt".
	                    zipFolder(outputStream, files[i], parentPath + folder.getName());
	                }else {
	                    String entryPath = parentPath+ folder.getName()+"/"+files[i].getName();
	                    zipFile(outputStream, files[i], entryPath);
	                }
	            }
        	}else{
                throw new RuntimeException("not exist path: " + folder.getAbsolutePath());
        	}
        }

        /**
         * Creates destPath if missing, then writes each entry under it, creating parent folders as
         * needed; existing files with the same name are overwritten.
         */
        public static void unzip(String zipPath, String destPath) {
            File dstFolder = new File(destPath);

            if(dstFolder.exists() == false){
                if(dstFolder.mkdirs() == false){
                	 throw new RuntimeException("invalid path: " + destPath);
                }
            }
            // Absolute base with a trailing slash, so entry names are appended directly, e.g.
            // "out/" + "a/b.txt".
            destPath = dstFolder.getAbsolutePath() + "/";
            ZipFile zipFile = null;
            FileOutputStream fos = null;
            InputStream ism = null;
            try {
                zipFile = new ZipFile(zipPath);

                for (Enumeration enu = zipFile.entries(); enu.hasMoreElements();){
                    ZipEntry entry = (ZipEntry)enu.nextElement();
                    String filePath = destPath + entry.getName();
                    // 展開先フォルダの外を指すエントリは拒否する
                    String canonicalDest = dstFolder.getCanonicalPath();
                    // Canonical paths resolve ".." and symbolic links, so an entry such as
                    // "../x.txt" resolves outside dstFolder.
                    String canonicalEntry = new File(filePath).getCanonicalPath();
                    // An entry naming dstFolder itself or a path beneath it passes; any other
                    // entry stops extraction with IOException, which the catch rethrows as
                    // RuntimeException, leaving earlier entries already written.
                    if (!canonicalEntry.equals(canonicalDest) && !canonicalEntry.startsWith(canonicalDest + File.separator)) {
                        throw new IOException("invalid entry: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        new File(filePath).mkdirs();
                    } else {
                        // Parents are created here because archives may hold file entries without
                        // separate directory entries.
                        new File(filePath).getParentFile().mkdirs();
                        ism = zipFile.getInputStream(entry);
                        fos = new FileOutputStream(new File(filePath));
                        byte[] buf = new byte[BUFFER_SIZE];
                        int len = -1;
                        while ((len = ism.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        // Both streams are closed per entry; the finally block closes them again
                        // only if the loop exits early.
                        ism.close();
                        fos.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            } finally {
                try {
                    if (ism != null) {
                        ism.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (zipFile != null) {
                        zipFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e.getMessage());
                }
            }
        }

        /**
         * zipファイルと同じ場所に、最初の「.」より前のファイル名のフォルダを作って展開します。
         */
        public static void unzip(String zipPath,boolean isDelete) {
            File file = new File(zipPath);
            // Uses the name up to the first dot, e.g. /data/in/report.v2.zip extracts into
            // /data/in/report.
            String desPath = file.getParent() + "/"+ file.getName().substring(0, file.getName().indexOf('.'));
            unzip(zipPath, desPath, isDelete);
        }

        public static void zip(String path,boolean isDelete){
            // The archive is placed next to the source with ".zip" appended, e.g. /tmp/out becomes
            // /tmp/out.zip.
            zip(path, (new File(path)).getAbsolutePath()+".zip", isDelete);
        }

    }
