/*
 * Parses a PROPFIND response: the base constructor puts the parser on the root start tag, then a
 * streaming Multistatus is built on the same parser and registry. Responses are read from the
 * stream as the caller pulls them from getMultistatus, so the stream has to stay open until they
 * are consumed, with close called last.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.dsdk.net.webdav.PropertyFactoryRegistry;
import jp.co.velralio.dsdk.net.webdav.elements.Multistatus;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * <code>PROPFIND</code> リクエストに対するレスポンスとなる {@link jp.co.velralio.dsdk.net.webdav.elements.Multistatus} を生成するパーサ。
 * </p>
 * 
 */
public class PropfindParser extends AbstractDocParser
{
    /**
     * オブジェクト。
     */
    private Multistatus multistatus;

    public PropfindParser(XmlPullParser parser, InputStream stream, String encoding)
            throws ParseException
    {
        // The forms without a registry pass null, so prop children become BaseProperty objects.
        this(null, parser, stream, encoding);
    }

    public PropfindParser(PropertyFactoryRegistry registry, XmlPullParser parser, InputStream stream,
            String encoding)
            throws ParseException
    {
        super(registry, parser, stream, encoding);

        // Multistatus の初期化
        initMultistatus();
    }

    public PropfindParser(XmlPullParser parser, InputStream stream) throws ParseException
    {
        this(null, parser, stream);
    }

    public PropfindParser(PropertyFactoryRegistry registry, XmlPullParser parser, InputStream stream)
            throws ParseException
    {
        super(registry, parser, stream);

        // Multistatus の初期化
        initMultistatus();
    }

    /**
     * Multistatus オブジェクトの生成。
     * 
     * @throws ParseException
     *             パースに失敗した場合の例外
     */
    private void initMultistatus() throws ParseException
    {
        // Must run after the base constructor has reached the root start tag; it parses ahead up
        // to the first response, so malformed content there fails the constructor, and it takes
        // the registry's value now, so a later setRegistry does not reach it.
        this.multistatus = new MultistatusElementsParser(this.registry, this.parser);
    }

    /**
     * マルチステータスオブジェクトの取得。
     * 
     * @return マルチステータスオブジェクト
     */
    public Multistatus getMultistatus()
    {
        return this.multistatus;
    }

    /**
     * ストリームの解放を行う。<br/>
     */
    public void close() throws IOException
    {
        super.close();
    }
}
