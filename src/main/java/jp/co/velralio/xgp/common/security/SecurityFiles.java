/*
 * Keeps a flat directory of key files under security/files in the xgp.dataPath location, with a
 * sibling tmp directory for exported copies. Each public operation first calls ensureDirectories,
 * which resolves both paths from the system property once and creates the files directory. If the
 * property is unset, listing yields nothing, export returns null and the other operations throw
 * IOException. Files come in through importFile, go out as temporary copies through exportFile,
 * and are removed one at a time or all together. Both the import and the export copy through
 * copyFile.
 */
package jp.co.velralio.xgp.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 鍵ファイルの保存ディレクトリを管理するクラス。
 */
final class SecurityFiles {

	/**
	 * 鍵ファイルを保存するディレクトリ。
	 */
	private static File filesDir = null;

	/**
	 * テンポラリファイルを作成するディレクトリ。
	 */
	private static File tempDir = null;

	/**
	 * filesディレクトリが存在することを保証し、tmpディレクトリの場所を決める。
	 *
	 * @return true - 成功<br>
	 *         false - 失敗(xgp.dataPathが未設定など)
	 */
	private static boolean ensureDirectories() {
		try {
			if (filesDir == null) {
				String basePath = System.getProperty("xgp.dataPath");
				if (basePath == null) {
					return false;
				}
				// tmp is only located here, not created; if it does not exist, exportFile's
				// createTempFile throws and the export returns null.
				tempDir = new File(basePath, "tmp");
				filesDir = new File(basePath, "security/files");
			}

			if (!filesDir.exists()) filesDir.mkdirs();
		} catch (Exception e) {
			filesDir = null;
		}
		return filesDir != null;
	}

	/**
	 * 現在登録されている鍵ファイルの一覧を返す。
	 *
	 * @return List of file names
	 */
	public static synchronized List listFileNames() {
		List names = new ArrayList();

		if (ensureDirectories()) {
			// Gives bare file names, in whatever order listFiles returns them, not full paths.
			File[] files = filesDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				names.add(files[i].getName());
			}
		}

		return names;
	}

	/**
	 * 登録されている鍵ファイルをテンポラリファイルにコピーして返す。<br>
	 * 鍵ファイルはpathの名前部分で探し、pathの拡張子をテンポラリファイルに付ける。
	 *
	 * 失敗時はnullを返す。
	 *
	 * @param path 鍵ファイルのパス(名前部分を使用)
	 * @return コピーしたテンポラリファイル
	 */
	public static synchronized File exportFile(String path) {
		if (!ensureDirectories()) return null;

		try {
			File srcFile = new File(path);
			// Only the name part of path is used, so "/any/dir/key.p12" looks up key.p12 in the
			// files directory.
			File savedFile = new File(filesDir, srcFile.getName());
			if (!savedFile.exists()) {
				return null;
			} else {
				// The suffix is taken from the last dot in path: "key.p12" gives a temp file
				// starting with cfd and ending in .p12, and a path with no dot gives no suffix.
				int index = path.lastIndexOf('.');
				File temp = File.createTempFile("cfd", index != -1
					? path.substring(index) : "", tempDir);
				try {
					copyFile(savedFile, temp);
					return temp;
				} catch (Exception e) {
					// The partial temp copy is removed, so a failed export leaves nothing in tmp.
					try { temp.delete(); } catch (Exception e2) { }
					return null;
				}
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * ファイルを別の名前にコピーする。
	 *
	 * @param source source file
	 * @param dest destination file
	 * @throws IOException an IOException
	 */
	private static void copyFile(File source, File dest) throws IOException {
		/*
		 * destが存在してたら消す
		 */
		if (dest.exists()) {
			// An existing destination that cannot be deleted stops the copy before any byte is
			// written.
			if (!dest.delete()) throw new IOException();
		}

		/*
		 * ストリームのコピー
		 */
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[0x1000];
			while (true) {
				int readLen = in.read(buf);
				if (readLen < 0) break;
				out.write(buf, 0, readLen);
			}
		} catch (Exception e) {
			// Any read or write failure is reported as a bare IOException; the finally block still
			// closes both streams.
			throw new IOException();
		} finally {
			if (in != null) try { in.close(); } catch (Exception e) { }
			if (out != null) try { out.close(); } catch (Exception e) { }
		}

	}

	/**
	 * ファイルをインポートする。
	 *
	 * @param file インポートするファイル
	 * @param destName 保存先の名前
	 * @throws IOException IOException
	 */
	public static void importFile(File file, String destName) throws IOException {
		if (!ensureDirectories()) throw new IOException();

		// destName is used as given, unlike deleteFile, which cuts its argument down to the name
		// part; a failed copy deletes the partial destination.
		File dest = new File(filesDir, destName);
		try {
			copyFile(file, dest);
		} catch (Exception e) {
			try { dest.delete(); } catch (Exception e2) { }
			throw new IOException();
		}
	}

	/**
	 * 指定されたファイルを削除する。
	 *
	 * @param savedName 削除するファイルの名前
	 * @throws IOException IOException
	 */
	public static void deleteFile(String savedName) throws IOException {
		if (!ensureDirectories()) throw new IOException();

		File savedFile = new File(filesDir, new File(savedName).getName());
		// A file that does not exist counts as deleted; only a failed delete of an existing file
		// throws.
		if (savedFile.exists() && !savedFile.delete()) throw new IOException();
	}

	/**
	 * 登録されているファイルをすべて削除する
	 *
	 * @throws IOException IOException
	 */
	public static synchronized void clearFiles() throws IOException {
		boolean error = false;

		if (ensureDirectories()) {
			File[] files = filesDir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Deleting goes on after a failure so as many files as possible are removed,
					// and a single IOException is thrown at the end.
					if (!files[i].delete()) error = true;
				}
			}
		} else {
			error = true;
		}

		if (error) throw new IOException();
	}
}
