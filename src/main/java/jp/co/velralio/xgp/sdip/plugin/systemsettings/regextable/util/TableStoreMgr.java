/*
 * Moves, backs up and restores the regex table store directory tree through one shared instance.
 * Backup copies the management directory into the backup directory, and recovery copies it back.
 * Both first empty the destination and then copy the whole tree with Commons IO. Moving walks the
 * source tree itself, renaming each file into the destination and deleting subfolders once they
 * are emptied.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 辞書定義管理クラス.
 *
 */
public class TableStoreMgr {

	/**
	 * Eagerly created instance returned by getInstance; the class has no other fields.
	 */
	private static TableStoreMgr instance = new TableStoreMgr();

	public static TableStoreMgr getInstance() {
		return instance;
	}

	public void moveTableStore(String src, String dst) throws IOException {
		/**
		 * srcからdstへmv
		 */
		moveFiles(src, dst);
	}

	public void backupTableStore() throws IOException {
		/**
		 * 現状復旧のための規定辞書等のバックアップ
		 */
		try {
			copyTableStore(RegexTableUtil.getRegexTableMngDirectory(),
					RegexTableUtil.getRegexTableBackupDirectory());
		}
		catch (Throwable e) {
			// Any Throwable, errors included, becomes an IOException with the same message; the
			// cause is not attached.
			throw new IOException(e.getMessage());
		}
	}

	public void recoveryTableStore() throws IOException {
		/**
		 * テーブル設定の差し戻し
		 */
		String target = RegexTableUtil.getRegexTableMngDirectory();
		String src = RegexTableUtil.getRegexTableBackupDirectory();
		try {
			copyTableStore(src, target);
		}
		catch (Throwable e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Emptying dst first means files that exist only in dst do not survive the copy, while the dst
	 * folder itself is kept.
	 */
	private void copyTableStore(String src, String dst) throws IOException {
		// 初期化
		clearfolder(dst);

		// コピー
		FileUtils.copyDirectory(new File(src), new File(dst));
	}

	private void moveFiles(String src, String dst) throws IOException {
		File srcFile = new File(src);
		File dstFile = new File(dst);

		// dstがなければ作成
		if (!dstFile.exists()) {
			dstFile.mkdirs();
		}

		// listFiles gives null when src is missing or not a directory, so such a move only creates
		// dst.
		File[] files = srcFile.listFiles();
		if (null == files) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// フォルダ
				moveFiles(files[i].getPath(), dst + "/" + files[i].getName());
				// The subfolder can be deleted only after the recursive call has moved everything
				// out of it.
				files[i].delete();
				continue;
			}
			File dstTmpFile = new File(dstFile.getPath() + "/"
					+ files[i].getName());
			// 既存ファイルのクリア
			if (dstTmpFile.exists()) {
				// An existing target is deleted first because File.renameTo can fail when the
				// destination already exists on some platforms.
				dstTmpFile.delete();
			}
			// ファイルの移動
			files[i].renameTo(dstTmpFile);
		}
	}

	/**
	 * 
	 * フォルダクリア.
	 * 
	 * @param target
	 *            path
	 * @param delRoot
	 *            ルートも含むか
	 */
	public void clearfolder(String target, boolean delRoot) {
		File file = new File(target);
		clearFolderRecursive(file, delRoot);
	}

	/**
	 * 
	 * フォルダクリア(ルートは残す).
	 * 
	 * @param target
	 *            path
	 */
	public void clearfolder(String target) {
		clearfolder(target, false);
	}

	/**
	 * 
	 * フォルダ削除再帰処理.
	 * 
	 * @param target
	 *            File
	 * @param delRoot
	 *            ルートも含むか
	 */
	private void clearFolderRecursive(File target, boolean delRoot) {
		File[] files = target.listFiles();
		if (null == files) {
			return;
		}
		for (int x = 0; x < files.length; x++) {
			if (files[x].isDirectory()) {
				// Subfolders are always removed with their contents; delRoot only decides whether
				// the top folder itself goes.
				clearFolderRecursive(files[x], true);
			}
			else {
				files[x].delete();
			}
		}
		if (delRoot) {
			target.delete();
		}
	}

	/**
	 * ファイルをコピーするフォルダパスを指定してコピー.
	 * 
	 * @param srcFilePath
	 *            送信元ファイルパス
	 * @param dstDirPath
	 *            コピー先フォルダパス
	 * @throws IOException
	 *             IO例外
	 */
	public void fileCopyToDirectory(String srcFilePath, String dstDirPath)
			throws IOException {

		File srcFile = new File(srcFilePath);
		File dstDir = new File(dstDirPath);

		// The copy keeps the source file name, and Commons IO creates the target directory if it
		// is missing.
		FileUtils.copyFileToDirectory(srcFile, dstDir);
	}

}
