package jp.co.velralio.xgp.common.sdh.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DocumentXmlParser {

	public static final int DOC_CONTENT = 0;
    public static final int DOC_PROPERTIES = 1;
    public static final int DOC_END = 2;
    private KXmlParser _parser;
    private Reader _reader;
    private int _eventType = XmlPullParser.START_DOCUMENT; //初期イベントタイプ
    // 未決定のモード
    private int _currentMode = -1;
    private static final String ENCODING = "UTF-8";
    
    public void init(String path) throws IOException {
        try {
           //document.xmlファイルからxmlPullParserを作成
            if (_reader != null) closeReader(_reader);
            _reader = new InputStreamReader(new FileInputStream(path), ENCODING);
            _parser = new KXmlParser();
            _parser.setInput(_reader);
            //イベントタイプ取得。（document.xmlの場合初期では"START_DOCUMENT"）
            _eventType = _parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException(convXPPException2Str(e));
        }
    }

    public boolean isEnd() {
        //イベントタイプがEND_DOCUMENTの時、true
        if (_eventType == XmlPullParser.END_DOCUMENT) return true;
        else return false;
    }

    /**
     * ルートノード以下にあるmodeを探す。
     * modeはcontentまたはproperties
     */
    public int nextMode() throws IOException {
        try {
            //ドキュメントクローズ後にタグ取得しないように
            if (_currentMode != DOC_END) {
                //次のタグへ。空白しかないテキストは無視される。
                _eventType = _parser.nextTag();
            }
            //END_DOCUMENTになるまで繰り返し
            while (_eventType != XmlPullParser.END_DOCUMENT) {
                //開始タグがcontentまたはpropertiesであればそのモードに入る
                if (_eventType == XmlPullParser.START_TAG) {
                    String modeName = _parser.getName();
                    if (modeName.equals(DocumentXmlConsts.CONTENT)) {
                        _currentMode = DOC_CONTENT;
                        return _currentMode;
                    } else if (modeName.equals(DocumentXmlConsts.PROPERTIES)) {
                        _currentMode = DOC_PROPERTIES;
                        return _currentMode;
                    }
                }
                //次のイベントに進む
                _eventType = _parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException(convXPPException2Str(e));
        }
        //処理が終わったら、ドキュメント閉じている事にする。
        _currentMode = DOC_END;
        return _currentMode;
    }

    /**
     * contentの直下にある次のsectionの番号を返す。
     */
    public String nextSection() throws IOException {
        //コンテントモードでないときは、null
        if (_currentMode != DOC_CONTENT) return null;
        //階層深度3のsection要素をcontent要素内から探す
        if (nextElement(3, DocumentXmlConsts.SECTION, DocumentXmlConsts.CONTENT)) {
            return _parser.getAttributeValue(null, DocumentXmlConsts.NUMBER);
        } else {
            return null;
        }
    }

    /**
     * sectionの次のrenditionに移動
     */
    public boolean nextRendition() throws IOException {
        //contentモードかつ、4番目のdepthに存在するrendition要素を探す
        if (_currentMode != DOC_CONTENT) return false;
        return nextElement(4, DocumentXmlConsts.RENDITION, DocumentXmlConsts.SECTION);
    }

    public String getRenditionType() {
        //ここでのアトリビュート"type"はrendition要素が持つtypeの属性値
        return _parser.getAttributeValue(null, DocumentXmlConsts.TYPE);
    }

    public String getRenditionFilePath() {
        //ここでのアトリビュート"path"はrendition要素が持つpathの属性値
        return _parser.getAttributeValue(null, DocumentXmlConsts.PATH);
    }

    public String getRenditionInside() {
        //ここでのアトリビュート"inside"はrendition要素が持つinsideの属性値
        return _parser.getAttributeValue(null, DocumentXmlConsts.INSIDE);
        //boolean変換はしない。
    }

    public Map getRenditionProperty() throws IOException {
        Map hash = null;
        try {
        //プロパティとして登録するか
        boolean isProperty = false;
        //contentモードでない場合は、null
        if (_currentMode != DOC_CONTENT) return null;
        //未知のプロパティだからselfclosedもstartタグもどっちもある状態
        //現在の位置が階層深度4のrendition要素であること
        if (position(XmlPullParser.START_TAG, DocumentXmlConsts.RENDITION, 4)) {
            //全プロパティが内部にある（普通）ときなど
            _eventType = _parser.nextTag();
        }
        //終了タグまで繰り返し。
        while (_eventType == XmlPullParser.START_TAG) {
            //未定のプロパティ名をkeyとする
            String unknownprop = _parser.getName();
            //次のイベント
            //未知のプロパティの中に、Textがあればテキストとして、そうでなければタグとして処理する。
            _eventType = _parser.next();
            String body = null;
            //未知のプロパティがselfClosedでなければbodyを取得
            if (_eventType == XmlPullParser.TEXT ) {
                body = _parser.getText();
                //次のイベント
                _eventType = _parser.nextTag();
            }
            //子要素を持つプロパティは読み飛ばして登録しない。
            if (_eventType == XmlPullParser.START_TAG) {
                while (_eventType == XmlPullParser.START_TAG) {
                    _parser.skipSubTree();
                    _eventType = _parser.nextTag();
                }
                isProperty = false;
            } else {
                isProperty = true;
            }

            if (isProperty) {
                if (hash == null) hash = new HashMap();
                if (body == null) body = "";
                hash.put(unknownprop, body);
            }
            _eventType = _parser.nextTag();
        }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException(convXPPException2Str(e));
        }
        return hash;
    }

    /**
     * プロパティモードで利用。
     */
    public String nextPrefix() throws IOException {
        //プロパティモードでないときは、抜ける。
        if (_currentMode != DOC_PROPERTIES) return null;
        //properties要素内の階層深度3の要素を探す（名前は問わない）
        if (nextElement(3, null, DocumentXmlConsts.PROPERTIES)) {
            //要素(タグ名)をそのまま返す
            return _parser.getName();
        } else {
            return null;
        }
    }

    public String nextProperty() throws IOException {
        //プロパティモードでないときは、抜ける。
        if (_currentMode != DOC_PROPERTIES) return null;
        //親要素の名前は問わない
        if (nextElement(4, DocumentXmlConsts.PROPERTY, null)) {
            return _parser.getAttributeValue(null, DocumentXmlConsts.ID);
        } else {
            return null;
        }
    }

    public String nextPropertyValue() throws IOException {
        try {
            if (_currentMode != DOC_PROPERTIES) return null;
            if (!nextElement(5, DocumentXmlConsts.VALUE, DocumentXmlConsts.PROPERTY)) return null;
            String value = null;
            //現在の位置はStartTag("value")
            //次のイベントはStartTag(selfClosed)かテキスト
            _eventType = _parser.next();
            if (_eventType == XmlPullParser.TEXT) {
                //valueの中にテキストがある状態
                value = _parser.getText();
                //次のイベント(endtag)
                _eventType = _parser.nextTag();
            }

            if (_eventType == XmlPullParser.START_TAG) {
                value = null;
            } else if (value == null) {
                value = "";
            }
            return value;

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException(convXPPException2Str(e));
        }
    }

    /**
     * リーダーを閉じる
     */
    public void terminate() {
        closeReader(_reader);
        _reader = null;
        _parser = null;
    }

    /****************************************************************************************************/
    /* private メソッド */
    /****************************************************************************************************/
    /**
     * パーサの現在位置が、与えられたイベントタイプ、タグ名、階層深度と一致するか。
     * タグ名がnullの場合は名前を問わない。
     */
    private boolean position(int eventType, String name, int depth) {
        //タグ名
        String currentName = _parser.getName();
        //カレントの階層深度depth。
        int currentDepth = _parser.getDepth();

        //第0引数(eventType)と「現在のイベントタイプ」の比較
        boolean eventStatus = _eventType == eventType;
        //第2引数(depth:int)と「現在のdepth」の比較
        boolean depthStatus = currentDepth == depth;
        //第1引数(name:string)と「現在のノード名」を比較 nullならtrueに
        boolean nameStatus = true;
        if (name != null) nameStatus = name.equals(currentName);
        return eventStatus && depthStatus && nameStatus;
    }

    /**
     * 親要素parentName内の、階層深度depthにある次のname要素に移動する。
     */
    private boolean nextElement(int depth, String name, String parentName) throws IOException {
        try {
            //親要素の開始タグにいる場合は、その中に入る
            if (position(XmlPullParser.START_TAG, parentName, depth - 1)) {
                //次のイベント(Tagかテキスト)
                _eventType = _parser.nextTag();
            } else if (position(XmlPullParser.START_TAG, name, depth)) {
                //現在の要素を読み飛ばす
                _parser.skipSubTree();
                //次のイベント(Tagかテキスト)
                _eventType = _parser.nextTag();
            }
            //parentNameの中のnameに移動
            while (_parser.getDepth() >= depth) {
                if (position(XmlPullParser.START_TAG, name, depth)) {
                    return true;
                }
                if (_eventType == XmlPullParser.START_TAG) {
                    _parser.skipSubTree();
                }
                //次のイベント
                _eventType = _parser.nextTag();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new IOException(convXPPException2Str(e));
        }
        return false;

    }

    private String convXPPException2Str(XmlPullParserException ex) {
        String strExName = ex.getClass().getName();
        StringBuffer buf = new StringBuffer(100);
        buf.append("Exception class is [");
        buf.append(strExName);
        buf.append("], exception message [");
        buf.append(ex.getMessage());
        buf.append("]");
        return buf.toString();
    }

    private void closeReader(Reader reader) {
        try {
            if (reader != null) reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
