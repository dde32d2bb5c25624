/*
 * Wraps one TIFF file path, caching its page count and reopening the file each time its image is
 * needed.
 */
package jp.co.velralio.dsdk.document.image;

import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.velralio.dsdk.document.image.tiff.TiffImage;

public class ImTiffImage {
	private TiffImage tiff;
	private int pageNum;
	private String file;

	/**
	 * Reads the page count of the given TIFF file.
	 * 
	 * @param fileName
	 */
	public ImTiffImage(String fileName)
			throws ImageProcessingException, FileNotFoundException, IOException {
		if (fileName == null) {
			throw new NullPointerException("file can't be null.");
		}

		file = fileName;
		TiffImage tiffImage = new TiffImage(file);
		// The page count is read only once here, so later changes to the file do not alter
		// getPageNum.
		pageNum = tiffImage.getPageNum();
	}

	public int getPageNum() {
		return pageNum;
	}

	TiffImage getTiffImage()
			throws FileNotFoundException, IOException, ImageProcessingException {
		return new TiffImage(file);
	}

}
