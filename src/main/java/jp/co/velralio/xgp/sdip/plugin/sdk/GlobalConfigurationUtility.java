/*
 * Copies a chosen set of GlobalConfiguration entries to and from a UTF-8 XML file. Callers first
 * register keys with addKey or addKeys. exportSettings then has buildDocument turn each registered
 * key that exists in the configuration into a child of a "root" element, named by the key and
 * tagged with a dataType attribute, and writes that tree to the path. importSettins works the
 * other way: loadDocument parses the file, and applyDocument writes every element under the root
 * into the configuration, whether or not its key is registered. clearSettings removes the
 * registered keys' values, while clearKeys empties the key list itself.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GlobalConfiguration の設定値をXMLファイルへエクスポート、
 * またはXMLファイルからインポートするクラスです。
 * <p>
 * エクスポート・クリアの対象とするキーは addKey / addKeys で登録します。
 */
public class GlobalConfigurationUtility {

    /** 設定の実装 */
    private GlobalConfiguration configuration = null;

    /** エクスポート対象のキーのリスト */
    private List keys = null;

    /**
     * コンストラクタ
     */
    public GlobalConfigurationUtility() {
        // The configuration is looked up once here for use by addKeys and clearSettings;
        // buildDocument and applyDocument fetch their own instance on every call.
        configuration = getConfiguration();
        // Keys stay in insertion order and duplicates are not filtered, so a key added twice is
        // exported twice and cleared twice.
        keys = new ArrayList();
    }

    /**
     * 登録されたキーの設定値を、指定されたファイルパスへXMLファイルとして出力します。
     * <p>
     * 各要素はキー名を要素名とし、dataType 属性に型（String、long、boolean、StringArray）を持ちます。
     *
     * @param path 出力先のファイルパス
     * @throws PluginException パスがnullの場合、または出力に失敗した場合
     */
    public void exportSettings(final String path) throws PluginException {
        // パラメータチェック
        if (path == null) { throw new PluginException(ExceptionType.INVALID_PARAMETER); }

        Document assignDoc = null;
        try {
            // The whole document is built before the output file is opened, so an unsupported
            // dataType aborts the export without creating or truncating the file.
            assignDoc = buildDocument();
        } catch (final PluginException pe) {
            // ドキュメントの構築に失敗
            throw pe;
        } catch (final Exception e) {
            // Any other failure while reading configuration values, such as a runtime exception,
            // is reported as UNKNOWN_ERROR.
            throw new PluginException(ExceptionType.UNKNOWN_ERROR);
        }

        try {
            StringWriter sw = new StringWriter();
            KXmlSerializer serializer = null;

            serializer = new KXmlSerializer();
            serializer.setOutput(sw);
            try {
                assignDoc.write(serializer);
            } catch (final IOException e) {
                // 書き込みエラー
                e.printStackTrace();
            }

            FileOutputStream output = null;
            try {
                // This creates or truncates the file at path; a directory or an unwritable
                // location ends the export with FATAL_ERROR.
                output = new FileOutputStream(path);
            } catch (final FileNotFoundException fe) {
                // 復帰可能なエラーではない
                throw new PluginException(ExceptionType.FATAL_ERROR);
            }

            BufferedWriter bwriter = null;
            try {
                bwriter = new BufferedWriter(
                        new OutputStreamWriter(output, "UTF-8"));
            } catch (final IOException ioe) {
                // 出力ストリームのエラー
                if (output != null) {
                    try {
                        // The raw stream is closed here because bwriter, which would otherwise own
                        // it, was never created.
                        output.close();
                    } catch (final IOException ioe2) {
                        // クローズエラーは無視
                    }
                }
                // 復帰可能なエラーではない
                throw new PluginException(ExceptionType.FATAL_ERROR);
            }

            // A new serializer is bound to the UTF-8 writer, and this write is the one that
            // reaches the file.
            serializer = new KXmlSerializer();
            serializer.setOutput(bwriter);
            try {

                assignDoc.write(serializer);

            } catch (final IOException ioe) {
                throw new PluginException(ExceptionType.FATAL_ERROR);
            } finally {
                try {
                    // Closing the buffered writer flushes it and closes the underlying file
                    // stream, whether or not the write succeeded.
                    bwriter.close();
                } catch (final IOException e) {
                    // クローズエラーは無視
                    e.printStackTrace();
                }
            }
            return;
        } catch (final PluginException pe) {
            // エクスポート処理に失敗
            pe.printStackTrace();
            // PluginExceptions from the steps above are printed and rethrown unchanged; anything
            // else becomes UNKNOWN_ERROR.
            throw pe;
        } catch (final Exception e) {
            throw new PluginException(ExceptionType.UNKNOWN_ERROR);
        }
    }

    /**
     * 設定をインポートするメソッドです。
     * <p>
     * 指定されたファイルパスのXMLファイルから設定値を読み込み、設定します。
     * <br>
     * すでに設定されていた同じキー項目の値は上書きされます。
     *
     * @param path - インポート設定ファイルパス
     * @exception PluginException 読み込んだ内容を設定に反映できない場合
     */
    public void importSettins(final String path) throws PluginException {
        // nullチェック
        if (path == null) { throw new NullPointerException(); }
        Document doc = null;
        try {
            // A PluginException from loading (not a regular file, unreadable, or malformed XML) is
            // only printed here. doc then stays null, and the failure that follows in
            // applyDocument is reported as UNKNOWN_ERROR.
            doc = loadDocument(path);
        } catch (final PluginException pe) {
            // ドキュメントのロードに失敗
            pe.printStackTrace();
        } catch (final Exception e) {
            throw new PluginException(ExceptionType.UNKNOWN_ERROR);
        }

        // Elements are applied one at a time, so an error part way through leaves the keys set by
        // earlier elements updated.
        try {
            // 設定値へ反映
            applyDocument(doc);
        } catch (final Exception e) {
            throw new PluginException(ExceptionType.UNKNOWN_ERROR);
        }
        return;
    }

    /**
     * 指定したキーをエクスポートの対象に追加します。
     *
     * @param key - 設定項目キー
     */
    public void addKey(final String key) {
        keys.add(key);
    }

    /**
     * 設定APIの getKeys で取得されるキーをすべてエクスポートの対象に追加します。
     *
     * @param dir - getKeys に渡す文字列
     * @exception PluginException パラメータがnullの場合
     */
    public void addKeys(final String dir) throws PluginException {
        if (dir == null) { throw new PluginException(ExceptionType.INVALID_PARAMETER); }

        String[] keys = null;
        // getKeys receives dir as given; a null result is rejected, while an empty array adds
        // nothing. The local array shadows the field, so the copy below appends to this.keys.
        if ((keys = configuration.getKeys(dir)) == null) {
            throw new IllegalArgumentException();
        }

        // keysからStringリストへコピー
        for (int i = 0; i < keys.length; i++) {
            this.keys.add(keys[i]);
        }
    }

    /**
     * 登録されたキーの設定値を削除します。
     */
    public void clearSettings() {
        // 登録された各キーについて clearProperty() を実行
        for (int i = 0, size = keys.size(); i < size; i++) {
            final String key = (String)keys.get(i);
            // Only the values are removed; the key list is kept, so a later export still walks
            // these keys but skips those no longer present.
            configuration.clearProperty(key);
        }
    }

    /**
     * エクスポート対象となる設定項目キーをクリア(すべて削除)します。
     */
    public void clearKeys() {
        this.keys.clear();
    }

    /**
     * XMLドキュメントの内容を設定値に割り当てます。
     *
     * 対応する型: String、long、boolean、StringArray
     *
     * @param doc
     * @throws PluginException 未対応の型が含まれる場合
     */
    private void applyDocument(final Document doc) throws PluginException {
        GlobalConfiguration objgc = getConfiguration();

        // 深さ1は必ずコンテキストと仮定する
        final Node context = doc.getRootElement();
        // Only element children of the root are read as entries, so whitespace text between
        // elements is skipped. The root's own name is not checked.
        for (int i = 0, cntContext = context.getChildCount(); i < cntContext; i++) {
            if (context.getType(i) == Node.ELEMENT) {
                // コンテキスト直下のエレメントはオブジェクトである
                final Element object = context.getElement(i);

                final String key = object.getName();
                // An element without a dataType attribute gives a null type, and the compareTo
                // below then throws, which importSettins reports as UNKNOWN_ERROR.
                final String type = object.getAttributeValue("", "dataType");
                if (type.compareTo("String") == 0) {
                    // 文字列型
                    boolean isRead = false;
                    String strData = null;
                    // Only the first direct text child is taken; with no text child, strData stays
                    // null and setString receives null.
                    for (int j = 0, cntObject = object.getChildCount(); j < cntObject; j++) {
                        if (isRead) { break; }

                        // テキストはエレメント直下のみ取得対象とする
                        if (object.isText(j)) {
                            strData = object.getText(j);
                            isRead = true;
                        }
                    }
                    objgc.setString(key, strData);
                } else if (type.compareTo("long") == 0) {
                    // long integer 型
                    boolean isRead = false;
                    String strData = null;
                    for (int j = 0, cntObject = object.getChildCount(); j < cntObject; j++) {
                        if (isRead) { break; }

                        if (object.isText(j)) {
                            strData = object.getText(j);
                            isRead = true;
                        }
                    }
                    // Long.parseLong needs plain decimal text such as "42"; missing or non-numeric
                    // text throws NumberFormatException, which importSettins reports as
                    // UNKNOWN_ERROR.
                    objgc.setLong(key, Long.parseLong(strData));

                } else if (type.compareTo("boolean") == 0) {
                    // bool型
                    boolean isRead = false;
                    String strData = null;
                    for (int j = 0, cntObject = object.getChildCount(); j < cntObject; j++) {
                        if (isRead) { break; }

                        if (object.isText(j)) {
                            strData = object.getText(j);
                            isRead = true;
                        }
                    }
                    // Boolean.valueOf gives true only for "true" in any letter case; "yes", "1" or
                    // missing text all become false.
                    objgc.setBoolean(key, Boolean.valueOf(strData).booleanValue());

                } else if (type.compareTo("StringArray") == 0) {
                    // 配列のデータ
                    List stringList = new ArrayList();
                    // Each child element contributes its first text node; a child with no text
                    // contributes an empty string, so the array has one entry per child element.
                    for (int j = 0, cntObject = object.getChildCount(); j < cntObject; j++) {
                        // Child elements are read whatever their name, not only
                        // StringArrayElement.
                        if (object.getType(j) == Node.ELEMENT) {
                            final Element textElement = object.getElement(j);
                            boolean isRead = false;
                            for (int k = 0, cntText = textElement.getChildCount(); k < cntText; k++) {
                                if (isRead) { break; }

                                if (textElement.isText(k)) {
                                    //エレメント下のテキストノードを文字列として抽出
                                    String strData = textElement.getText(k);
                                    isRead = true;
                                    stringList.add(strData);
                                }
                            }
                            if (!isRead) {
                                // テキストを持たない要素は空文字列とする
                                stringList.add("");
                            }
                        }
                    }
                    // 文字列配列を設定
                    final String[] strDataList = new String[stringList.size()];
                    for (int j = 0, cntString = stringList.size(); j < cntString; j++) {
                        strDataList[j] = (String) stringList.get(j);
                    }
                    // An element with no child elements sets an empty array rather than null.
                    objgc.setStringArray(key, strDataList);
                } else {
                    // 上記形式以外は例外とする
                    throw new PluginException(ExceptionType.FATAL_ERROR);
                }
            }
        }
    }

    /**
     * 登録されたキーの設定値をXMLドキュメントにするメソッドです
     *
     * 対応する型: String、long、boolean、StringArray
     *
     * @return Document　ドキュメントとして作成されたプロパティ設定値
     * @throws PluginException 未対応の型の設定値がある場合
     */
    private Document buildDocument() throws PluginException {
        GlobalConfiguration objgc = getConfiguration();

        Document doc = new Document();
        // UTF-8で書き込む
        doc.setEncoding("UTF-8");

        // ドキュメントルート作成 root
        final Element root = doc.createElement("", "root");
        // Every exported entry hangs directly under this single root element, which applyDocument
        // treats as the context.
        doc.addChild(Node.ELEMENT, root);

        // 登録されたキーごとに要素を作成
        for (int i = 0, size = keys.size(); i < size; i++) {

            // まず、キーを取得
            String key = (String) keys.get(i);

            // 存在チェック
            if (!objgc.containsKey(key)) { continue; }

            // 型種別を取得
            String type = objgc.getType(key);

            // オブジェクト要素の作成(キーで作成）
            final Element object = root.createElement("", key);
            // 型種別を属性に追加
            object.setAttribute("", "dataType", type);

            // The dataType written is the configuration's own type name, so an import calls the
            // matching setter. For example, a long 300 under key k becomes <k
            // dataType="long">300</k> and is read back with setLong.
            if (type.compareTo("String") == 0) {
                // 文字列
                object.addChild(Node.TEXT, objgc.getString(key));
            } else if (type.compareTo("long") == 0) {
                // 10進整数
                object.addChild(Node.TEXT, String.valueOf(objgc.getLong(key)));

            } else if (type.compareTo("boolean") == 0) {
                // 真偽値
                object.addChild(Node.TEXT, String.valueOf(objgc.getBoolean(key)));

            } else if (type.compareTo("StringArray") == 0) {
                // Element format: <StringArrayElement>element</StringArrayElement>
                String[] strDataList = objgc.getStringArray(key);
                // Each array entry becomes its own child in order; an empty array yields an
                // element with no children, which imports as an empty array.
                for (int j = 0; j < strDataList.length; j++) {
                    final Element textElement = object.createElement("", "StringArrayElement");
                    textElement.addChild(Node.TEXT, strDataList[j]);
                    object.addChild(Node.ELEMENT, textElement);
                }
            } else {
                //以上に該当しない場合は例外処理を行う
                throw new PluginException(ExceptionType.FATAL_ERROR);
            }

            // 完成したオブジェクト要素をコンテキストへ追加
            root.addChild(Node.ELEMENT, object);
        }
        // Keys missing from the configuration leave no element, so exporting only unknown keys
        // yields a root with no children.
        return doc;
    }

    /**
     * XMLファイルを読み込み、ドキュメントとして格納するメソッドです
     *
     * @param path ファイルパス
     * @return Document
     * @throws PluginException ファイルでない場合、または読み込みに失敗した場合
     */
    private static Document loadDocument(final String path) throws PluginException {

        // XMLファイルの読み込み
        File file = new File(path);
        // Anything that is not an existing regular file, including a directory, is rejected as
        // INVALID_PARAMETER before any stream is opened.
        if (!file.isFile()) {
            throw new PluginException(ExceptionType.INVALID_PARAMETER);
        }

        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
        } catch (final FileNotFoundException fe) {
            throw new PluginException(ExceptionType.FATAL_ERROR,
                    "File not found [" + file.getAbsolutePath() + "]");
        }

        InputStreamReader reader = null;
        try {
            // The file is always decoded as UTF-8, which matches the encoding exportSettings
            // writes.
            reader = new InputStreamReader(input, "UTF-8");
        } catch (final UnsupportedEncodingException ue) {
            // 文字コードのエラー
            ue.printStackTrace();
            throw new PluginException(ExceptionType.FATAL_ERROR, "File encoding error");
        }

        KXmlParser parser = null;
        parser = new KXmlParser();

        try {
            // パーサに入力を設定する
            parser.setInput(reader);
        } catch (final XmlPullParserException xppe) {

            // XMLの読み取りエラー
            xppe.printStackTrace();
            try {
                // The reader is closed here because the finally below only covers parsing.
                reader.close();
            } catch (final IOException e) {
                // クローズ時のエラーは無視する
                e.printStackTrace();
            }
            throw new PluginException(ExceptionType.FATAL_ERROR, "XML Parser exception");
        }

        Document doc = new Document();
        try {
            doc.parse(parser);
        } catch (final IOException ioe) {
            // 入力ストリームのエラー
            ioe.printStackTrace();
            throw new PluginException(ExceptionType.FATAL_ERROR, "XML Parser exception");
        } catch (final XmlPullParserException xppe) {
            // XMLの読み取りエラー
            xppe.printStackTrace();
            throw new PluginException(ExceptionType.FATAL_ERROR, "XML Parser exception");
        } finally {
            try {
                // Closing the reader also closes the file stream, both on success and on a parse
                // failure.
                reader.close();
            } catch (final IOException e) {
                // クローズ時のエラーは無視する
                e.printStackTrace();
            }
        }
        return doc;
    }

    /**
     * プラグイン設定を管理するクラスを取得します。
     *
     * @return GlobalConfiguration object
     */
    private static GlobalConfiguration getConfiguration() {
        // The instance is looked up by name on each call; only the constructor keeps the result in
        // a field.
        return (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
    }
}
