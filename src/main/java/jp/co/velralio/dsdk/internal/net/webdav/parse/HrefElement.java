/*
 * Exposes the text of an href element as its URI, trimmed of surrounding whitespace, or null when
 * the element has no content.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.elements.Href;

final class HrefElement extends TextElement implements Href
{

    /**
     * コンストラクター
     */
    public HrefElement()
    {
        super(HrefElement.NAME);
    }

    /**
     * {@inheritDoc}
     */
    public final String getURI()
    {
        return getTrimmedText();
    }
}
