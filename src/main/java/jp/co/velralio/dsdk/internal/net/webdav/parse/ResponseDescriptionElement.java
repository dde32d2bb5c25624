/*
 * Exposes a responsedescription element's text, trimmed, as its description, or null when the
 * element is empty.
 */
package jp.co.velralio.dsdk.internal.net.webdav.parse;

import jp.co.velralio.dsdk.net.webdav.elements.ResponseDescription;

final class ResponseDescriptionElement extends TextElement implements ResponseDescription
{

    /**
     * コンストラクター
     */
    public ResponseDescriptionElement()
    {
        super(ResponseDescriptionElement.NAME);
    }

    /**
     * {@inheritDoc}
     */
    public final String getDescription()
    {
        return getTrimmedText();
    }
}
