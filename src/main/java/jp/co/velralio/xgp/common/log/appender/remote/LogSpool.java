/*
 * Keeps a directory of XML log files: writeLogs first deletes the oldest files to stay under a
 * size budget, then writes the given entries into a new file named from a timestamp, while
 * clearFiles and deleteDir empty and remove that directory. Names are rlog plus 16 zero-padded hex
 * digits, so sorting names puts lower indices first. Entries pass through writeEntries, which
 * keeps only SystemLogInfo items and may clear their notify flag first.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.log.types.XMLBinder;

/**
 * Spool
 */
final class LogSpool {

    /** Spool dir */
    private File dir;

    /** NotifyAttr stripping flag */
    private boolean stripNotify = false;

    /**
     * Constructor
     * 
     * @param dir
     *            Spool dir path
     * @param removeNotify
     *            NotifyAttr stripping flag
     */
    public LogSpool(String dir, boolean removeNotify) {
        this.dir = new File(dir);
        this.stripNotify = removeNotify;
    }

    /**
     * Clear all files in spool dir.
     */
    public final void clearFiles() {
        // Only files accepted by SpoolFileFilter are removed; a failed delete is ignored and the
        // loop moves on.
        File[] delfiles = dir.listFiles(new SpoolFileFilter());
        for (int i = 0; i < delfiles.length; i++) {
            try {
                delfiles[i].delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Delete spool dir.
     */
    public final void deleteDir() {
        dir.delete();
    }

    /**
     * Create file
     * 
     * @param events
     *            Updated system logs
     * @throws IOException  
     *            Throw IOexception if write error is detected.
     */
    public final void writeLogs(List events, long timestamp) throws IOException {

        // spool full determination
        int inSize = events.size();
        // The budget in bytes shrinks by 2 KiB per incoming entry: 10 events give (1000 - 20) <<
        // 10 = 1003520. With more than 500 entries it goes negative, so any file found exceeds it.
        int limits = ((1000 - (inSize << 1)) << 10);
        int spoolSize = 0;
        File[] files = dir.listFiles(new SpoolFileFilter());
        Arrays.sort(files);
        int keepFileIndex = -1;
        // Walks from the newest name backwards, summing sizes; the file that pushes the total past
        // the budget and every older one are marked for deletion, so the newest files stay.
        for (int i = (files.length - 1); 0 <= i; i--) {
            spoolSize += files[i].length();
            if (spoolSize > limits) {
                keepFileIndex = i;
                break;
            }
        }
        for (int i = 0; i <= keepFileIndex; i++) {
            try {
                files[i].delete();
            } catch (Exception e) {
            }
        }

        BufferedWriter writer = null;
        File outFile = null;

        // Create empty file. trying 1000 times...
        boolean success = false;
        long index = timestamp;
        for (int i = 0; i < 1000; i++) {
            // Left-pads the hex index to 16 digits, e.g. 255 becomes 00000000000000ff, so name
            // order matches numeric order.
            String tmpstr = ("0000000000000000" + Long.toString(index, 16));
            String hexIndex = tmpstr.substring(tmpstr.length() - 16 );
            outFile = new File(dir, "rlog" + hexIndex + ".xml");
            // createNewFile is atomic and returns false when the name is taken, so a clash moves
            // on to the next index; after 1000 taken names the write fails.
            if (success = outFile.createNewFile()) {
                break;
            }
            index++;
        }
        if (!success) {
            throw new IOException();
       }

        // Writer is open.
        try {
            writer =
                new BufferedWriter(
                    new OutputStreamWriter(
                        new FileOutputStream(outFile), "UTF-8"), 4096);

            // The file already exists here, so a failure while writing leaves it in place,
            // possibly empty or partial.
            writer.write("<?xml version='1.0' encoding='UTF-8' ?>\r\n");
            writer.write("<request>\r\n");
            writer.write("<logs>");
            writeEntries(writer, events);
            writer.write("</logs>");

            writer.write("</request>\r\n");
        } finally {
            // Close the writer
            if (null != writer) {
                try {
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Write XML representation of the specified log entries.
     * 
     * @param writer
     *            writer
     * @param events
     *            logs array
     * @throws IOException
     *             Exception for IO
     */
    private void writeEntries(Writer writer, List events) throws IOException {
        try {
            // write each system log entries
            for (int i = 0; i < events.size(); i++) {
                Object event = events.get(i);

                // Non-SystemLogInfo items and entries already marked as remote logs are skipped.
                // Clearing notify changes the caller's event object itself.
                if (((event instanceof SystemLogInfo))
                    && (((SystemLogInfo) event).getRemoteLog() == false)) {
                    if (stripNotify) {
                        ((SystemLogInfo) event).setNotify(false);
                    }

                    // build xml
                    StringBuffer sb = new StringBuffer();
                    XMLBinder.toXMLString(sb, (SystemLogInfo) event);

                    writer.write(sb.toString());
                }
            }
        } catch (Exception e) {
            // Any failure, including one from XMLBinder, becomes a bare IOException with no cause.
            throw new IOException();
        }
    }

    public final File getDir() {
        return dir;
    }
}
