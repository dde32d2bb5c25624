/*
 * Builds the standard security handler's encryption dictionary from the PasswordEncryptor set on
 * the PDF structure, and registers it in the file trailer. AbstractSecurityGenerator calls
 * createEncryptObject while producing output and then streams the returned object. The key length
 * decides the V and R entries: 40 gives V 1 and R 2, 128 gives V 2 and R 3, and any other length
 * is rejected.
 */
package jp.co.velralio.dsdk.document.pdf.generator.security;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.BytesBaseLiteralStringObject;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.security.PasswordEncryptor;

/**
 *  設定された値を元にパスワードセキュリティオブジェクトを作成する。<br>
 */

public class PasswordSecurityGenerator extends AbstractSecurityGenerator {

	/**
	 * 暗号化辞書値（Vの値）：１
	 */
	private static final int ENCRYPT_DIC_KEY_V_VALUE_1 = 1;

	/**
	 * 暗号化辞書値（Vの値）：２
	 */
	private static final int ENCRYPT_DIC_KEY_V_VALUE_2 = 2;

	/**
	 * 暗号化辞書値（Rの値）：２
	 */
	private static final int ENCRYPT_DIC_KEY_R_VALUE_2 = 2;

	/**
	 * 暗号化辞書値（Rの値）：３
	 */
	private static final int ENCRYPT_DIC_KEY_R_VALUE_3 = 3;

	/**
	 * 　コンストラクタ
	 *
	 * @param ps ＰＤＦファイル内部整合モデル
	 */
	public PasswordSecurityGenerator(PdfStructure ps) {
		super(ps);
	}

	/**
	 * 暗号化辞書オブジェクトを作成して返す。<br>
	 *
	 * @return PdfObject
	 * @throws RpdfException
	 */
	protected PdfObject createEncryptObject() throws RpdfException {

		// The structure must carry an encryptor before output; without one an RpdfInnerException
		// is raised and the trailer is left untouched.
		if (getPdfStructure().getEncryptor() == null) {
			throw new RpdfInnerException("encryptor is not set.");
		}

		PdfObject encryptObj = new PdfObject(super.getPdfStructure());

		DictionaryObj dic = new DictionaryObj();

		// 標準セキュリティハンドラ
		dic.addPair(new PairData(NameObj.FILTER, NameObj.STANDARD));

		// === 暗号鍵の強度を選択 ===
		PasswordEncryptor passEnc = null;
		try {
			// The encryptor must be a PasswordEncryptor; any other kind raises ClassCastException
			// here, which is rethrown unchanged.
			passEnc = (PasswordEncryptor) getPdfStructure().getEncryptor();
		} catch (ClassCastException e) {
			// 本来ここにはこない。
			throw e;
		}

		// 暗号鍵の長さ(40～128)
		int len = passEnc.getKeyLength();
		// The length is written before it is checked; if it is neither 40 nor 128, the branch
		// below throws and the half-built dictionary is dropped without reaching the trailer.
		dic.addPair(new PairData(NameObj.LENGTH, new IntegerObj(len)));

		// 所有者　暗号化辞書(O)値の取得
		dic.addPair(new PairData(NameObj.O, new BytesBaseLiteralStringObject(passEnc.getOwnerValue())));

		// ユーザー 暗号化辞書(U)値の取得
		dic.addPair(new PairData(NameObj.U, new BytesBaseLiteralStringObject(passEnc.getUserValue())));

		// パーミッション 暗号化辞書(P)値の取得
		dic.addPair(new PairData(NameObj.P, new IntegerObj(passEnc.getPermValue())));

		// === 暗号鍵の強度が40のとき ===
		if (len == 40) {
			// 暗号化方式　暗号化辞書(V)値
			int v = PasswordSecurityGenerator.ENCRYPT_DIC_KEY_V_VALUE_1;
			// In the PDF standard security handler, V 1 with R 2 is the 40-bit scheme.
			dic.addPair(new PairData(NameObj.V, new IntegerObj(v)));

			// 暗号化基準リビジョン 暗号化辞書(R)値
			int r = PasswordSecurityGenerator.ENCRYPT_DIC_KEY_R_VALUE_2;
			dic.addPair(new PairData(NameObj.R, new IntegerObj(r)));
		} else if (len == 128) {
			// === 暗号鍵の強度が128のとき ===
			// 暗号化方式　暗号化辞書(V)値
			int v = PasswordSecurityGenerator.ENCRYPT_DIC_KEY_V_VALUE_2;
			// V 2 with R 3 allows keys longer than 40 bits and here covers the 128-bit case.
			dic.addPair(new PairData(NameObj.V, new IntegerObj(v)));

			// 暗号化基準リビジョン 暗号化辞書(R)値
			int r = PasswordSecurityGenerator.ENCRYPT_DIC_KEY_R_VALUE_3;
			dic.addPair(new PairData(NameObj.R, new IntegerObj(r)));
		} else {
			// For example, a length of 56 ends up here, so the object is neither set on the
			// trailer nor returned.
			throw new IllegalStateException("Key length is illegal.");
		} // if(len==40)

		encryptObj.setDictionaryObj(dic);

		// Registering the Encrypt entry is a side effect of building the object, and each call
		// hands the trailer its newly built object.
		getPdfStructure().getFileTrailer().setEncryptObj(encryptObj);

		return encryptObj;
	}

}
