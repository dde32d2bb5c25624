package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ReferredPdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * パターンを表すクラスです。
 *
 */
public class PatternObject extends PdfObject implements ReferredPdfObject {

	/** 本オブジェクトを参照するときに使うエイリアス名 */
	private NameObj nameObj;

	/**
	 * 内容が無い状態の新しいインスタンスを生成する。
	 *
	 * @param structure このオブジェクトが所属するPdfStructure
	 * @param aliasName 本オブジェクトを参照するときに使うエイリアス名
	 */
	public PatternObject(PdfStructure structure, String aliasName) {
		// The alias is wrapped as a NameObj without a slash prefix. Any slash the resource name
		// needs must already be in aliasName.
		super(structure);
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
	public PatternObject(PdfStructure structure, DictionaryObj dict, String aliasName) {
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
	public PatternObject(PdfStructure structure, DictionaryObj dict, StreamObj st, String aliasName) {
		super(structure, dict, st);
		this.nameObj = new NameObj(aliasName);
	}

	/**
	 * {@inheritDoc}<br>
	 * 本オブジェクトを参照するときに使うエイリアス名を返します。
	 */
	public NameObj getAliasName() {
		// The same instance is returned on every call. Because NameObj is immutable, sharing it is
		// harmless.
		return this.nameObj;
	}

	/**
	 * このオブジェクトのStream部分のLengthの参照先となる要素を返す。
	 * このクラスでは常にnullを返す。
	 *
	 * @return null
	 */
	public PdfObject getLengthObject() {
		// A null here means no indirect Length object belongs to this pattern.
		return null;
	}
}
