package jp.co.velralio.xgp.common.log.appender;

import java.io.IOException;
import java.util.List;

/**
 * Syslog entry writer interface.
 */
public interface SyslogWriter {

    /**
     * @return current number of maximum items in the syslog.
     */
    public int getSize();

    /**
     * Resizes syslog collection.
     * 
     * @param size maximum number of syslog entries to keep.
     * @throws IOException if operation is not supported.
     */
    public void resize(int size) throws IOException;

    /**
     * Unlimits existing collection, preserving current entries.
     */
    public void unlimit();

    /**
     * Appends new syslog entries.
     * 
     * @param entries List containing SystemLogInfo objects.
     * @throws IOException if error occurs.
     */
    public void write(List entries) throws IOException;

    /**
     * Flushes written entries.
     */
    public void flush() throws IOException;

    /**
     * Deletes entire collection.
     */
    public void delete() throws IOException;

    /**
     * Returns this writer name.
     */
    public String getName();
}
