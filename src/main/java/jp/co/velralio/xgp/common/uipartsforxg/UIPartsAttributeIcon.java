/*
 * Wraps one platform AttributeIcon and forwards each call to it only when the DSDK version read
 * from UIPartsSystem is 2 or higher; below that, mutators do nothing and queries return null or
 * false. Icons arrive as UIPartsBMPIcon and are unwrapped through getImageIconObj before being
 * handed on. The version is copied into each instance at construction, so a later change in
 * UIPartsSystem does not affect an existing wrapper.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import jp.co.velralio.dsdk.panel.AttributeIcon;
import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.ImageIcon;

/** 
 * 属性画像クラスは、背景アイコン属性画像を削除・取得・設定することができます。 
 * （DSDK2.0対応）
 */
public class UIPartsAttributeIcon {

	/**
	 * The first three constructors leave attributeIcon null below version 2, so every method
	 * checks this value before touching it.
	 */
	private int dsdkVersion = 0;
	
  /** AttributeIconオブジェクト */
  private AttributeIcon attributeIcon = null;

  /**
   * コンストラクタ
   * 
   */
  public UIPartsAttributeIcon() {
	 
	dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION;
    if(dsdkVersion>=2) {
	  attributeIcon = new AttributeIcon();
    }  
  }

  /**
   * コンストラクタ
   * 指定されたアイコンで背景アイコン属性画像を作成します。
   * 
   * @param attr 各属性で使用するアイコン
   */
  public UIPartsAttributeIcon(UIPartsBMPIcon attr) {
	 
	dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION;
    if(dsdkVersion>=2) {
      attributeIcon = new AttributeIcon(attr.getImageIconObj());
    }
  }
  
  /**
   * コンストラクタ
   * 背景アイコンの属性画像を配列で指定します。
   * 
   * @param atts 属性アイコンの配列
   */
  public UIPartsAttributeIcon(UIPartsBMPIcon[] atts) {
	
	dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION;
    if(dsdkVersion>=2) {
	  // Each UIPartsBMPIcon is unwrapped in order, so index i of the platform array matches
	  // atts[i]; atts and its elements must be non-null.
	  ImageIcon[] icons = new ImageIcon[atts.length];
	  for (int i=0; i<icons.length; i++) {
		icons[i] = atts[i].getImageIconObj();    
	  } 
	  attributeIcon = new AttributeIcon(icons);
    }  
  }

  
  /**
   * AttributeIconクラスインスタンス化コンストラクタ
   * AttributeIconオブジェクト生成時null指定時は内部でインスタンス化します。
   */
  public UIPartsAttributeIcon(AttributeIcon attr) {
		
	dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION; 
	// Unlike the other constructors, this one stores an object whatever the version, yet
	// getAttributeIconObj still returns null below version 2.
	if(attr == null) {
	  attr = new AttributeIcon();
	}
	attributeIcon = attr;
  }
  
  
  /**
   * AttributeIconオブジェクト取得メソッド
   * 
   * @return AttributeIcon
   */
  public AttributeIcon getAttributeIconObj() {
    
    if(dsdkVersion>=2) {
      return attributeIcon;
    } else {
      return null;  
    } 
  }

  /**
   * 背景アイコン属性画像を削除します。
   * 
   */
  public void clear() {
    
	if(dsdkVersion>=2) {
      
	  attributeIcon.clear();
	}
  }

  /**
   * 指定の属性の背景アイコンが追加されているかを調べます。
   * 
   * @param type 判定する属性
   * @return         指定の属性が存在するとき"true"
   */
  public boolean contains(AttributeType type) {
  
    if(dsdkVersion>=2) {
      return attributeIcon.contains(type);
    } else {
      // Below version 2 the answer is false without any lookup.
      return false;	
    }
  }

  /***
   * 指定の属性のアイコンを取得します。
   * 
   * @param  type 属性
   * @return         アイコン
   */
  public ImageIcon getIcon(AttributeType type) {
	
    if(dsdkVersion>=2) {
      return attributeIcon.getIcon(type);
    } else {
      return null;	
    }
  }

  /**
   * 背景属性画像が登録されているかを調べます。
   * 
   * @return 何も登録されていないとき"true"
   */
  public boolean isEmpty() {
	  
	if(dsdkVersion>=2) {  
      return attributeIcon.isEmpty();
	} else {
	  return false;	
	}  
  }

  /**
   * 特定の属性にアイコンをセットします。
   * 
   * @param uiAttrType 属性
   * @param uiAttr　　　　　　 アイコン
   */
  public void setIcon(UIPartsAttributeType uiAttrType, UIPartsBMPIcon uiAttr) {
	  
	if(dsdkVersion>=2) {  
      attributeIcon.setIcon(uiAttrType.getAttributeTypeObj(), uiAttr.getImageIconObj());
	}  
  }

  /**
   * アイコンをセットします。
   * 
   * @param attr 属性アイコン
   */
  public void setIcon(UIPartsBMPIcon attr) {
	
	if(dsdkVersion>=2) {  
  	  attributeIcon.setIcon(attr.getImageIconObj());
	}	
  }

  /**
   * 複数の属性にアイコンをセットします。
   * 
   * @param atts 属性アイコンの配列
   */
  public void setIcon(UIPartsBMPIcon[] atts) {
	
	if(dsdkVersion>=2) {  
      // Unwrapped in the same order as the array constructor, then passed on in a single call.
      ImageIcon[] icons = new ImageIcon[atts.length];
      for (int i=0; i<icons.length; i++) {
    	icons[i] = atts[i].getImageIconObj();  
      } 
      attributeIcon.setIcon(icons);
	}
  }
	
}
