/*
 * Holds one platform ImageIcon built from bytes, an ID, a URL, a built-in resource, an existing
 * ImageIcon or a path string; the two-argument constructors take one source for DSDK version 1 and
 * another for version 2 and above. Size, position, hash code and painting delegate straight to
 * that icon. Attribute color and attribute type are applied to or read from the icon only at
 * version 2 or above, and reading the type maps the platform value back to the shared
 * UIPartsAttributeType constants.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.ImageIcon;
import jp.co.velralio.dsdk.panel.ImageIconAppendException;

/** 
 * UIPartsBMPIcon.java
 * 
 * 機能 ビットマップイメージを保持するクラス。<br>  
 * パネル上で画像イメージを表示する目的で使用します。<br>
 */
public class UIPartsBMPIcon implements UIPartsImage {

      /** ImageIconオブジェクト */	
  	  private ImageIcon imageIcon = null;
  	  
  	  /** DSDKバージョン */
  	  private int dsdkVersion = UIPartsSystem.getInstance().DSDKVERSION;
  	  
  	  
	  /** 
      * コンストラクタ<br>
      * バイト配列からイメージアイコンを生成します。<br>
  	  * （DSDK1.0,DSDK2.0共通)<br>
      * 
      * @param b イメージのバイト配列
      */
	  public UIPartsBMPIcon (byte[] b) throws ImageIconAppendException {
		  
        imageIcon = new ImageIcon(b);
	  }
	  
	  /** 
      * コンストラクタ<br>
      * バイト配列からイメージアイコンを生成します。<br>
      * DSDK1.0では b1、DSDK2.0以降では b2 を使用します。<br>
      * 
      * @param b1 DSDK1.0用イメージのバイト配列
      * @param b2 DSDK2.0以降用イメージのバイト配列
      */
	 public UIPartsBMPIcon (byte[] b1, byte[] b2) throws ImageIconAppendException {
		 
		// The field initializer has already run, so dsdkVersion is set here; a version below 1
		// matches neither branch and leaves imageIcon unset.
		if(dsdkVersion==1) {
		  imageIcon = new ImageIcon(b1);
		} else if(dsdkVersion>=2) {
		  imageIcon = new ImageIcon(b2);
	    }
	 }
  
	 /** 
      * コンストラクタ<br>
      * 組み込みリソースからイメージアイコンを生成します。<br>
      * (DSDK1.0,DSDK2.0共通)<br>
      * 
      * @param resource 組み込みリソース
      */
	  public UIPartsBMPIcon(ImageIcon.Builtin resource) {
        
        // A null resource goes to the string constructor instead of the Builtin one; its
        // ImageIconAppendException is printed rather than thrown, which is why this constructor
        // declares none.
        if(resource == null){
    	  try {
    		imageIcon = new ImageIcon("");  
    	  } catch (ImageIconAppendException e) {
    	    e.printStackTrace();
    	  }
    	} else {
          imageIcon = new ImageIcon(resource);    
        }
	  }
	  
	/** 
      * コンストラクタ<br>
      * 
      * 画像ファイルからイメージアイコンを生成します。
  	  * (DSDK1.0,DSDK2.0共通)<br>
  	  * 
  	  * @param url イメージのURL
  	  */
	  public UIPartsBMPIcon(URL url) throws ImageIconAppendException {
	    
        imageIcon = new ImageIcon(url);
	  }
	  
	  /** 
      * コンストラクタ
      * 画像ファイルからイメージアイコンを生成します。<br>
  	  * (DSDK1.0,DSDK2.0共通)<br>
  	  * <br>
  	  * 文字列の種類により処理を分岐します。<br>
  	  *   "file:/"で始まる　	－－＞　全体をURLとする。<br>
  	  *   "ref:/"で始まる　		－－＞　ファイルルートパスからの相対パスとする。<br> 
  	  *   その他　				－－＞　クラスのリソース、なければ登録テーブルのアイコンIDを使用する。<br>
  	  * 
  	  * @param url イメージのパス名
  	  */
	  public UIPartsBMPIcon(String url) throws ImageIconAppendException {
	    
        //"file:/"　　－－＞　全体をURLとする。
	    if(url.indexOf("file:/") == 0) {
	    	
	      // A match at index 0 means the whole string, prefix included, is parsed as a URL, for
	      // example "file:/tmp/a.bmp".
	      try {
			imageIcon = new ImageIcon(new URL(url));
		  } catch (MalformedURLException e) {
		  }	
	    //"ref:/"　　－－＞　ファイルルートパスからの相対パスとする。
	    } else if(url.startsWith( "ref:/" ) ) {
          
	      // getFileRootPath must return non-null, because endsWith is called on it below.
	      String rootDir = UIPartsSystem.getInstance().getFileRootPath(); 
          url = url.substring("ref:/".length());  

          if (rootDir.endsWith("/") && url.startsWith("/")) {
            url = url.substring(1);
          } else if (! rootDir.endsWith("/") && !url.startsWith("/")) {
            url = "/" + url;
          }
          
          try {
      	    // The joined path becomes a file URL, so it is resolved on the local file system, not
      	    // the class path.
      	    imageIcon = new ImageIcon((new File(rootDir + url).toURL()));
          } catch (MalformedURLException e) {
          }
          
        //クラスのリソースまたは登録テーブルから取得
	    } else {
	    	
	      //Class内にリソースがある場合
	      if (this.getClass().getResource(url)!= null) { 
            // Class.getResource resolves a name without a leading slash relative to this class's
            // package, and one with a slash from the class path root.
            imageIcon = new ImageIcon(this.getClass().getResource(url));	
	      } else {
	        // When no class resource matches, the string is used as a key into BuiltinTable and
	        // the ID it returns builds the icon.
	        BuiltinTable buitTable = BuiltinTable.getInstance();
	        int iconId = buitTable.getIconId(url);
	        imageIcon = new ImageIcon(iconId);	  
	      }
	    }
	  }
	  
	/** 
      * コンストラクタ
      * 画像ファイルからイメージアイコンを生成します。<br>
      * DSDK1.0では src、DSDK2.0以降では dest を使用します。<br>
  	  * 
  	  * @param src DSDK1.0用イメージのURL
  	  * @param dest DSDK2.0以降用イメージのURL
  	  */
	 public UIPartsBMPIcon(URL src, URL dest) throws ImageIconAppendException {
		 
	   if(dsdkVersion==1) {
         imageIcon = new ImageIcon(src);
	   } else if(dsdkVersion>=2) {
	     imageIcon = new ImageIcon(dest);
	   }  
	  }
	  
	  /** 
      * イメージIDからイメージアイコンを生成します。<br>
  	  * (DSDK1.0,DSDK2.0共通)<br>
  	  * 
  	  * @param id イメージのID
  	  */
	  public UIPartsBMPIcon(int id) {
		    
        imageIcon = new ImageIcon(id);
      }
	  
	  /** 
      * イメージIDからイメージアイコンを生成します。<br>
      * DSDK1.0では src、DSDK2.0以降では dest を使用します。<br>
  	  * 
  	  * @param src DSDK1.0用イメージのID
  	  * @param dest DSDK2.0以降用イメージのID
  	  */
	  public UIPartsBMPIcon(int src, int dest) {
	    
        if(dsdkVersion == 1) {
            imageIcon = new ImageIcon(src);
     	} else if (dsdkVersion >= 2) {
	        imageIcon = new ImageIcon(dest);
     	}  
	  }
	
	  /**
      * コンストラクタ
      * 
      * ImageIconオブジェクトを持つUIPartsBMPIconを生成します。<br>
      * 
      */
      public UIPartsBMPIcon(ImageIcon imageIcon) {
        // The given ImageIcon is kept as is, so changes made through this wrapper and through the
        // caller's reference affect the same icon.
        this.imageIcon = imageIcon;
      }
  
	  /**
      * ImageIconオブジェクトを取得します。
      */
	  public ImageIcon getImageIconObj() {
	  	return imageIcon;
	  }
	  
      /** 
       * 属性色指定をセットします。<br>
       * （DSDK2.0対応）<br>
       * 
       * @param attr 属性色
       */
	  public void setUIPartsAttributeColor(UIPartsAttributeColor attr) {
		  
	     if(dsdkVersion>=2) {
           // Below version 2 the color is ignored; at 2 and above the wrapper's AttributeColor is
           // unwrapped and set on the icon.
           imageIcon.setAttributeColor(attr.getAttributeColorObj());
	     }  
	  }
	  
      /**
       * 属性色(AttributeColor)オブジェクトを取得します。<br>
       * （DSDK2.0対応）<br>
       * 
       * @return 属性色(AttributeColor)オブジェクト
       */
	  public UIPartsAttributeColor getUIPartsAttributeColor() {
		  
	     if(dsdkVersion>=2) {
		   // Each call builds a new UIPartsAttributeColor around the icon's current
		   // AttributeColor, so repeated calls never return the same wrapper.
		   return new UIPartsAttributeColor(this.imageIcon.getAttributeColor());  
	     }  
	     return null;
	  }
      
      /**
       * 属性タイプを設定します。<br>
       * （DSDK2.0対応）<br>
       * 
       * @param type 設定する属性タイプ
       */
	  public void setUIPartsAttributeType(UIPartsAttributeType type) {
	  	
        if(dsdkVersion>=2) {
  	  	  // A null type is ignored rather than clearing the icon's attribute type.
  	  	  if (type != null) {
  	        imageIcon.setAttributeType(type.getAttributeTypeObj());
  	      }
  	    }	
	  }
	  
      /**
       * 属性タイプを取得します。<br>
       * （DSDK2.0対応）<br>
       * 
       * @return 属性タイプ
       */
	  public UIPartsAttributeType getUIPartsAttributeType() {
	  	
        if(dsdkVersion==1) {
		  return null;	
  	    } else if(dsdkVersion>=2) {
          // The platform value is mapped back to the shared constants so callers can compare
          // results with ==; a type matching none of the seven falls through to the null below.
          jp.co.velralio.dsdk.util.Enum type = imageIcon.getAttributeType();
          if (type.equals(AttributeType.NONE)) {
            return UIPartsAttributeType.NONE;
          }
          if (type.equals(AttributeType.INVERSE)) {
            return UIPartsAttributeType.INVERSE;
          }
          if (type.equals(AttributeType.INV_GRAY)) {
            return UIPartsAttributeType.INV_GRAY;
          }
          if (type.equals(AttributeType.GRAY)) {
            return UIPartsAttributeType.GRAY;
          }
          if (type.equals(AttributeType.EXTEND1)) {
            return UIPartsAttributeType.EXTEND1;
          }
          if (type.equals(AttributeType.EXTEND2)) {
            return UIPartsAttributeType.EXTEND2;
          }
          if (type.equals(AttributeType.EXTEND3)) {
            return UIPartsAttributeType.EXTEND3;
          }
  	    }
	 	
	    return null;
	  }
	  
	  /**
       * アイコンの高さを取得します。<br>
       * （DSDK1.0,DSDK2.0共通）<br>
       * 
       * @return アイコンの高さ
       */
	  public int getHeight() {
	    
		// Size, position, painting and removal delegate to imageIcon with no version check, so
		// they behave the same at every version.
		return this.imageIcon.getHeight();
	  }

	  /**
       * アイコンの幅を取得します。<br>
       * （DSDK1.0,DSDK2.0共通）<br>
       * 
       * @return アイコンの幅
       */
	  public int getWidth() {
		
		return this.imageIcon.getWidth();
	  }

	  /**
       * アイコンのX座標を取得します。<br>
       * （DSDK1.0,DSDK2.0共通）<br>
       * 
       * @return X座標
       */
	  public int getX() {
		  
		return this.imageIcon.getX();
	  }

	  /**
       * アイコンのY座標を取得します。<br>
       * （DSDK1.0,DSDK2.0共通）<br>
       * 
       * @return Y座標
       */
	  public int getY() {
	    
		return this.imageIcon.getY();
	  }
	  
	  /**
       * ImageIconのハッシュコードを取得します。<br>
       * （DSDK1.0,DSDK2.0共通）<br>
       * 
       * @return ハッシュコード
       */
	  public int hashCode() {
		  
		// The hash code comes from the wrapped icon, so two wrappers around the same ImageIcon
		// hash alike.
		return this.imageIcon.hashCode();
	  }
	  
	  /**
       * アイコンのX座標を設定します。<br>
       * （DSDK1.0,DSDK2.0共通）<br>
       */
	  public void setX(int x)  {
		 
		this.imageIcon.setX(x);
	  }

	  /**
       * アイコンのY座標を設定します。<br>
       * （DSDK1.0,DSDK2.0共通）<br>
       */
	  public void setY(int y) {
	    
		this.imageIcon.setY(y);
	  }
	  
	  /**
       * アイコンをペイントします。<br>
       * （DSDK1.0,DSDK2.0共通）<br>
       * 
       * @param c 描画先コンポーネント
       * @param x X座標
       * @param y Y座標
       */
	  public void paintIcon(Component c, int x, int y) {
	    
		this.imageIcon.paintIcon(c, x, y);
	  }
	  
	  /**
	   * アイコン表示を取り除きます。<br>
	   * （DSDK1.0,DSDK2.0共通）<br>
	   * 
	   * @param c 対象コンポーネント
	   */
	   public void removeIcon(Component c) {
		    
		this.imageIcon.removeIcon(c);
	   }
}
