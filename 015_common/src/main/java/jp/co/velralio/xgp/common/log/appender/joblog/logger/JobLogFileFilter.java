package jp.co.velralio.xgp.common.log.appender.joblog.logger;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Picks the spooled job log files (rlog*.xml, written by RemoteLogger) that JobLogUploader sends.
 */
final class JobLogFileFilter implements FilenameFilter {

	public final boolean accept(File dir, String name) {
		return name.startsWith("rlog") && name.endsWith(".xml");
	}
}
