/*
 * Builds the file trailer: the word "trailer", the trailer dictionary, then startxref with the
 * latest cross-reference table's offset and the %%EOF marker. Root and Info go into the dictionary
 * as soon as setCatalog and setInfo are called, as indirect references made by the structure's
 * IndirectObjFactory, while Size, Prev, ID and Encrypt are added in getBytesIterator. The trailer
 * shares the PdfStructure with the table and reads the table's offsets at the moment
 * getBytesIterator runs.
 */
package jp.co.velralio.dsdk.document.pdf.model.filestructure;

import java.io.PrintStream;
import java.util.Stack;

import jp.co.velralio.dsdk.document.pdf.model.XmlOutputable;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.FileIdentifiersObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.Catalog;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

public class FileTrailer implements BytesAggregate, XmlOutputable
{
    private static final String STR_TRAILER = "trailer";

    private static final String STR_CTL_CRLF = "\r\n";

    private static final String STR_START_XREF = "startxref";

    private static final String STR_EOF = "%%EOF";

    /**
     * Collects the trailer pairs from the setters and from getBytesIterator; its bytes are
     * produced through BytesAggregateBytesItr.
     */
    private DictionaryObj dictionaryObj;

    private PdfStructure pdfStr;

    // Trailer Dictionary
    private Catalog catalog;

    private PdfObject info;

    private IndirectObjFactory indirectObj = null;

    /**
     * Created in the constructor when the structure has an identifier, otherwise on the first
     * getFileIdentifiers call.
     */
    private FileIdentifiersObj idsObj = null;

    // 암호화 부분.
    private PdfObject encryptObj;

    public FileTrailer( PdfStructure pdfStr )
    {
        if( pdfStr == null )
        {
            throw new NullPointerException();
        }

        this.pdfStr = pdfStr;

        dictionaryObj = new DictionaryObj();

        // Without an identifier, idsObj stays null here.
        if( pdfStr.getRicohIdentifier() != null )
        {
            idsObj = new FileIdentifiersObj( pdfStr.getRicohIdentifier().getIdentifierStr() );
        }

        indirectObj = pdfStr.getIndirectObjFactory();
    }

    public Catalog getCatalog()
    {
        return catalog;
    }

    public void setCatalog( Catalog catalogObj )
    {
        if( catalogObj == null )
        {
            throw new NullPointerException();
        }
        else
        {
            catalog = catalogObj;
            // Root is written as an indirect reference to the catalog, built by the factory.
            dictionaryObj.addPair( new PairData( NameObj.ROOT, indirectObj.createIndirectObj( catalog ) ) );
        }
    }

    public PdfObject getInfo()
    {
        return info;
    }

    public void setInfo( PdfObject info )
    {
        if( info == null )
        {
            throw new NullPointerException();
        }
        else
        {
            this.info = info;
            // Info is added the same way, as an indirect reference to the given object.
            dictionaryObj.addPair( new PairData( NameObj.INFO, indirectObj.createIndirectObj( this.info ) ) );
        }
    }

    public FileIdentifiersObj getFileIdentifiers()
    {
        // Built from the structure's identifier if the constructor could not make one.
        if( idsObj == null )
        {
            idsObj = new FileIdentifiersObj( pdfStr.getRicohIdentifier().getIdentifierStr() );
        }

        return idsObj;
    }

    public void setFileIdentifiersObj( FileIdentifiersObj ids )
    {
        if( ids == null )
        {
            throw new NullPointerException();
        }
        else
        {
            idsObj = ids;
        }
    }

    // 암호화 부분
    public PdfObject getEncryptObj()
    {
        return encryptObj;
    }

    public void setEncryptObj( PdfObject encryptObj )
    {
        if( encryptObj == null )
        {
            throw new NullPointerException();
        }

        this.encryptObj = encryptObj;
    }

    public BytesIterator getBytesIterator()
    {
        RPDF_LOG.println( "FileTrailer getBytesIterator()" );

        ConcatBytesItr itr = new ConcatBytesItr();

        StringBuffer tmpBuffer = new StringBuffer();

        // This latest table supplies both the Prev value and the startxref offset.
        CrossReferenceTable xrefTbl = pdfStr.getLatestXRefTable();

        RPDF_LOG.println( "FileTrailerGenerator trailer" );
        itr.add( new StringBytesItr( STR_TRAILER ) );

        itr.add( new StringBytesItr( STR_CTL_CRLF ) );
        // -- Trailer Bytes

        dictionaryObj.addPair( new PairData( NameObj.SIZE, new IntegerObj( pdfStr.CurrentObjectNum() ) ) );

        // 첫번째 Trailer가 아니라면 이전 Trailer offset을 가지고 있어라.
        long tmp = xrefTbl.getPrevCrossReferenceOffset();

        // Prev appears only after the table has been cleared once: the initial -1 and 0 are
        // skipped. Size, just added, is the structure's current object number.
        if( tmp > 0 )
            dictionaryObj.addPair( new PairData( NameObj.PREV, new IntegerObj( tmp ) ) );

        // ID is written only when an encryptor is set or PDF/A mode is on; Encrypt follows only
        // when an encrypt object was set, as an indirect reference.
        if( pdfStr.getEncryptor() != null || pdfStr.getPdfAmode() )
            dictionaryObj.addPair( new PairData( NameObj.ID, idsObj ) );

        // 암호화 부분
        if( encryptObj != null )
            dictionaryObj.addPair( new PairData( NameObj.ENCRYPT, new IndirectObj( encryptObj ) ) );

        // The dictionary bytes follow "trailer" and CRLF.
        itr.add( new BytesAggregateBytesItr( dictionaryObj ) );

        // -- Trailer End

        // -- EOF
        tmpBuffer.append( STR_CTL_CRLF );
        tmpBuffer.append( STR_START_XREF );
        tmpBuffer.append( STR_CTL_CRLF );
        // Read now, not lazily, so this method must run after the table's offset action has set
        // it, or -1 is written. Example: a table starting at byte 5120 gives "startxref", CRLF,
        // "5120", CRLF, "%%EOF", CRLF.
        tmpBuffer.append( xrefTbl.getCrossReferenceOffset() );
        tmpBuffer.append( STR_CTL_CRLF );
        tmpBuffer.append( STR_EOF );
        tmpBuffer.append( STR_CTL_CRLF );
        itr.add( new StringBytesItr( tmpBuffer.toString() ) );

        return itr;
    }

    /**
     * xml파일로 저장한다.
     * 
     * @param ps 파일에 Debug 메세지를 출력할 PrintStream
     */
    public void outputXmlFormat( PrintStream ps, Stack objList )
    {
        // Writes only an empty element.
        ps.println( "<Trailer/>" );
    }
}
