package jp.co.velralio.dsdk.framework.util.common;

import java.io.File;

/**
 * ファイル／ディレクトリに対する操作を扱う。
 */
public class FileUtility {
	/**
	 * ディレクトリ内ファイル削除。
	 * 
	 * @param dirName ディレクトリ名
	 * @return 終了コード
	 */
	public static boolean fileDisposer(String dirName) {
		try {
			File dir = new File(dirName);
			// listFiles returns null for a path that is not a readable directory; the loop then
			// throws NullPointerException, caught below as failure.
			File[] file = dir.listFiles(); // ファイル一覧を取得
	
			for (int i = 0; i < file.length; i++) {
				if (file[i].isDirectory()) { // サブディレクトリ検索
					// A subdirectory is emptied and removed; a failure stops processing.
					if (!deleteDir(file[i].getPath())) {
						return false;
					}
				} else {
					if (!file[i].delete()) { // ファイル削除
						// Stops at the first file that cannot be deleted; earlier deletions stay
						// done.
						return false;
					}
				}
			}
		} catch (NullPointerException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	
		return true;
	}
	
	/**
	 * ディレクトリ削除
	 * 
	 * @param dirName ディレクトリ名
	 * @return 終了コード
	 */
	public static boolean deleteDir(String dirName) {
		try {
			File dir = new File(dirName);
			
			// ディレクトリでなければ処理終了
			if(!dir.isDirectory()) {
				return false;
			}
			
			// ディレクトリ内ファイルを削除
			if(fileDisposer(dirName) == false) {
				return false;
			}
	
			// 空になったディレクトリを削除
			if (dir.delete()) {
				return true;
			} else {
				return false;
			}
		} catch (NullPointerException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
