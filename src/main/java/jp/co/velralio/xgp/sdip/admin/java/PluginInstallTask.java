/*
 * Installs plug-in archives on a background thread while holding the energy-control lock. Each
 * non-empty uploaded file is unpacked under the "pluginst" key and then deleted. Any failure is
 * printed with the file name and size, then swallowed, so the caller never sees an error. Both the
 * caller's shared lock and the energy-control lock are released on exit.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.IOException;
import java.util.List;

import jp.co.velralio.xgp.common.archive.Zipper;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.SharedLock;

final class PluginInstallTask extends Thread {
	/** AC制御排他Lock */
	private SharedLock lock = null;

	/** ダウンロードファイルリスト */
	private List uploadedFiles = null;

	/**
	 * コンストラクタ
	 * @param lock ロックオブジェクト
	 * @param uploadedFiles ダウンロードファイルリスト
	 */
	public PluginInstallTask(SharedLock lock, List uploadedFiles) {
		this.lock = lock;
		this.uploadedFiles = uploadedFiles;
	}

	/**
	 * 処理実行
	 */
	public final void run() {
		XGPEnergyControl control = new XGPEnergyControl();
		boolean ispower = false;

		try {
			control.lock();
			// The flag is set only after control.lock() returns, so the finally block unlocks the
			// energy control only if it was actually acquired.
			ispower = true;

			String currentFilename = "";
			long currentSize = 0;
			// ファイル配置
			int i;
			try {
				for (i = 0; i < uploadedFiles.size(); i++) {
					SyncService.UploadedFile uploadedFile = (SyncService.UploadedFile)uploadedFiles.get(i);
					currentFilename = uploadedFile.fileName;
					currentSize = uploadedFile.file.length();
					try {
						// Zero-length files are not unpacked, but the inner finally still deletes
						// them.
						if (currentSize > 0) {
							Zipper.uncompress("pluginst", uploadedFile.file.getCanonicalPath());
						}
					} finally {
						try {
							uploadedFile.file.delete();
						} catch (Exception e) {
							// ignore it
						}
					}
				}
			} catch (Exception e) {
				System.out.println("Plug-in " + currentFilename + "[" + currentSize + "] install failed.");
				// This stops the loop at the failing file; the outer catch then discards the
				// exception.
				throw new IOException();
			}
		} catch (Exception e) {
			// Ignore it
		} finally {
			// The thread takes over the caller's lock and releases it on every exit path.
			if (null != lock) {
				lock.unlock();
			}
			if (ispower) {
				try {
					control.unlock();
				} catch (Exception e) {
					// Ignore it
				}
			}
		}
	}
}
