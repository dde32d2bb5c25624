package jp.co.velralio.xgp.sdip.util;

/**
 * This is an XML-Buffer class, which generated an XML string dynamically with
 * append-operation.
 * <p>
 */
public class XMLBuffer {
    private StringBuffer buffer = new StringBuffer();

    /**
     * Only one open tag is remembered, so nested start calls are not tracked: after
     * start("a").start("b"), close() writes only "</b>", and a second close() writes nothing.
     */
    private String currentTag;

    /**
     * Constructor
     */
    public XMLBuffer() {

    }

    /**
     * append a string to buffer.
     * 
     * @param str
     *            The str
     * @return This object.
     */
    public XMLBuffer append(String str) {
        if (null == str)
            return this;
        buffer.append(str);
        return this;
    }

    /**
     * start a new tag.
     * @param tagName the name of the tag
     * @return This object.
     */
    public XMLBuffer start(String tagName) {
        if (null == tagName)
            return this;
        this.currentTag = tagName;
        // The tag name and any text passed to append go in unescaped; callers must supply text
        // that is already valid XML.
        buffer.append("<").append(tagName).append(">");
        return this;
    }

    /**
     * close the last started tag.
     *
     * @return This object.
     */
    public XMLBuffer close() {
        if (null == currentTag)
            return this;
        // The closing tag is followed by CRLF, but the opening tag is not, so "<a>x</a>\r\n" is
        // one line.
        this.buffer.append("</").append(currentTag).append(">\r\n");
        currentTag = null;
        return this;
    }

    /**
     * get the current content of buffer.
     */
    public String toString() {
        return buffer.toString();
    }

}
