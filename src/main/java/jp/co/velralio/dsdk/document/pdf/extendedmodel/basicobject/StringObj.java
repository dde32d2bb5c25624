package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * <p>
 * PdfBasicObject whose value is a character string that is written as it is.
 * </p>
 * 
 * 
 */
public class StringObj implements PdfBasicObject {

    /**
     * Written as raw bytes with no PDF escaping, so the value must already be valid PDF syntax.
     */
    private String value;

    /**
     * You create StringObj which is specified by character string value.
     * 
     * @param value attribute value
     * @throws NullPointerException<br>
     * if value==null
     */
    public StringObj(String value) {
        // verify null
        if (value == null) {
            // Null is rejected because getBytesIterator() and outputXmlFormat() use value without
            // checking.
            throw new NullPointerException();
        }
        this.value = value;
    }

    /**
     * You get value stored in StringObj.
     * 
     * @return String value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * You create byte string as BytesIterator according to character string stored
     * in this StringObj.
     */
    public BytesIterator getBytesIterator() {
        // No delimiters or escaping are added; the string is emitted exactly as stored.
        return new StringBytesItr(this.value);
    }

    /**
     * Since this object can be shared without duplication, you don't need to
     * duplicate instance.
     * 
     * @return this instance
     */
    public Object reproducedObject() {
        // Sharing is acceptable because value is never reassigned after construction.
        return this;
    }

    /**
     * You write the character string value into XML.
     * <pre>
     *   &lt;PdfBasicObj&gt;value&lt;/PdfBasicObj&gt;
     * </pre>
     */
    public void outputXmlFormat(PrintStream out, Stack stack) {

        out.print("<PdfBasicObj>");
        // The value is printed without XML escaping, so '<' or '&' in it yields malformed XML.
        out.print(this.value);
        out.println("</PdfBasicObj>");
    }

}
