/*
 * Writes the PDF header: the version string and a CR, the BINARY_HEADER bytes, then CRLF. The
 * constants hold headers for versions 1.2 to 1.6, and the constructor accepts any non-null string.
 */
package jp.co.velralio.dsdk.document.pdf.model.filestructure;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.XmlOutputable;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesBasedBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class FileVersion implements BytesAggregate, XmlOutputable
{
    /**
     * Written verbatim, so it must carry the "%PDF-" prefix as the constants do.
     */
    private String version;

    public static final FileVersion PDF_12 = new FileVersion( "%PDF-1.2" );

    public static final FileVersion PDF_13 = new FileVersion( "%PDF-1.3" );

    public static final FileVersion PDF_14 = new FileVersion( "%PDF-1.4" );

    public static final FileVersion PDF_15 = new FileVersion( "%PDF-1.5" );

    public static final FileVersion PDF_16 = new FileVersion( "%PDF-1.6" );

    // 바이너리 데이터 포함을 나타내는 주석 바이트
    public static final byte[] BINARY_HEADER = new byte[] {
            (byte) 0x25,
            (byte) 0xe2,
            (byte) 0xe3,
            (byte) 0xcf,
            (byte) 0xd3 };

    public BytesIterator getBytesIterator()
    {
        RPDF_LOG.println( "FileVersion getBytesIterator()" );

        ConcatBytesItr bom = new ConcatBytesItr();

        // PDF_14 yields "%PDF-1.4" plus CR, then the five BINARY_HEADER bytes, then CRLF.
        bom.add( new StringBytesItr( this.getFileVersion() + "\r" ) );
        bom.add( new BytesBasedBytesIterator( FileVersion.BINARY_HEADER ) );
        bom.add( new StringBytesItr( "\r\n" ) );

        return bom;
    }

    /**
     * Rejects null with NullPointerException; the string's format is not checked.
     */
    public FileVersion( String version )
    {
        if( version == null )
        {
            throw new NullPointerException();
        }
        else
        {
            this.version = version;
        }
    }

    public String getFileVersion()
    {
        return version;
    }

    /**
     * xml파일로 저장한다.
     * 
     * @param ps 파일에 Debug 메세지를 출력할 PrintStream
     */
    public void outputXmlFormat( PrintStream ps, Stack objList )
    {
        // Prints the same string inside a Version element, e.g. <Version>%PDF-1.4</Version>.
        ps.print( "<Version>" );
        ps.print( this.version );
        ps.println( "</Version>" );
    }
}
