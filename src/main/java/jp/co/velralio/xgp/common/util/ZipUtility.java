package jp.co.velralio.xgp.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 
 * the class to perform compression processing & release processing with zip form.
 * 
 *
 */
public class ZipUtility {
  
  /** read buffer size */
  private static final int READ_BUFFER_SIZE = 4096;
  
  /** separator of directory */
  private static final String DIRECTORY_SEPARATOR = "/";
  
  /**
   * compression processing
   * 
   * @param sourceDir directory path of the compression object
   * @param zipPath path of the zip file to output
   * @param recursive true=compress subdirectories recursively. false=compress only the files directly in the directory.
   * @throws NullPointerException  occurs when  argument of null is included
   * @throws ZipException when is occured error
   */
  public static void makeZip(String sourceDir, String zipPath, boolean recursive) 
  		throws NullPointerException,ZipException {
    // occur NullPointerException when argument of null is included
    if ((sourceDir == null) || (zipPath == null)) throw new NullPointerException();
    
    // In order to guarantee that the last letter of the directory path arrangement of the compression object be surely "/"
    StringBuffer sourceDirBuf = new StringBuffer(sourceDir);
    // Entry names are built relative to this prefix, so the prefix must end in "/". For example,
    // "data" becomes "data/".
    if (sourceDir.endsWith(DIRECTORY_SEPARATOR) == false) {
    	sourceDirBuf.append(DIRECTORY_SEPARATOR);
    }
    
    // On any failure the partly written zip is removed, so the caller never finds a truncated
    // archive at zipPath. A file that existed there before the call is removed too.
    try {
        // to perform compression processing
      _makeZip(sourceDirBuf.toString(), zipPath, recursive);
    } catch (ZipException zex) {
    	// Delete the partly written zip file when error occurs
    	File targetZip = new File(zipPath);
    	// isFile guards against deleting a directory that happens to be named zipPath.
    	if (targetZip.isFile()) targetZip.delete();
    	throw zex;
    } catch (Exception ex) {
    	// Delete the partly written zip file when error occurs
    	File targetZip = new File(zipPath);
    	if (targetZip.isFile()) targetZip.delete();
    	// Errors other than ZipException, for example a NullPointerException when sourceDir cannot
    	// be listed, reach the caller as a plain ZipException without a cause.
    	throw new ZipException();
    }
  }
  
  /**
   * release processing 
   * 
   * @param destDir output destination directory path
   * @param zipPath zip file path of release object 
   * @throws NullPointerException  occurs when  argument of null is included
   * @throws ZipException when is occured error
   */
  public static void unzip(String destDir, String zipPath) 
  		throws NullPointerException,ZipException {
	    // occur NullPointerException when argument of null is included
	    if ((destDir == null) || (zipPath == null)) throw new NullPointerException();
	    
	    // In order to guarantee that the last letter of the directory path arrangement of the output place be surely separator of directory
	    StringBuffer destDirBuf = new StringBuffer(destDir);
	    // Entry names are appended straight to this prefix, so it must end in the separator.
	    if (destDir.endsWith(DIRECTORY_SEPARATOR) == false) {
	    	destDirBuf.append(DIRECTORY_SEPARATOR);
	    }
	    
	    String[] before = new File(destDir).list();
	    boolean wasEmpty = (before == null) || (before.length == 0);
	    // After a failure clean() empties destDir only if it was empty or missing before the
	    // call, so files that were already there stay; destDir itself is kept.
	    try {
	      // to perform release processing
	      _unzip(destDirBuf.toString(), zipPath);
	    } catch (ZipException zex) {
	    	// Delete a part of files under directory already outputted because of error occurred
	    	if (wasEmpty) {
	    		clean(destDir, false);
	    	}
	    	// Rethrows the original ZipException after cleanup.
	    	throw zex;
	    } catch (Exception ex) {
	    	// Delete a part of files under directory already outputted because of error occurred
	    	if (wasEmpty) {
	    		clean(destDir, false);
	    	}
	    	// Other exceptions become a ZipException without a cause.
	    	throw new ZipException();
	    }
  }
  
  /**
   * Delete a file under the specified directory path.
   * 
   * @param dirPath directory path
   * @param removeMySelf true=delete the directory itself, too. false=keep the directory itself.
   */
  private static void clean(String dirPath, boolean removeMySelf) {
    // Deletion is best effort: failures are only caught as SecurityException, and the boolean
    // result of delete() is ignored.
    File dir = new File(dirPath);
    
    // Nothing to do when it is not a directory
    if (dir.isDirectory() == false) return;
    
    // The tree under the directory is walked recursively.
    File[] children = dir.listFiles();
    // listFiles returns null when the directory cannot be read, even after the isDirectory check.
    int childCount = children.length;
    for (int i = 0; i < childCount; i++) {
      // when it is a file, the file is deleted.
      if (children[i].isFile()) {
        try {
          children[i].delete();
        } catch (SecurityException se) {
          // Ignored.
        }
      // when it is a directory, the directory is recursively deleted.
      } else if (children[i].isDirectory()) {
        // Subdirectories are always removed completely, while removeMySelf applies only to the top
        // level.
        clean(children[i].getAbsolutePath(), true);
      }
    }
    
    // The directory itself can be deleted only after its contents, which is why this comes after
    // the loop.
    if (removeMySelf == true) {	// when completely disengagement is specified.
    	try {
    		// Delete a oneself directory, too.
    		dir.delete();
    	} catch (SecurityException se) {}
    }
  }
  
  /**
   * compression processing
   * 
   * @param sourceDirBuf directory path of the compression object, ending with "/"
   * @param zipPath path of the zip file to output
   * @param recursive true=compress subdirectories recursively. false=compress only the files directly in the directory.
   * @throws ZipException when zip treatment is not succeeded. 
   */
  private static void _makeZip(String sourceDirBuf, String zipPath, boolean recursive) 
  		throws ZipException {
    // pool the path and file of the compression object
    Map sourceEntry = enumerateFileAndDir(sourceDirBuf, null, recursive);
    
    // outputting a place of zip file is decided.
    FileOutputStream fos = null;
    // The output file is created before any entry is written, so makeZip has something to delete
    // if a later step fails.
    try {
      fos = new FileOutputStream(zipPath);
    } catch (FileNotFoundException fnfe) {
      throw new ZipException();
    }
    // The TreeMap gives sorted entry names, so a directory entry "a/" is always written before the
    // files inside it, such as "a/x".
    ZipOutputStream zos = new ZipOutputStream(fos);
    
    byte[] buffer = new byte[READ_BUFFER_SIZE];
    try {
      // a zip file is made.
      Iterator i = sourceEntry.keySet().iterator();
      while (i.hasNext()) {
        // Entry names use "/" and are relative to the source directory.
        String entryName = (String)i.next();

        // the entry to zip file is added.
        ZipEntry zipEntry = new ZipEntry(entryName);
        try {
          // A duplicate entry name would fail here. The map keys are unique, so that cannot
          // happen.
          zos.putNextEntry(zipEntry);
        } catch (IOException ioex) {
          throw new ZipException();
        }
        
        // The file data is written to the zip file.
        // Directory entries have no data.
        String entryFilePath = (String)sourceEntry.get(entryName);
        // A null value marks a directory entry, which carries no data.
        if (entryFilePath != null) {
          // a file is read in a buffer, and it is a zip file.
          BufferedInputStream bis = null;
          try {
            bis = new BufferedInputStream(new FileInputStream(entryFilePath));
          } catch (FileNotFoundException fnfe) {
            throw new ZipException();
          }

          try {
            // readIndex stays 0, so each chunk fills the buffer from the start. Passing
            // buffer.length as the length is valid only because the offset is 0.
            int readSize = 0;
            int readIndex = 0;
            while ((readSize = bis.read(buffer, readIndex, buffer.length)) != -1) {
              zos.write(buffer, readIndex, readSize);
            }
          } catch (ZipException zex) {
        	// A ZipException is a subclass of IOException, so it is caught first to keep it from
        	// being rewrapped.
        	throw zex;
          } catch (IOException ioex) {
            throw new ZipException();
          } finally {
            try {
              // The input is closed on every path; failures to close are ignored.
              bis.close();
            } catch (IOException ioex) { // Ignored.
            }
          }
        }
      }
      // The zip is closed here on success, so a failure to write the central directory is reported.
      try {
        zos.close();
      } catch (IOException ioex) {
        throw new ZipException();
      }
    } catch (ZipException zex) {
    	// Rethrow as it is.
    	throw zex;
    } finally {
      // The stream is closed.
      try {
        // The finally block closes the zip even on failure, so the file handle is released before
        // makeZip deletes the file.
        zos.close();
      } catch (IOException ioex) { // Ignored.
      }
    }
    
    // The stream finally is closed, too.
    try {
      // ZipOutputStream allows close() after it has already been closed.
      zos.close();
    } catch (IOException ioex) {
      // when failed to close the stream, the made file is deleted.
      new File(zipPath).delete();
      // The zip is deleted here as well as by makeZip, which finds it already gone.
      throw new ZipException();
    }
  }
  
  /**
   * release processing
   * 
   * @param destDirBuf output destination directory path, ending with "/"
   * @param zipPath zip file path of release object 
   * @throws ZipException when zip treatment is not succeeded. 
   */
  private static void _unzip(String destDirBuf, String zipPath) 
  		throws NullPointerException,ZipException {
    ZipInputStream zis = null;
    
    // The zip file is opened.
    try {
      // A missing zip file is reported as ZipException, so the caller cleans destDir.
      zis = new ZipInputStream(new FileInputStream(zipPath));
    } catch (FileNotFoundException fnfe) {
      throw new ZipException();
    }
    
    byte[] buffer = new byte[READ_BUFFER_SIZE];
    
    try {
      ZipEntry entry;

      // As for the entry of each zip, processing is done.
      while ((entry = zis.getNextEntry()) != null) {
        // Entry names are joined with the separator-ending prefix. Names containing ".." or an
        // absolute path are caught by the canonical check below.
        String targetFilePath = destDirBuf + entry.getName();

        // Entries that would be written outside the output directory are rejected.
        String destCanonical = new File(destDirBuf).getCanonicalPath();
        String targetCanonical = new File(targetFilePath).getCanonicalPath();
        // Only the directory itself or a path under it passes. Adding File.separator keeps a
        // sibling such as "out2" from matching "out".
        if (!targetCanonical.equals(destCanonical)
            && !targetCanonical.startsWith(destCanonical + File.separator)) {
          throw new ZipException();
        }

        // Directories with the same name are accepted, and a missing one is created.
        if (entry.isDirectory()) { // Directory
          
          // If there is not directory, a directory is created.
          File entryDir = new File(targetFilePath);
          if ((entryDir.isDirectory() == false) && (entryDir.mkdirs() == false)) {
            // Fail, so that the caller cleans up.
            throw new ZipException(); 
          }
        } else { // file
          
          // When there is not a directory in which a file is arranged, a directory is created.
          File entryFile = new File(targetFilePath);
          File parentDir = entryFile.getParentFile();
          // A file entry may come without a directory entry before it, so the parents are created
          // on demand. The parent is not null, because the name is under destDirBuf.
          if ((parentDir.isDirectory() == false) && (parentDir.mkdirs() == false)) {
            // Fail, so that the caller cleans up.
            throw new ZipException(); 
          }
          
          // Output data is written from a memory buffer to an output destination file.
          FileOutputStream fos = null;
          // Any existing file at this path is overwritten.
          fos = new FileOutputStream(entryFile);
          int readSize = 0;
          // zis.read returns -1 at the end of the current entry, not at the end of the archive.
          while ((readSize = zis.read(buffer)) != -1) {
            fos.write(buffer, 0, readSize);
          }
          // If a write fails, fos stays open, because this close is not in a finally.
          fos.close();
        }
        // Moves on to the next entry; getNextEntry would also do this.
        zis.closeEntry();
      }
    } catch (ZipException zex) {
    	// Rethrow as it is.
    	throw zex;
    } catch (IOException ioex) {
      // Any other IO failure, including a bad zip format, becomes a plain ZipException.
      throw new ZipException();
    } finally {
      // The stream is closed.
      try {
        // zis is not null here, because a failed open returns earlier by throwing.
        zis.close();
      } catch (IOException ioex) {
        ioex.printStackTrace();
      }
    }
  }
  
  /**
   * to pool the path and file to the compression object
   * 
   * @param dirPath directory path to pool
   * @param parentDirName directory name belonging in front to path and file
   * @param recursive true=pool subdirectories recursively
   * @return map from entry name to absolute file path (null for directories)
   */
  private static Map enumerateFileAndDir(String dirPath, String parentDirName, boolean recursive) {	  
    // Null means the top level, where entry names have no prefix.
    String dirNamePrefix = "";
    if (parentDirName != null) dirNamePrefix = parentDirName;
    
    // A TreeMap sorts the entries so that parent directories come before their contents in the
    // zip.
    Map fileDirMap = new TreeMap();
    
    File dir = new File(dirPath);
    // listFiles returns null for an unreadable directory, and the NullPointerException reaches
    // makeZip.
    File[] children = dir.listFiles();
    for (int i = 0; i < children.length; i++) {
      // With recursive false, subdirectories and everything in them are left out entirely.
      if (children[i].isFile()) {	// File
    	  fileDirMap.put((dirNamePrefix + children[i].getName()), children[i].getAbsolutePath());
      } else if (recursive && children[i].isDirectory()) {	// Directory, pooled recursively
    	// A directory entry ends in "/" and maps to null. An empty directory therefore still
    	// appears in the archive.
    	fileDirMap.put(dirNamePrefix+children[i].getName()+DIRECTORY_SEPARATOR ,null);
        Map retMap = null;
        // Children take the prefix plus the directory name plus "/", for example "a/" then
        // "a/b/x".
        retMap = enumerateFileAndDir(children[i].getAbsolutePath(), dirNamePrefix+children[i].getName()+DIRECTORY_SEPARATOR,recursive);
        fileDirMap.putAll(retMap);
      }
    }
    
    return fileDirMap;
  }
}
