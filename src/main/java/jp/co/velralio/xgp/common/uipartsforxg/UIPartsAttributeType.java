/*
 * Fixed set of singletons, each wrapping one platform AttributeType, so wrappers can be compared
 * by identity and unwrapped with getAttributeTypeObj. The three extended types exist only when the
 * DSDK version is not 1 and are null otherwise.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import jp.co.velralio.dsdk.panel.AttributeType;

/**
 * 属性Typeクラスです。
 */
public final class UIPartsAttributeType {

	private AttributeType attributeType = null;
	/**
	 * Static fields initialize in source order, so this must stay above EXTEND1 to EXTEND3; moved
	 * below them it would still be 0 when they are built, and they would never be null.
	 */
	private static int dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION; 
	
	/**　未定義属性Typeインスタンス */
	public static final UIPartsAttributeType NONE = new UIPartsAttributeType(AttributeType.NONE);
	
	/**　反転属性Typeインスタンス */
	public static final UIPartsAttributeType INVERSE = new UIPartsAttributeType(AttributeType.INVERSE);
	
	/**　グレーアウト属性Typeインスタンス */
	public static final UIPartsAttributeType GRAY = new UIPartsAttributeType(AttributeType.GRAY);
	
	/**　反転グレーアウト属性Typeインスタンス */
	public static final UIPartsAttributeType INV_GRAY = new UIPartsAttributeType(AttributeType.INV_GRAY);
	
	/**　拡張属性Typeインスタンス（DSDK1.0では null） */
	public static final UIPartsAttributeType EXTEND1 = (dsdkVersion == 1 ? null : new UIPartsAttributeType(AttributeType.EXTEND1));
	public static final UIPartsAttributeType EXTEND2 = (dsdkVersion == 1 ? null : new UIPartsAttributeType(AttributeType.EXTEND2));
	public static final UIPartsAttributeType EXTEND3 = (dsdkVersion == 1 ? null : new UIPartsAttributeType(AttributeType.EXTEND3));
	

	/**
     * コンストラクタ
     * 
     * @param attributeType AttributeTypeオブジェクト
     */
    private UIPartsAttributeType(AttributeType attributeType) {
        
    	this.attributeType = attributeType;
    }
    
    /**
     * AttributeTypeオブジェクト取得メソッド
     * 
     * @return AttributeType
     */
    public final AttributeType getAttributeTypeObj(){
    
    	return attributeType;
    }
    

    
}
