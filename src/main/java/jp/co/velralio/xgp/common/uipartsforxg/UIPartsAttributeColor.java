package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.Serializable;

import jp.co.velralio.dsdk.panel.AttributeColor;
import jp.co.velralio.dsdk.panel.Color;

/**
 * この前景色・背景色クラスは UIPartsBMPIconに色をつける場合に使用します。
 */
public class UIPartsAttributeColor {

  /**
   * Read from UIPartsSystem once at construction. Every method below checks it against 2, so below
   * 2 the wrapper does nothing and its getters return null.
   */
  private int dsdkVersion = 0;

  /** AttributeColorオブジェクト */
  private AttributeColor attributeColor = null;
  
  /** 保持している前景色 */
  private Color foregroundColor = null;

  /** 保持している背景色 */
  private Color backgroundColor = null;

  /**
   * コンストラクタ
   */
  public UIPartsAttributeColor() {
	  
	// Below version 2 no AttributeColor is made, so attributeColor stays null. The dsdkVersion
	// guards in the other methods are what keep them from dereferencing it.
	dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION;
    if(dsdkVersion>=2) {
      attributeColor = new AttributeColor();
    }
  }
  
  /**
   * コンストラクタ
   * AttributeColorオブジェクトを持つUIPartsAttributeColor を生成します。
   * 
   * @param attributeColor  AttributeColorオブジェクト	
   */
  public UIPartsAttributeColor(AttributeColor attributeColor) {
    
	dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION;
	// The given object is stored as is, even below version 2 and even when null. Callers still get
	// null from getAttributeColorObj when the version is below 2.
	this.attributeColor = attributeColor;
  }

  
  
  /**
   * 前景色・背景色情報の文字列パラメータを取得します。
   * 常に null を返します。
   *  
   */
  public String getStringParameter() {
    return null;
  }
  
    
  /**
   * AttributeColorオブジェクトを取得します。
   * 
   * @return AttributeColorオブジェクト
   */
  public AttributeColor getAttributeColorObj(){
	  
	  if(dsdkVersion>=2) {
		return attributeColor;  
	  } else {
		return null;  
	  }
  }
  
  /**
   *  内部で保持している前景色・背景色のセットを行います。
   *  
   * 
   * @param uiAttr   前景色指定する場合は UIPartsAttribute.FG で背景色指定する場合は　UIPartsAttribute.BG
   * @param uiColor  設定色情報 
   */
  private void setOldColor(UIPartsAttribute uiAttr,UIPartsColor uiColor) {
	  
	  // uiColor must be non-null. Any attribute other than FG or BG leaves both stored colors
	  // unchanged.
	  Color color  = uiColor.getColorObj();
	  // This compares by reference against the static FG and BG instances through the instance
	  // expression, so only those two singletons ever match.
	  if(uiAttr == uiAttr.FG) {
		foregroundColor = color;  
	  } else if (uiAttr == uiAttr.BG) {
		backgroundColor = color;  
      }
  }
  
  
  /**
   * 内部で保持している色を取得します。
   * 
   * @param uiAttr 前景色指定する場合は UIPartsAttribute.FG で背景色指定する場合は　UIPartsAttribute.BG
   * @return　 前景色あるいは背景色に応じた色が格納されたUIPartsColorオブジェクト
   */
  public UIPartsColor getColor(UIPartsAttribute uiAttr) {
	  
	// For an attribute that is neither FG nor BG this returns null. For FG or BG it wraps the
	// cached color, which is null until setColor(UIPartsAttribute, UIPartsColor) has run.
	UIPartsColor uiColor = null;
	if(uiAttr == uiAttr.FG) {
      uiColor = new UIPartsColor(foregroundColor);
	} else if (uiAttr == uiAttr.BG) {
	  uiColor = new UIPartsColor(backgroundColor);
	}
	return uiColor;
  }

  /**
   * 指定された属性・モードによる色を取得します。
   * 
   * @param attrType 属性
   * @param attr 前景色指定する場合は UIPartsAttribute.FG で背景色指定する場合は　UIPartsAttribute.BG
   * @return        色
   */
  public UIPartsColor getColor(UIPartsAttributeType attrType, UIPartsAttribute attr) {
	
	UIPartsColor uiColor; 
	if(dsdkVersion>=2) {
      // Below version 2 this branch is never reached, so the null attributeColor is never
      // dereferenced. From version 2 on, a wrapper built with a null AttributeColor fails here.
      Color color = attributeColor.getColor(attrType.getAttributeTypeObj(), attr.getAttribute());
      uiColor = new UIPartsColor(color);
	} else {
	  uiColor = null;	
	}
    return uiColor;
  }

  /**
   * 指定された属性・モードによる色を取得します。<br>
   * ユーザ指定による色を取得します。
   * 
   * @param attrType 属性
   * @param attr 前景色指定する場合は UIPartsAttribute.FG で背景色指定する場合は　UIPartsAttribute.BG
   * @return         色
   */
  public UIPartsColor getDispColor(UIPartsAttributeType attrType, UIPartsAttribute attr) {
    
    UIPartsColor uiColor;
    if(dsdkVersion >= 2 ) {
      Color color = attributeColor.getDispColor(attrType.getAttributeTypeObj(), attr.getAttribute());
      uiColor = new UIPartsColor(color);
    } else {
      uiColor = null;
    }
    return uiColor;
  }

  /**
   * すべての属性の前景色あるいは背景色をセットします。
   * 
   * @param uiAttr 前景色指定する場合は UIPartsAttribute.FG で背景色指定する場合は　UIPartsAttribute.BG
   * @param uiColor 色
   */
  public void setColor(UIPartsAttribute uiAttr, UIPartsColor uiColor) {
    
	if(dsdkVersion>=2) {
	  attributeColor.setColor(uiAttr.getAttribute(), uiColor.getColorObj());
  	  // Only the two-argument setColor updates the local FG/BG cache that
  	  // getColor(UIPartsAttribute) reads. The per-type setColor overloads leave that cache
  	  // untouched.
  	  this.setOldColor(uiAttr,uiColor);	
	}
  }

  /**
   * 指定された属性・モードに前景色あるいは背景色をセットします。
   * 
   * @param uiAttrType 属性
   * @param uiAttr 前景色指定する場合は UIPartsAttribute.FG で背景色指定する場合は　UIPartsAttribute.BG
   * @param uiColor 色
   */
  public void setColor(UIPartsAttributeType uiAttrType, UIPartsAttribute uiAttr, UIPartsColor uiColor) {
    if(dsdkVersion>=2) {
	  // This does not update foregroundColor or backgroundColor, so getColor(UIPartsAttribute)
	  // does not reflect it.
	  attributeColor.setColor(uiAttrType.getAttributeTypeObj(), uiAttr.getAttribute(), uiColor.getColorObj());
	}
  }

  /**
   * 指定された属性・モードに前景色と背景色のセットを行います。<br> 
   * 
   * @param uiAttrType 属性
   * @param foreground 前景色
   * @param background 背景色
   */
  public void setColor(UIPartsAttributeType uiAttrType, UIPartsColor foreground, UIPartsColor background) {
    if(dsdkVersion>=2) {
	  attributeColor.setColor(uiAttrType.getAttributeTypeObj(), foreground.getColorObj(), background.getColorObj());
	}
  }
	
  /**
   * この色情報を削除します。
   * 
   */
  public void clear() {
	if(dsdkVersion>=2) {  
      attributeColor.clear();
	}  
  }

  /**
   * UIPartsColorクラスでAttributeを表すクラスです。<br> 
   * 他のクラスからは FG,BG だけ使用できます。<br>
   */
  public static class UIPartsAttribute implements Serializable {
	private static final long serialVersionUID = 8414102246599351043L;
	
	/**
     * Attributeオブジェクト
     */
    private AttributeColor.Attribute attr = null;

    /**
     * UIPartsAttributeクラスが FG の意味を持つインスタンスを保持します。
     */
    public static final transient UIPartsAttribute FG = new UIPartsAttribute(0);

    /**
     * UIPartsAttributeクラスがBGの意味を持つインスタンスを保持します。
     */
    public static final transient UIPartsAttribute BG = new UIPartsAttribute(1);

    /**
     * コンストラクタ
     * 
     * @param value Attributeインスタンスを区別する値
     */
    private UIPartsAttribute(int value) {
    	
      // The value maps 0 to FG and 1 to BG. Below version 2, attr stays null for both instances.
      if(UIPartsSystem.getInstance().DSDKVERSION>=2) {
        if (value == 0) {
          this.attr = AttributeColor.Attribute.FG;
        } else if (value == 1) {
          this.attr = AttributeColor.Attribute.BG;
        }
      }
    }

    /**
     * 他のAttributeオブジェクトと等しいかどうかを判断します。
     * 
     * @param  uiAttr 比較するUIPartsAttributeオブジェクト
     * @return     一致する場合"true"
     */
    public boolean equals(UIPartsAttribute uiAttr) {
    	
      boolean result = false;
      if(UIPartsSystem.getInstance().DSDKVERSION>=2) {
    	AttributeColor.Attribute obj = uiAttr.getAttribute();  
        result = this.attr.equals(obj);
      }
      return result;
    }

    /**
     * 数値を取得します。<br>
     * 
     * @return Attributeの数値
     */
    public int getValue() {
    	
      // -1 is returned below version 2, where there is no underlying Attribute.
      int result = -1;
      if(UIPartsSystem.getInstance().DSDKVERSION>=2) {
        result = this.attr.getValue();
      }
      return result;
    }

    /**
     * Attributeオブジェクトを取得します。
     * 
     * @return Attributeオブジェクト
     */
    public AttributeColor.Attribute getAttribute() {
    	
      if(UIPartsSystem.getInstance().DSDKVERSION>=2) {
        return this.attr;
      } else {
    	return null;  
      }
    }
	  
  }	


  
}
