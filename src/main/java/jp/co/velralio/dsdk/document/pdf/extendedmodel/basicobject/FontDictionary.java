/*
 * Declares a dictionary type that adds no behavior to DictionaryObj.
 */
package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;

public class FontDictionary extends DictionaryObj {

}
