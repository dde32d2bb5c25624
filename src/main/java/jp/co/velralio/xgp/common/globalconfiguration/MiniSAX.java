/*
 * Reads a UTF-8 XML configuration file with the kXML pull parser and passes flat dotted keys and
 * typed values to a SaxDataSetter. The key is the path of element names below the root element,
 * joined by dots. An element with any attribute is a value element: its start tag stores a typed
 * default, and its trimmed text, converted by its type attribute, then replaces that default. For
 * elements whose names begin with "_c_", the text is kept only if checkHash matches the hash
 * attribute; otherwise the key is cleared. SimpleSaxDataSetter collects the results into a value
 * map and a hide map, optionally limited to keys with a given prefix.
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
 * ミニSAX
 */
class MiniSAX {
    /**
     * Receives the results of load. setData with a hide flag records the default at a value
     * element's start tag, the two-argument form records the parsed text, and clear drops a key
     * whose hash check failed.
     */
    interface SaxDataSetter {
        public void setData(String key, Object value);
        public void setData(String key, Object value, Boolean hide);
        public void clear(String key);
        public Map getData();
        public Map getHide();
    }
    
    /** 単純SAX */
    class SimpleSaxDataSetter implements SaxDataSetter {
        /**
         * Key prefix filter; null accepts every key. clear does not apply it.
         */
        private String _limitOnly;
        public Map _data = null;
        public Map _hide = null;
        public SimpleSaxDataSetter(String limitOnly){
            _limitOnly = limitOnly;
            _data = new HashMap();
            _hide = new HashMap();
        }
        public SimpleSaxDataSetter(String limitOnly, Map data, Map hide) {
            _limitOnly = limitOnly;
            _data = data;
            _hide = hide;
        }
        public void setData(String key, Object value){
            // _limitOnlyの指定があるときはその配下だけを対象とする
            if(null == _limitOnly || key.startsWith(_limitOnly)){
                _data.put(key, value);
            }
        }
        /**
         * A true hide flag is recorded and false removes any earlier one, so the hide map holds
         * only keys whose latest default was hidden.
         */
        public void setData(String key, Object value, Boolean hide){
            if(null == _limitOnly || key.startsWith(_limitOnly)){
                _data.put(key, value);
                if(hide){
                    _hide.put(key, hide);
                } else {
                    _hide.remove(key);
                }
            }
        }
        public void clear(String key){
            _data.remove(key);
            _hide.remove(key);
        }
        public Map getData(){ return _data; }
        public Map getHide(){ return _hide; }
    }
    
    public SaxDataSetter getSimpleDataSetter(String limitOnly){
        return new SimpleSaxDataSetter(limitOnly);
    }
    /**
     * Lets the caller pass its own maps, so loaded entries are merged into them instead of into
     * new ones.
     */
    public SaxDataSetter getSimpleDataSetter(String limitOnly, Map data, Map hide){
        return new SimpleSaxDataSetter(limitOnly, data, hide);
    }
    
    /*
     * @param file ロード先ファイル
     * @param setter 設定先(SaxDataSetter)
     */
    public void load(File file, SaxDataSetter setter) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader( new FileInputStream(file), "UTF-8" ), 4096 );
            KXmlParser parser = new KXmlParser();
            parser.setInput(reader);
            // Names of the currently open elements, root first; key is rebuilt from it on every
            // start and end tag.
            ArrayList stack = new ArrayList();
            String key = null;
            boolean isValue = false;
            GlobalConfigurationSchema type = null;
            Boolean hide = null; // タグに指定したhideの値
            String hash = null;  // タグに指定したhashの値
            
            // SAXのイベントループ
            for(int event=parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event=parser.next()){
                if(event == XmlPullParser.START_TAG){
                    // 開始
                    String name = parser.getName();
                    
                    // hierarchy確認
                    stack.add(name);
                    key = makeKey(stack);
                    
                    // type確認
                    int count = parser.getAttributeCount();
                    // Any attribute at all marks a value element; an element with no attributes is
                    // only a level in the key path.
                    if(0 == count){
                        // 値の開始が無い
                        isValue = false;
                    } else {
                        // 値の開始が有る
                        isValue = true;
                        
                        // 属性エリアの処理
                        type = GlobalConfigurationSchema.STRING; // 初期化
                        // Each value element starts from type STRING, hide false and no hash;
                        // unrecognised attribute names are ignored.
                        hide = false;
                        hash = null;
                        for(int i=0; i<count; i++){
                            String attrName = parser.getAttributeName(i);
                            GlobalConfigurationSchema attr = GlobalConfigurationSchema.getAttributeByName(attrName);
                            String attrValue = parser.getAttributeValue(i);
                            if(attr == GlobalConfigurationSchema.TYPE){ // type
                                type = GlobalConfigurationSchema.getTypeByName(attrValue);
                            } else if(attr == GlobalConfigurationSchema.HIDE) { // hide
                                hide = Boolean.valueOf(attrValue);
                            } else if(attr == GlobalConfigurationSchema.HASH) { // hash
                                hash = attrValue;
                            }
                        }
                        // hashの処理
                        if(name.startsWith("_c_")){
                            // Only tags whose names begin with "_c_" are hash-checked. A missing
                            // hash, or one that is not exactly 40 characters long, is replaced by
                            // HASH_INITIAL_VALUE, so the check still runs against that value.
                            if(null == hash || 40 != hash.length()){
                                hash = HASH_INITIAL_VALUE;
                            }
                        } else {
                            // '_c_'で始まらないタグはhash値の無いのがデフォルト
                            hash = null;
                        }
                        
                        // hashが対象の場合はhideがtrueのものとして登録する
                        if(null != hash){
                            // Hash-checked values are always registered as hidden, whatever their
                            // hide attribute says.
                            hide = true;
                        }
                        
                        // デフォルト値の設定
                        setDefaultValue(setter, key, type, hide);
                    }
                }
                else if(event == XmlPullParser.END_TAG){
                    // 終了
                    
                    // hierarchy確認
                    stack.remove(stack.size()-1);
                    // After an end tag isValue is false, so the TEXT branch skips whitespace
                    // between elements.
                    key = makeKey(stack);
                    
                    // 属性が無い項目のため、ここでクリアする
                    isValue = false;
                }
                else if(event == XmlPullParser.TEXT){
                    // テキスト
                    if(!isValue){ continue; } // 値の無い項目
                    
                    // Text is trimmed before hashing and conversion. A null result from toObject
                    // leaves the start-tag default in place.
                    String val = parser.getText().trim();
                    
                    // hashがある場合は値の有効性をチェック
                    boolean isEnable = true;
                    if(null != hash){
                        isEnable = checkHash(key, val, hash);
                    }
                    
                    if(isEnable){
                        // 値を型に合わせたObjectに変更
                        Object value = GlobalConfigurationSchema.toObject(type, val);
                        if(null != value){
                            // 値の設定
                            setter.setData(key, value);
                        }
                    } else {
                        // hashによる有効性チェックにより値無しになった場合は値を削除する
                        setter.clear(key);
                    }
                }
            }
        } catch(XmlPullParserException e){
            // Parse errors become a bare IOException; the parser exception is not attached.
            throw new IOException();
        } finally {
            if(null != reader){
                try { reader.close(); } catch(Exception e){}
            }
        }
    }
    private String makeKey(ArrayList stack){
        StringBuffer key = new StringBuffer();
        // For the stack [configuration, net, port] the key is "net.port"; at the root element
        // itself the key is the empty string.
        for(int i=1; i<stack.size(); i++){ // 1がスタートを見る(0はconfigurationなので除外)
            if(1 != i) {
                key.append(".");
            }
            key.append((String)stack.get(i));
        }
        return key.toString();
    }
    private void setDefaultValue(SaxDataSetter setter, String key, GlobalConfigurationSchema type, boolean hide){
        Object value = null;
        if(type == GlobalConfigurationSchema.STRING){
            value = MiniSAX.DEFAULT_STRING_VALUE;
        } else if(type == GlobalConfigurationSchema.BOOLEAN) {
            value = MiniSAX.DEFAULT_BOOLEAN_VALUE;
        } else if(type == GlobalConfigurationSchema.LONG) {
            value = MiniSAX.DEFAULT_LONG_VALUE;
        } else if(type == GlobalConfigurationSchema.SARRAY) {
            value = MiniSAX.DEFAULT_SARRAY_VALUE;
        }
        // An unrecognised type leaves value null, and null is then stored under the key.
        setter.setData(key, value, (hide ? Boolean.TRUE : Boolean.FALSE));
    }
    private boolean checkHash(String key, String value, String hash){
        // The first 8 characters of the hash are a prefix that goes into both the digest input and
        // the expected result; xxx is the last segment of the dotted key.
        String ifp = hash.substring(0, 8);
        String xxx = key.substring(key.lastIndexOf('.')+1);
        
        // ハッシュ基底文字列を取得
        String vvv = GlobalRepository.getHashBaseString();
        
        // SHA-1の計算
        String wk1 = ifp+xxx+value+"HASH_SALT_PLACEHOLDER"+vvv;
        
        byte[] bin = null;
        MessageDigest digest = null;
        try {
            // "SHA" is the standard JCA alias for SHA-1. If neither name is available, the value
            // is treated as invalid and the caller clears the key.
            digest = MessageDigest.getInstance("SHA");
        } catch(Exception e){
            try {
                digest = MessageDigest.getInstance("SHA-1");
            } catch(Exception e2){
                return false;
            }
        }
        // getBytes uses the platform default charset, so non-ASCII keys or values can hash
        // differently on platforms whose defaults differ.
        bin = digest.digest(wk1.getBytes());
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<bin.length; i++){
            int myByte = bin[i];
            // Converts the signed byte to the range 0..255 and pads it to two hex digits; for
            // example, -1 becomes ff and 10 becomes 0a, giving 40 hex characters for the 20-byte
            // digest.
            int mybin = (myByte < 0) ? (256 + myByte) : myByte;
            if(mybin < 16){
                sb.append("0");
            }
            sb.append(Integer.toString(mybin, 16));
        }
        String hash2 = sb.toString();
        // The expected value is the 8-character prefix plus the first 32 hex digits of the digest,
        // 40 characters in all, compared ignoring case.
        hash2 = ifp + hash2.substring(0, hash2.length()-8);
        
        return hash.equalsIgnoreCase(hash2);
    }
    public static final String DEFAULT_STRING_VALUE = "";
    public static final Boolean DEFAULT_BOOLEAN_VALUE = Boolean.FALSE;
    public static final Long DEFAULT_LONG_VALUE = Long.valueOf("0");
    public static final String[] DEFAULT_SARRAY_VALUE = new String[0];
    private static final String HASH_INITIAL_VALUE = "1111111111222222222233333333334444444444";
}
