package jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * <p>
 * Extended class of DictionaryObj. It writes a dictionary given as a string directly as byte[].
 * </p>
 * 
 * This class extends DictionaryObj, so StrSourceDictionaryObj can be written as a part of
 * INDIRECT OBJECT. In other words, it can point the objects of this type from other objects.
 */
public class StrSourceDictionaryObj extends DictionaryObj {

    /**
     * The raw dictionary body, written between the delimiters unchanged; it is never parsed into
     * pairs.
     */
    private String data;

    /**
     * You create StrSourceDictionaryObj to be written to PDF directly.
     * 
     * @param data StrSourceDictionaryObj data
     * 
     * @throws NullPointerException<br>
     * if data==null
     */
    public StrSourceDictionaryObj(String data) {

        // Verify null value
        if (data == null) {
            // Null is rejected up front because getBytesIterator() appends data without checking.
            throw new NullPointerException();
        }

        this.data = data;

    }

    /**
     * You cannot add or exchange objects.
     * 
     * @param pair A pair of NameObj and PdfBasicObj(ArrayObj, DictionaryObj allowed)
     * @throws UnsupportedOperationException Add or exchange is not possible.
     */
    public void addPair(PairData pair) {
        // Pairs cannot be added because output comes only from the raw string, so any added pair
        // would silently never be written.
        throw new UnsupportedOperationException();
    };

    /**
     * You cannot get objects.
     * 
     * @return NameObj/PdfBasicObj of search result
     * @throws UnsupportedOperationException Get is not possible.
     */
    public PdfBasicObject get(NameObj key) {
        // Lookup is refused because the raw string is never parsed into pairs that could be
        // searched.
        throw new UnsupportedOperationException();
    }

    /**
     * Get an instance of BytesIterator which holds this object as byte[] array.<br>
     * The data is written enclosed in "&lt;&lt;" and "&gt;&gt;".
     */
    public BytesIterator getBytesIterator() {
        // Only the delimiters are added; the caller's string must already be valid dictionary
        // content, since nothing is escaped or checked.
        StringBuffer buf = new StringBuffer();
        buf.append("<<");
        buf.append(data);
        buf.append(">>");

        return new StringBytesItr(buf.toString());
    }

    /**
     * XML output of this object.<br>
     * XML structure is written as below.
     * {@code 
     * <dl>
     *   <dd>
     *     "<DictionaryObj>";
     *   </dd>
     * 
     *   <dd>
     *     "<pair>";<br>
     *     "<NameObj>/StringSourceDictionaryObj</NameObj>" <br>
     *     "<LiteralStringObj>....</LiteralStringObj>";<br>
     *     "</pair>";
     *   </dd>
     * 
     *   <dd>
     *     "</DictionaryObj>";
     *  </dd>
     * </dl>
     * }
     */
    public void outputXmlFormat(PrintStream out, Stack stack) {
        // The XML is a fixed placeholder; the actual string content is never written out here.
        out.println("<DictionaryObj>");
        out.println("<pair>");
        out.println("<NameObj>/StringSourceDictionaryObj</NameObj> ");
        out.println("<LiteralStringObj>....</LiteralStringObj>");
        out.println("</pair>");
        out.println("</DictionaryObj>");
    };

    /**
     * You cannot get duplicated objects.<br>
     * This instance is shared instead of being duplicated.
     * 
     * @return myself.
     */
    public Object reproducedObject() {
        // Sharing is acceptable because the instance cannot be changed after construction: addPair
        // throws and data is never reassigned.
        return this;
    };

}
