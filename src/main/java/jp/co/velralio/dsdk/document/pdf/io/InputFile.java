package jp.co.velralio.dsdk.document.pdf.io;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A PDF file opened for reading, which can also be read backwards.
 */
public class InputFile extends RandomAccessFile {

    public InputFile(String path) throws FileNotFoundException {
	super(path, "r");
    }

    /**
     * Reads the byte before the file pointer and leaves the pointer on it, so that repeated calls
     * walk towards the start of the file.
     *
     * @return the byte read
     * @throws EOFException when the pointer is already at the start of the file
     */
    public int getRevChar() throws IOException {
	long pos = getFilePointer();
	if (pos <= 0) {
	    throw new EOFException();
	}
	seek(pos - 1);
	int c = read();
	// read() moved the pointer forward by one, so it is set back again; without this the next call
	// would return the same byte.
	seek(pos - 1);
	return c;
    }
}
