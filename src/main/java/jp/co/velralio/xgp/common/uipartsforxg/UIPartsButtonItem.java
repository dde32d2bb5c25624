/*
 * Holds the state of one button: drawing rectangle, page number, enabled and selected flags, an
 * optional action listener, and titles kept either as strings or as Text objects. setAttributes
 * parses a string-valued map into these fields, removing each key it handles and passing the rest
 * to UIPartsImpl; getAttribute turns the same keys back into strings and asks the superclass for
 * any other name. Strings take precedence as the title form, and getTitle converts Text titles to
 * strings, so callers read titles as a string array whichever form is set.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Map;

import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * UIPartsButtonItem.java
 * 
 * 
 * ボタン部品
 *
 */
public class UIPartsButtonItem extends UIPartsImpl implements UIPartsItem {

	/** 属性名：ページ番号 */
	public static final String ATTR_PAGE_NUMBER = AttributesConstant.ATTR_PAGE_NUMBER;
	
    /** 属性名：矩形高さ */
	public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;
	
    /** 属性名：矩形幅 */
    public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;
    
    /** 属性名：矩形X座標 */
    public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;
    
    /** 属性名：矩形Y座標 */
    public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;
    
    /** 属性名：タイトルテキスト */
    public static final String ATTR_TEXT = AttributesConstant.ATTR_TEXT;

    /** 属性名：有効状態 */
    public static final String ATTR_ENABLED = AttributesConstant.ATTR_ENABLE;

    /** 属性名：選択状態 */
    public static final String ATTR_SELECTED = AttributesConstant.ATTR_SELECTED;

    /** アクション名 */
    public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;
    
    /** 属性名：文字間スペース */
    public static final String ATTR_SPACE = AttributesConstant.ATTR_SPACE;
    
    /** タイトルモード：titleStrings */
    private static int titleModeStrings = 0;
    
    /** タイトルモード：titleTexts */
    private static int titleModeTexts = 1;
    
    /** アクションリスナ */
    private UIPartsActionListener actionListener = null;

    /** 属性種別 */ 
    private AttributeType attributeType = AttributeType.NONE;
    
    /** 有効・無効フラグ */
    private boolean enabled = true;

    /** ページ番号 */
    private int pageNumber = -1;
    
    /** 選択フラグ */
    private boolean selected = false;
    
    /** タイトル文字列セット */
    private String[] titleStrings = null;
    
    /** タイトルTextセット */
    private Text[] titleTexts = null;
    
    /** 描画矩形オブジェクト */
    private Rect rect = null;

    /**
     * Read and written only through setValue and getValue; setAttributes and getAttribute never
     * touch it.
     */
    private String value;
    /**
     *  コンストラクタ。
     */
    public UIPartsButtonItem() {
      
      // The button starts in string mode with one empty title. setTitle(Text...) clears
      // titleStrings, so isTitleMode then reports texts.
      titleStrings = new String[1];
      titleStrings[0] = "";
      // A one-element empty Text title is prepared as well, so switching to text mode with
      // setTitle((String[]) null) still yields one title.
      titleTexts = new Text[1];
      titleTexts[0] = new Text("");

    }

    /**
     * 
     * ロケール変更通知イベントの処理。
     * 本部品では何も行いません。
     *  
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param uiPartsSystemEvent システムイベント
     */
	public void eventChangeLocale(UIPartsSystemEvent uiPartsSystemEvent) {
	
	}

    /**
     * 
     * 属性種別を取得します。
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @return 属性種別
     */
	public AttributeType getAttributeType() {
      // No method in this class assigns it, so it stays AttributeType.NONE here.
      return attributeType;
    }

    /**
     * 
     * ページ番号を取得します。
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @return ページ番号
     */
    public int getPageNumber() {
        // Stays -1 until setPageNumber or the ATTR_PAGE_NUMBER attribute sets it.
        return pageNumber;
    }

    /**
     * 
     * 描画矩形オブジェクトを取得します。
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @return Rect
     */
    public Rect getRect() {
        // Null until setRect or a complete set of rect attributes has run.
        return rect;
    }
    
    /**
     * 
     * タイトル文字列配列を取得します。<br>
     * Textで設定されている場合は文字列に変換して返します。<br>
     * 
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @return 文字列配列
     */
    public String[] getTitle() {
    	
        // In string mode the stored array itself is returned, so a caller who edits it changes the
        // button's titles; in text mode a new array is built on each call.
        if(isTitleMode() == titleModeStrings) { 
          return titleStrings;
        } else if(isTitleMode() == titleModeTexts) { 
      	  String[] strArray = new String[titleTexts.length];
      	  for(int i=0;i<titleTexts.length;i++) {
      		  // Each Text element must be non-null, because toString is called on it.
      		  strArray[i] = titleTexts[i].toString();
      	  }
      	  return strArray;
        }
        // Reached only when both arrays are null, which happens after setTitle((Text[]) null).
        return null;
    }

    /**
     *　有効状態を参照します。<br> 
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @return 有効状態
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 
     * 選択状態を参照します。
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @return 選択状態
     */
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * 
     * タイトル種別（titleStrings or titleTexts）を取得します。
     * 
     * @return -1:他、0:titleStrings、1:titleTexts
     */
    public final int isTitleMode() {
    
        // Strings take precedence. Text titles are reported only while titleStrings is null, which
        // happens after setTitle(Text...) or setTitle((String[]) null).
        if(titleStrings != null) {
          return titleModeStrings;
        } else if(titleTexts != null) {
          return titleModeTexts;
        } else {
          return -1;
        }
    }

    /**
     * アクションリスナを削除します。<br>
     * （DSDK1.0共通）<br>
     * 本部品は ACTION_BTN のみサポートします。
     * 
     * @param eventName イベント名
     */
    public void removeActionListener(String eventName) {
        // eventName must be non-null; any name other than ACTION_BTN leaves the listener
        // unchanged.
        if (eventName.equals(
        		ACTION_BTN)) {
          this.actionListener = null;
        }
    }
	
	/**
     * 
     * アクションリスナを設定します。
     * <p>
     * 本部品は ACTION_BTN のみサポートします。
     * </p>
     * <p>
     *（DSDK1.0,DSDK2.0共通）
     * </p>
     * 
     * @param eventName イベント名
     * @param listener リスナ
     */
    public void setActionListener(String eventName, UIPartsActionListener listener) {
    	
    	// Only ACTION_BTN stores the listener; other names are ignored without an error, and a
    	// null listener here clears the stored one.
    	if (eventName.equals(
        		ACTION_BTN)) {
          this.actionListener = listener;
        }
    }

    /**
     * 属性群を設定します。<br>
     * 各種属性値をセットします。<br>
     * （v1.0共通）
     * 
     * ATTR_RECT_X		描画矩形のx座標<br>
     * ATTR_RECT_Y		描画矩形のy座標<br>
     * ATTR_RECT_W		描画矩形の幅<br>
     * ATTR_RECT_H		描画矩形の高さ<br>
     * ATTR_TEXT 		カンマ区切りのタイトル文字列<br>
     * ATTR_PAGE_NUMBER	ページ番号<br>
     * ATTR_ENABLED		有効・無効状態<br>
     * ATTR_SELECTED	選択状態<br>
     * ATTR_SPACE		文字間スペース<br>
     * 
     * @param  attributes		属性データ
     * @throws UIPartsException  属性値が不正なとき
     */	
	public void setAttributes(Map attributes) throws UIPartsException {
		
		/** 属性マップをtrimするユーティリティ */
		Map attr = PartsUtil.trimAttributeMap(attributes); 
		
		//****************************************************
		// 矩形属性処理 （省略可）
		//****************************************************
		if (attr.containsKey(ATTR_RECT_X) &&
			attr.containsKey(ATTR_RECT_Y) &&
			attr.containsKey(ATTR_RECT_W) &&
			attr.containsKey(ATTR_RECT_H)) {
		
			// Reached only when all four keys are present; if any is missing, none is parsed or
			// removed and all of them pass on to super.setAttributes.
			int x = 0;
			int y = 0;
			int w = 0;
			int h = 0;
			
			// Only NumberFormatException is wrapped for X, whereas the Y, W and H parses wrap any
			// Exception, including a ClassCastException from a non-String value.
			try {
          	  x = Integer.parseInt((String)attr.get(ATTR_RECT_X));
            } catch (NumberFormatException e) {
             throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_X is wrong.");
            }
            try {
           	  y = Integer.parseInt((String)attr.get(ATTR_RECT_Y));
            } catch (Exception e) {
              throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_Y is wrong.");
            }
            try {
           	  w = Integer.parseInt((String)attr.get(ATTR_RECT_W));
            } catch (Exception e) {
              throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_W is wrong.");
            }
            try {
           	  h = Integer.parseInt((String)attr.get(ATTR_RECT_H));
            } catch (Exception e) {
              throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_H is wrong.");
            }
            // Values are not range-checked, so a width of "-5" is stored as -5.
            setRect(new Rect(x,y,w,h));
        	// Handled keys are removed so that super.setAttributes sees only names this class does
        	// not handle.
        	attr.remove(ATTR_RECT_X);
        	attr.remove(ATTR_RECT_Y);
        	attr.remove(ATTR_RECT_W);
        	attr.remove(ATTR_RECT_H);
		}
            
		//ページ番号
		if (attr.containsKey(ATTR_PAGE_NUMBER)) {
          try {
            // Any int is accepted, including negative values such as the default -1.
            setPageNumber(Integer.parseInt((String)attr.get(ATTR_PAGE_NUMBER)));
          } catch (NumberFormatException e) {
            throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PAGE_NUMBER is wrong.");
          }
          attr.remove(ATTR_PAGE_NUMBER);
		}			
		//有効・無効
		if (attr.containsKey(ATTR_ENABLED)) {
          // Only the exact strings "true" and "false" are accepted; "TRUE" or "1" raise
          // BAD_PARAMETER. A throw here leaves fields set earlier in this call, such as the
          // rectangle and page number, already changed.
          if(((String)attr.get(ATTR_ENABLED)).equals("true")) {
            setEnabled(true);
          } else if(((String)attr.get(ATTR_ENABLED)).equals("false")) {
            setEnabled(false);
          } else {
            throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_ENABLED is wrong.");
          }
          attr.remove(ATTR_ENABLED);
		}			
		//選択状態
		if (attr.containsKey(ATTR_SELECTED)) {
          // Same exact-match rule as ATTR_ENABLED.
          if(((String)attr.get(ATTR_SELECTED)).equals("true")) {
            setSelected(true);
          } else if(((String)attr.get(ATTR_SELECTED)).equals("false")) {
            setSelected(false);
          } else {
  	  	    throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_SELECTED is wrong.");
          }
          attr.remove(ATTR_SELECTED);
		}			
		
		//カンマ区切りのタイトル文字列を配列にして設定
		if (attr.containsKey(ATTR_TEXT)) {
		  
		  // The comma-separated text is split by StringSeparate and stored through
		  // setTitle(String[]), which switches the button to string titles; getAttribute joins
		  // them back with the same class.
		  String value = (String)attr.get(ATTR_TEXT);
          StringSeparate strSep = new StringSeparate();
          this.setTitle(strSep.str2array(value,","));
		  attr.remove(ATTR_TEXT);
		}
		
		//文字間スペース（数値チェックのみ）
	  	if (attr.containsKey(ATTR_SPACE)) {
		  
          // Accepts a single String or a String array; a value of any other type matches neither
          // branch, is not checked, and is still removed below.
          int[] space = null;
          try {
		    if (attr.get(ATTR_SPACE)instanceof String[]) {
            	  
            String[] values = (String[])attr.get(ATTR_SPACE);
            space = new int[values.length];
            for(int i=0; i<values.length; i++){
          	  space[i] = Integer.parseInt(values[i]);
            }
		    } else if (attr.get(ATTR_SPACE)instanceof String) {
            	  
            String value = (String)attr.get(ATTR_SPACE);
            space = new int[1];
            space[0] = Integer.parseInt(value);
		    }
          } catch (NumberFormatException e) {
            throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_TITLE is wrong.");
          }
		  attr.remove(ATTR_SPACE);
	  	}
	  	 
		// Whatever remains, including incomplete rectangle key sets and unknown names, is handled
		// by UIPartsImpl.
		super.setAttributes(attr);
	}
    
    /**
     * 有効・無効状態を設定します。<br>
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param enabled 有効・無効状態
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * グループアクションリスナを設定します。
     * 本部品では何も行いません。
     *  
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param uiPartsActionListener　グループアクションリスナ
     */
    public void setGroupListener(UIPartsActionListener uiPartsActionListener) {
    
    }
    
    /**
     * ページ番号を設定します。
     * 
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param pageNumber ページ番号
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
    
    /**
     * 描画矩形オブジェクトを設定します。
     * （DSDK1.0,DSDK2.0共通）
     */
    public void setRect(Rect rect) {
    	// A null rect is accepted, after which the rect keys of getAttribute need a new rectangle.
    	this.rect = rect;
    }

    /**
     * 非選択／選択状態を設定します。<br> 
     * <p>
     * （DSDK1.0,DSDK2.0共通）
     * </p>
     * @param selected 選択状態
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * タイトル文字列を設定します。<br>
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param title タイトル
     */
    public void setTitle(String title) { 
      // Replaces any string titles with a one-element array; titleTexts is left as is but stays
      // hidden while titleStrings is non-null.
      titleStrings = null;
      titleStrings = new String[1];
      titleStrings[0] = title;
    }

    /**
     * タイトル文字列配列を設定します。<br>
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param titles 文字列セット
     */
    public void setTitle(String[] titles) {
      titleStrings = null;
      // The caller's array is stored without copying, so later edits to it change the titles.
      titleStrings = titles;
    }
    
    /**
     *  タイトルText配列を設定します<br>
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param titleTexts Textセット
     */
    public void setTitle(Text[] titleTexts) {
      this.titleTexts = null;
      this.titleTexts = titleTexts;
      // Clearing titleStrings is what lets isTitleMode report the Text titles; without it the old
      // strings would keep precedence.
      titleStrings = null;
    }
    
    /**
     *  タイトルTextを設定します<br>
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param titleText タイトルText
     */
    public void setTitle(Text titleText) {
      this.titleTexts = null; 
      this.titleTexts = new Text[1];
      this.titleTexts[0] = titleText;
      // As with the array form, clearing the strings lets the new Text be reported.
      titleStrings = null;
    }
    /**
     * 
     * アクションリスナを取得します。
     * 本部品では、ACTION_BTN のみサポートします。
     * 
     * （DSDK1.0,DSDK2.0共通）
     * 
     * @param eventName イベント名
     * @return リスナー
     */
    public UIPartsActionListener getActionListener(String eventName) {

	    // Any other event name, or a button with no listener set, yields null.
	    if (eventName.equals(ACTION_BTN)) {
		  return actionListener;
	    }
	    return null;
    }
    
    /**
     * 属性値を取得します。
     * 
     * @param attrName 属性名
     * @return 属性値
     */
    public String getAttribute(String attrName) {
      
      // The four rect keys call getRect, which is null until a rectangle has been set, so those
      // names need a rectangle first.
      if (attrName.equals(ATTR_RECT_X)) {
        return String.valueOf(getRect().getX());
      } else if (attrName.equals(ATTR_RECT_Y)) {
        return String.valueOf(getRect().getY());
      } else if (attrName.equals(ATTR_RECT_W)) {
        return String.valueOf(getRect().getWidth());
      } else if (attrName.equals(ATTR_RECT_H)) {
        return String.valueOf(getRect().getHeight());
      } else if (attrName.equals(ATTR_PAGE_NUMBER)) {
        return String.valueOf(getPageNumber());
      } else if (attrName.equals(ATTR_ENABLED)) {
        return String.valueOf(isEnabled());
      } else if (attrName.equals(ATTR_SELECTED)) {
        return String.valueOf(isSelected());
      } else if (attrName.equals(ATTR_TEXT)) {
        // Titles are read through getTitle, so Text titles are converted to strings before
        // StringSeparate joins them.
        StringSeparate strSep = new StringSeparate();
        return strSep.array2str(getTitle());
      }
      
      // ATTR_SPACE and any other name not answered above go to UIPartsImpl.
      return super.getAttribute(attrName);
      
    }
 
    


	  /**
	   * Stores the reference as given; null is allowed and is also what getValue returns before
	   * any call.
	   */
	  public void setValue(String value){
		  this.value=value;
	  }
	  public String getValue(){
		  return this.value;
	  }
}
