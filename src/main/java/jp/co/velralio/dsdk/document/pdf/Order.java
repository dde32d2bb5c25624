package jp.co.velralio.dsdk.document.pdf;

import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * この抽象クラスはオブジェクトジェネレーターを生成するクラス。 派生クラスは、このクラスをオーバーライドし、必要に応じてobjectGeneratorを生成する。
 * 
 */
abstract class Order {

	/**
	 * オブジェクトジェネレーターの生成
	 * 
	 * @param obj
	 *            ページを表すクラス
	 * @return オブジェクトジェネレータ
	 */
	abstract ObjectGenerator getObjectGenerator(PageObject obj);

	/**
	 * オブジェクトジェネレーターの生成
	 * 
	 * @param pdfst
	 *            パラメータクラス
	 * @return オブジェクトジェネレータ
	 */
	abstract ObjectGenerator getObjectGenerator(PdfStructure pdfst);

}
