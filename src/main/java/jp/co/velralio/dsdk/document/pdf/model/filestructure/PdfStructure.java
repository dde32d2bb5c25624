/*
 * Holds the parts of a PDF file (header version, body, latest cross-reference table and trailer)
 * together with the editing state they share: the next object number, the set of modified objects,
 * an offset counter and a name counter. Subclasses supply the complete output through getPdfData.
 * incrementalUpdate instead chains caller-supplied byte aggregates, then the modified objects, the
 * identifier, the latest cross-reference table and the trailer, and ends by clearing the modified
 * set and that table. Objects are registered with addModifiedObject and their positions with
 * updateXRefTable, and the parts must be set before any method that delegates to them is called.
 */
package jp.co.velralio.dsdk.document.pdf.model.filestructure;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.FileBasePageDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.Catalog;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ICCProfileStreamObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.MetadataObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.colorspace.ColorSpaceFactory;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.font.FontFactory;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.OffsetCounter;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

/**
 * PDFの構造にアクセスするためのファサードを提供する。
 */
public abstract class PdfStructure {

	/**
	 * Subtracted in getCurrentOffset so that offsets are measured from where the header begins
	 * rather than from the start of the counted stream.
	 */
	private long headerStartPos = 0;// Pdfファイルの開始位置

	private FileTrailer fileTrailer;// Pdfファイルのトレイラ部

	private CrossReferenceTable latestXRefTable;// インタナルオブジェクトのオフセットを管理するための最新の相互参照テーブル部。

	private FileVersion fileVersion;// Pdfファイルのヘッダ部。

	private FileBody fileBody;// Pdfファイルのボディ部。

	/**
	 * Starts null, so setOffsetCounter must be called before getCurrentOffset.
	 */
	private OffsetCounter offset;// 増分更新のオフセットを計算するオフセットカウンタ

	/**
	 * A Vector kept free of duplicates by addModifiedObject; its insertion order is the order in
	 * which ModifiedData emits the objects.
	 */
	private List modifiedObjSet;// 変更されたオブジェクトをトラックするためのコレクション

	/**
	 * Handed out by post-increment, so starting from 1 the first nextObjectId call returns 1; only
	 * setNextObjectId can move it elsewhere.
	 */
	private int nextObjectId = 1;// 未使用のオブジェクトID番号

	// pdfSilverBullet用identifier
	private RicohIdentifier ricohIdentifier;

	private Set rotateSet;

	// Encryptor
	private Encryptor encryptor;

	// 相互参照テーブルのためのオフセットテーブル
	private long[] xrefArray;

	private boolean isPdfAmode = false;

	/**
	 * Any candidate name found in this list is skipped by getNextUniqueName.
	 */
	private List nameList = new ArrayList();

	/**
	 * One counter is shared by every name type, so suffixes keep rising across types instead of
	 * restarting per type.
	 */
	private long nameIndex = 0;

	// フォントを管理するファクトリ
	private FontFactory fontFactory = new FontFactory(this);

	// 色空間を管理するファクトリ
	private ColorSpaceFactory colorSpaceFactory = new ColorSpaceFactory(this);

	// 間接オブジェクトを生成するファクトリ
	private IndirectObjFactory indirectObjFactory = new IndirectObjFactory(
			this);

	/**
	 * PdfStructureを作成する。
	 * 
	 */
	public PdfStructure() {
		this.modifiedObjSet = new Vector();
		this.rotateSet = new HashSet();
	}
	
	public void setPdfAmode(boolean pdfAmode_flag){
		this.isPdfAmode = pdfAmode_flag;
	}

	public boolean getPdfAmode(){
		return isPdfAmode;
	}

	/**
	 * 現在のオフセットを取得する。
	 * 
	 * @return 現在のオフセット
	 */
	public long getCurrentOffset() {
		// Example: if the counter reads 1500 and the header started at 100, the reported offset is
		// 1400.
		return this.offset.getCurrentCount() - this.headerStartPos;
	}

	/**
	 * オフセットカウンタを設定する。
	 * 
	 * @param offset
	 *            オフセットカウンタ
	 */
	public void setOffsetCounter(OffsetCounter offset) {
		if (offset == null) {
			throw new NullPointerException();
		}
		this.offset = offset;
	}

	/**
	 * 最新の相互参照テーブル部を取得する。
	 * 
	 * @return 最新の相互参照テーブル部
	 */
	public CrossReferenceTable getLatestXRefTable() {
		return this.latestXRefTable;
	}

	/**
	 * 最新の相互参照テーブル部を設定する。
	 * 
	 * @param latestXRefTable
	 *            最新の相互参照テーブル部
	 */
	public void setLatestXRefTable(CrossReferenceTable latestXRefTable) {
		if (latestXRefTable == null) {
			throw new NullPointerException();
		}
		this.latestXRefTable = latestXRefTable;
	}

	/**
	 * ファイルのボディ部を取得する。
	 * 
	 * @return ファイルのボディ部
	 */
	public FileBody getFileBody() {
		return this.fileBody;
	}

	/**
	 * ファイルのボディ部を設定する。
	 * 
	 * @param fileBody
	 *            ファイルのボディ部
	 */
	public void setFileBody(FileBody fileBody) {
		if (fileBody == null) {
			throw new NullPointerException();
		}
		this.fileBody = fileBody;
	}

	/**
	 * ファイルのトレーラ部を取得する。
	 * 
	 * @return ファイルのトレーラ部
	 */
	public FileTrailer getFileTrailer() {
		return this.fileTrailer;
	}

	/**
	 * ファイルのトレーラ部を設定する。
	 * 
	 * @param fileTrailer
	 *            ファイルのトレーラ部
	 */
	public void setFileTrailer(FileTrailer fileTrailer) {
		if (fileTrailer == null) {
			throw new NullPointerException();
		}
		this.fileTrailer = fileTrailer;
	}

	/**
	 * ファイルのヘッダ部を取得する。
	 * 
	 * @return ファイルのヘッダ部
	 */
	public FileVersion getFileVersion() {
		return this.fileVersion;
	}

	/**
	 * ファイルのヘッダ部を設定する。
	 * 
	 * @param fileVersion
	 *            ファイルのヘッダ部
	 */
	public void setFileVersion(FileVersion fileVersion) {
		if (fileVersion == null) {
			throw new NullPointerException();
		}
		this.fileVersion = fileVersion;
	}

	/**
	 * 全てのPDFデータを取得する。
	 * 
	 * @return PDFデータ
	 * @exception IOException
	 */
	public abstract BytesAggregate getPdfData() throws IOException;

	/**
	 * 増分更新のPDFデータを取得する。
	 * 
	 * @param generator
	 *            ユーザーから与えられたBytesGenerator
	 * @return 増分更新のPDFデータ
	 */
	public BytesAggregate incrementalUpdate(BytesAggregate[] generator) {
		// Builds the byte chain only when getBytesIterator is called, and drops the generator
		// array after the first call, so a second call throws IllegalStateException.
		class IncrementalBytesAggr implements BytesAggregate {
			// 作成された増分更新のバイト配列
			private BytesAggregate[] generator;

			/**
			 * IncrementalBytesAggrを作成する。
			 */
			IncrementalBytesAggr() {
			}

			/**
			 * IncrementalBytesAggrを作成する。
			 * 
			 * @param generator
			 *            PDFファイルの構成によって作成されたインクリメンタルアップデートバイトの配列
			 */
			IncrementalBytesAggr(BytesAggregate[] generator) {
				this.generator = generator;
			}

			/*
			 * (非 Javadoc)
			 * 
			 * @see
			 * jp.co.velralio.dsdk.document.pdf.util.BytesAggregate#getBytesIterator
			 * ()
			 */
			public BytesIterator getBytesIterator() {
				if (this.generator == null) {// ユーザーから与えられたBytesGeneratorがない場合、例外が発生
					throw new IllegalStateException(
							"generator can't be null.");
				}

				// 配列を結合するためのイテレータ
				ConcatBytesItr itr = new ConcatBytesItr();
				// ユーザーから与えられたBytesGeneratorを追加する
				for (int i = 0; i < this.generator.length; i++) {
					itr.add(new BytesAggregateBytesItr(this.generator[i]));
				}
				// Releasing the array makes this aggregate single-use, which the null check above
				// enforces.
				this.generator = null;
				// 変更されたオブジェクトを追加する
				itr.add(new BytesAggregateBytesItr(new ModifiedData()));
				// Ricoh独自のIdentifierを追加する
				itr.add(new BytesAggregateBytesItr(ricohIdentifier));
				// 相互参照テーブル部を追加する
				itr.add(new BytesAggregateBytesItr(latestXRefTable));
				// ファイルのトレーラ部を追加する。
				itr.add(new BytesAggregateBytesItr(fileTrailer));

				// 増分更新の終わりの後処理
				LazyAction finishAction = new LazyAction() {

					public BytesIterator doAction() {

						PdfStructure.this.finishIncrementalUpdate();
						return null;
					}
				};

				// Added as the final item after the trailer, so the reset of the modified set and
				// the cross-reference table is the last step in the chain.
				itr.add(new LazyActionNullBytesItr(finishAction));

				return itr;
			}
		}

		return new IncrementalBytesAggr(generator);
	}

	/**
	 * Infoオブジェクトを設定する。
	 * 
	 * @param info
	 *            オブジェクト
	 */
	public void setInfo(PdfObject info) {
		if (info == null) {
			throw new NullPointerException();
		}
		this.fileTrailer.setInfo(info);
	}

	/**
	 * Matadataオブジェクトを設定する。
	 * 
	 * @param metadata
	 *            オブジェクト
	 */
	public void setMetadataObject(MetadataObject metadata) {
		if (metadata == null) {
			throw new NullPointerException();
		}
		this.fileBody.setMetadataObject(metadata);
	}

	/**
	 * ICCProfile情報の設定を行う。
	 * 
	 * @param ICCProfileObj
	 *            ICC Profile Objec
	 */
	public void setICCProfileStreamObject(ICCProfileStreamObject ICCProfileObj) {
		if (ICCProfileObj == null) {
			throw new NullPointerException();
		}
		this.fileBody.setICCProfileStreamObject(ICCProfileObj);
	}

	/**
	 * Ricohの規則に準じてCatalogオブジェクトを設定する。
	 * 
	 * @param rpdfCatalog
	 *            Catalogオブジェクト
	 */
	public void setCatalog(Catalog rpdfCatalog) {
		if (rpdfCatalog == null) {
			throw new NullPointerException();
		}

		// The same catalog is given to both trailer and body so that they refer to one object;
		// both parts must already be set or this throws NullPointerException.
		this.fileTrailer.setCatalog(rpdfCatalog);
		this.fileBody.setCatalog(rpdfCatalog);
	}

	/**
	 * 相互参照テーブルを更新し、現在の値を新たなオフセット値にリセットする。
	 * 
	 * @param pdfObj
	 *            変更されるオブジェクト
	 * @param offset
	 *            更新された新たなオフセット値
	 */
	public void updateXRefTable(PdfObject pdfObj, long offset) {
		if (pdfObj == null) {
			throw new NullPointerException();
		}

		// Each call records an in-use entry carrying the object's id and generation together with
		// the offset the caller passes in.
		CrossReferenceInfo crInfo = new CrossReferenceInfo();
		crInfo.setIsUse(true);
		crInfo.setGenerationId(pdfObj.getGenerationId());
		crInfo.setObjId(pdfObj.getObjectId());
		crInfo.setOffset(offset);
		this.latestXRefTable.addCrossReferenceInfo(crInfo);
		RPDF_LOG.println("[XRefTable] ObjectId :" + pdfObj.getObjectId()
				+ " Offset: " + offset);
	}

	/**
	 * 増分更新の終わりの後処理
	 */
	protected void finishIncrementalUpdate() {
		// 変更されたオブジェクトのコレクションをクリアする
		this.modifiedObjSet.clear();
		// 新しく追加された相互参照テーブル部をクリアする
		this.latestXRefTable.clear();
	}

	/**
	 * 次のPdfObjectで使用可能のIDを返す。
	 * 
	 * @return 次のPdfObjectで使用可能の一意のID番号
	 */
	public int nextObjectId() {
		// Example: with the counter at 5 this returns 5 and leaves 6 for the next call.
		return this.nextObjectId++;
	}

	/**
	 * Reads the next unused number without consuming it, unlike nextObjectId.
	 */
	public int CurrentObjectNum(){
		return this.nextObjectId;
	}
	/**
	 * オブジェクトが変更されたというマークを付ける。
	 * 
	 * @param changedObj
	 *            変更されたPdfObject
	 */
	public final void addModifiedObject(PdfObject changedObj) {
		if (changedObj == null) {
			throw new NullPointerException();
		}
		// contains compares with equals, so marking the same object twice keeps a single entry,
		// and the encryptor link below is made only on the first mark.
		if (!this.modifiedObjSet.contains(changedObj)) {
			this.modifiedObjSet.add(changedObj);

			// 暗号化する場合、オブジェクトを設定する
			if (this.encryptor != null
					&& changedObj.getDictionaryObj() instanceof FileBasePageDictionaryObj) {
				((FileBasePageDictionaryObj) changedObj.getDictionaryObj())
						.setPdfObject(changedObj);
			}
		}
	}

	public IndirectObjFactory getIndirectObjFactory() {
		return this.indirectObjFactory;
	}

	/**
	 * Appends the shared counter to the given prefix until the result is not in nameList. Example:
	 * with the index at 0, "F" yields "F0" and a later "Im" yields "Im1".
	 */
	public String getNextUniqueName(String nameType) {
		String uniqueName = null;

		do {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(nameType);
			strBuf.append(nameIndex++);
			uniqueName = strBuf.toString();
		} while (nameList.contains(uniqueName));

		return uniqueName;
	}

	public FontFactory getFontFactory() {
		return this.fontFactory;
	}

	public ColorSpaceFactory getColorSpaceFactory() {
		return this.colorSpaceFactory;
	}

	public void setNextObjectId(int val) {
		nextObjectId = val;
	}

	/**
	 * 変更されたオブジェクトのアレイを返す。
	 * 
	 * @return 変更されたオブジェクトのアレイ
	 */
	protected PdfObject[] getModifiedObjSet() {
		// Returns a new array on each call, so changes to the array do not affect the tracked set.
		return (PdfObject[]) this.modifiedObjSet.toArray(new PdfObject[0]);
	}

	/**
	 * Xml形式バイトデータを生成する。
	 * 
	 * @param outStream
	 *            出力先ストリーム
	 */
	public void toXml(OutputStream outStream) {
		// Writes the header, body, cross-reference table and trailer in file order, sharing one
		// xpath stack. Only a missing version is tolerated, by printing Unknown; the other three
		// parts must be set.
		PrintStream printStream = new PrintStream(outStream);

		Stack xpath = new Stack();

		// Pdfの開始要素
		printStream.println("<pdf>");

		// ファイルのヘッダ部を出力する
		if (this.fileVersion != null) {
			this.fileVersion.outputXmlFormat(printStream, xpath);
		} else {
			printStream.print("<Version>");
			printStream.print("Unknown");
			printStream.println("</Version>");
		}

		// ファイルのボディ部を出力する。
		this.fileBody.outputXmlFormat(printStream, xpath);

		// 相互参照テーブル部
		this.latestXRefTable.outputXmlFormat(printStream, xpath);

		// ファイルのトレーラ部を出力する
		this.fileTrailer.outputXmlFormat(printStream, xpath);

		// Pdfの終了要素
		printStream.println("</pdf>");
	}

	public RicohIdentifier getRicohIdentifier() {
		return this.ricohIdentifier;
	}

	public void setRicohIdentifier(RicohIdentifier ricohIdentifier) {
		this.ricohIdentifier = ricohIdentifier;
	}

	/**
	 * Set to the header's position in the counted stream so that getCurrentOffset reports offsets
	 * relative to the file start.
	 */
	public void setHeaderStartPos(long headerStartPos) {
		this.headerStartPos = headerStartPos;
	}

	public Encryptor getEncryptor() {
		return encryptor;
	}

	public void setEncryptor(Encryptor encryptor) {
		if (encryptor == null) {
			throw new NullPointerException("encryptor can't be null.");
		}
		this.encryptor = encryptor;
	}

	// 相互参照テーブル配列へのアクセサ
	public long[] getParsedCrossRefferenceArray() {
		return this.xrefArray;
	}

	public void setParsedCrossRefferenceArray(long[] xrefArray) {
		if (xrefArray == null) {
			throw new NullPointerException("xrefArray can't be null.");
		}
		this.xrefArray = xrefArray;
	}

	/**
	 * 変更されたオブジェクトを保持するためのバイトデータクラス
	 * 
	 */
	private class ModifiedData implements BytesAggregate {

		public BytesIterator getBytesIterator() {
			// 変更されたオブジェクトを追加する
			BytesAggregate[] modifiedArray = new BytesAggregate[0];
			// Because the array type is BytesAggregate[], every marked object must also be a
			// BytesAggregate or toArray throws ArrayStoreException. The set is read when this
			// method runs, not when ModifiedData is created.
			modifiedArray = (BytesAggregate[]) modifiedObjSet
					.toArray(modifiedArray);
			// 配列を結合するためのイテレータ
			ConcatBytesItr itr = new ConcatBytesItr();
			for (int i = 0; i < modifiedArray.length; i++) {
				itr.add(new BytesAggregateBytesItr(modifiedArray[i]));
			}
			return itr;
		}
	}
	
}
