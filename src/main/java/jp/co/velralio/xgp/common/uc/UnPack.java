/*
 * Extracts a jar into a directory in two passes over its entries. The first pass creates each
 * directory entry, and the second copies each file entry. Both resolve the output path through
 * resolveEntry, which refuses any entry whose canonical path lies outside the destination. The
 * first failure ends the current pass and makes unPackJar return false. Files already present are
 * left as they are.
 */
package jp.co.velralio.xgp.common.uc;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

public class UnPack {
	
	private static final String FILE_SEPARATOR = File.separator;
	
	private UnPack() {
	}
	
	/**
	 * jarをディレクトリに展開します。
	 * 
	 * @param srcPath
	 *            対象Jar
	 * @param destDir
	 *            展開先ディレクトリ
	 * @return 展開成功時：true、失敗時：false
	 */
	public static boolean unPackJar(String srcPath, String destDir) {
		
		// Null or empty arguments return false before the jar is opened.
		if ((srcPath == null || destDir == null) || (srcPath.length() <= 0 || destDir.length() <= 0)) {
			return false;
		}
		
		// Directories are created first so the file pass can write into them; the file pass runs
		// only if that succeeded.
		boolean result = unPackJar_Directory(srcPath, destDir);
		if (result) {
			result = unPackJar_File(srcPath, destDir);
		}
		return result;
	}
	
	/**
	 * jar展開(ディレクトリ作成)
	 * 
	 * @param srcPath
	 *            対象Jarパス
	 * @param destDir
	 *            展開先ディレクトリ
	 * @return 実行結果:true(成功時)、false(失敗時)
	 */
	private static boolean unPackJar_Directory(String srcPath, String destDir) {
		boolean result = true;
		
		try {
			JarFile jarFile = new JarFile(srcPath);
			Enumeration jarEntry = jarFile.entries();
			
			while (jarEntry.hasMoreElements()) {
				// A jar entry's string form is its name, which getEntry looks up again.
				String entryName = jarEntry.nextElement().toString();
				
				ZipEntry ze = jarFile.getEntry(entryName);
				
				if (ze.isDirectory()) {
					File dropDir = resolveEntry(destDir, entryName);
					// mkdirs also creates any missing parent directories.
					dropDir.mkdirs();
				}
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * jar展開(ファイルコピー)
	 * 
	 * @param srcPath
	 *            対象Jarパス
	 * @param destDir
	 *            展開先ディレクトリ
	 * @return 実行結果:true(成功時)、false(失敗時)
	 */
	private static boolean unPackJar_File(String srcPath, String destDir) {
		boolean result = true;
		
		try {
			JarFile jarFile = new JarFile(srcPath);
			Enumeration jarEntry = jarFile.entries();
			
			while (jarEntry.hasMoreElements()) {
				String entryName = jarEntry.nextElement().toString();
				
				ZipEntry ze = jarFile.getEntry(entryName);
				
				if (ze.isDirectory()) {
					continue;
				}
				File destFile = resolveEntry(destDir, entryName);
				if (destFile.exists()) {
					// Existing files are never overwritten, so running again only fills in what is
					// missing.
					continue;
				}
				
				InputStream fis = null;
				FileOutputStream fos = null;
				try {
					fis = jarFile.getInputStream(ze);
					fos = new FileOutputStream(destFile);
					IOUtils.copy(fis, fos);
				} finally {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						FileDescriptor fd = fos.getFD();
						if (fd != null) {
							// Forces the written bytes to the storage device before the stream is
							// closed.
							fd.sync();
						}
						fos.close();
					}
				}
			}
		} catch (Exception e) {
			// Stops at the first failing entry; files written before it stay on disk.
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static File resolveEntry(String destDir, String entryName) throws IOException {
		String basePath = new File(destDir).getCanonicalPath();
		// Canonicalising resolves ".." parts, e.g. destDir /out with entry ../x becomes /x, which
		// fails the check below.
		File target = new File(destDir + FILE_SEPARATOR + entryName).getCanonicalFile();
		String targetPath = target.getPath();
		// The trailing separator stops a sibling such as /out2/x from passing as inside /out.
		String prefix = basePath.endsWith(FILE_SEPARATOR) ? basePath : basePath + FILE_SEPARATOR;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target directory: " + entryName);
		}
		return target;
	}
}
