/*
 * Loads an XML settings file into a key/value store. A pull parser walks the file and keeps a
 * stack of open element names, and each element's dotted path (the root left out) becomes a key.
 * Only elements that carry attributes become entries: the type, hide and hash attributes set the
 * entry's type and whether it is hidden, and the element's text becomes its value. Entries whose
 * element name starts with "_c_" must pass a SHA-1 check of their text, or they are removed.
 * MapDataStore holds the values and the hidden flags in two maps, keeping only keys that start
 * with its prefix.
 */
package jp.co.velralio.xgp.common.globalconfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 設定ファイルのロードを担当するクラス
 */
final class XmlConfigLoader {

  /**
   * デフォルト値: Boolean
   */
  private static Boolean defaultBoolean = Boolean.FALSE;
  /**
   * デフォルト値: Long
   */
  private static Long defaultLong = Long.valueOf("0");
  /**
   * デフォルト値: StringArray
   */
  private static String[] defaultStringArray = new String[0];

  /**
   * データストアを取得する。
   * 
   * @param prefix プレフィックス
   * @return データストア
   */
  public final DataStore2 newStore(String prefix) {
    // Fresh empty maps; a null prefix lets every key through.
    return new MapDataStore(prefix);
  }

  /**
   * Map指定のデータストアを取得する。
   * 
   * @param prefix プレフィックス（使用しない）
   * @param data データ
   * @param hidden 隠しデータ
   * @return データストア
   */
  public final DataStore2 newStoreWithMaps(String prefix, Map data, Map hidden) {
    // The prefix argument is ignored and null is passed, so every key is accepted and writes go
    // straight into the caller's maps.
    return new MapDataStore(null, data, hidden);
  }

  /**
   * 指定したxmlファイルをロードする。
   * 
   * @param file XMLファイルを指定
   * @param ds データストア
   * @throws IOException エラー発生時
   */
  public final void loadXml(File file, DataStore2 ds) throws IOException {
    BufferedReader reader = null;
    try {
      // Reads the file as UTF-8 with a 4096-character buffer; the finally block closes it whether
      // parsing succeeds or fails.
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 4096);
      XmlPullParser xpp = new KXmlParser();
      xpp.setInput(reader);

      // XML解析処理を子要素単位（項目＋属性）で処理する。
      ArrayList tags = new ArrayList();
      // fieldName is always rebuilt from the tags stack, so it names the element that is currently
      // open.
      int event = xpp.getEventType();
      String fieldName = null;
      GlobalConfigurationSchema type = null;
      // isFirst marks that the next TEXT event belongs to an attributed element; END_TAG resets it
      // so text after a closing tag is not read.
      boolean isFirst = false;
      String signature = null;
      while ((event != XmlPullParser.END_DOCUMENT)) {
        if (event == XmlPullParser.START_TAG) {
          // タグのスタック
          String t = xpp.getName();
          tags.add(t);
          fieldName = buildKeyPath(tags);

          // 属性の処理
          int acnt = xpp.getAttributeCount();
          // Elements with no attributes act only as path segments, and their text is skipped.
          if (0 == acnt) {
            isFirst = false;
          } else {
            // 属性付きのタグのみ値を読み込む
            isFirst = true;

            // 属性の取り扱い
            boolean isHide = false;
            // An element with attributes but no type attribute is stored as a string.
            type = GlobalConfigurationSchema.STRING;
            signature = null;
            for (int i = 0; i < acnt; i++) {
              String name = xpp.getAttributeName(i);
              String val = xpp.getAttributeValue(i);
              GlobalConfigurationSchema s = GlobalConfigurationSchema.getAttributeByName(name);
              // Typeの処理
              if (s == GlobalConfigurationSchema.TYPE) {
                type = GlobalConfigurationSchema.getTypeByName(val);
              } else if (s == GlobalConfigurationSchema.HIDE) {
                // Hide属性
                isHide = Boolean.valueOf(val);
              } else if (s == GlobalConfigurationSchema.HASH) {
                // HASH属性
                signature = val;
              }
            }

            // "_c_"で始まるタグのみハッシュを検証する。不正なハッシュは既定値に置き換える
            if (t.startsWith("_c_")) {
              // A missing hash, or one whose length is not 40, is replaced by a fixed 40-character
              // value, so the entry still goes through verification.
              if (null == signature || 40 != signature.length()) {
                signature = "1111111111222222222233333333334444444444";
              }
            } else {
              // Any hash attribute on an element without the "_c_" prefix is ignored.
              signature = null;
            }
            // ハッシュ検証対象のタグは隠し属性にする
            if (null != signature) {
              isHide = true;
            }

            // データ格納
            // 型ごとの初期値を設定する
            Object val = null;
            // A per-type placeholder is stored at START_TAG, so an empty element such as <a
            // type="long"/> directly under the root still gives key "a" the value 0.
            if (type == GlobalConfigurationSchema.STRING) {
              val = "";
            } else if (type == GlobalConfigurationSchema.BOOLEAN) {
              val = defaultBoolean;
            } else if (type == GlobalConfigurationSchema.LONG) {
              val = defaultLong;
            } else if (type == GlobalConfigurationSchema.SARRAY) {
              val = defaultStringArray;
            }
            // Passing false removes any hidden mark left by an earlier element with the same key.
            ds.setData(fieldName, val, isHide ? Boolean.TRUE : Boolean.FALSE);
          }

        } else if (event == XmlPullParser.END_TAG) {
          // タグのスタック
          tags.remove(tags.size() - 1);
          fieldName = buildKeyPath(tags);
          isFirst = false;
        } else if (event == XmlPullParser.TEXT) {
          // タグの中身部分の処理
          if (isFirst) {
            String tmp = xpp.getText().trim(); // 前後の空白を除去
            // Signatureの検証
            boolean isRead = true;
            if (null != signature) {
              // A failed check removes the key from both maps, placeholder included.
              if (false == verifyHash(fieldName, tmp, signature)) {
                isRead = false;
              }
            }
            // 読み込み
            if (isRead) {
              // If toObject returns null, the placeholder stored at START_TAG stays.
              Object obj = GlobalConfigurationSchema.toObject(type, tmp);
              if (null != obj) {
                ds.setData(fieldName, obj);
              }
            } else {
              // Hashエラーした場合、設定されないようにする。
              ds.clear(fieldName);
            }
          }
        }
        // 次のイベントを取得
        event = xpp.next();
      } // end while
    } catch (XmlPullParserException e) {
      // Parse errors reach the caller as a bare IOException without the parser's message.
      throw new IOException();
    } finally {
      try {
        if (null != reader) {
          reader.close();
        }
      } catch (Exception e) {
        // 何もしない。
      }
    }
  }

  /**
   * タグ名を積み重ねてフィールド名の形を作る
   * 
   * @param tags タグ名を格納しているリスト
   * @return フィールド名
   */
  private static String buildKeyPath(ArrayList tags) {
    // For example, the stack [config, db, host] gives "db.host", and a stack holding only the root
    // gives "".
    StringBuffer sb = new StringBuffer();
    // 先頭のタグ（ルート要素）は省略する。
    for (int i = 1; i < tags.size(); i++) {
      if (1 != i) {
        sb.append(".");
      }
      sb.append((String) tags.get(i));
    }
    return sb.toString();
  }

  /**
   * 値のSignature値検証を行う。
   * 
   * @param key フィールド名
   * @param value 読み込み値
   * @param orgHash ハッシュ属性の値
   * @return true:成功 false:失敗
   */
  private static boolean verifyHash(String key, String value, String orgHash) {

    boolean result = true;
    // Needs orgHash to be at least 8 characters long, which loadXml guarantees by passing 40.
    // hfkey is the last path segment, so "db._c_pw" gives "_c_pw".
    String header = orgHash.substring(0, 8);
    String hfkey = key.substring(key.lastIndexOf('.') + 1);
    // The digest input also includes a fixed constant and this value, so the same text and hash
    // can pass under one repository setup and fail under another.
    String sign = GlobalRepository.getHashedPath();
    String hashData = header + hfkey + value + "F2D9FBF8B0857470BFE5B5379E684D6218101DA2" + sign;

    MessageDigest md = null;
    try {
      // Tries "SHA" and then "SHA-1"; if neither is available, md stays null and the check fails.
      md = MessageDigest.getInstance("SHA");
    } catch (Exception e) {
      try {
        md = MessageDigest.getInstance("SHA-1");
      } catch (Exception ex) {
        result = false;
      }
    }

    if (null != md) {
      byte[] hash = md.digest(hashData.getBytes());
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < hash.length; i++) {
        // Turns each signed byte into two lowercase hex digits, for example -1 becomes 255, which
        // gives "ff", and 10 gives "0a".
        int ii = (int) hash[i];
        if (ii < 0) {
          ii += 256;
        }
        if (ii < 16) {
          sb.append("0");
        }
        sb.append(Integer.toString(ii, 16));
      }

      String tmp = sb.toString();
      // SHA-1 gives 40 hex digits. Dropping the last 8 and putting the 8-character header in front
      // gives 40 again, which is compared with the attribute ignoring case.
      String renewedHash = header + tmp.substring(0, tmp.length() - 8);
      if (false == orgHash.equalsIgnoreCase(renewedHash)) {
        result = false;
      }
    }

    return result;
  }

  /**
   * Mapに設定値を格納する。
   */
  final class MapDataStore implements DataStore2 {

    // Keyプレフィックス
    private String prefix = null;
    // 設定値
    @SuppressWarnings("rawtypes") private Map data = null;
    // 設定値のHide
    @SuppressWarnings("rawtypes") private Map hidden = null;

    /**
     * コンストラクタ
     * 
     * @param prefix プレフィックス
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public MapDataStore(String prefix) {
      this.prefix = prefix;
      data = new HashMap();
      hidden = new HashMap();
    }

    /**
     * コンストラクタ
     * 
     * @param prefix プレフィックス
     * @param data データ
     * @param hidden 隠しデータ
     */
    @SuppressWarnings("rawtypes")
    public MapDataStore(String prefix, Map data, Map hidden) {
      this.prefix = prefix;
      this.data = data;
      this.hidden = hidden;
    }

    /**
     * データを設定する。隠しリストは変更しない。
     */
    @SuppressWarnings("unchecked")
    public final void setData(String key, Object value) {
      // Keys outside the prefix are dropped without notice.
      if (null == prefix || key.startsWith(prefix)) {
        data.put(key, value);
      }
    }

    /**
     * データを設定する。隠しリストで指定されたものの判断も行う。
     */
    @SuppressWarnings("unchecked")
    public final void setData(String key, Object value, Boolean hide) {
      if (null == prefix || key.startsWith(prefix)) {
        data.put(key, value);
        // hide is unboxed here, so it must not be null.
        if (hide) {
          hidden.put(key, hide);
        } else {
          hidden.remove(key);
        }
      }
    }

    /**
     * 指定キーのデータを削除する。
     * 
     * @param key キー
     */
    public final void clear(String key) {
      // Removal does not check the prefix.
      data.remove(key);
      hidden.remove(key);
    }

    /**
     * 格納したデータを返す。
     * 
     * @return Mapデータ
     */
    @SuppressWarnings("rawtypes")
    public final Map getData() {
      // Returns the map field itself, so callers see later changes; the hidden map is not exposed
      // here.
      return data;
    }

  }

  /**
   * データストアのインタフェース
   */
  interface DataStore2 {
    /**
     * 隠しリストは変更せずにデータを設定する。
     * 
     * @param key キー
     * @param value 値
     */
    void setData(String key, Object value);

    /**
     * データを設定する。
     * 
     * @param key キー
     * @param value 値
     * @param hide 隠し属性の指定
     */
    void setData(String key, Object value, Boolean hide);

    /**
     * 指定キーのデータを削除する。
     * 
     * @param key キー
     */
    void clear(String key);

    /**
     * 格納したデータを返す。
     * 
     * @return Mapデータ
     */
    @SuppressWarnings("rawtypes")
    Map getData();

  }

}
