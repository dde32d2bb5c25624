/*
 * Holds a byte range, given as a start and an end offset, tagged with a one-character type that
 * subclasses pass to the constructor. Offsets default to zero until set, and each setter checks
 * only its own value.
 */
package jp.co.velralio.dsdk.document.pdf.security;

public abstract class AbstractArea {

    private static final int OFFSET_0 = 0;

    private long startOffset;
    private long endOffset;
    private char type;

    public AbstractArea(char type) {
	this.type = type;
    }

    public void setEndOffset(long endOffset) {
	// Zero is accepted. A negative value throws IllegalArgumentException and keeps the old offset.
	if (endOffset >= OFFSET_0) {
	    this.endOffset = endOffset;
	} else {
	    throw new IllegalArgumentException("endOffset is illegal.");
	}
    }

    public void setStartOffset(long startOffset) {
	if (startOffset >= OFFSET_0) {
	    this.startOffset = startOffset;
	} else {
	    throw new IllegalArgumentException("startOffset is illegal.");
	}
    }

    public long getEndOffset() {
	return this.endOffset;
    }

    public long getStartOffset() {
	return this.startOffset;
    }

    public char getType() {
	return this.type;
    }

    public void setType(char type) {
	this.type = type;
    }

}
