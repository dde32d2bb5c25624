package jp.co.velralio.dsdk.internal.net.webdav.parse;

/**
 * An element parser was handed an element it does not parse.
 */
class UnsupportedElementException extends Exception
{
    /**
     * Thrown by newElement when the tag's namespace or local name differs from the element it
     * builds.
     */
    public UnsupportedElementException()
    {
    }
}
