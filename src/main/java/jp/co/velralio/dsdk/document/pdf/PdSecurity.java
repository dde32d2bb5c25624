package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;

/**
 * <p>
 * ドキュメントの暗号化・パスワード設定クラスです。
 * </p>
 * <p>
 * 作成するPDFに対して暗号化・パスワード設定の処理を行う場合に使用します。
 * </p>
 *
 */
public abstract class PdSecurity extends Order {

	/**
	 * コンストラクタ
	 */
	PdSecurity(){}

	/**
	 * 暗号化・パスワード設定実行クラスを戻します。
	 * @param pdfStructure PDF情報
	 * @return 暗号化・パスワード設定実行クラス
	 * @throws RpdfException
	 */
	abstract Encryptor getEncryptor(PdfStructure pdfStructure) throws RpdfException;

}
