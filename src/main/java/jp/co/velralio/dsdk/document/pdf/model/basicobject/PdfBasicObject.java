package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import jp.co.velralio.dsdk.document.pdf.model.XmlOutputable;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;

/**
 * オブジェクトの基底を表すインターフェース。
 *
 */
public interface PdfBasicObject extends BytesAggregate, XmlOutputable {

	/**
	 * このオブジェクトが表す値を返す。
	 *
	 * @return 変換された値の参照または自分自身
	 */
	public Object reproducedObject();
}
