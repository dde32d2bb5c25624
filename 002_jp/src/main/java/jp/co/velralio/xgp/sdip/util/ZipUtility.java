/*
 * Packs a directory tree into a zip file and extracts a zip file into a directory, undoing partial
 * work when something fails. makeZip and unzip make sure the directory path ends in "/", hand off
 * to _makeZip or _unzip, and turn every failure into a ZipException. _makeZip gets its entries
 * from enumerateFileAndDir. unzip first records the existing tree with listExisting, so that
 * removeExtracted can delete only what extraction added.
 */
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

public class ZipUtility {
	
	/**
	 * Each call allocates one buffer of this size and reuses it for every copy loop. Changing the
	 * size changes only how the data is chunked, not what is written.
	 */
	private static final int READ_BUFFER_SIZE = 4096; //[byte],[byte],...[byte]の配列の要素数。値は適宜変更すること。

	private static final String DIRECTORY_SEPARATOR = "/";
	
	public static void makeZip(String zipTargetDirPath, String zipFileName, boolean includeDirectories) throws NullPointerException, ZipException {

		//パラメータチェック
		if(zipTargetDirPath == null || zipFileName == null) throw new NullPointerException(); //NPE

		//zipTargetDirPath末尾のセパレータの有無をチェック
		StringBuffer targetDirPath = new StringBuffer(zipTargetDirPath); 
		if(!zipTargetDirPath.endsWith(DIRECTORY_SEPARATOR)) {
			targetDirPath.append(DIRECTORY_SEPARATOR);
		}

		try {
			_makeZip(targetDirPath.toString(), zipFileName, includeDirectories);

		} catch(ZipException e) {
			//作りかけのzipを削除
			File zipFile = new File(zipFileName);
			// The partly written archive is removed, and the original ZipException is rethrown
			// unchanged.
			if(zipFile.isFile()) zipFile.delete();
			throw e;

		} catch(Exception e ) {
			//作りかけのzipを削除
			File zipFile = new File(zipFileName);
			// This path handles failures that are not ZipException, such as the
			// NullPointerException from enumerateFileAndDir when the target directory cannot be
			// listed. Any file named zipFileName is deleted, and the cause is replaced by a bare
			// ZipException.
			if(zipFile.isFile()) zipFile.delete();
			throw new ZipException();
		}
		
	}

	public static void unzip(String exportDirPath, String zipFileName) throws NullPointerException, ZipException {

		//パラメータチェック
		if(exportDirPath == null || zipFileName == null) throw new NullPointerException(); //NPE

		//exportDirPath末尾のセパレータの有無をチェック
		StringBuffer exportDirPahtStr = new StringBuffer(exportDirPath);
		// Without the trailing "/", _unzip would join "out" and "a.txt" into "outa.txt", which is
		// a sibling of the directory rather than a file inside it.
		if(!exportDirPath.endsWith(DIRECTORY_SEPARATOR)) {
			exportDirPahtStr.append(DIRECTORY_SEPARATOR);
		}

		//既存のファイルとフォルダを記録
		Set<String> existing = new HashSet<String>();
		// A missing directory gives an empty set, so on failure everything later found under that
		// path counts as extracted.
		listExisting(new File(exportDirPath), existing);

		// _unzip実行
		try {
			_unzip(exportDirPahtStr.toString(), zipFileName);

		} catch(ZipException e) {
			//展開したファイルとフォルダのみ削除
			removeExtracted(new File(exportDirPath), existing);
			throw e;
		} catch(Exception e) {
			//展開したファイルとフォルダのみ削除
			removeExtracted(new File(exportDirPath), existing);
			throw new ZipException();
		}
	}

	/**
	 * Records the absolute path of every file and directory below dir, depth first.
	 * removeExtracted looks paths up by the same getAbsolutePath form.
	 */
	private static void listExisting(File dir, Set<String> existing) {
		File[] files = dir.listFiles();
		if(files == null) return;
		for(int i = 0; i < files.length; i++) {
			existing.add(files[i].getAbsolutePath());
			if(files[i].isDirectory()) listExisting(files[i], existing);
		}
	}

	/**
	 * Recurses into a directory before trying to delete it, so a newly created directory is
	 * emptied first. Directories that existed before are kept, but new files inside them are still
	 * removed. Failed or refused deletes are ignored.
	 */
	private static void removeExtracted(File dir, Set<String> existing) {
		File[] files = dir.listFiles();
		if(files == null) return;
		for(int i = 0; i < files.length; i++) {
			if(files[i].isDirectory()) removeExtracted(files[i], existing);
			if(!existing.contains(files[i].getAbsolutePath())) {
				try { files[i].delete(); } catch(SecurityException se) { /*特に何もしない*/ }
			}
		}
	}

	private static void _makeZip(String zipTargetDirPath, String outputFileName, boolean includeDirectories) throws ZipException {

		// The TreeMap sorts keys, so a directory entry comes before its contents. For example,
		// with data/x.txt and data/sub/y.txt and directories included, the entries are written as
		// "sub/", "sub/y.txt", "x.txt".
		Map targetFiles = enumerateFileAndDir(zipTargetDirPath, null, includeDirectories);
		ZipOutputStream zipOut = null;
		FileOutputStream	fos = null;
		
		try {
			fos = new FileOutputStream(outputFileName);
		} catch(FileNotFoundException e) {
			System.out.println("[ZipUtility] FileNotFoundException. File name ["+outputFileName+"]");
			e.printStackTrace();
			throw new ZipException(); //FileNotFoundExceptionは変換
		}

		zipOut = new ZipOutputStream(fos);
		byte buf[] = new byte[READ_BUFFER_SIZE];	//読み込みバッファ
		Iterator<String> it = targetFiles.keySet().iterator();
		try {
			while(it.hasNext()) {
				String next = it.next();
				ZipEntry entry = new ZipEntry(next);
				try {
					zipOut.putNextEntry(entry);
				} catch(IOException e) {
					System.out.println("[ZipUtility] IOException");
					e.printStackTrace();
					throw new ZipException(); //IOExceptionは変換
				}

				//ディレクトリ（ファイルパスがnull）の場合は、ストリームの次のエントリ設定のみで終わる
				String fullPath = (String)targetFiles.get(next);
				if(fullPath != null) {
					
					//対象ファイルを読み込み、zipに書き込み。終了したらfileSourceを閉じる
					BufferedInputStream fileSource = null;
					try {
						fileSource = new BufferedInputStream(new FileInputStream(fullPath));
					} catch(FileNotFoundException fnfe) {
						System.out.println("[ZipUtility] FileNotFoundException.");
						fnfe.printStackTrace();
						throw new ZipException(); //FIleNOtfoundは変換
					}

					try {
						int count = 0;
						// Only count bytes are written per read, so the last short chunk is not
						// padded. For example, a 10000-byte file is copied as 4096, 4096 and 1808
						// bytes.
						while((count = fileSource.read(buf, 0, buf.length)) != -1)
							zipOut.write(buf, 0, count);
						
					} catch(ZipException e) {
						System.out.println("[ZipUtility] ZipException.");
						e.printStackTrace();
						throw e;

					} catch(IOException e) { //IOExceptionは変換
						System.out.println("[ZipUtility] IOException.");
						e.printStackTrace();
						throw new ZipException();
					} finally {
						try {
							fileSource.close();
						} catch(IOException e) { e.printStackTrace(); }
					}
				}
			}
		} catch(ZipException e) {
			//作りかけのzipは呼び出し元で削除するのでここでは何もしない
			throw e;

		} finally {
			//zipOutputStreamのclose漏れの予防
			try {
				// Closing the stream finishes the archive. A failure here becomes a ZipException,
				// and makeZip then deletes the file.
				zipOut.close();
			} catch(IOException e) {
				System.out.println("[ZipUtility] IOException.");
				e.printStackTrace();
				throw new ZipException(); //IOExceptionは変換
			}
		}
		try {
			zipOut.close();
		} catch(IOException e) {			
			System.out.println("[ZipUtility] IOException.");
			e.printStackTrace();
			//作りかけのzipを削除
			File zipFile = new File(outputFileName);
			zipFile.delete();
			throw new ZipException(); //IOExceptionは変換
		}
	}
	
	private static void _unzip(String exportDirPath, String zipFileName) throws NullPointerException, ZipException {

		ZipInputStream zipIn = null;

		try {
			zipIn = new ZipInputStream(new FileInputStream(zipFileName));
		} catch(FileNotFoundException e) {
			System.out.println("[ZipUtility] FIleNotFoundException occurred. File name ["+zipFileName+"]");
			e.printStackTrace();
			throw new ZipException(); //FileNotFoundExceptionは変換
		}
		ZipEntry entry = null;
		byte buf[] = new byte[READ_BUFFER_SIZE]; 

		// unzip実行
		try {
			while ((entry = zipIn.getNextEntry()) != null) {
				// exportDirPath already ends in "/", so the entry "sub/y.txt" under "out/" becomes
				// "out/sub/y.txt".
				String toBeCreated = exportDirPath+entry.getName();

				//展開先ディレクトリの外を指すエントリは拒否する
				File exportDir = new File(exportDirPath).getCanonicalFile();
				File target = new File(toBeCreated).getCanonicalFile();
				// Both paths are canonicalised, and Path.startsWith compares whole name elements.
				// An entry "../x" therefore resolves beside "out" and is rejected, and "out2" does
				// not count as inside "out". Throwing here makes unzip remove everything extracted
				// so far.
				if(!target.toPath().startsWith(exportDir.toPath())) throw new ZipException();

				//ディレクトリ判定（mkdir処理）
				if(entry.isDirectory()) {
					File newDir = new File(toBeCreated);
					if(!newDir.isDirectory()) {
						if(!newDir.mkdirs()) throw new ZipException(); //mkdirsが失敗しても例外送出させる
					}
				} else {

					//対象ファイルの存在するディレクトリ作成（対象ファイル作成時にディレクトリがなくても平気なようにしておく）
					File newfile = new File(toBeCreated); 
					File newfileParent = newfile.getParentFile();
					if(!newfileParent.isDirectory()) { if(!newfileParent.mkdirs()) throw new ZipException(); }

					//対象ファイル（file=文字列表現）から、FileOutputStream作成。
					FileOutputStream fos = new FileOutputStream(newfile);
					
					//エントリを読み込み、書き出す
					int bytesReaded = 0;
					// read returns -1 at the end of the current entry, not at the end of the
					// archive, so this loop copies exactly one entry.
					while((bytesReaded = zipIn.read(buf)) != -1) {
						fos.write(buf, 0, bytesReaded);
					}
					fos.close();
				}
				zipIn.closeEntry();
			}

		} catch(ZipException e) {
			System.out.println("[ZipUtility] ZipException occurred.");
			throw e;
			//作りかけのフォルダとそのフォルダ配下は呼び出し元で削除するのでここでは何もしない
		} catch(IOException e) {
			System.out.println("[ZipUtility] IOException occurred.");
			throw new ZipException(); //IOExceptionは変換
		} finally {
			try {
				zipIn.close();
			} catch(IOException e) { e.printStackTrace(); }
		}
	}

	/**
	 * Returns entry name mapped to absolute path, with null for directories. It recurses with
	 * parentEntry extended by the directory name plus "/". When includeDir is false,
	 * subdirectories are neither listed nor entered, so only files directly in targetDirPath are
	 * returned.
	 */
	private static Map enumerateFileAndDir(String targetDirPath, String parentEntry, boolean includeDir) {
		//親エントリ名がnullの場合は""に変換（このメソッドへの再帰渡し時に対応。メソッド利用者がnullを指定しても平気なようにするため）
		if(parentEntry == null) parentEntry = "";
		Map<String, String> map = new TreeMap<String, String>();
		File targetDir = new File(targetDirPath);
		File[] fileDescriptors = targetDir.listFiles();
		// listFiles gives null for a missing or unreadable directory. The loop then throws
		// NullPointerException, which makeZip converts to a ZipException.
		for(int i = 0; i < fileDescriptors.length; i++) {
			if(fileDescriptors[i].isFile()) map.put(parentEntry + fileDescriptors[i].getName(), fileDescriptors[i].getAbsolutePath());
			else if(includeDir && fileDescriptors[i].isDirectory()) {
				// key=entry name, value=フォルダ->null, ファイル->実パス
				map.put(parentEntry + fileDescriptors[i].getName() + DIRECTORY_SEPARATOR, null); //フォルダはnullをMapに格納する。
				// 下位を走査。map.entry.name=親フォルダのエントリ名+/
				map.putAll(enumerateFileAndDir(fileDescriptors[i].getAbsolutePath(), parentEntry+fileDescriptors[i].getName()+DIRECTORY_SEPARATOR, includeDir));
			}
		}
		return map;
	}
}
