/*
 * Parses one response element: href, status and responsedescription use shared static parsers,
 * propstat gets a new parser carrying the registry, and any other child becomes a generic element
 * tree.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.elements.Href;
import jp.co.velralio.dsdk.net.webdav.elements.Propstat;
import jp.co.velralio.dsdk.net.webdav.elements.ResponseDescription;
import jp.co.velralio.dsdk.net.webdav.elements.Status;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

/**
 * レスポンス要素を構成する要素を解析します。
 * 
 */
final class ResponseElementParser extends AbstractElementParser
{

    /**
     * Index-matched with CHILD_PARSERS, so the two arrays must keep the same order and length.
     */
    private static final Name CHILD_NAMES[] =
    { Href.NAME, Status.NAME, ResponseDescription.NAME };

    /**
     * Shared by all response parsers; their classes declare no fields, so they keep no state
     * between parses.
     */
    private static final ElementParser CHILD_PARSERS[] =
    { new HrefElementParser(),
            new StatusElementParser(),
            new ResponseDescriptionElementParser(),
    };

    /**
     * デフォルトのコンストラクター
     */
    public ResponseElementParser()
    {
        this(null);
    }

    /**
     * 指定されたプロパティレジストリを使用するコンストラクター
     * 
     * @param registry プロパティレジストリ
     */
    public ResponseElementParser(PropertyFactoryRegistry registry)
    {
        super(registry);
    }

    /**
     * {@inheritDoc}
     */
    protected final ElementParser getChildParser(Name name)
    {
        // /D :href|/D :status|/D :responsedescription
        for (int i = 0; i < CHILD_NAMES.length; i++)
        {
            if (CHILD_NAMES[i].equals(name))
            {
                return CHILD_PARSERS[i];
            }
        }

        // propstat is kept out of the arrays because each of its parsers needs this object's
        // registry to pass down to prop.
        if (Propstat.NAME.equals(name))
        {
            return new PropstatElementParser(registry);
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected final ElementParser getDefaultParser()
    {
        // Any other child of response, such as error or location, is read as a plain element,
        // which the getters pass over.
        return new RecursiveElementParser();
    }

    /**
     * {@inheritDoc}
     * 名前チェックのオーバーライド
     */
    protected final Element newElement(XmlPullParser parser) throws UnsupportedElementException
    {
        ResponseElement element = new ResponseElement();

        // A start tag other than response throws UnsupportedElementException, letting the caller
        // fall back to its default parser.
        if (element.getName().getNamespace().equals(parser.getNamespace())
                && element.getName().getName().equals(parser.getName()))
        {
            return element;
        }
        else
        {
            throw new UnsupportedElementException();
        }
    }

}
