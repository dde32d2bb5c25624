/*
 * Collects single TIFF files in append order and writes them out together as one multi-page TIFF.
 */
package jp.co.velralio.dsdk.document.image;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.tiff.TiffImage;

public class ImMultiPageTiff {

	/**
	 * Entries in append order; write reopens each file in this same order.
	 */
	private List imTiffImageList = new Vector();

	/**
	 * Appends an ImTiffImage to this multi-page TIFF.
	 */
	public void append(ImTiffImage tiffImage) {
		if (tiffImage == null) {
			throw new NullPointerException("tiffImage can't be null.");
		}

		imTiffImageList.add(tiffImage);
	}

	/**
	 * Sums the page counts cached when each image was built, so no file is read; for example, 2
	 * and 3 pages give 5.
	 */
	public int getPageNum() {
		int pages = 0;
		for (int i = 0; i < imTiffImageList.size(); i++) {
			pages += ((ImTiffImage) imTiffImageList.get(i)).getPageNum();
		}
		return pages;
	}

	/**
	 * Writes all appended images as one TIFF to the given stream.
	 */
	public void write(OutputStream out) throws FileNotFoundException,
			IOException, ImageProcessingException {
		if (out == null) {
			throw new NullPointerException("out can't be null.");
		}

		// An empty list is refused, so nothing reaches the stream when no image was appended.
		if (imTiffImageList.size() == 0) {
			throw new IllegalStateException(
					"a tiff file which contains no page is not accepted.");
		}

		TiffImage multiTiff = new TiffImage();
		for (int i = 0; i < imTiffImageList.size(); i++) {
			multiTiff.append(((ImTiffImage) imTiffImageList.get(i))
					.getTiffImage());
		}

		BufferedOutputStream bufOut = new BufferedOutputStream(out, 10000);
		multiTiff.write(bufOut);
		// Flushes the buffer so every byte reaches out; out itself is left open for the caller.
		bufOut.flush();
	}
}
