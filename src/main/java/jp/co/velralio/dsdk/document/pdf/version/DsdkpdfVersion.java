/*
 * Holds four integer version parts as constants and joins them into a dotted string; there are no
 * instances, only static members.
 */
package jp.co.velralio.dsdk.document.pdf.version;

public class DsdkpdfVersion {
    public final static int MAJOR_VERSION = 3;
    public final static int MINOR_VERSION = 1;
    public final static int RELEASE_VERSION = 0;
    public final static int BUILD_VERSION = 0;

    private DsdkpdfVersion(){}

    public static String getVersion(){
        StringBuffer sb = new StringBuffer();
        sb.append(MAJOR_VERSION);
        sb.append(".");
        sb.append(MINOR_VERSION);
        sb.append(".");
        sb.append(RELEASE_VERSION);
        sb.append(".");
        sb.append(BUILD_VERSION);

        return sb.toString();
    }

}
