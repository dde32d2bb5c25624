/*
 * Parses a propstat element: status and responsedescription use shared static parsers, prop gets a
 * new parser carrying the registry, and any other child becomes a generic element.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.elements.Prop;
import jp.co.velralio.dsdk.net.webdav.elements.ResponseDescription;
import jp.co.velralio.dsdk.net.webdav.elements.Status;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

/**
 * プロパティ状態要素を解析します。
 * 
 */
public class PropstatElementParser extends AbstractElementParser
{

    /**
     * Parallel to CHILD_PARSERS: the name at index i is handled by the parser at the same index,
     * so both arrays must stay in the same order.
     */
    private static final Name CHILD_NAMES[] =
    { Status.NAME, ResponseDescription.NAME };

    /**
     * These instances are shared by every propstat parser; they hold no registry, which their
     * text-only elements do not need.
     */
    private static final ElementParser CHILD_PARSERS[] =
    { new StatusElementParser(), new ResponseDescriptionElementParser() };

    /**
     * デフォルトのコンストラクター
     */
    public PropstatElementParser()
    {
        this(null);
    }

    /**
     * 指定されたプロパティレジストリを使用するコンストラクター
     * 
     * @param registry プロパティレジストリ
     */
    public PropstatElementParser(PropertyFactoryRegistry registry)
    {
        super(registry);
    }

    /**
     * {@inheritDoc}
     */
    protected ElementParser getChildParser(Name name)
    {
        // /D :status|/D :responsedescription
        for (int i = 0; i < CHILD_NAMES.length; i++)
        {
            if (CHILD_NAMES[i].equals(name))
            {
                return CHILD_PARSERS[i];
            }
        }

        // prop is handled outside the arrays because its parser needs this object's registry.
        if (Prop.NAME.equals(name))
        {
            return new PropElementParser(registry);
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    protected ElementParser getDefaultParser()
    {
        // Any child not matched above, such as error, is read as a plain element, which the
        // getters pass over.
        return new RecursiveElementParser();
    }

    /**
     * {@inheritDoc}
     * 名前チェックのオーバーライド
     */
    protected Element newElement(XmlPullParser parser) throws UnsupportedElementException
    {
        PropstatElement element = new PropstatElement();

        // Rejects a start tag other than propstat with UnsupportedElementException, which the
        // caller answers by trying its default parser.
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
