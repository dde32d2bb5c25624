/*
 * Base for generators that emit a PDF security object. createOutputItr asks the subclass for its
 * encryption object, records it in a per-instance list and returns a ConcatBytesItr over every
 * recorded object in insertion order. getBytesIterator is the public entry and runs that sequence,
 * so each call has the subclass build its encryption object again.
 */
package jp.co.velralio.dsdk.document.pdf.generator.security;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;

/**
 *  セキュリティ設定における抽象ジェネレータ。<br>
 */

abstract public class AbstractSecurityGenerator extends ObjectGenerator {

	private List createObjectList;

	/**
	 *　コンストラクタ
	 *
	 * @param ps ＰＤＦファイル格納モデル
	 */
	public AbstractSecurityGenerator(PdfStructure ps) {
		// Java requires super(ps) to run first, so ObjectGenerator receives ps before the null
		// check below rejects it.
		super(ps);
		if (ps == null) {
			throw new NullPointerException("pdfStructure can't be null.");
		}
		// Holds the objects to output in insertion order; it starts empty and grows when
		// createOutputItr adds an object not already listed.
		this.createObjectList = new Vector();
	}

	/**
	 * セキュリティ設定結果のBytesIteratorを作成して返す。<br>
	 * 暗号化オブジェクトを作成し、出力対象に追加する。<br>
	 *
	 * @return BytesIterator
	 * @throws RpdfException
	 * @throws ImageProcessingException
	 * @throws IOException
	 */
	protected BytesIterator createOutputItr() throws RpdfException, ImageProcessingException, IOException {

		// Subclass hook; in PasswordSecurityGenerator it also registers the object in the file
		// trailer, so that happens before the iterator is assembled.
		PdfObject encryptObj = this.createEncryptObject();
		// Duplicates are judged with List.contains, that is by equals, so one object is never
		// listed twice.
		this.setCreateObjects(encryptObj);

		// 作成した全てのオブジェクトを順次出力する
		ConcatBytesItr cItr = new ConcatBytesItr();
		BytesAggregate[] objAry = this.getCreateObjects();
		for (int i = 0; i < objAry.length; i++) {
			// Each object gets its own BytesAggregateBytesItr, and the concat iterator yields them
			// one after another in list order.
			cItr.add(new BytesAggregateBytesItr(objAry[i]));
		}

		return cItr;
	}

	private final BytesAggregate[] getCreateObjects() {
		// The typed toArray requires every listed element to be a BytesAggregate, otherwise it
		// throws ArrayStoreException; the result is a snapshot that later additions do not change.
		return (BytesAggregate[]) this.createObjectList.toArray(new BytesAggregate[0]);
	}

	private final void setCreateObjects(PdfObject pdfObj) {
		// A subclass returning null fails here, before anything is added to the list.
		if (pdfObj == null) {
			throw new NullPointerException();
		}
		if (!this.createObjectList.contains(pdfObj)) {
			this.createObjectList.add(pdfObj);
		}
	}

	/**
	 * 指定されたセキュリティオブジェクトを作成して返す。<br>
	 * セキュリティ設定ごとにサブクラスで実装する。<br>
	 *
	 * @return PdfObject
	 * @throws RpdfException
	 */
	abstract protected PdfObject createEncryptObject() throws RpdfException;

	/**
	 * セキュリティ設定のデータを
	 * Bytesのイテレータとして返す。
	 * @return BytesIterator
	 * @throws RpdfException
	 * @throws ImageProcessingException
	 * @throws IOException
	 */
	public BytesIterator getBytesIterator() throws RpdfException, ImageProcessingException, IOException {
		return createOutputItr();
	}
}
