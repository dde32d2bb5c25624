package jp.co.velralio.xgp.common.uiframework;

import java.util.List;
import java.util.Map;

/**
 * <p>Description:Action実行後の結果としての使用</p> 
 */
public interface ActionResult {
	
    /**
     * ScreenID を設定する 
     */
    public void setResult(String screenID);
    
    /**
     * 指定した ElementKey に対応した Element に changing_attribute_entrys を含めて一括して Attribute を変更する
     */
    public void setResult(List changingAttributeEntryList);
    
    /**
     * Map形式の実行結果を設定する
     */
    public void setResult(Map resultMap);
    
    /**
     * フィールド変更時に、そのフィールド（１つもしくは複数）のisRequired変更を画面のUIPartsに通知するよう指定した時に指定してください。
     * (現時点の不動文字列のフィールドの名前(key)と、新しいisRequiredの値(value)のペアの一覧が渡されます。)
     */
    public void setModifyingAttributes(Map modifyingAttributesMap, Map requiredAttributes);
    
    /**
     * フィールド変更時に、そのフィールド（１つもしくは複数）のisRequired変更を画面のUIPartsに通知するよう指定した時に指定してください。
     * (現時点の不動文字列のフィールドの名前(key)と、新しいisRequiredの値(value)のペアの一覧が渡されます。valueはString[]でisRequired変更のフィールド名の値が1つ以上入ります。)
     */
    public void setModifyingAttributes(Map modifyingAttributesMap);
}
