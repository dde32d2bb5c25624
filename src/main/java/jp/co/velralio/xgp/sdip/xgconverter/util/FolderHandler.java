/*
 * Copies and moves single files and whole folder trees on the local file system, with optional
 * overwrite, and renames files with retries. Unless a whole folder can be renamed in one step, a
 * folder copy walks the source tree, recursing into subfolders and passing each file to the
 * four-argument copyFileToFile. That method tries a rename for moves and otherwise falls back to
 * the two-argument byte copy and then deletes the source. Missing parent directories of a
 * destination are created first, and failures surface as unchecked RuntimeExceptions.
 */
package jp.co.velralio.xgp.sdip.xgconverter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * ファイルのMove、Copyユーテリティクラス。
 */
public class FolderHandler {

	/**
	 * True when the DEBUG system property is set to any value, even an empty one; it only adds
	 * console messages during renames.
	 */
	private static final boolean _debug;
	static {
		String debug = System.getProperty("DEBUG", null);
		_debug = debug != null;
	}

	/**
	 * @param srcPath
	 * @param destPath
	 */
	public static void copyFolderToFolder(String srcPath, String destPath) {
		// Defaults to a plain copy that overwrites existing files.
		copyFolderToFolder(srcPath, destPath, false, true);
	}

	/**
	 * @param srcPath
	 * @param destPath
	 * @param move
	 *            true - move; false - copy
	 * @param overwrite
	 *            是否覆盖存在的file
	 */
	public static void copyFileToFile(String srcPath, String destPath,
			boolean move, boolean overwrite) {
		File srcFile = new File(srcPath);
		if (!srcFile.exists()) {
			throw new RuntimeException("srcFile : [" + srcPath
					+ "] doesnot exist!");
		}

		File destFile = new File(destPath);
		// With overwrite off, an existing destination is left as is; for a move the source is
		// still deleted, so the call behaves as if the move had succeeded.
		if (!overwrite && destFile.exists()) {
			if (move) {
				srcFile.delete();
			}
			return;
		}

		if (move) {
			if (destFile.exists()) {
				// Clears the target first, because whether renameTo can replace an existing file
				// depends on the platform.
				destFile.delete();
			}else{
				File parent = destFile.getParentFile();
				if (parent!=null && !parent.exists()){
					if (!parent.mkdirs()){
						throw new RuntimeException("ERROR: canot make dirctories: "+parent.getAbsolutePath());
					}
				}
			}
			// A rename can fail, for example across file systems; the fallback copies the bytes
			// and then deletes the source.
			if (srcFile.renameTo(destFile)) {
				return;
			}
			// can not move, do copy
			copyFileToFile(srcPath, destPath);
			srcFile.delete();
		}else{
			// 仅仅复制
			copyFileToFile(srcPath, destPath);
		}

	}

	/**
	 * @param srcPath
	 * @param destPath
	 *            copy file to file (overwrite)
	 */
	public static void copyFileToFile(String srcPath, String destPath) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		File srcFile = new File(srcPath);
		if (!srcFile.exists()) {
			throw new RuntimeException("srcFile : [" + srcPath
					+ "] doesnot exist!");
		}

		File destFile = new File(destPath);
		// getParentFile is null for a bare name such as "out.txt", which is then written in the
		// working directory without creating any folder.
		File parent = destFile.getParentFile();

		if (parent!=null && !parent.exists()){
			if (!parent.mkdirs()){
				throw new RuntimeException("ERROR: canot make dirctories: "+parent.getAbsolutePath());
			}
		}

		try {
			inStream = new FileInputStream(srcFile);
			// Opening the output stream truncates an existing destination, which is how this
			// method overwrites.
			outStream = new FileOutputStream(destFile);
			IOUtils.copy(inStream, outStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} finally{
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream!=null){
					outStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1.getMessage());
			}
		}
	}

	/**
	 * remove all sub-file and sub-folder under path
	 * @param path
	 */
	public static boolean removeFolder(String path){
		File folder = new File(path);
		// A direct delete succeeds for a file or an empty folder, so only a non-empty folder
		// reaches the clearing below; a path that does not exist also ends with true.
		if (!folder.delete()){ // try to delete
			if (folder.exists()){ // clear all sub-files
				File[] files = folder.listFiles();
				if (files.length>0){
					for (int i=0; i<files.length; i++){
						if (files[i].isDirectory()){
							// The result of the recursive call is not checked here; anything left
							// behind makes the final delete of this folder return false.
							removeFolder(files[i].getAbsolutePath());
						}else{
							if (!files[i].delete()){
							}
						}
					}
				}

				// try to delete folder again
				return folder.delete();
				
			}
		}
		return true;
	}

	/**
	 * @param srcPath
	 * @param destPath
	 * @param move
	 *            true - move; false - copy
	 * @param overwrite
	 *            是否覆盖存在的file
	 */
	public static void copyFolderToFolder(String srcPath, String destPath,
			boolean move, boolean overwrite) {
		
		File srcFolder = new File(srcPath); 
		File destFolder = new File(destPath);

		// 源路径不是文件夹？
		if (!srcFolder.isDirectory()) {
			if (!srcFolder.exists()) {
				throw new RuntimeException("ERROR: srcFolder: [" + srcPath
						+ "] does not exist!");
			}
			throw new RuntimeException("ERROR: srcFolder: [" + srcPath
					+ "] is not a Directory!");
		}

		// 目标地址 是否为源地址的子目录?
		if (isParentFolder(srcFolder, destFolder)) {
			// Copying a folder into itself or into its own subfolder would feed the walk its own
			// output; equal paths are rejected too, because isParentFolder returns true for them.
			throw new RuntimeException("ERROR: srcFolder: [" + srcPath
					+ "] canot be parent of destFolder: [" + destPath + "]!");
		}

		// 目标目录不存在时，先创建其父目录
		if (!destFolder.exists()) {
			File destFile = destFolder.getParentFile();
			// getParentFile returns null for a path with no parent component, and then there is
			// nothing to create.
			if (destFile != null && !destFile.exists()) {
				if (!destFile.mkdirs()) {
					throw new RuntimeException(
							"ERROR: canot make dirctories: "
									+ destFile.getAbsolutePath());
				}
			}

			// destFolder不存在，尝试直接重命名
			if (move) { // 移动Folder
				// A rename is tried only while the destination folder does not exist; otherwise
				// the contents are merged into it file by file.
				if (srcFolder.renameTo(destFolder)) {
					return;
				}
			}
		}

		// 遍历源文件
		String destFolderPath = destFolder.getAbsolutePath() + File.separator;
		File[] files = srcFolder.listFiles();
		if (files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) { // 文件
					String srcFilePath = files[i].getPath();
					// The name is the text after the last separator, so "/data/in/a.txt" gives
					// "a.txt", which is appended to the absolute destination path.
					int index = srcFilePath.lastIndexOf(File.separatorChar);
					String fileName = srcFilePath.substring(index + 1,srcFilePath.length());
					copyFileToFile(srcFilePath, destFolderPath + fileName, move, overwrite);
				}else{ //文件夹
					String temPath = files[i].getPath();
					int index = temPath.lastIndexOf(File.separatorChar);
					String folderName = temPath.substring(index + 1,temPath.length())+ File.separator;
					copyFolderToFolder(files[i].getAbsolutePath(),destFolderPath + folderName,move, overwrite);
				}
			}
		}

		if (move) {
			// Deleting the source folder succeeds only if every child was moved out of it; the
			// result is ignored.
			if (!srcFolder.delete()) {
			}
		}
	}

	/**
	 * @param parent
	 * @param child
	 * @return true: parent is parent folder of child
	 */
	public static boolean isParentFolder(File parent, File child) {
		try {
			// The trailing separator stops a sibling with a shared prefix from matching:
			// "/data/in/" is not a prefix of "/data/input/", but it is of "/data/in/sub/".
			String childPath = child.getCanonicalPath() + File.separator;
			String parentPath = parent.getCanonicalPath() + File.separator;
			if (childPath.startsWith(parentPath)) {
				return true;
			}
			return false;

		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Runs rename once and, if it throws, waits one second and runs it again, letting a second
	 * failure propagate to the caller.
	 */
	public static boolean renameFile(File src, File dest) 
	{
		try {
			return rename(src,dest);
		} catch (RuntimeException e) {
			// Sleep 1 second before retrying
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (_debug){
				System.out.println("@@@@rename File["+src.getAbsolutePath()+"] to: ["+dest.getAbsolutePath()+"]");
			}
			return rename(src,dest);
		}
	}
	
	/**
	 * Makes up to eight attempts, each deleting the destination and renaming; if all fail, it
	 * copies with FileUtils and returns whether deleting the source worked, so false means the
	 * file now exists in both places.
	 */
	private static boolean rename(File src, File dest){
		boolean r = false;
		for (int i=0; i<8; i++){
			dest.delete(); // sure no dest file
			
    		r = src.renameTo(dest);
    		if (r){
    			break;
    		}
    		if (_debug){
				System.out.println("@@@@@Try "+i+" Times: Failed to rename file ["+src.getAbsolutePath()+"] to ["+dest.getAbsolutePath());
			}
    	}
		if (!r){ // try copy
    		try {
				FileUtils.copyFile(src, dest);
				return src.delete();
    		} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Failed to rename file ["+src.getAbsolutePath() +"] to ["+dest.getAbsolutePath());
			} 
    	}
		return true;
	}

}
