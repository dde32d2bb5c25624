package jp.co.velralio.xgp.common.log.appender.remote;

/**
 * Picks the spooled system log files (rlog*.xml, written by LogSpool); the same as LogFileFilter.
 */
final class SpoolFileFilter extends LogFileFilter {
}
