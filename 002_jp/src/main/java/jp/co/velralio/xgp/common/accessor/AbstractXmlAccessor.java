/*
 * Holds one kXML DOM document for subclasses, fills it once and writes it back out. A subclass
 * fills the document in one of two ways: it overrides the createDocumentStructure hook and calls
 * init(), or it calls an init overload that parses XML from a file path, a directory plus file
 * name, or an input stream, decoding as UTF-8. A private flag makes any second init call throw,
 * and the flag is set only after the hook or the parse finishes without error. The persist
 * overloads all end in persist(Writer), which writes the same document indented; getOutputStream
 * writes it to an in-memory buffer, with indentation optional.
 */
package jp.co.velralio.xgp.common.accessor;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * アクセサスーパークラス.
 * 
 * <p>
 * XMLファイルへのアクセサクラスのスーパークラス。
 * <p>
 * 子クラスに共通なメソッドを用意する。
 * 
 */
public abstract class AbstractXmlAccessor {

    /**
     * デフォルトの文字コード.
     */
    protected static final String DEFAULT_ENCODING = "UTF-8";
    
    /**
     * ドキュメント.
     */
    private Document _doc;

    /**
     * 初期化済フラグ.
     * <p>初期化済の場合は true。
     */
    private boolean _isInitialized = false;
    
    /**
     * コンストラクタ.
     */
    protected AbstractXmlAccessor() {
        
        // Starts with an empty document, so getDoc and the builder helpers have a target before
        // any init or setDoc call.
        this._doc = new Document();
    }
    
    /**
     * ドキュメント取得.
     * 
     * @return ドキュメント
     */
    public Document getDoc() {
        
        // Returns the held document itself, so changes made through it are exactly what persist
        // and getOutputStream write.
        return this._doc;
    }
    
    /**
     * ドキュメント設定.
     * 
     * @param doc ドキュメント
     */
    public void setDoc(final Document doc) {
        
        // Null is refused so the held document stays non-null; replacing the document does not
        // clear the initialized flag.
        if (doc == null) {
            throw new NullPointerException("doc is null");
        }
        
        this._doc = doc;
    }
    
    /**
     * 初期化.
     * <p>
     * 子クラスで createDocumentStructure をオーバライドすることで初期化処理を実装する。
     * <p>
     * このメソッドが実行済の場合、2重に初期化処理を走らせないようにする。
     */
    public void init() {
        
        // The flag is set only after createDocumentStructure returns, so if the hook throws, init
        // can be called again.
        if (_isInitialized) {
            throw new RuntimeException("Init method has already been called.");
        }

        // 子クラスの createDocumentStructure メソッドを実行
        this.createDocumentStructure();
        
        // 初期化済フラグをオンにする
        this._isInitialized = true;
    }
    
    /**
     * 初期化.
     * <p>
     * ONLY一度だけ呼んでもらう。
     * <p>
     * このメソッドが実行済の場合、2重に初期化処理を走らせないようにする。
     * 
     * @param fileName ファイル名
     * @exception IOException IO異常
     */
    public void init(final String fileName) throws IOException {
        
        if (_isInitialized) {
            throw new RuntimeException("Init method has already been called.");
        }
        
        KXmlParser kParser = new KXmlParser();
        
        // 文字が化けないようにエンコードを指定
        Reader reader = null;
        try {
            // The file is decoded as UTF-8 whatever its XML declaration says, and its content is
            // parsed into the document already held.
            reader =
                new InputStreamReader(new FileInputStream(fileName), DEFAULT_ENCODING);
            kParser.setInput(reader);
            this.getDoc().parse(kParser);
            
            // 初期化済フラグをオンにする
            this._isInitialized = true;
            
        } catch (XmlPullParserException e) {
            // Parse errors are printed and rethrown unchecked with only the message; I/O errors
            // from opening or reading reach the caller as IOException, and in both cases the flag
            // stays false.
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } finally {
            // The reader is closed on success and on failure; it is still null when the file could
            // not be opened, so nothing is closed then.
            if (reader != null) {
                closeReader(reader);
            }
        }
    }
    
    /**
     * 初期化.
     * <p>
     * ONLY一度だけ呼んでもらう。
     * <p>
     * このメソッドが実行済の場合、2重に初期化処理を走らせないようにする。
     * 
     * @param dirName ディレクトリ名
     * @param fileName ファイル名
     * @exception IOException IO異常
     */
    public void init(final String dirName,
                     final String fileName) throws IOException {
        
        // Joins the parts with the platform separator, for example "conf" and "a.xml" become
        // "conf/a.xml" on Unix, then applies the file path overload and its single-init rule.
        this.init(new File(dirName, fileName).getPath());
    }
    
    /**
     * 初期化.
     * <p>
     * ONLY一度だけ呼んでもらう。
     * <p>
     * このメソッドが実行済の場合、2重に初期化処理を走らせないようにする。
     * 
     * @param in 入力ストリーム
     * @exception IOException IO異常
     */
    public void init(final InputStream in) throws IOException {
        if (_isInitialized) {
            throw new RuntimeException("Init method has already been called.");
        }

        KXmlParser kParser = new KXmlParser();
        
        try {
            // 文字が化けないようにエンコードを指定
            kParser.setInput(in, DEFAULT_ENCODING);
            // The stream is not closed here and stays with the caller; UTF-8 is given to the
            // parser as the input encoding.
            this.getDoc().parse(kParser);

            // 初期化済フラグをオンにする
            this._isInitialized = true;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } 
    }

    /**
     * 書込.
     *
     * @param fileName ファイル名
     * @exception IOException IO異常
     */
    public void persist(final String fileName) throws IOException {
       
        // シリアライザーを使って書き出す。
        KXmlSerializer ksw = new KXmlSerializer();
        // 改行コードを自動挿入するようにする
        ksw.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        // Opening the stream creates or truncates the file before anything is written.
        FileOutputStream fos = new FileOutputStream(fileName);
        
        // 文字が化けないようにエンコードを指定
        OutputStreamWriter os =
            new OutputStreamWriter(fos, DEFAULT_ENCODING);
        
        this.persist(os);
        // Closing the writer also closes the underlying file stream.
        this.closeWriter(os);
    }

    /**
     * 書込.
     *
     * @param dirName ディレクトリ名
     * @param fileName ファイル名
     * @exception IOException IO異常
     */
    public void persist(final String dirName, final String fileName) throws IOException {
        
        // ディレクトリを作成
        final File tmpFile = new File(dirName);
        // Creates the directory and any missing parents; when it cannot be created, the later file
        // open fails with an IOException.
        tmpFile.mkdirs();
        
        this.persist(new File(dirName, fileName).getAbsolutePath());
    }

    /**
     * 書込.
     * 
     * @param out 出力ストリーム
     * @exception IOException IO異常
     */
    public void persist(final OutputStream out) throws IOException {
        
        // Wraps the caller's stream in a buffered UTF-8 writer; neither the wrapper nor the stream
        // is closed here.
        this.persist(new BufferedWriter(
                new OutputStreamWriter(out, DEFAULT_ENCODING)));
    }

    /**
     * 書込.
     * 
     * @param os ライタ
     * @exception IOException IO異常
     */
    public void persist(final Writer os) throws IOException {
        
        // シリアライザーを使って書き出す。
        KXmlSerializer ksw = new KXmlSerializer();
        // 改行コードを自動挿入するようにする
        ksw.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        ksw.setOutput(os);
        // Writes the whole tree through the serializer into the given writer, which is left open.
        this.getDoc().write(ksw);
    }

    /**
     * 出力ストリーム取得.
     * 
     * @param indent インデント有無。インデントしない場合は false を指定する。
     * @return 出力ストリーム
     * @exception IOException IO異常
     */
    public OutputStream getOutputStream(final boolean indent) throws IOException {
        
        // シリアライザーを使って書き出す。
        KXmlSerializer ksw = new KXmlSerializer();
        
        // Indentation is optional here, whereas every persist path indents.
        if (indent) {
            // 改行コードを自動挿入するようにする
            ksw.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        // 文字が化けないようにエンコードを指定        
        ksw.setOutput(out, DEFAULT_ENCODING);
        this.getDoc().write(ksw);
        
        // The returned stream already holds the complete UTF-8 bytes; its runtime type is
        // ByteArrayOutputStream.
        return out;
    }

    /**
     * ドキュメントのルートノード取得.
     * 
     * @return ルートノード
     */
    protected Element getRoot() {
        
        return this._doc.getRootElement();
    }
    

    /**
     * Docのノード構造を作成.
     * <p>
     * 子クラスで必要であればオーバライドすること。
     */
    protected void createDocumentStructure() {
        
    }
    
    /**
     * ドキュメントエンコーディング.
     * 
     * @param encoding エンコーディング
     */
    protected void setDocumentEncoding(final String encoding) {
        
        // Only the encoding recorded on the document changes; the writers this class creates still
        // encode as UTF-8.
        this.getDoc().setEncoding(encoding);
    }
    
    /**
     * ドキュメントのルートノード追加.
     * 
     * @param nodeName ノード名称
     * @return 追加したノード
     */
    protected Element setRootElement(final String nodeName) {
        
        // The element is added directly under the document and so becomes its root element.
        return KDomUtil.addElement(this.getDoc(), nodeName);
    }

    /**
     * {@inheritDoc}
     * 
     * @exception Throwable Throwable
     */
    protected void finalize() throws Throwable {
        
        // Drops the document reference when the object is finalized.
        if (this._doc != null) {
            this._doc = null;
        }
    }
    
    /**
     * Readerを閉じる.
     * 
     * @param reader Reader
     */
    private void closeReader(final Reader reader) {
        
        // 例外が発生した場合はスタックトレースにプリントして握り潰す。
        try {
            // Close failures are printed and swallowed, so a close in a finally block never
            // replaces the caller's result or exception.
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writerを閉じる.
     * 
     * @param writer Writer
     */
    private void closeWriter(final Writer writer) {
        
        // 例外が発生した場合はスタックトレースにプリントして握り潰す。
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
