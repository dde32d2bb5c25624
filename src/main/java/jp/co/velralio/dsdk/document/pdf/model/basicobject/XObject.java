package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ReferredPdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * 外部データの呼び出しに使われるXObjectです。
 * 呼び出しに使うエイリアス名を保持します。
 *
 */
public class XObject extends PdfObject implements ReferredPdfObject {

	/** リソース辞書のエイリアス名のプレフィックス */
	public static final String ALIAS_NAME_PREFIX = "xObj_";



	/** 本オブジェクトを参照するときに使うエイリアス名 */
	private NameObj nameObj;


	/**
	 * 内容が無い状態の新しいインスタンスを生成する。
	 *
	 * @param structure このオブジェクトが所属するPdfStructure
	 * @param aliasName 本オブジェクトを参照するときに使うエイリアス名
	 */
	public XObject(PdfStructure structure, String aliasName) {
		super(structure);
		// The alias is stored exactly as given, with no prefix or slash added, so callers must
		// supply the full resource name.
		this.nameObj = new NameObj(aliasName);
	}

	/**
	 * 辞書型のデータを持つインスタンスを生成する。
	 *
	 * @param structure このオブジェクトが所属するPdfStructure
	 * @param dict 辞書型のデータ
	 * @param aliasName 本オブジェクトを参照するときに使うエイリアス名
	 *
	 */
	public XObject(PdfStructure structure, DictionaryObj dict, String aliasName) {
		super(structure, dict);
		this.nameObj = new NameObj(aliasName);
	}

	/**
	 * 辞書型のデータと、ストリーム型のデータを持つインスタンスを生成する。
	 *
	 * @param structure このオブジェクトが所属するPdfStructure
	 * @param dict 辞書型のデータ
	 * @param st ストリーム型のデータ
	 * @param aliasName 本オブジェクトを参照するときに使うエイリアス名
	 */
	public XObject(PdfStructure structure, DictionaryObj dict, StreamObj st, String aliasName) {
		// All three constructors end with the same alias setup, so a change to how the alias is
		// built must be made in each.
		super(structure, dict, st);
		this.nameObj = new NameObj(aliasName);
	}

	/**
	 * {@inheritDoc}<br>
	 * 本オブジェクトを参照するときに使うエイリアス名を返します。
	 */
	public NameObj getAliasName() {
		return this.nameObj;
	}

	
	/**
	 * このオブジェクトのStream部分のLengthの参照先となる要素を返す。
	 * このクラスでは常にnullを返す。
	 *
	 * @return null
	 */
	public PdfObject getLengthObject() {
		// Returning null means no separate indirect Length object is tied to this XObject.
		return null;
	}
}
