/*
 * Builds an Element tree from the parser's current start tag by recursive descent. parse lets the
 * subclass create the node in newElement, copies the attributes, then reads children until the
 * matching end tag. It leaves the parser on that end tag so the caller's loop resumes after it.
 * For each nested start tag, parseCurrentElement asks the subclass for a parser by name and falls
 * back to its default parser, so each subclass decides which children become typed nodes and which
 * fail.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.xml.Attribute;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * {@link Element} のパースを定義する抽象クラス。 <br/>
 * ツリーのノードとして、各子要素をパースする。 <br/>
 * 
 */
public abstract class AbstractElementParser implements ElementParser
{

    /**
     * プロパティレジストリ。
     */
    protected PropertyFactoryRegistry registry;

    /**
     * コンストラクタ。
     */
    public AbstractElementParser()
    {
        // Without a registry the field stays null; the subclasses shown only hand it on to child
        // parsers and elements.
        this(null);
    }

    /**
     * コンストラクタ。<br/>
     * プロパティレジストリを指定してオブジェクトを生成する。
     * 
     * @param registry
     *            プロパティレジストリ
     */
    public AbstractElementParser(PropertyFactoryRegistry registry)
    {
        this.registry = registry;
    }

    /**
     * その要素のデフォルト子要素を処理するパーサーを取得する。
     * 
     * @return パーサー
     */
    protected abstract ElementParser getDefaultParser();

    /**
     * 指定された要素の子要素を処理するパーサーを取得する。
     * 
     * @param name
     *            要素
     * @return パーサー
     */
    protected abstract ElementParser getChildParser(Name name);

    /**
     * Elementを判定して生成する。
     * 
     * @param parser
     *            パーサー
     * @return 生成した要素
     * @throws UnsupportedElementException
     *             処理されないタグの場合の例外
     */
    protected abstract Element newElement(XmlPullParser parser) throws UnsupportedElementException;

    /**
     * 属性をパースする。<br/>
     * 現在のタグが属性を持つ場合、属性をパースする。
     * 
     * @param parser
     *            パーサー
     * @param element
     *            要素
     * @throws ParseException
     *             パースに失敗した場合の例外
     */
    protected void parseAttributes(XmlPullParser parser, Element element) throws
            ParseException
    {
        // Each attribute keeps its namespace and local name together in a Name; an element without
        // attributes adds none.
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
            element.addAttribute(new Attribute(new Name(parser
                    .getAttributeNamespace(i), parser.getAttributeName(i)),
                    parser.getAttributeValue(i)));
        }
    }

    /**
     * 子要素をパースする。<br/>
     * 現在のタグの終了を判定して、次のタグを取得する。 その終了タグが正当である事を確認して、終了する。
     * 
     * @param parser
     *            パーサー
     * @param element
     *            要素
     * @throws ParseException
     *             パースに失敗した場合の例外
     */
    protected void parseChilds(XmlPullParser parser, Element element) throws
            ParseException
    {
        while (true)
        {
            int event;
            try
            {
                // Each call moves past the event just handled; after a nested parse returns, the
                // parser sits on that child's end tag, so this reads what follows it.
                event = parser.next();
            }
            catch (Exception e)
            {
                throw new ParseException("Found an incorrect tag.");
            }

            switch (event)
            {
            case XmlPullParser.START_TAG:
                element.addChild(parseCurrentElement(parser));
                break;

            case XmlPullParser.TEXT:
                // Text is stored as a plain String among the Element children, in document order,
                // which the text and filtering element classes rely on.
                element.addChild(parser.getText());
                break;

            case XmlPullParser.END_TAG:
                // Only an end tag whose namespace and name equal this element's ends the loop, and
                // the parser stays on it for the caller.
                Name name = new Name(parser.getNamespace(), parser.getName());
                if (element.getName().equals(name))
                {
                    return;
                }
                throw new ParseException("Found an incorrect tag.");

            default:
                // Any other event, such as END_DOCUMENT before the end tag, fails.
                throw new ParseException("Found an incorrect tag.");
            }
        }
    }

    /**
     * 現在のタグの子要素処理を行う。
     * 
     * @param parser
     *            パーサー
     * @return Element 子要素
     */
    protected final Element parseCurrentElement(XmlPullParser parser) throws ParseException
    {
        Element element = null;

        Name name = new Name(parser.getNamespace(), parser.getName());

        ElementParser child;
        // An UnsupportedElementException from the named parser is dropped; it comes from
        // newElement before any event is read, so the default parser starts on the same start tag.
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
            // With no default parser, an unmatched child fails; the message keeps at most 30
            // characters of the name, e.g. a 45-character name shows its first 30.
            throw new ParseException("Not found parser for "
                    + name.toString().substring(0, name.toString().length() > 30 ? 30 :
                            name.toString().length()) + ".");
        }
    }

    /**
     * パースを行い、ノードを構築する。
     * 
     * @param parser
     *            パーサー
     * @throws UnsupportedElementException
     *             処理されないタグの場合の例外
     * @throws ParseException
     *             パースに失敗した場合の例外
     */
    public Element parse(XmlPullParser parser) throws UnsupportedElementException,
            ParseException
    {
        // newElement runs first and reads no events, so a rejection leaves the parser in place for
        // a fallback parser.
        Element element = newElement(parser);

        parseAttributes(parser, element);

        parseChilds(parser, element);

        return element;
    }
}
