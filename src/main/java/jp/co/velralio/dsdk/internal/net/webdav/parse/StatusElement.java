/*
 * Reads an HTTP status line from a status element's text and splits it on spaces into version,
 * code and reason.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.velralio.dsdk.net.webdav.elements.Status;

final class StatusElement extends TextElement implements Status
{
    /**
     * コンストラクター
     */
    public StatusElement()
    {
        super(StatusElement.NAME);
    }

    /**
     * {@inheritDoc}
     */
    public final String getHttpVersion()
    {
        return split(getStatusLine())[0];
    }

    /**
     * {@inheritDoc}
     */
    public final String getReasonPhrase()
    {
        return split(getStatusLine())[2];
    }

    /**
     * {@inheritDoc}
     */
    public final int getStatusCode()
    {
        // Trace: "HTTP/1.1 200 OK" splits into HTTP/1.1, 200 and OK, so this returns 200; a
        // non-numeric second token throws NumberFormatException.
        return Integer.parseInt(split(getStatusLine())[1]);
    }

    /**
     * 指定されたステータス行を空白毎に分割します。
     * 
     * @param statusline ステータス行
     * @return 文字列の配列
     */
    private static String[] split(String statusline)
    {
        // Runs of spaces count as one separator, and no empty tokens are produced.
        StringTokenizer token = new StringTokenizer(statusline, " ");

        Vector vec = new Vector();

        while (token.hasMoreTokens())
        {
            vec.add(token.nextToken());
        }

        return (String[]) vec.toArray(new String[vec.size()]);
    }

    /**
     * {@inheritDoc}
     */
    public final String getStatusLine()
    {
        return getTrimmedText();
    }

}
