/*
 * Tests PropElement's add, remove and clear round-trip. It also tests that the multistatus parser,
 * fed a small PROPFIND response through the parse helper, skips unknown children at the
 * multistatus, response and propstat levels.
 */
package jp.co.velralio.dsdk.internal.net.webdav.serialize;

import java.io.ByteArrayInputStream;

import jp.co.velralio.dsdk.internal.net.webdav.parse.PropfindParser;
import jp.co.velralio.dsdk.net.webdav.DefaultParserFactory;
import jp.co.velralio.dsdk.net.webdav.elements.Multistatus;
import jp.co.velralio.dsdk.net.webdav.xml.Name;

import junit.framework.TestCase;

public class PropElementTest extends TestCase
{
    /**
     * PropElement をテストします。
     */
    public void testPropElementTest()
    {
        // PropElementに設定されるName要素を作成する
        Name[] names = {
                        new Name("aaa", "aaa"),
                        new Name("bbb", "bbb"),
                        new Name("ccc", "ccc")
        };

        // PropElementを生成する
        PropElement propElement = new PropElement();

        // テスト用Name要素をセットする
        for( int index = 0; index < names.length; index++ )
        {
            // Adds three distinct names. getNames must return them in the same order.
            propElement.add(names[index]);
        }

        // PropElementに設定されているName要素を取得する
        Name[] result = propElement.getNames();

        // 設定した内容と格納されている内容リストを比較する
        assertEquals(names.length, result.length);
        for( int index = 0; index < result.length; index++ )
        {
            // The assertion compares by index, so it checks insertion order as well as content.
            assertEquals(result[index], names[index]);
        }

        // PropElementから指定のName要素を削除する
        propElement.remove(new Name("ccc", "ccc"));

        // PropElementに設定されているName要素を取得する
        result = propElement.getNames();

        // 設定した内容と格納されている内容リストを比較する
        assertEquals(names.length - 1, result.length);
        for( int index = 0; index < result.length; index++ )
        {
            // Removing the last name, ccc, leaves aaa and bbb at indexes 0 and 1, so they still
            // line up with the names array.
            assertEquals(result[index], names[index]);
        }

        // PropElementのName要素をクリアする
        propElement.clear();
        // After clear, getNames must return an empty array, not null.
        assertEquals(0, propElement.getNames().length);
    }

    /**
     * マルチステータスを解析します。
     */
    private static Multistatus parse(String body) throws Exception
    {
        // Parses the body as UTF-8 bytes through a fresh parser from DefaultParserFactory and
        // returns the resulting multistatus.
        return new PropfindParser(new DefaultParserFactory().createParser(),
                new ByteArrayInputStream(body.getBytes("UTF-8")), "UTF-8").getMultistatus();
    }

    /**
     * A multistatus child other than response, here a sync token, is skipped.
     */
    public void testMultistatusSkipsUnknownChild() throws Exception
    {
        // The sync-token sits after the only response. It must neither break parsing nor appear as
        // a second response.
        Multistatus multistatus = parse("<D:multistatus xmlns:D=\"DAV:\"><D:response>"
                + "<D:href>/a</D:href><D:status>HTTP/1.1 200 OK</D:status></D:response>"
                + "<D:sync-token>t1</D:sync-token></D:multistatus>");

        // Exactly one response must come back, with its href /a. hasNextResponse then has to
        // report that nothing is left.
        assertEquals("/a", multistatus.nextResponse().getHref()[0].getURI());
        assertFalse(multistatus.hasNextResponse());
    }

    /**
     * A response child other than href, status, propstat or responsedescription is skipped.
     */
    public void testResponseSkipsUnknownChild() throws Exception
    {
        Multistatus multistatus = parse("<D:multistatus xmlns:D=\"DAV:\"><D:response>"
                + "<D:href>/a</D:href><D:status>HTTP/1.1 301 Moved Permanently</D:status>"
                + "<D:location><D:href>/b/</D:href></D:location></D:response></D:multistatus>");

        // The href nested inside location must not be counted, so the response's direct hrefs
        // total exactly one.
        assertEquals(1, multistatus.nextResponse().getHref().length);
    }

    /**
     * A propstat child other than prop, status or responsedescription is skipped.
     */
    public void testPropstatSkipsUnknownChild() throws Exception
    {
        Multistatus multistatus = parse("<D:multistatus xmlns:D=\"DAV:\"><D:response>"
                + "<D:href>/a</D:href><D:propstat><D:prop><D:getetag/></D:prop>"
                + "<D:status>HTTP/1.1 403 Forbidden</D:status>"
                + "<D:error><D:cannot-modify-protected-property/></D:error></D:propstat>"
                + "</D:response></D:multistatus>");

        // The trailing error element must not stop the status before it from being attached to the
        // propstat.
        assertNotNull(multistatus.nextResponse().getPropstat().getStatus());
    }
}
