package jp.co.velralio.xgp.common.log.appender.joblog.logger;

/**
 * Picks the spooled job log files (rlog*.xml) that JobLogUploader sends; the same as RlogFilenameFilter.
 */
final class JobLogFileFilter extends RlogFilenameFilter {
}
