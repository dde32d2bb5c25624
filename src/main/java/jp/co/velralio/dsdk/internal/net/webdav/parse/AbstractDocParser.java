/*
 * Prepares an XmlPullParser over a stream and moves it onto the root element's start tag before
 * any subclass code runs. The constructor sets the input, confirms the parser is at the document
 * start, then pulls events past text until the first start tag. A subclass constructor that runs
 * after super therefore finds the parser on the root. Any other event before the root, or a read
 * error, ends construction with ParseException. close only closes the stream.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * XML文書のパースを定義する抽象クラス。 <br/>
 * ストリームから読み込んだ文書のルート要素の開始タグまで読み進める。
 * </p>
 * 
 */
public abstract class AbstractDocParser
{

    /**
     * パーサー。
     */
    protected XmlPullParser parser;

    /**
     * 入力ストリーム。
     */
    protected InputStream stream;

    /**
     * プロパティオブジェクトファクトリ。
     */
    protected PropertyFactoryRegistry registry;

    /**
     * 期待するタグの種類。（<code>{@link XmlPullParser.START_TAG}</code>）
     */
    private static final int[] START_TAGS = new int[]
    { XmlPullParser.START_TAG, };

    /**
     * スキップ可能なタグの種類。（<code>{@link XmlPullParser.TEXT}</code>）
     */
    private static final int[] TEXT_TAGS = new int[]
    { XmlPullParser.TEXT, };

    /**
     * コンストラクタ。<br/>
     * 文字コードに <code>null</code> を設定して生成する。
     * 
     * @param registry
     *            プロパティレジストリ
     * @param parser
     *            パーサー
     * @param stream
     *            ストリーム
     * @throws ParseException
     *             パースにルートエレメントの存在を確認できなかった場合の例外
     */
    public AbstractDocParser(PropertyFactoryRegistry registry, XmlPullParser parser,
            InputStream stream)
            throws ParseException
    {
        // A null encoding is passed on to setInput, which under the XmlPullParser contract leaves
        // the parser to detect the encoding itself.
        this(registry, parser, stream, null);
    }

    /**
     * コンストラクタ。<br/>
     * 指定されたパーサー、文字コードでオブジェクトを生成する。
     * 
     * @param registry
     *            プロパティレジストリ
     * @param parser
     *            パーサー
     * @param stream
     *            ストリーム
     * @param encoding
     *            文字コード
     * @throws ParseException
     *             パースにルートエレメントの存在を確認できなかった場合の例外
     */
    public AbstractDocParser(PropertyFactoryRegistry registry, XmlPullParser parser,
            InputStream stream,
            String encoding)
            throws ParseException
    {
        this.parser = parser;
        this.stream = stream;
        this.registry = registry;

        try
        {
            // setInput must come before skipToStart and expectTag, which read events from this
            // input; a parser error here is wrapped with its cause.
            this.parser.setInput(this.stream, encoding);
        }
        catch (XmlPullParserException e)
        {
            throw new ParseException(e);
        }

        // Right after setInput the parser reports START_DOCUMENT, so this returns without reading
        // any event.
        skipToStart();

        // Leaves the parser on the root start tag: text before it is skipped, while an end tag or
        // end of document makes construction fail.
        expectTag(START_TAGS, TEXT_TAGS);
    }

    /**
     * プロパティをセットする。<br/>
     * プロパティに関わるスタックが生じる前に実行する事。
     * 
     * @param registry
     *            プロパティレジストリ
     */
    public void setRegistry(PropertyFactoryRegistry registry)
    {
        // Only this field changes; objects that already took the old registry, such as a
        // subclass's multistatus parser, keep the value they were given.
        this.registry = registry;
    }

    /**
     * 文書の開始位置まで読み進める。<br/>
     * <code>{@link XmlPullParser.TEXT}</code> は読み飛ばし、
     * <code>{@link XmlPullParser.START_DOCUMENT}</code> で終了する。
     * 
     * @throws ParseException
     *             パースに失敗した場合の例外
     */
    private void skipToStart() throws ParseException
    {
        int event;

        try
        {
            // Any exception from reading the state, not only parser errors, becomes ParseException
            // with a fixed message.
            event = parser.getEventType();

        }
        catch (Exception e)
        {
            throw new ParseException("Not found an tag.");
        }

        while (true)
        {
            // Text is stepped over with next, START_DOCUMENT ends the search and every other event
            // fails, so this only succeeds before the parser has passed the document start.
            switch (event)
            {
            case XmlPullParser.TEXT:
                try
                {
                    event = parser.next();
                }
                catch (Exception e)
                {
                    throw new ParseException("Not found an tag.");
                }

                break;

            case XmlPullParser.START_DOCUMENT:
                return;

            default:
                throw new ParseException("Found an incorrect tag.");
            }
        }
    }

    /**
     * 指定されたタグの次にくるタグの種類に一致するか判定する。<br/>
     * 指定されたタグの種類に一致するようなタグが存在していれば、そのタグ位置まで読み飛ばしするが、 例外的に
     * <code>{@link XmlPullParser.TEXT}</code> のスキップを許可する。
     * 
     * @param tag
     *            期待されたタグ
     * @param allow
     *            スキップを許可するタグの種類
     * @throws ParseException
     *             パースに失敗した場合の例外
     */
    private void expectTag(int[] tag, int[] allow) throws ParseException
    {
        int event;

        // The label lets a skippable event restart the outer loop from inside the for loop, which
        // a plain continue would not do.
        start: while (true)
        {
            try
            {
                event = parser.next();
            }
            catch (Exception e)
            {
                throw new ParseException("Not found an tag.");
            }

            for (int i = 0; i < tag.length; i++)
            {
                if (event == tag[i])
                {
                    return;
                }
            }

            for (int i = 0; i < allow.length; i++)
            {
                if (event == allow[i])
                {
                    continue start;
                }
            }

            // Reached for any event in neither array, e.g. END_DOCUMENT when the input holds no
            // element.
            throw new ParseException("Found an incorrect tag.");
        }
    }

    /**
     * ストリームの解放を行う。
     */
    public void close() throws IOException
    {
        stream.close();
    }
}
