/*
 * Builds a multi-page TIFF as a tree of nodes. TiffImageFile leaves are opened from paths, and
 * nested TiffImage nodes are added by append, kept in insertion order. write emits the 8-byte
 * header and then walks the tree, passing each child the running output offset, the index of its
 * first page and the total page count of the whole file.
 */
package jp.co.velralio.dsdk.document.image.tiff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;

/**
 * TIFFイメージを表すクラス.<br>
 *
 */
public class TiffImage extends AbstractTiffImage {

	private List nodeList = new Vector();

	public TiffImage() {
	}

	public TiffImage(String filein) throws ImageProcessingException, FileNotFoundException, IOException {
		if (filein == null) {
			throw new NullPointerException("file can't be null.");
		}
		File file = new File(filein);
		if (!file.exists() || file.isDirectory()) {
			throw new FileNotFoundException(filein + " can't open.");
		}

		TiffImageFile img = new TiffImageFile(filein);
		nodeList.add(img);
	}

	public void append (TiffImage image) {
		if (image == null) {
			throw new NullPointerException("image can't be null.");
		}
		nodeList.add(image);
	}

	/**
	 * Sums the children's counts recursively, so an empty TiffImage counts 0.
	 */
	public int getPageNum() {
		int pageNum = 0;
		for (int i = 0; i < nodeList.size(); i++) {
				pageNum += ((AbstractTiffImage)nodeList.get(i)).getPageNum();
		}
		return	pageNum;
	}

	public void write(OutputStream out) throws IOException {
		if (out == null) {
			throw new NullPointerException("out can't be null.");
		}
		if (nodeList.size() == 0) {
			throw new IllegalStateException("a tiff file which contains no page is not accepted.");
		}

		long offset = 0;
		offset = writeHeader(out);	//header(8byte)
		writeSubnodes(out, offset, true, 0, getPageNum());
	}

	/**
	 * Returns 8, the header length, so the first directory is written straight after the header,
	 * at the offset the header names.
	 */
	private long writeHeader(OutputStream out) throws IOException {
		if (out == null) {
			throw new NullPointerException("out can't be null.");
		}
		// "II", 42, 最初のIFDへのオフセット 8
		int[] tiffHeader = {73, 73,
							42, 0,
							8,
							0,
							0,
							0};
		for (int i = 0; i < tiffHeader.length; i++) {
			out.write(tiffHeader[i]);
		}
		return	tiffHeader.length;
	}

	/**
	 * サブノードをすべて書き出す.<br>
	 */
	long writeSubnodes(OutputStream out, long offset, boolean isLastMemberInFamily,
						int pageNumOffsetForSubDirs, int totalPageNumInFile)
			throws IOException {

		if (out == null) {
			throw new NullPointerException("out can't be null.");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("startOffset must be positive.");
		}
		long ret = offset;
		int n = nodeList.size();
		int currPageOffset = pageNumOffsetForSubDirs;
		int last = n - 1;
		// Trailing children with no pages are skipped. Only the last child with pages, or index 0,
		// is told it ends the family, and only when this node itself does.
		while (last > 0 && ((AbstractTiffImage)nodeList.get(last)).getPageNum() == 0) {
			last--;
		}
		for (int i = 0; i < n; i++) {
			AbstractTiffImage child = (AbstractTiffImage)nodeList.get(i);
			ret = child.writeSubnodes(out, ret, 
						(isLastMemberInFamily && i==last), currPageOffset, totalPageNumInFile);
			// E.g. children of 2 and 3 pages starting at 0 receive page offsets 0 and 2.
			currPageOffset += child.getPageNum();
		}
		return	ret;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("----------  ImTiffImage -----");
		for (int i = 0; i < nodeList.size(); i++) {
			buf.append(nodeList.get(i).toString());
			buf.append("\n");
		}
		return	buf.toString();
	}
}
