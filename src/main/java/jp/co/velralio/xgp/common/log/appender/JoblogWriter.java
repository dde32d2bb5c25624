package jp.co.velralio.xgp.common.log.appender;

import java.io.IOException;
import java.util.Map;

/**
 * Joblog entry writer interface.
 */
public interface JoblogWriter {
    /**
     * @param log log candidate object.
     * @return log entry to be written by this writer, or null if not applicable.
     */
    public Object isApplicable(Object log);

    /**
     * @return true on success, false otherwise.
     */
    public boolean initialize(String storagePath, int maxDays, String[] sites);

    /**
     * Opens underlying I/O.
     * 
     * @throws IOException if error occurs.
     */
    public void open() throws IOException;

    /**
     * @param message log entry to write.
     * @throws IOException if error occurs.
     */
    public void write(Object message) throws IOException;

    /**
     * Closes underlying I/O.
     * 
     * @throws IOException if error occurs.
     */
    public void close() throws IOException;

    /**
     * Performs underlying I/O buffer flush.
     * 
     * @throws IOException if error occurs.
     */
    public void flush() throws IOException;

	/**
	 * purges joblog based on log writer.
	 * @param actualPurge true if actual purge should happen, otherwise false
	 * @return Information of computation.
	 * @throws IOException if error occurs.
	 */
	public Map purge(boolean actualPurge) throws IOException;

    /**
     * @return Information of computation.
     * @throws IOException if error occurs.
     */
    public Map delete(boolean entire) throws IOException;

    /**
     * set new maxDays and remote site setting to underlying writer
     * @throws IOException if error occurs.
     */
    public void checkConfig(int maxDays, String[] sites) throws IOException;
}
