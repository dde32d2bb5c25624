/*
 * Thin wrappers over SystemInfo for free disk space and free inode count. The inode threshold
 * defaults to 4000 and is replaced at class load by common.iNodeWarnThreshold when that can be
 * read.
 */
package jp.co.velralio.xgp.common.pal;

import java.io.IOException;

import jp.co.velralio.dsdk.system.SystemInfo;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;

public class XGPFileSystem {
	private static long inodeWarnThreshold = 4000;

	static {
		try {
			final GlobalConfigurationExtension gc = GlobalConfigurationFactory
					.getInstance();
			inodeWarnThreshold = gc.getLong("common.iNodeWarnThreshold",
					inodeWarnThreshold);
		} catch (final Exception ex) {
		}
	}

	public static long getFreeSpace(final String filePath) throws IOException {
		return new SystemInfo().getFreeSpace(filePath);
	}

    /**
     * 空きINode数が閾値以上かを確認します。<br>
     * @return 閾値以上の場合true、閾値未満または取得失敗の場合false
     */
	public static boolean checkFreeINode() {
		boolean chk = false;
		long inode_max = 0;
		try {
			// Reads the fixed path /hdd/ts. With the default of 4000, exactly 4000 free inodes
			// still passes.
			inode_max = new SystemInfo().getFreeINode("/hdd/ts");
			if (inode_max >= inodeWarnThreshold) {
				chk = true;
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return chk;
	}
}
