/*
 * Serves the children of the root element as a Multistatus, parsing responses from the stream one
 * at a time as the caller asks for them. advance pulls children through the streaming base class
 * until the next Response, keeping the latest responsedescription it passes.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.elements.Multistatus;
import jp.co.velralio.dsdk.net.webdav.elements.Response;
import jp.co.velralio.dsdk.net.webdav.elements.ResponseDescription;
import jp.co.velralio.dsdk.net.webdav.xml.Element;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import org.xmlpull.v1.XmlPullParser;

/**
 * マルチステータス要素を解析します。
 * 
 */
final class MultistatusElementsParser extends AbstractElementsParser implements Multistatus
{

    /**
     * 現在のレスポンス要素
     */
    private Response response;

    /**
     * 指定されたパーサーとプロパティレジストリを利用するオブジェクトを生成する。
     * 
     * @param registry プロパティレジストリ
     * @param parser パーサー
     * @throws ParseException パースに失敗した場合の例外
     */
    public MultistatusElementsParser(PropertyFactoryRegistry registry, XmlPullParser parser)
            throws ParseException
    {
        // The base constructor has already parsed the first child; advance then moves to the first
        // Response, so hasNextResponse is valid as soon as the object exists.
        super(registry, parser);

        advance();
    }

    /**
     * {@inheritDoc}
     */
    protected final ElementParser getChildParser(Name name)
    {
        ElementParser child = null;

        // /D :multistatus /D :response
        if (Response.NAME.equals(name))
        {
            // A new response parser is built for each response so that it carries this object's
            // registry down to its prop parsers.
            child = new ResponseElementParser(registry);
        }
        else if (ResponseDescription.NAME.equals(name))
        {
            child = new ResponseDescriptionElementParser();
        }

        return child;
    }

    /**
     * {@inheritDoc}
     */
    protected final ElementParser getDefaultParser()
    {
        // A root child other than response or responsedescription, such as a sync token, is read
        // as a plain element, which advance skips.
        return new RecursiveElementParser();
    }

    /**
     * マルチステータス要素のレスポンスディスクリプション
     */
    private ResponseDescription responseDescription;

    /**
     * マルチステータス要素のレスポンスディスクリプションを取得します。
     * 
     * @return レスポンスディスクリプション
     */
    public final ResponseDescription getResponseDescription()
    {
        // Filled in only once advance has read past the description; e.g. with children response,
        // response, responsedescription, it stays null until the second response has been taken by
        // nextResponse.
        return responseDescription;
    }

    /**
     * マルチステータス要素が次のレスポンス要素を提供しているか返します。
     * 
     * @return 次のレスポンス要素を提供している場合は true
     */
    public final boolean hasNextResponse()
    {
        if (response != null)
        {
            return true;
        }
        return false;
    }

    /**
     * マルチステータス要素から次のレスポンス要素を返します。
     * 
     * @return 次のレスポンス要素
     */
    public final Response nextResponse() throws ParseException
    {
        // The response to return is already parsed, and advance reads ahead to the next one, so a
        // parse error in a later response surfaces from this call; after the last response this
        // returns null.
        Response current = response;

        advance();

        return current;
    }

    /**
     * レスポンス要素を1つずつ取得する。<br/>
     * 次のレスポンス要素まで読み進め、途中のレスポンスディスクリプションを保持する。
     * それ以外の要素は読み飛ばす。
     */
    private void advance() throws ParseException
    {
        response = null;

        while (hasNextElement())
        {
            Element element = nextElement();

            if (element instanceof Response)
            {
                response = (Response) element;
                return;
            }
            else if (element instanceof ResponseDescription)
            {
                responseDescription = (ResponseDescription) element;
            }
        }

    }

}
