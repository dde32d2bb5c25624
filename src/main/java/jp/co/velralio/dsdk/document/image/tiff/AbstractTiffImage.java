/*
 * Common base for the nodes of a TIFF page tree. Each node reports how many pages it holds and
 * writes its subtree starting at a given output offset. It returns the offset where the next
 * output begins, and takes its page-number base and whether it ends its family from its parent.
 */
package jp.co.velralio.dsdk.document.image.tiff;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.velralio.dsdk.document.image.common.ImageFileConstants;
import jp.co.velralio.dsdk.document.image.common.TiffImageConstants;

/**
 * TiffImage, TiffImageFile の共通の親クラス。
 *
 */
abstract class AbstractTiffImage implements TiffImageConstants, ImageFileConstants{



	abstract public int getPageNum();

	/**
	 * サブノードを書き出す.この関数はサブクラスから呼び出せる.
	 *
	 * @throws IOException
	 */
	abstract long writeSubnodes(OutputStream out, long offset, boolean isLastMemberInFamily,
			int pageNumOffsetForSubDirs, int totalPageNumInFile)
		throws IOException;
}
