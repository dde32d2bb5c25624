/*
 * Declares one method through which implementing objects return a NameObj.
 */
package jp.co.velralio.dsdk.document.pdf.model.docustructure;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;

public interface ReferredPdfObject {
	NameObj getAliasName();
}
