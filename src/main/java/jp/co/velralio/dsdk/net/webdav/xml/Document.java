/*
 * Pairs a root Element with an optional encoding string; equality and hash code depend only on the
 * root element, so documents that differ only in encoding are equal.
 */
package jp.co.velralio.dsdk.net.webdav.xml;

public class Document
{
    private String encoding = null;

    private Element element = null;


    public Document()
    {
        this( new Element() );
    }


    public Document( final Element element )
    {
        this.element = element;
    }


    public String getEncoding()
    {
        return encoding;
    }


    public void setEncoding( final String encoding )
    {
        this.encoding = encoding;
    }


    public Element getElement()
    {
        return element;
    }


    public boolean equals( final Object obj )
    {
        if ( obj instanceof Document )
        {
            // Dereferences element, so a Document built with a null root throws here and in
            // hashCode.
            return element.equals( ( ( Document ) obj ).element );
        }

        return false;
    }


    public int hashCode()
    {
        return element.hashCode();
    }
}
