/*
 * Reads text lines from a sequence of log files in one directory as if they were one stream, going
 * either from a chosen file through the later ones or from a chosen file back through the earlier
 * ones. open picks a starting index and opens that file, either with a UTF-8 BufferedReader or
 * with a ReverseFileReader over a RandomAccessFile. readLine moves to the next or previous file
 * whenever the current one runs out. Only one of the two readers is held at a time. open must come
 * before readLine, which otherwise returns null.
 */
package jp.co.velralio.xgp.sdip.log.reader.joblog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import jp.co.velralio.xgp.common.log.appender.joblog.ReverseFileReader;

final class JobLogFileReader
{
    private String directory;
    /**
     * The array order defines the file sequence; index points at the open file and is -1 before
     * open or after a failed name lookup.
     */
    private String[] fileNames = null;
    private int index = -1;
    // when true the files are read line by line from the first one onwards, otherwise backwards from the last one
    private boolean reverse;
    private BufferedReader forwardReader = null;
    private ReverseFileReader reverseReader = null;
    private RandomAccessFile randomAccessFile = null;
    public JobLogFileReader(String directory, String[] fileNames, boolean reverse) {
        this.directory = directory;
        this.fileNames = fileNames;
        this.reverse = reverse;
    }
    /**
     * A logId is matched case-insensitively, so with fileNames {"a","b","c"} the id "B" gives
     * index 1. A null id starts at the first file for the forward walk or at the last file for the
     * backward walk.
     */
    public final void open(String logId) throws IOException {
        if (null != logId) {
            index = -1;
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].equalsIgnoreCase(logId)) {
                    index = i;
                    break;
                }
            }
        } else {
            if (reverse) {
                // An empty array gives -1 here, and length - 1 in the other branch gives -1 as
                // well, so open fails instead of indexing into an empty array.
                index = (0 == fileNames.length) ? -1 : 0;
            } else {
                index = fileNames.length - 1;
            }
        }
        if (-1 == index) {
            close();
            throw new IOException();
        } else {
            if (reverse) {
                openForward();
            } else {
                openBackward();
            }
        }
    }
    private void openForward() throws IOException {
        // The previous file is closed first, so moving to another file never leaves two streams
        // open.
        close();
        File file = new File(directory, fileNames[index]);
        try {
            forwardReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192);
        } catch (Exception e) {
            // The reader is closed before the bare IOException, so a later readLine sees no reader
            // and returns null.
            close();
            throw new IOException();
        }
    }
    private void openBackward() throws IOException {
        close();
        File file = new File(directory, fileNames[index]);
        try {
            // The RandomAccessFile is kept in its own field because close closes it directly and
            // only drops the reverse reader.
            reverseReader = new ReverseFileReader(8192);
            randomAccessFile = new RandomAccessFile(file, "r");
            reverseReader.setFile(randomAccessFile);
        } catch (Exception e) {
            close();
            throw new IOException();
        }
    }
    public final void close() {
        if (null != forwardReader) {
            try {
                forwardReader.close();
            } catch (Exception e) {}
            forwardReader = null;
        }
        // reverseReader being non-null marks that randomAccessFile is open. Close errors are
        // ignored and the fields are cleared, so close may be called any number of times.
        if (null != reverseReader) {
            try {
                randomAccessFile.close();
            } catch (Exception e) {}
            randomAccessFile = null;
            reverseReader = null;
        }
    }
    public final String readLine() throws IOException {
        try {
            if (reverse) {
                if (null == forwardReader) {
                    return null;
                }
                String line = forwardReader.readLine();
                // This is a loop because the next file may be empty. For example, if the second of
                // three files is empty, its first read gives null at once and the third file is
                // opened.
                while (null == line) {
                    close();
                    index++;
                    if (index >= fileNames.length) {
                        return null;
                    }
                    openForward();
                    line = forwardReader.readLine();
                }
                return line;
            } else {
                if (null == reverseReader) {
                    return null;
                }
                String line = reverseReader.readLine();
                while (null == line) {
                    close();
                    index--;
                    // An index below 0 means the first file has also been read to its start.
                    if (index < 0) {
                        return null;
                    }
                    openBackward();
                    line = reverseReader.readLine();
                }
                return line;
            }
        } catch (Exception e) {
            // Any failure, including one while opening the next file, is reported as an
            // IOException that carries no cause.
            throw new IOException();
        }
    }
}
