package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Picks the spooled system log files (rlog*.xml, written by LogSpool) of a spool folder.
 */
final class SpoolFileFilter implements FilenameFilter {

    public final boolean accept(File dir, String name) {
        return name.startsWith("rlog") && name.endsWith(".xml");
    }
}
