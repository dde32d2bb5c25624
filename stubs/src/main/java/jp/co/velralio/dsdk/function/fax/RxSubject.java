/*
 * Stand-in for the device SDK's subject of a received (internet) fax: the text bytes and their
 * character code.
 */
package jp.co.velralio.dsdk.function.fax;

public class RxSubject extends RxAdditionalInfo {

    private final byte[] subject;
    private final short charCode;

    public RxSubject(byte[] subject, short charCode) {
        this.subject = subject;
        this.charCode = charCode;
    }

    public byte[] getSubject() {
        return subject;
    }

    public short getCharCode() {
        return charCode;
    }
}
