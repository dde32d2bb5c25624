/*
 * Streams the children of the current element one at a time instead of building them into a tree.
 * The constructor parses the first child into pending, and each nextElement hands that out and
 * parses the one after it, keeping one child read ahead of the caller. Children are parsed through
 * parseCurrentElement with the same named-then-default parser choice as AbstractElementParser. An
 * end tag or the document end marks that no child is left.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

/**
 * 複数の同じタグから構成される要素を解析する基底クラスです。
 * パースする対象はこのクラスを継承して作成してください。 <br/>
 * サブクラスでは、{@link #getChildParser(Name)} と {@link #getDefaultParser()}
 * を実装し、要素毎の各種パース処理を設定してください。
 * 
 */
public abstract class AbstractElementsParser
{

    /** パーサー */
    private XmlPullParser xmlParser;

    /** プロパティ生成に用いるレジストリ */
    protected PropertyFactoryRegistry registry;

    /** 初期化が完了している場合は真 */
    private boolean initialized = false;

    /** 次の要素 */
    private Element pending = null;

    /**
     * 指定されたパーサーを利用するオブジェクトを生成する。 <br/>
     * コンストラクターでは、パースの初期化処理を行い、開始要素に対する準備を行う。
     * 
     * @param parser パーサー
     * @throws ParseException パースに失敗した場合の例外
     */
    public AbstractElementsParser(XmlPullParser parser) throws ParseException
    {
        this(null, parser);
    }

    /**
     * 指定されたパーサーとプロパティレジストリを利用するオブジェクトを生成する。 <br/>
     * コンストラクターでは、パースの初期化処理を行い、開始要素に対する準備を行う。
     * 
     * @param registry プロパティレジストリ
     * @param parser パーサー
     * @throws ParseException パースに失敗した場合の例外
     */
    public AbstractElementsParser(PropertyFactoryRegistry registry, XmlPullParser parser)
            throws ParseException
    {
        this.xmlParser = parser;
        // The registry must be set before readNextElement, because a subclass's getChildParser can
        // read it while this constructor is still running.
        this.registry = registry;

        // initialized starts false for each new object, so the first child is always read here,
        // and a ParseException from it ends construction.
        if (!initialized)
        {
            this.pending = readNextElement();
            initialized = true;
        }
    }

    /**
     * 現在の要素におけるデフォルトの子要素を処理するパーサーを取得する。
     * 
     * @return パーサー
     */
    protected abstract ElementParser getDefaultParser();

    /**
     * 現在の要素における指定した子要素を処理するパーサーを取得する。
     * 
     * @param name 要素名
     * @return パーサー
     */
    protected abstract ElementParser getChildParser(Name name);

    /**
     * 次の要素が存在する場合は true を返す。 終了タグを見つければ、次の要素は存在しない。
     * 
     * @return 次の要素が存在する場合は true
     */
    protected boolean hasNextElement()
    {
        // pending becomes null only when readNextElement met an end tag or the end of the
        // document, so false means the children are used up.
        if (this.pending != null)
        {
            return true;
        }
        return false;
    }

    /**
     * 現在の要素を取得して次の要素へ進む。
     * 
     * @return パースした要素
     */
    protected Element nextElement() throws ParseException
    {
        Element current = this.pending;

        // Once pending is null no more events are read, so calling this at the end returns null
        // again without touching the parser.
        if (this.pending != null)
        {
            this.pending = readNextElement();
        }

        return current;
    }

    /**
     * 次の要素を読み取る
     * 
     * @return 次の要素
     * @throws ParseException 読み取りに失敗した場合の例外
     */
    private Element readNextElement() throws ParseException
    {
        Element xmlElement = null;

        while (true)
        {
            int event;
            try
            {
                event = xmlParser.next();
            }
            catch (Exception e)
            {
                throw new ParseException("Not found an tag.");
            }

            // Text between children is dropped; the first END_TAG met belongs to the enclosing
            // element, since each child's own end tag is consumed by its parse.
            switch (event)
            {
            case XmlPullParser.START_TAG:
                xmlElement = parseCurrentElement(xmlParser);
                return xmlElement;

            case XmlPullParser.TEXT:
                break;

            case XmlPullParser.END_TAG:
            case XmlPullParser.END_DOCUMENT:
                return null;

            default:
                throw new ParseException("Found an incorrect tag.");
            }
        }
    }

    /**
     * 現在の要素をパースする。 <br/>
     * 子要素用のパーサーで処理できない場合は、デフォルトのパーサーで処理する。
     * 
     * @param parser パーサー
     */
    protected final Element parseCurrentElement(XmlPullParser parser) throws ParseException
    {
        Element element = null;

        Name name = new Name(parser.getNamespace(), parser.getName());

        ElementParser child;
        // As in AbstractElementParser, a rejection by the named parser falls through to the
        // default parser, which starts on the same start tag.
        if ((child = getChildParser(name)) != null)
        {
            try
            {
                return child.parse(parser);
            }
            catch (UnsupportedElementException e)
            {
            }
        }

        if ((child = getDefaultParser()) != null)
        {
            try
            {
                return child.parse(parser);
            }
            catch (UnsupportedElementException e)
            {
                throw new ParseException(e);
            }
        }
        else
        {
            throw new ParseException("Not found parser for "
                    + name.toString().substring(0, name.toString().length() > 30 ? 30 :
                            name.toString().length()) + ".");
        }
    }

}
