/*
 * Copies, moves and deletes files and folder trees with java.io.File, creating missing parent
 * folders along the way and turning failures into RuntimeException. copyFolderToFolder walks the
 * source tree, tries one rename when moving into a new destination, and otherwise recurses into
 * subfolders and hands each file to copyFileToFile. copyFileToFile in turn tries renameTo for
 * moves and falls back to a stream copy. renameFile and rename retry renames before copying. No
 * state is kept between calls.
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
	 * @param srcFolderPath
	 * @param destFolderPath
	 */
	public static void copyFolderToFolder(String srcFolderPath, String destFolderPath) {
		// Defaults to a plain copy (move false) that replaces existing destination files
		// (overwrite true).
		copyFolderToFolder(srcFolderPath, destFolderPath, false, true);
	}
	
	/**
	 * 
	 * @param srcFilePath
	 * @param destFilePath
	 * @param move
	 * @param overwrite
	 */
	public static void copyFileToFile(String srcFilePath, String destFilePath, boolean move, boolean overwrite) {
		File srcFile = new File(srcFilePath);
		if (!srcFile.exists()) {
			throw new RuntimeException("srcFile : [" + srcFilePath + "] doesnot exist!");
		}
		
		File destFile = new File(destFilePath);
		// When overwrite is false and the destination exists, neither the source nor the existing
		// destination is touched.
		if(overwrite || !destFile.exists()){
			// For a move, an existing destination is deleted first, since File.renameTo may fail
			// when the target exists. Otherwise the destination's missing parent folders are
			// created first.
			if (move) {
				//check if destination file exists, if so, remove it
				if(destFile.exists()){
					destFile.delete();
				}else{
					//if dest file does not exist, then check it's parent exists
					File destParentFolder = destFile.getParentFile();
					if(destParentFolder != null && !destParentFolder.exists()){
						if(!destParentFolder.mkdirs()){
							throw new RuntimeException("ERROR: canot make dirctories: "+destParentFolder.getAbsolutePath());
						}
					}
				}
				// A successful rename completes the move. renameTo can fail, for example across
				// file systems, and in that case the file is copied and then the source is
				// deleted.
				if(srcFile.renameTo(destFile)){
					return;
				}
				// 渋々コピー
				copyFileToFile(srcFilePath, destFilePath);
				srcFile.delete();
			} else {
				// The two-argument form always writes the destination, replacing any existing
				// file.
				copyFileToFile(srcFilePath, destFilePath);
			}
		}
	}
	
	/**
	 * @param srcFilePath
	 * @param destFilePath
	 */
	public static void copyFileToFile(String srcFilePath, String destFilePath) {
		FileInputStream     in = null;
		FileOutputStream    out = null;
		
		File srcFile = new File(srcFilePath);
		if (!srcFile.exists()) {
			throw new RuntimeException("srcFile : [" + srcFilePath + "] doesnot exist!");
		}
		
		//make sure dest folder exists
		File destFile = new File(destFilePath);
		
	    // Parent folders are created before the output stream opens, because FileOutputStream
	    // cannot create missing folders.
	    File destParentFilder = destFile.getParentFile();
	    if(destParentFilder != null && !destParentFilder.exists()){
	    	if(!destParentFilder.mkdirs()){
	    		throw new RuntimeException("ERROR: canot make dirctories: "+destParentFilder.getAbsolutePath());
	    	}
		}
	    
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);
			
			IOUtils.copy(in, out);
		} 
		catch (Exception e) {
			e.printStackTrace();
			// Only the message is kept in the RuntimeException. The original exception is printed
			// to standard error first.
			throw new RuntimeException(e.getMessage());
		}
		finally {
			try {
				if(in != null){
					in.close();
				}
				if(out != null){
					out.close();
				}
			}
			catch (IOException ie) {
				ie.printStackTrace();
				throw new RuntimeException(ie.getMessage());
			}
		}
	}
	
	/**
	 * @param folderPath
	 * @return
	 */
	public static boolean removeFolder(String folderPath) {
		File folderToRemove = new File(folderPath);
		// delete succeeds at once for a plain file or an empty folder. Only when that fails are
		// the contents removed first.
		if(folderToRemove.delete())
			return true;
		else if(folderToRemove.exists()){
			File[] innerFiles = folderToRemove.listFiles();
			if(innerFiles != null && innerFiles.length > 0){
				for (int i = 0; i < innerFiles.length; i++) {
					if(innerFiles[i].isDirectory()){
						File innerFolderToRemove = innerFiles[i];
						// The recursive result is ignored. A subfolder that cannot be emptied
						// shows up only as a false return from the final delete below.
						removeFolder(innerFolderToRemove.getAbsolutePath());
					}
					else{
						// A file that cannot be deleted is skipped. The folder then stays
						// non-empty and the final delete returns false.
						if(!innerFiles[i].delete())
							continue;
					}
				}
			}
			return folderToRemove.delete();
		}
		// A path that does not exist counts as removed.
		return true;
	}

	/**
	 * 
	 * @param srcFolderPath
	 * @param destFolderPath
	 * @param move
	 * @param overwrite
	 */
	public static void copyFolderToFolder(String srcFolderPath, String destFolderPath, boolean move, boolean overwrite) {
		File srcFolder = new File(srcFolderPath);
		File destFolder = new File(destFolderPath);
		if(srcFolder.isDirectory()){
			// Copying into its own subtree would recurse into the new copy. For example, src /d/a
			// with dest /d/a/b is rejected, and so is dest /d/a itself.
			if(isParentFolder(srcFolder, destFolder)){
				throw new RuntimeException("ERROR: srcFolder: ["+srcFolderPath+"] canot be parent of destFolder: ["+destFolderPath+"]!");
			}
			if(!destFolder.exists()){
				File destParentFolder = destFolder.getParentFile();
				if(destParentFolder != null && !destParentFolder.exists()){
					if(!destParentFolder.mkdirs()){
						throw new RuntimeException("ERROR: canot make dirctories: "+destParentFolder.getAbsolutePath());
					}
				}
				// A whole-folder rename is tried only when the destination does not yet exist. If
				// it fails, the per-child loop below carries out the move instead.
				if(move){
					if(srcFolder.renameTo(destFolder)){
						return;
					}
				}
			}

			// Each child's destination is this path plus the child's last path segment. For
			// example, child /s/x.txt copied into dest /d gives /d/x.txt.
			String childPath = destFolder.getAbsolutePath() + File.separator;
			File[] children = srcFolder.listFiles();
			//copy children
			if(children.length > 0){
				for (int i = 0; i < children.length; i++) {
					if(children[i].isFile()){
						String srcFilePath = children[i].getPath();
						String fileName = srcFilePath.substring(srcFilePath.lastIndexOf(File.separatorChar) + 1, srcFilePath.length());
						String destFilePath = childPath + fileName;
						// With overwrite false, an existing destination file is left as it is. The
						// source file is also kept, even when moving.
						copyFileToFile(srcFilePath, destFilePath, move, overwrite);
					}
					else{
						String srcPath = children[i].getPath();
						int startIndex = srcPath.lastIndexOf(File.separatorChar);
						String folderName = srcPath.substring(startIndex + 1, srcPath.length()) + File.separator;
						String destFolderPathLocal = childPath + folderName;
						copyFolderToFolder(children[i].getAbsolutePath(), destFolderPathLocal, move, overwrite);
					}
				}
			}
			if(move){
				// Deleting the source folder succeeds only if it is now empty. Files kept because
				// overwrite is false make this fail, and that failure is only logged.
				if(!srcFolder.delete()){
					LogWrapper.writeSystemLogDebug("ERROR: cannot delete folder: "+srcFolder.getAbsolutePath());
				}
			}
		}
		else{
			if(srcFolder.exists()){
				throw new RuntimeException("ERROR: srcFolder: ["+srcFolderPath+"] is not a Directory!");
			}
			else{
				throw new RuntimeException("ERROR: srcFolder: ["+srcFolderPath+"] does not exist!");
			}
		}
	}

	/**
	 * @param parentFolder
	 * @param folderPath
	 * @return
	 */
	public static boolean isParentFolder(File parentFolder, File folderPath) {
		try {
			// Canonical paths resolve .. and links. The trailing separator prevents a false match
			// on a shared prefix: /a/ is not a prefix of /ab/, but it is a prefix of /a/b/ and of
			// /a/.
			String parentPath = parentFolder.getCanonicalPath() + File.separator;
			String childPath = folderPath.getCanonicalPath() + File.separator;
			if(childPath.startsWith(parentPath))
				return true;
			else
				return false;
		} 
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	private static boolean rename(File srcFile, File destFile)
	{
		boolean result = false;
		// Up to eight attempts. Each one deletes the destination first so that renameTo is not
		// blocked by an existing file.
		for (int i = 0; i < 8; i++)
		{
			destFile.delete();
			result = srcFile.renameTo(destFile);
			if (result)
			{
				break;
			}
			Debug.println("Try "+ i +" Times: Failed to rename file [" + srcFile.getAbsolutePath() + "] to ["
					+ destFile.getAbsolutePath() + "]");
		}
		if (!result)
		{
			try
			{
				// After eight failed renames the file is copied with commons-io and the source is
				// deleted. The result of that delete becomes the return value.
				FileUtils.copyFile(srcFile, destFile);
				return srcFile.delete();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw new RuntimeException("Failed to rename file [" + srcFile.getAbsolutePath() + "] to ["
						+ destFile.getAbsolutePath() + "]");
			}
		}
		return true;
	}
	public static boolean renameFile(File srcFile, File destFile)
	{
		try
		{
			return rename(srcFile, destFile);
		}
		catch (RuntimeException ex)
		{
			try
			{
				// Waits one second before a single second try. An interrupt during the wait is
				// printed and the retry still runs.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			Debug.println("rename File["+srcFile.getAbsolutePath()+"] to: [" + destFile.getAbsolutePath() + "]");
			// A RuntimeException from this second try propagates to the caller.
			return rename(srcFile, destFile);
		}
	}

	/**
	 * get space for the drive
	 * @param driverPath yyy/zzz  /user/local/zzz  /Disk1
	 * @return
	 * @throws IOException 
	 */
	public static long freeSpaceKb(String driverPath) throws IOException{
		// The value from XGPFileSystem.getFreeSpace is returned as is, with no unit conversion
		// here.
		long freeKb = XGPFileSystem.getFreeSpace(driverPath);
        return freeKb;
	}
	
	
}
