package jp.co.velralio.dsdk.document.pdf.security;

/**
 * An area inside one PDF object that encryption treats on its own (a string, a hex string or a
 * stream, and the stream Length entry whose number it carries as its value).
 */
public class ProcessArea extends AbstractArea {

    /**
     * Holds the number carried by a Length area; it is 0 until setValue is called.
     */
    private long value;

    public ProcessArea(char type) {
	super(type);
    }

    public long getValue() {
	return this.value;
    }

    public void setValue(long value) {
	this.value = value;
    }
}
