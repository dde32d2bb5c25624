/*
 * Describes one page built from a PdImage, with a page rotation and an optional media size. All
 * four public constructors lead to the private one, which rejects a null image or rotation and
 * demands a size only for the overloads that take one. PdDocumentBase fills in a missing size with
 * setMediaSize and calls createPageObject each time the page has to be placed in a PdfStructure.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.docustructure.ImagePageObjectImpl;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * 新しいPDFページを表します。
 * 
 */
public class PdImagePage {

	private static final PdPageRotation DEFAULT_ROTATION = PdPageRotation.ROTATION_0;
	
	private PdPageRotation rotation = null;
	private PdImage image = null;
	/**
	 * Null means no size was given; PdDocumentBase may later replace it with the document size.
	 */
	private PdMediaSize pageSize = null;
	
	/**
	 * <p>コンストラクタです。
	 * 
	 * @param image PDファイルに挿入するイメージオブジェクトです。
	 */
	public PdImagePage(PdImage image){
		this(image, DEFAULT_ROTATION, null, false);
	}

	/**
	 * <p>コンストラクタです。
	 * 
	 * @param image 必須です。PDファイルに挿入するイメージオブジェクトです。
	 * @param rotation PDファイルページの回転状態を示すPageRotationオブジェクトです。
	 */
	public PdImagePage(PdImage image, PdPageRotation rotation){
		this(image, rotation, null, false);
	}

	/**
	 * <p>コンストラクタです。
	 * 
	 * @param image 必須です。PDファイルに挿入するイメージオブジェクトです。
	 * @param pageSize 必須です。イメージの媒体サイズIDです。
	 */
	public PdImagePage(PdImage image, PdMediaSize pageSize){
		this(image, DEFAULT_ROTATION, pageSize, true);
	}

	/**
	 * <p>コンストラクタです。
	 * 
	 * @param image 必須です。PDファイルに挿入するイメージオブジェクトです。
	 * @param rotation PDファイルページの回転状態を示すPageRotationオブジェクトです。
	 * @param pageSize 必須です。イメージの媒体サイズIDです。
	 */
	public PdImagePage(PdImage image, PdPageRotation rotation,  PdMediaSize pageSize){
		this(image, rotation, pageSize, true);
	}

	/**
	 * isPageSizeNeed is true only for the overloads that take a size, so those reject null while
	 * the size-free overloads store null.
	 */
	private PdImagePage(PdImage image, PdPageRotation rotation,
			PdMediaSize pageSize, boolean isPageSizeNeed){

		if (image == null) {
			throw new NullPointerException("image can't be null.");
		}

		if (rotation == null) {
			throw new NullPointerException("rotation can't be null.");
		}

		if (isPageSizeNeed) {
			if (pageSize == null) {
				throw new NullPointerException("mediaSize can't be null.");
			}
		}

		this.rotation = rotation;
		this.image = image;
		this.pageSize = pageSize;
	}

	/**
	 * <p>PageTreeにイメージ1ページを追加するイメージオブジェクトを返します。
	 * 
	 * @return PageTreeにイメージ1ページを追加するイメージオブジェクトを返します。
	 */
	public PdImage getImage(){
		return this.image;
	}

	/**
	 * <p>イメージの回転状態を取得します。
	 * PageRotationが指定されていない場合は、ROTATION_0を返します。
	 * 
	 * @return PDファイルページの回転状態を示すPageRotationオブジェクトです。
	 */
	public PdPageRotation getRotation(){
		return rotation;
	}

	/**
	 * <p>
	 * 	イメージの媒体サイズIDを取得します。
	 * </p>
	 * 
	 * @return イメージの媒体サイズIDを返します
	 */
	public PdMediaSize getMediaSize()
	{
		return this.pageSize;
	}

	/**
	 * Makes a new page object on every call, which lets a page be placed again in a rebuilt
	 * structure.
	 */
	PageObject createPageObject(PdfStructure pdfStructure)
			throws ImageProcessingException, IOException {

		if (pdfStructure == null) {
			throw new NullPointerException("pdfStructure can't be null.");
		}

		return new ImagePageObjectImpl(pdfStructure, this);
	}

	/**
	 * 
	 * <p>
	 * 	イメージの媒体サイズIDを設定します。
	 * </p>
	 * 
	 * @param pageSize イメージの媒体サイズIDです
	 */
	void setMediaSize(PdMediaSize pageSize){
		// Once set, the size cannot be cleared back to null through this method.
		if (pageSize == null) {
			throw new NullPointerException("mediaSize can't be null.");
		}
		this.pageSize = pageSize;
	}
}
